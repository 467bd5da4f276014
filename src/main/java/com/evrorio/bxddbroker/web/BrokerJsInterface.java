/*
 * Connects JavaScript running in a WebView to native Android behaviour. Each @JavascriptInterface
 * method takes a string, usually JSON, from the page and posts the work to the WebView's thread.
 * That work acts on the hosting activity: it opens or closes activities, shows dialogs, toasts, a
 * date picker or header buttons, shares content, or sends HTTP requests through the shared Volley
 * queue. Results go back by formatting a "javascript:callback(...)" URL and passing it to
 * loadJavaScript, which first records the real page address in mPageUrl. isAppPage reads that
 * address to gate login data and network requests.
 */
package com.evrorio.bxddbroker.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.appcommon.BrokerDialog;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.bean.NavigationBarRightButtonBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerRequestDialog;
import com.evrorio.bxddbroker.http.HttpConfig;
import com.evrorio.bxddbroker.umengshare.UmengHelper;
import com.evrorio.bxddbroker.utils.ActivityStack;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.CheckVersion;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.solnofen.broker.Base64Util;
import com.solnofen.broker.EncryptionHelper;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one activity and WebView pair; every field except the date picker is fixed
 * in the constructor and reused across all calls from the page.
 */
public class BrokerJsInterface {

    /**
     * Returned by getPackageNameFromPlatform for the "all" key and handed to
     * Utils.checkAppAvailable in place of a package name; what that method does with it is decided
     * there.
     */
    public static final String APP_DO_NOT_NEED_CHECK = "APP_DO_NOT_NEED_CHECK";//不需要检测是否安装应用

    /**
     * Created on the first showDatePicker call and reused afterwards, so each call resets its
     * dates and listener rather than building a new window.
     */
    private DatePickerWindow mDatePickerWindow;

    private BaseActivity mActivity;

    private WebView mWebView;

    /**
     * Last value of mWebView.getUrl() that did not start with "javascript:", null included;
     * written only by pageUrl.
     */
    private String mPageUrl;

    /**
     * Reused by every showDialog call, so each call replaces the previous title, texts and
     * callback on the same dialog.
     */
    private BrokerDialog mDialog;

    /**
     * Shared by showAnimation and hideAnimation; because it is reused, a message set by one call
     * stays until another call sets a new one.
     */
    private BrokerRequestDialog mRequestDialog;

    public BrokerJsInterface(BaseActivity activity, WebView webView) {

        this.mWebView = webView;

        this.mActivity = activity;

        this.mDialog = new BrokerDialog(activity);

        this.mRequestDialog = new BrokerRequestDialog(activity);
    }

    /**
     * "检测app版本"
     */
    @JavascriptInterface
    public void checkVersion() {
        // Unlike the other bridge methods this call is not posted to the WebView, so it runs on
        // whatever thread the bridge invokes it on.
        CheckVersion.getInstance().checkVersion();
    }


