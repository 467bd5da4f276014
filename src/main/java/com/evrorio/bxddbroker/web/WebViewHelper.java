/*
 * Drives a WebView for a host Activity. An OnInteractionInterface supplies the start link and is
 * told of each link followed. The constructor runs onInitViews, onInitListeners and onInitData in
 * that order, and the last of these applies the script, caching and user-agent settings and
 * installs the inner WebViewClient. That client shows a loading indicator when a page starts and
 * hides it on finish or error. When loading ends, it uses the shared isError flag to show either
 * the WebView or the error layout. enableLoadingDialog chooses whether the indicator is a dialog
 * or a layout.
 */
package com.evrorio.bxddbroker.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrorio.bxddbroker.appcommon.InitializationInterface;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.Utils;

/**
 * 加载Webview的帮助类，
 * 记得在父Activity的onDestory()方法里调用{@link #destory()}方法清除Webview占用的资源
 */
public abstract class WebViewHelper implements InitializationInterface {

	public static final String TAG = "WebViewHelper.class";

	private Activity mActivity;

	private WebView mWebView;

	private String mLinkUrl;

	private Dialog mLoadingDialog;

	private LinearLayout mErrorLayout;

	/**
	 * The show and hide methods use this flag to choose between the dialog and the layout; the
	 * dialog is the default.
	 */
	private boolean mIsLoadDialog = true;

	private View mLoadingLayout;

	private OnInteractionInterface mInteractionInterface;

	public WebViewHelper(Activity activity, OnInteractionInterface interactionInterface) {
		this.mActivity = activity;
		this.mInteractionInterface = interactionInterface;
		onInitViews();
		onInitListeners();
		onInitData();
	}

	@Override
	public void onInitViews() {
		// 初始化加载框
		onCreateLoadingObject();
	}

	@Override
	public void onInitListeners() {

		// 设置错误页面的点击事件
		mErrorLayout.setOnClickListener(this);
	}

	@Override
	public void onInitData() {

		// 得到链接的URL
		mLinkUrl = mInteractionInterface.getLink();

		// 设置WebView属性，能够执行Javascript脚本
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置JS是否可用
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置JS是否可以打开窗口
		webSettings.setAllowFileAccess(true);// 是否可读取本地文件
		// 设置WebView支持JS弹出窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 获取用户代理
		String userAgent = mWebView.getSettings().getUserAgentString();
		// Appends " bxdd/" and the app version to the WebView's default agent.
		userAgent += " bxdd" + "/" + AndroidUtils.getVersion(mActivity);

		// 设置用户代理
		webSettings.setUserAgentString(userAgent);

		// When offline, cached content is served even if it is stale.
		if (!Utils.isNetworkConnected(mActivity)) {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		webSettings.setAppCacheEnabled(true);// 设置是否开启HTML5的H5应用缓存
		webSettings.setAppCacheMaxSize(5 * 1024 * 1024);// 设置缓冲大小，我设的是5M
		webSettings.setDatabaseEnabled(true);// 设置是否开启数据库存储

		mWebView.setWebViewClient(new MyWebView());
	}

	@Override
	public void onClick(View v) {
	}

	/** WebView客户端，处理页面加载过程 */
	private class MyWebView extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			onShowLoadingObject();
			// Tracks the page actually being loaded, including redirects and followed links.
			mLinkUrl = url;
			isError = false;// 新的页面开始加载，清除上次的错误
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 在webView中加载该url
			view.loadUrl(url);
			// The interface is told only after the load has started in this WebView, and returning
			// true keeps the WebView from handling the link a second time.
			mInteractionInterface.shouldOverrideUrlLoading(view, url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			onHideLoadingObject();// 隐藏加载时的对象

			super.onPageFinished(view, url);

			v("loadFinish():url------>" + url);

			// onReceivedError sets isError during this load, and the next onPageStarted clears it,
			// so a failed page shows the error layout instead of the WebView.
			if (isError) {
				mWebView.setVisibility(View.GONE);
				mErrorLayout.setVisibility(View.VISIBLE);
			} else {
				mWebView.setVisibility(View.VISIBLE);
				mErrorLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mWebView.setVisibility(View.INVISIBLE);// 隐藏webView
			onHideLoadingObject();// 隐藏加载时的对象

			super.onReceivedError(view, errorCode, description, failingUrl);
			v("loadErrorUrl = " + failingUrl);
			isError = true;// 标记为发生了错误

		}

	}

	// 是否请求发生了错误
	private boolean isError = false;

	/**
	 * 返回上一页
	 */
	public void goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	/**
	 * 加载URL
	 * 
	 * @param url
	 *            Url
	 */
	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * 创建一个加载框的对象
	 */
	protected void onCreateLoadingObject() {

		// 判断是否开启了加载Dialog
		if (mIsLoadDialog) {

		}
	}

	/**
	 * 显示加载框，可以被子类覆写
	 */
	public void onShowLoadingObject() {
		// Posted to the UI thread so it can be called from any thread; onHideLoadingObject does
		// the same.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mIsLoadDialog) {
					mLoadingDialog.show();
				} else {
					mLoadingLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 隐藏加载框，可以被子类覆写
	 */
	public void onHideLoadingObject() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mIsLoadDialog) {
					mLoadingDialog.dismiss();
				} else {
					mLoadingLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 设置Loading 是否使用Dialog 还是布局,默认使用Dialog
	 * 
	 * @param isDialog
	 *            是否采用Dialog的方式
	 */
	public void enableLoadingDialog(boolean isDialog) {
		mIsLoadDialog = isDialog;
		// Dismisses any open dialog so that switching to layout mode doesn't leave it on screen.
		if (null != mLoadingDialog) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 销毁WebView
	 */
	public void destory() {
		if (null != mWebView) {
			// Child views are removed before destroy() is called.
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	/**
	 * 输出日志
	 * 
	 * @param msg
	 *            信息
	 */
	public void v(String msg) {
	}

	/**
	 * Toast提示
	 * 
	 * @param msg
	 *            提示信息
	 */
	public void t(String msg) {
		// A null or empty message shows nothing.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Supplies the starting link and views by id, and is told of each link followed in the
	 * WebView.
	 */
	public interface OnInteractionInterface {
		public void shouldOverrideUrlLoading(WebView webView, String url);

		public View findView(int vId);

		public String getLink();
	}
}
