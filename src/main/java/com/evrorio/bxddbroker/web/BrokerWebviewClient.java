package com.evrorio.bxddbroker.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrorio.bxddbroker.http.BrokerRequestDialog;
import com.evrorio.bxddbroker.utils.AndroidUtils;

public class BrokerWebviewClient extends WebViewClient {
    private BrokerRequestDialog mRequestDialog;

    public BrokerWebviewClient() {
        this(null);
    }

    public BrokerWebviewClient(Activity activity) {
        if (null != activity) {
            mRequestDialog = new BrokerRequestDialog(activity);
            mRequestDialog.setMsg("加载中...");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (null != mRequestDialog) {
            mRequestDialog.show();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        if(!handleProtocol(context , url , "tel:") &&
           !handleProtocol(context , url , "sms:")) {
            view.loadUrl(url);
        }
        return true;
    }

    private boolean handleProtocol(Context context , String url , String protocol) {
        boolean result = false;
        if (url.startsWith(protocol)) {
            Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
            if (AndroidUtils.isIntentAvailable(context , intent)) {
                context.startActivity(intent);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (null != mRequestDialog) {
            mRequestDialog.dismiss();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
            WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (null != mRequestDialog) {
            mRequestDialog.dismiss();
        }
    }

}