    /**
     * "设置导航栏右侧按钮"
     */
    @JavascriptInterface
    public void setNavigationBarRightButtons(final String jsonStr) {

        v(jsonStr);

        mWebView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NavigationBarRightButtonBean> buttonBeanList = new ArrayList<>();

                    // Expects a JSON array of objects with title, image and callback keys; a parse
                    // error anywhere aborts the whole update, so the existing buttons stay as they
                    // were.
                    JSONArray jsonArray = new JSONArray(jsonStr);

                    for (int i = 0, length = jsonArray.length(); i < length; i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        NavigationBarRightButtonBean buttonBean = new NavigationBarRightButtonBean();
                        buttonBean.title = JsonUtil.getValue(jsonObject, "title");
                        buttonBean.image = JsonUtil.getValue(jsonObject, "image");
                        buttonBean.callback = JsonUtil.getValue(jsonObject, "callback");

                        // Inserting at index 0 reverses the order: entries [A, B, C] become [C, B,
                        // A], so in the left-to-right layout the first JSON entry ends up
                        // rightmost.
                        buttonBeanList.add(0, buttonBean);
                    }
                    // Already on the UI thread here, so the activity's runOnUiThread inside the
                    // overload runs the block immediately instead of queueing it.
                    setNavigationBarRightButtons(buttonBeanList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void setNavigationBarRightButtons(final List<NavigationBarRightButtonBean> buttonList) {

        this.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // If the activity's layout has no view with this id, the call does nothing and no
                // buttons change.
                LinearLayout linearLayout = (LinearLayout) mActivity.getWindow().getDecorView().findViewById(R.id.header_right_layout);

                if (linearLayout != null) {

                    // Clearing first makes each call replace the whole button set rather than
                    // append to it.
                    linearLayout.removeAllViews();

                    int length = buttonList.size();

                    for (int i = 0; i < length; i++) {

                        NavigationBarRightButtonBean buttonBean = buttonList.get(i);

                        View child = null;

                        // A non-empty image field wins: it is treated as base64 bitmap data and
                        // the title is ignored for that button.
                        if (!TextUtils.isEmpty(buttonBean.image)) {//图片按钮
                            //解码
                            byte[] byteArray = Base64.decode(buttonBean.image, Base64.DEFAULT);

                            //利用Base64转换成的byte数组生成bitmap
                            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                            // BitmapFactory.decodeByteArray returns null for bytes it cannot
                            // decode, leaving this view with no image but still clickable.
                            ImageView imageView = new ImageView(mActivity);
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            child = imageView;

                        } else {//文字按钮
                            // Text buttons are drawn white at 14sp and share the same square size
                            // as image buttons.
                            TextView textView = new TextView(mActivity);
                            textView.setText(buttonBean.title);
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(14f);
                            child = textView;
                        }
                        child.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The callback name is dropped into a call with no arguments; for
                                // callback "onShare" the page runs onShare().
                                loadJavaScript(String.format("javascript:%s()", buttonBean.callback));
                            }
                        });

                        // 25dp converted to pixels for the current screen, for example 50 px per
                        // side at density 2.0; every button gets this square size.
                        int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, linearLayout.getResources().getDisplayMetrics());

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);

