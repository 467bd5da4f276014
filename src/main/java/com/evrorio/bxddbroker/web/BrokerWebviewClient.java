/*
 * Routes the page navigations of a WebView. Tel: and sms: links and third-party pages go out to
 * other apps through ACTION_VIEW intents, while pages on the app's own hosts and file: pages stay
 * in the WebView. A loading dialog is created only when an Activity is passed; it is shown when a
 * page starts and dismissed when the page finishes or fails. WebActivity also uses the static
 * isAppUrl check to decide whether a page may keep the bxdd_android script interface.
 */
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

import java.util.Arrays;
import java.util.List;

public class BrokerWebviewClient extends WebViewClient {
    /**
     * 应用自己的主机：接口和应用打开的页面都在这些主机上
     */
    private static final List<String> APP_HOSTS = Arrays.asList("api.example", "push.example",
            "p.msg-api.example", "p.broker-api.example", "broker.app.example", "broker.example",
            "update.example", "stats.example", "static.example", "points.example",
            "app.planservice.example", "share.example");

    /**
     * Null when the client is built without an Activity, so each callback checks for null before
     * using it.
     */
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
        // The order matters: tel: and sms: are tried first, so those links never reach the host
        // check. handleProtocol reports them handled even when no app can open them, and they are
        // then dropped.
        if(!handleProtocol(context , url , "tel:") &&
           !handleProtocol(context , url , "sms:")) {
            if (isAppUrl(url)) {
                view.loadUrl(url);
            } else {
                // 第三方页面交给系统浏览器打开，不在带 bxdd_android 接口的 WebView 里加载
                handleProtocol(context , url , "");
            }
        }
        // Always returns true, so the WebView never navigates on its own; each link is either
        // loaded explicitly here or handed to another app.
        return true;
    }

    /**
     * @return url 是否为应用自己主机上的 http(s) 地址
     */
    public static boolean isAppHost(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && APP_HOSTS.contains(uri.getHost());
    }

    /**
     * @return url 是否为应用自己的页面：应用主机上的页面，或应用自带、下载的文件页面
     */
    public static boolean isAppUrl(String url) {
        // A file: url counts as the app's own whatever its path.
        return isAppHost(url) || (url != null && url.startsWith("file:"));
    }

    private boolean handleProtocol(Context context , String url , String protocol) {
        boolean result = false;
        // An empty protocol matches every url, which is how shouldOverrideUrlLoading hands
        // third-party pages to the system.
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
        // Cancelling stops the load of any page whose certificate check fails; the page never
        // proceeds past the error.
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
