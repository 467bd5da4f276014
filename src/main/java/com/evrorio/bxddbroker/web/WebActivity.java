/*
 * Hosts a full-screen WebView page built from intent extras: a title, a url or inline HTML, and
 * flags for hiding the action bar and pinning the status bar. onCreate picks one of three layouts
 * from the flags. onInitViews sets up scripts, storage, caching, the bxdd_android interface and
 * the app's clients, and relies on nothing from onInitData. onInitData then uses mWebView and
 * mBackIv to set up the header or a floating back button and loads the HTML and/or the url. Back
 * presses walk the WebView history before closing, and activity results are passed on to the share
 * library.
 */
package com.evrorio.bxddbroker.web;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.http.HttpConfig;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.utils.fileutils.FileUtils;
import com.umeng.socialize.UMShareAPI;

public class WebActivity extends BaseActivity {
    public static final String HIDE_ACTION_BAR = "hideActionBar";
    public static final String PINNED_STATUS_BAR = "pinnedStatusBar";
    public static final String WEB_HTML = "html";
    public static final String WEB_TITLE = "title";
    public static final String WEB_URL = "url";

    private static final String CACHE_DIR = "webcache/";
    private static final String CACHE_DB_DIR = "webcacheDB/";
    private static final String DEFAULT_ENCODED = "gbk";

    private boolean mHideActionBar = false;
    private boolean mPinnedStatusBar = true;

    protected WebView mWebView;
    private ImageView mBackIv;
    private String mTargetHtml;
    private String mTargetUrl;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        // The action bar is hidden unless the caller passes false, which overrides the field's
        // initial value.
        mHideActionBar = mIntent.getBooleanExtra(HIDE_ACTION_BAR, true);
        mPinnedStatusBar = mIntent.getBooleanExtra(PINNED_STATUS_BAR, true);
        mTargetHtml = mIntent.getStringExtra(WEB_HTML);
        // Three layouts are possible: one with the action bar, or one without it that is either
        // pinned under the status bar or not.
        if (!mHideActionBar) {
            setContentView(R.layout.activity_web);
        } else {
            if (mPinnedStatusBar) {
                setContentView(R.layout.activity_web_no_actionbar_pinned_statusbar);
            } else {
                setContentView(R.layout.activity_web_no_actionbar);
            }
        }
    }

    @Override
    public void onInitViews() {
        mBackIv = (ImageView) findViewById(R.id.activity_web_back_iv);
        mWebView = findWebView();
        // 设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置JS是否可用
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置JS是否可以打开窗口
        webSettings.setAllowFileAccess(true);// 是否可读取本地文件

        // The app's own agent text is appended to the WebView default instead of replacing it.
        String userAgent = webSettings.getUserAgentString()
                + HttpConfig.getUserAgent(this);
        webSettings.setUserAgentString(userAgent);

        // When offline, cached copies are used even if they are stale, so pages visited before can
        // still show.
        if (!Utils.isNetworkConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(FileUtils.getInstance().getFileName(CACHE_DIR));
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);// 设置缓冲大小，我设的是5M
        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(FileUtils.getInstance().getFileName(CACHE_DB_DIR));
        // The interface is registered for every page; onInitData removes it again before a
        // third-party url is loaded.
        mWebView.addJavascriptInterface(getJsInterface(), "bxdd_android");
        mWebView.setWebViewClient(new BrokerWebviewClient(this));
        mWebView.setWebChromeClient(new BrokerChromeClient());
    }

    /**
     * This hook and the protected ones below let subclasses supply their own WebView, script
     * interface, url and title.
     */
    protected WebView findWebView() {
        return (WebView) findViewById(R.id.activity_web_wv);
    }

    @Override
    public void onInitListeners() {
    }

    @Override
    public void onInitData() {
        if (mHideActionBar) {
            // The floating back button is 45dp square and inset 5dp from the left.
            // getStatusBarHeight() pushes it down below the status bar and returns 0 when the
            // status bar is not pinned.
            final int size = (int) AndroidUtils.dp2px(this, 45);
            int padding = (int) AndroidUtils.dp2px(this, 5);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    size, size);
            params.setMargins(padding, getStatusBarHeight(), 0, 0);
            mBackIv.setLayoutParams(params);
            mBackIv.setOnClickListener(this);
            setStatusBarTintColor(Color.TRANSPARENT);
        } else {
            String titleStr = getWebTitle();
            setTitle(titleStr, this);
        }

        mTargetHtml = mIntent.getStringExtra(WEB_HTML);
        if (!TextUtils.isEmpty(mTargetHtml)) {
            // The HTML is loaded with no base URL and decoded as gbk.
            mWebView.loadDataWithBaseURL(null, mTargetHtml, "text/html", DEFAULT_ENCODED, null);
        }

        mTargetUrl = getWebUrl();
        if (!TextUtils.isEmpty(mTargetUrl)) {
            if (!mTargetUrl.contains("http://") && !mTargetUrl.contains("https://")
                    && !mTargetUrl.contains("file://")) {
                mTargetUrl = "http://" + mTargetUrl;
            }
            if (!BrokerWebviewClient.isAppUrl(mTargetUrl)) {
                // 第三方页面照常显示，但不给 bxdd_android 接口
                mWebView.removeJavascriptInterface("bxdd_android");
            }
            // When both the HTML and url extras are set, this url load follows the HTML load.
            mWebView.loadUrl(mTargetUrl);
        }

    }

    protected BrokerJsInterface getJsInterface() {
        return new BrokerJsInterface(this, mWebView);
    }

    protected String getWebUrl() {
        return mIntent.getStringExtra(WEB_URL);
    }

    protected String getWebTitle() {
        return mIntent.getStringExtra(WEB_TITLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
            case R.id.activity_web_back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension; the result stays 0 if it isn't
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        // 是否支持沉浸式通知栏
        if (!mPinnedStatusBar || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            result = 0;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in the WebView before the activity closes.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将第三方分享的回调结果交给友盟处理
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