                        // 10dp right margin after each button, for example 30 px at density 3.0,
                        // which also leaves a gap after the rightmost one.
                        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, linearLayout.getResources().getDisplayMetrics());

                        layoutParams.setMargins(0, 0, space, 0);

                        linearLayout.addView(child, layoutParams);

                    }
                }
            }

        });
    }

    /**
     * "获取当前登录用户信息"
     */
    @JavascriptInterface
    public void getLoginUserInfo(final String callback) {

        // Posted so the mWebView.getUrl call inside isAppPage runs on the main thread, as that
        // method requires.
        mWebView.post(new Runnable() {

            @Override
            public void run() {

                // Stays null unless the user is logged in and the current page belongs to the app;
                // the callback below is still called in that case.
                String jsonStr = null;

                if (BrokerApplication.IS_LOGIN && isAppPage()) {//已经登录，且是应用自己的页面

                    //解析
                    Map<String, Object> map = new HashMap<>();
                    map.put("uid", CacheUtils.getString("current_uid"));
                    // The cached login JSON is parsed into LoginBean, and its data field supplies
                    // the plain profile values put into the map.
                    String loginInfo = LruCacheHelper.getInstance().get("login_info");
                    Gson gson = new Gson();
                    LoginBean.UserInfo userInfo = gson.fromJson(loginInfo, LoginBean.class).data;
                    map.put("name", userInfo.CName);
                    map.put("idcard", userInfo.IDCard);
                    map.put("phone", userInfo.Mobile);
                    map.put("email", userInfo.Email);
                    map.put("birthday", userInfo.BirthDate);
                    map.put("sex", userInfo.Sexy);
                    map.put("headImage", userInfo.HeadImg);

                    //加密
                    Map<String, String> infoMap = new HashMap<>();
                    infoMap.put("userName", userInfo.CName);
                    infoMap.put("uid", CacheUtils.getString("current_uid"));
                    infoMap.put("skey", CacheUtils.getString("current_skey"));
                    String infoJSON = new JSONObject(infoMap).toString();
                    String info = EncryptionHelper.encodeString(infoJSON.getBytes());
                    map.put("info", info);

                    //序列化
                    JSONObject jsonObject = new JSONObject(map);
                    jsonStr = jsonObject.toString();
                }

                // The payload is placed inside a single-quoted JavaScript string, so the page's
                // callback receives text it must parse itself, for example cb('{"uid":...}').
                String javaScript = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(jsonStr));
                loadJavaScript(javaScript);
            }
        });
    }

    /**
     * "打开新的WebView"
     */
    @JavascriptInterface
    public void getDetail(final String jsonStr) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                // Null or empty input is ignored without any callback or error to the page.
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);

                        String title = JsonUtil.getValue(jsonObject, "title");

                        String urlStr = JsonUtil.getValue(jsonObject, "url");

                        boolean hideActionBar = JsonUtil.getBoolean(jsonObject, "hideNavigationBar");

                        // Opens another WebActivity; that activity reads the url, title and
                        // hideActionBar extras set below.
                        Intent intent = new Intent(mActivity, WebActivity.class);

                        intent.putExtra("url", urlStr);

                        intent.putExtra("title", title);

                        intent.putExtra("hideActionBar", hideActionBar);

                        mActivity.startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * "关闭当前WebView"
     */
    @JavascriptInterface
    public void closePage() {

        mWebView.post(new Runnable() {

            @Override
            public void run() {
                // Finishes only the activity that hosts this WebView.
                mActivity.finish();
            }
        });
    }

    /**
     * "关闭WebView"
     *
     * @param params (page)
     */
    @JavascriptInterface
    public void closePages(final String params) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                // Pages close only if the count is positive and strictly below the stack size, so
                // at least one entry always remains. With three activities, "2" closes two; "3" or
                // "0" closes none.
                int pageNum = Utils.String2Int(params);

                if (pageNum > 0 && pageNum < ActivityStack.getStack().size()) {
                    while (pageNum > 0) {
                        pageNum--;
                        // Each pass removes the top entry from ActivityStack and finishes it, so
                        // the count decides how many are taken from the top.
                        Activity activity = ActivityStack.getStack().pop();
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * "显示等待动画"
     *
     * @param jsonStr 等待内容
     */
    @JavascriptInterface
    public void showAnimation(final String jsonStr) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                // remind stays empty when the JSON is invalid or has no "content" key, since
                // getString throws on a missing key. The dialog is then shown without setMsg,
                // keeping any message from an earlier call.
                String remind = "";
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    remind = jsonObject.getString("content");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(remind)) {//提醒内容为空
                    mRequestDialog.show();
                } else {//提醒内容不为空
                    mRequestDialog.setMsg(remind);
                    mRequestDialog.show();
                }
            }
        });
    }

    /**
     * "隐藏等待动画"
     */
    @JavascriptInterface
    public void hideAnimation(final String params) {
        // The argument is ignored; this overload lets the page call hideAnimation with or without
        // a value.
        hideAnimation();
    }

    /**
     * "隐藏等待动画"
     */
    @JavascriptInterface
    public void hideAnimation() {

        mWebView.post(new Runnable() {

            @Override
            public void run() {
                mRequestDialog.dismiss();
            }
        });
    }

    /**
     * "给出提示"
     *
     * @param jsonStr 内容
     */
    @JavascriptInterface
    public void showMessage(final String jsonStr) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // getString throws if "content" is missing, so no toast is shown; t also skips
                    // empty text.
                    String content = jsonObject.getString("content");

                    t(content);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示对话框
     *
     * @param msg json字符串
     */
    @JavascriptInterface
    public void showDialog(final String msg) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                try {
                    // All six keys are read with getString, so if any one is missing a
                    // JSONException is thrown and no dialog appears.
                    JSONObject jsonObject = new JSONObject(msg);

                    //header
                    String title = jsonObject.getString("title");

                    //body
                    String content = jsonObject.getString("content");

                    //footer
                    String okTitle = jsonObject.getString("okTitle");
                    final String okCallback = jsonObject.getString("okCallback");

                    String cancelTitle = jsonObject.getString("cancelTitle");
                    final String cancelCallback = jsonObject.getString("cancelCallback");

                    // Setting the callback again on the reused dialog replaces the one from any
                    // earlier call; each button then calls its named JavaScript function with no
                    // arguments.
                    mDialog.setTitle(title).setMessage(content).setOkTitle(okTitle).setCancelTitle(cancelTitle).setOnBrokerDialogCallback(new BrokerDialog.OnBrokerDialogCallback() {
                        @Override
                        public void ok() {
                            String javascript = String.format("javascript:%s()", okCallback);
                            loadJavaScript(javascript);
                        }

                        @Override
                        public void cancel() {
                            String javascript = String.format("javascript:%s()", cancelCallback);
                            loadJavaScript(javascript);
                        }
                    }).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * "设置页面标题"
     */
    @JavascriptInterface
    public void setTitle(final String title) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {
                mActivity.setTitle(title);
            }
        });
    }


    /**
     * "获取设备ID"
     */
    @JavascriptInterface
    public void getDeviceId(final String jsonStr) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                try {
                    // Requires a callback key; the reply is a JSON object holding the device id
                    // under "ID" and the fixed value 1 under "type".
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String callBack = JsonUtil.getValue(jsonObject, "callback");

                    JSONObject deviceInfo = new JSONObject();
                    deviceInfo.put("ID", AndroidUtils.getDeviceId(mActivity));
                    deviceInfo.put("type", 1);

                    String javascript = String.format("javascript:%s('%s')", callBack,
                            Utils.moveSingleQuotes(deviceInfo.toString()));

                    loadJavaScript(javascript);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * "发送网络请求"
     */
    @JavascriptInterface
    public void sendRequest(final String jsonParams) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(jsonParams);

                    String url = JsonUtil.getValue(jsonObject, "url");

                    String method = JsonUtil.getValue(jsonObject, "method");

                    final String header = JsonUtil.getValue(jsonObject, "header");

                    final String body = JsonUtil.getValue(jsonObject, "body");

                    final String callBack = JsonUtil.getValue(jsonObject, "callback");

                    // Any method other than "post", compared without case, falls back to GET:
                    // "POST" sends POST, while "put" or an empty value sends GET.
                    int httpMethod = Request.Method.GET;

                    if (method.equalsIgnoreCase("post")) {
                        httpMethod = Request.Method.POST;
                    }

                    // Reports failure as {"code":-1}. Wrapping the work in post runs the callback
                    // on the WebView's thread whichever thread calls the listener, including the
                    // direct call below.
                    Response.ErrorListener listener = new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            mWebView.post(new Runnable() {

                                @Override
                                public void run() {

                                    Map<String, Object> map = new HashMap<>();
                                    map.put("code", -1);
                                    String json = new JSONObject(map).toString();
                                    String javaScript = String.format("javascript:%s('%s')", callBack, Utils.moveSingleQuotes(json));
                                    loadJavaScript(javaScript);
                                }
                            });
                        }
                    };

                    // A request is sent only when both the current page and the target URL belong
                    // to the app. Otherwise no request is made and the page gets the same
                    // {"code":-1} as a network failure; the listener ignores its error argument,
                    // so null is accepted.
                    if (!isAppPage() || !BrokerWebviewClient.isAppHost(url)) {
                        // 只替应用自己的页面请求应用自己的主机，其它的按请求失败回答
                        listener.onErrorResponse(null);
                        return;
                    }

                    Request<String> request = new Request<String>(httpMethod, url, listener) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();

                            if (!TextUtils.isEmpty(header)) {
                                try {

                                    JSONObject headerJson = new JSONObject(header);

                                    Iterator<String> iterator = headerJson.keys();

                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        map.put(key, headerJson.getString(key));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return map;
                        }

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // The body string is sent as bytes in the platform default charset.
                            return body.getBytes();
                        }

                        @Override
                        protected Response<String> parseNetworkResponse(NetworkResponse response) {

                            final Map<String, Object> result = new HashMap<String, Object>();

                            Map<String, String> map = response.headers;

                            result.put("header", new JSONObject(map));

                            result.put("code", response.statusCode);

                            byte[] bytes = response.data;

                            // A null body becomes an empty array, so "body" is then the encoding
                            // of zero bytes.
                            if (bytes == null) {
                                bytes = new byte[]{};
                            }
                            String base64 = Base64Util.encode(bytes);
                            result.put("body", base64);

                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    String json = new JSONObject(result).toString();
                                    String javaScript = String.format("javascript:%s('%s')", callBack, Utils.moveSingleQuotes(json));

                                    loadJavaScript(javaScript);
                                }
                            });

                            // The decoded string only meets Volley's return contract;
                            // deliverResponse ignores it because the page was already answered
                            // above.
                            String parsed;

                            try {
                                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            } catch (UnsupportedEncodingException e) {

                                parsed = new String(response.data);
                            }

                            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                        }

                        @Override
                        protected void deliverResponse(String response) {

                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/json; charset=utf-8";
                        }
                    };
                    // Timeout comes from HttpConfig and the retry count is 0, so each request is
                    // tried once before the error listener fires.
                    request.setRetryPolicy(new DefaultRetryPolicy(HttpConfig.TIME_OUT_DELAY, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    BrokerBaseRequest.getRequestQueue().add(request);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * "打开新的HTML内容"
     */
    @JavascriptInterface
    public void openHTMLPage(final String params) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);

                    String title = JsonUtil.getValue(jsonObject, "title");

                    String html = JsonUtil.getValue(jsonObject, "html");

                    // Passes raw HTML in the "html" extra instead of a URL, and the action bar is
                    // always shown for such pages.
                    Intent intent = new Intent(mActivity, WebActivity.class);
                    intent.putExtra("html", html);
                    intent.putExtra("title", title);
                    intent.putExtra("hideActionBar", false);
                    mActivity.startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * "第三方平台分享"
     */
    @JavascriptInterface
    public void share(final String jsonStr) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                try {
                    parseJson2Share(jsonStr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The image field is base64 data decoded into a UMImage, and the platform key is mapped
     * through getShareMedia. The callback gets a bare number: cb(1) on success, cb(0) on error or
     * cancel.
     */
    private void parseJson2Share(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);

        String platForm = JsonUtil.getValue(jsonObject, "platform");

        String title = JsonUtil.getValue(jsonObject, "title");

        String content = JsonUtil.getValue(jsonObject, "content");

        String img = JsonUtil.getValue(jsonObject, "image");

        String url = JsonUtil.getValue(jsonObject, "url");

        final String callBack = JsonUtil.getValue(jsonObject, "callback");

        byte[] byteArray = Base64.decode(img, Base64.DEFAULT);

        UMImage umImage = new UMImage(mActivity, byteArray);

        UmengHelper umengHelper = new UmengHelper(mActivity);

        umengHelper.share(getShareMedia(platForm), title, content, umImage, url, new UMShareListener() {

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                String javascript = String.format("javascript:%s(%s)", callBack, 1);
                loadJavaScript(javascript);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                String javascript = String.format("javascript:%s(%s)", callBack, 0);
                loadJavaScript(javascript);

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                String javascript = String.format("javascript:%s(%s)", callBack, 0);
                loadJavaScript(javascript);
            }
        });
    }

    private SHARE_MEDIA getShareMedia(String platForm) {

        // Unknown or missing keys leave this null; the keys are distinct, so at most one branch
        // assigns a value.
        SHARE_MEDIA share_media = null;

        if ("qq".equals(platForm)) {
            share_media = SHARE_MEDIA.QQ;
        }
        if ("qzone".equals(platForm)) {
            share_media = SHARE_MEDIA.QZONE;
        }
        if ("wechat".equals(platForm)) {
            share_media = SHARE_MEDIA.WEIXIN;
        }
        if ("wechatTimeline".equals(platForm)) {
            share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        if ("weibo".equals(platForm)) {
            share_media = SHARE_MEDIA.SINA;
        }
        return share_media;
    }


    /**
     * "检查平台应用是否可用"
     */
    @JavascriptInterface
    public void checkAvailable(final String jsonStr) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                try {
                    parseJson2Check(jsonStr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses getString rather than JsonUtil, so a missing platform or callback throws and the page
     * gets no reply. On success the callback gets 1 if the app is available and 0 if not, for
     * example cb(1).
     */
    private void parseJson2Check(String jsonStr) throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonStr);

        String platForm = jsonObject.getString("platform");

        final String callBack = jsonObject.getString("callback");

        String packageName = getPackageNameFromPlatform(platForm);

        boolean isAvailable = Utils.checkAppAvailable(this.mActivity, packageName);

        int isAvailableResult = isAvailable ? 1 : 0;

        loadJavaScript(String.format("javascript:%s(%s)", callBack, isAvailableResult));

    }

    private String getPackageNameFromPlatform(String platForm) {

        // An unknown key leaves this null, which is passed to Utils.checkAppAvailable as is. Two
        // chat keys map to the same package, and "all" yields the sentinel constant.
        String packageName = null;

        if ("weibo".equals(platForm)) {
            packageName = "com.sina.weibo";

        } else if ("qq".equals(platForm)) {
            packageName = "com.tencent.mobileqq";

        } else if ("qzone".equals(platForm)) {
            packageName = "com.qzone";

        } else if ("wechat".equals(platForm)) {
            packageName = "com.tencent.mm";

        } else if ("wechatTimeline".equals(platForm)) {
            packageName = "com.tencent.mm";

        } else if ("all".equals(platForm)) {
            packageName = APP_DO_NOT_NEED_CHECK;
        }

        return packageName;
    }

    /**
     * "显示datepicker"
     */
    @JavascriptInterface
    public void showDatePicker(final String jsonStr) {

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String startDate = JsonUtil.getValue(jsonObject, "startDate");

                    String endDate = JsonUtil.getValue(jsonObject, "endDate");

                    String defaultDate = JsonUtil.getValue(jsonObject, "defaultDate");

                    final String callBack = JsonUtil.getValue(jsonObject, "callback");

                    if (mDatePickerWindow == null) {

                        mDatePickerWindow = new DatePickerWindow(mActivity);

                    }

                    // On every call the dates are set before prepare, and the listener before
                    // show, including when the window is reused.
                    mDatePickerWindow.setStartDate(startDate).setEndDate(endDate).setCurrentDate(defaultDate);

                    mDatePickerWindow.prepare();

                    mDatePickerWindow.setOnDateSelectedListener(new DatePickerWindow.OnDateSelectedListener() {
                        @Override
                        public void cancel() {
                            // Cancel reports {"status":0} with no date.
                            Map<String, Object> map = new HashMap<>();
                            map.put("status", 0);
                            JSONObject jsonObject = new JSONObject(map);
                            String json = Utils.moveSingleQuotes(jsonObject.toString());
                            String javaScript = String.format("javascript:%s('%s')", callBack, json);
                            loadJavaScript(javaScript);
                        }

                        @Override
                        public void onSelected(String year, String month, String day) {
                            // The selected date is sent as one digit string: year padded to four
                            // digits, then month and day each padded to two, so month 3 becomes
                            // "03".
                            int iYear = Utils.parseInteger(year);
                            int iMonth = Utils.parseInteger(month);
                            int iDay = Utils.parseInteger(day);

                            Map<String, Object> map = new HashMap<>();
                            map.put("status", 1);
                            map.put("selected", String.format("%04d%02d%02d", iYear, iMonth, iDay));
                            JSONObject jsonObject = new JSONObject(map);
                            String json = Utils.moveSingleQuotes(jsonObject.toString());
                            String javaScript = String.format("javascript:%s('%s')", callBack, json);
                            loadJavaScript(javaScript);

                        }
                    });
                    mDatePickerWindow.show(mActivity.getWindow().getDecorView());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 当前页面是否为应用自己的页面，须在主线程调用
     */
    private boolean isAppPage() {
        // Relies on pageUrl, so javascript: callbacks loaded into the WebView do not change the
        // answer.
        return BrokerWebviewClient.isAppUrl(pageUrl());
    }

    /**
     * 页面的地址。回调页面的 js 也经 loadUrl 加载，这样的 javascript: 地址不是页面的地址，须在主线程调用
     */
    private String pageUrl() {
        // After a javascript: URL is loaded, getUrl may report that URL; only other values, null
        // included, update mPageUrl, so the last real page address is kept.
        String url = mWebView.getUrl();
        if (url == null || !url.startsWith("javascript:")) {
            mPageUrl = url;
        }
        return mPageUrl;
    }

    /**
     * 回调页面的 js，先记下页面的地址
     */
    private void loadJavaScript(String javaScript) {
        // The page address is recorded before the javascript: URL is loaded, so later isAppPage
        // checks still see the real page.
        pageUrl();
        mWebView.loadUrl(javaScript);
    }

    /**
     * Posts to the WebView rather than the activity; it is separate from the
     * Activity.runOnUiThread used for the header buttons.
     */
    protected void runOnUiThread(Runnable runnable) {
        this.mWebView.post(runnable);
    }

    /**
     * 设置日志输出信息
     *
     * @param msg 日志内容
     */
    public void v(String msg) {

    }

    /**
     * 显示提示信息
     *
     * @param msg
     */
    public void t(String msg) {
        // Null or empty text is ignored; any other text shows as a short toast on the hosting
        // activity.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
