/*
 * Shows one policy in a WebView and answers the page's JavaScript data requests. onInitData uses
 * mWebView, so onInitViews must run first. It reads the "insurance" and "company" arguments, sets
 * up JavaScript, file access, no caching and a user agent ending in " bxdd/" plus the app version.
 * It then registers the "bxdd_android" bridge and loads the policyDetail page from CheckAssets.
 * The page calls getPolicyData or getCompanyInfo with a JSON string naming a callback. The bridge
 * replies by loading a "javascript:callback('<json>')" URL.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.module.CheckAssets;
import com.evrorio.bxddbroker.web.BrokerChromeClient;
import com.evrorio.bxddbroker.web.BrokerJsInterface;
import com.evrorio.bxddbroker.web.BrokerWebviewClient;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子保单界面Web
 * <p>
 * Shows the electronic policy page from local assets and answers its JavaScript requests with
 * the policy and company passed in the arguments.
 */
public class ElectriDetailFragment extends BaseFragment {

    private WebView mWebView;

    private Gson mGson;
    private ConsumerInsuranceBean.InsuranceInfo mInsuranceInfo;
    private CompanyBean.Company mCompany;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.electric_detail_fragment, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mWebView = (WebView) findViewById(R.id.insurance_detail_webview);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        mGson = new Gson();

        // getArguments() must be non-null and hold both keys; missing values leave the fields
        // null, which the bridge methods later dereference.
        mInsuranceInfo = (ConsumerInsuranceBean.InsuranceInfo) getArguments().getSerializable("insurance");
        mCompany = (CompanyBean.Company) getArguments().getSerializable("company");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        String ua = webSettings.getUserAgentString();
        // The version is appended to the existing user agent, so a version "1.0" yields "<default
        // agent> bxdd/1.0".
        ua += " bxdd/" + AndroidUtils.getVersion(getActivity());
        webSettings.setUserAgentString(ua);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The bridge is registered before loadUrl, so it is already in place when the page's
        // scripts run.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface((BaseActivity) getActivity(), mWebView), "bxdd_android");

        mWebView.setWebViewClient(new BrokerWebviewClient());
        mWebView.setWebChromeClient(new BrokerChromeClient());

        String url = CheckAssets.getFilePath("policyDetail", "page.html");
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private class MyJavaScriptInterface extends BrokerJsInterface {

        public MyJavaScriptInterface(BaseActivity activity, WebView webView) {
            super(activity, webView);
        }

        @JavascriptInterface
        public void getPolicyData(final String params) {
            // WebView calls @JavascriptInterface methods on a background thread, while the WebView
            // itself must be used on its UI thread, so the reply is posted.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(params);
                        // params must be a JSON object with a "callback" string. A parse error or
                        // missing key is caught below, and the page then gets no reply.
                        String callback = json.getString("callback");

                        String policyDetailStr = mGson.toJson(mInsuranceInfo);
                        JSONObject jsonObject = new JSONObject(policyDetailStr);
                        // The Gson output is parsed again so it can be wrapped as {"data": ...}.
                        // It then passes through Utils.moveSingleQuotes before being placed inside
                        // the single-quoted JavaScript argument.
                        String url = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(new JSONObject().put("data", jsonObject).toString()));
                        mWebView.loadUrl(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getCompanyInfo(final String params) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(params);
                        // The value is not used, but a request without "name" throws JSONException
                        // here and so gets no reply.
                        json.getString("name");
                        String callback = json.getString("callback");

                        String tel = mCompany.phone;
                        String website = mCompany.website;

                        // The reply has the shape {"tel": <company phone>, "url": <company
                        // website>}.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tel", tel);
                        map.put("url", website);

                        String url = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(new JSONObject(map).toString()));
                        mWebView.loadUrl(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
