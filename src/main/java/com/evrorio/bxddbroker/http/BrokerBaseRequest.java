/*
 * Base for JSON API calls sent through one shared Volley queue. init must run first to set the
 * static context and queue. A subclass is then configured through the chained setters. request
 * checks connectivity, fills in the common and device parameters, serializes them with
 * parseRequestParams, builds the Volley request with createRequest and queues it. Non-empty
 * responses go to deliverResponse. Errors go through requestFailed, which dismisses the progress
 * dialog and notifies the listener only for codes other than the two local ones.
 */
package com.evrorio.bxddbroker.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BrokerBaseRequest {
    /**
     * Base prefixed to any URL given to setUrl that does not contain "http".
     */
    public final static String DOMAIN = "http://api.example/";
    /**
     * URLs containing this base expect the success code "0" instead of "1", as getSuccessedCode
     * shows.
     */
    public static final String DOMAIN_PUSH = "http://push.example/";
    /**
     * Not read anywhere; the requests that accept this code give "borker" as a literal.
     */
    public final static String SUCCESSED_CODE_DEFAULT = "borker";
    /**
     * ERROR_DEFAULT and NO_NETWORK are local failure codes; requestFailed handles them itself and
     * never passes them to OnRequestListener.onFailed.
     */
    public final static int ERROR_DEFAULT = -1;
    public final static int NO_NETWORK = -2;
    /**
     * Static, set by init and shared by all requests; it is used for the connectivity check, the
     * device id and toasts.
     */
    protected static Context mContext;
    protected Activity mActivity;

    protected static RequestQueue mRequestQueue;
    /**
     * Static across all requests and set once the no-network dialog has been shown. Nothing here
     * resets it, so that dialog appears at most once per process.
     */
    private static boolean mErrorDialogHasShowed = false;

    protected Response.Listener mListener;
    protected Response.ErrorListener mErrorListener;

    protected BrokerRequestDialog mRequestDialog;
    protected BrokerHintDialog mErrorDialog;

    protected String mRequestUrl;
    protected int mRequestMethod = Request.Method.POST;
    /**
     * Null until addParams or setParams is called; request fills in the common parameters if it is
     * still null.
     */
    protected Map<String, Object> mRequestParams;
    protected boolean mIsEncry = true;
    protected Request mRequest;
    protected OnRequestListener mRequestListener;
    protected Gson mGson = new Gson();
    /**
     * Headers collected by addHeader; this class only stores them, and any use is left to
     * subclasses.
     */
    protected Map<String, String> mHeaders = new HashMap<String, String>(1);

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public BrokerBaseRequest() {
        this(null);
    }

    /**
     * Without an Activity no dialogs are created, so error hints are skipped and the dismiss calls
     * do nothing.
     */
    public BrokerBaseRequest(Activity activity) {
        if (activity != null) {
            mActivity = activity;
            mRequestDialog = new BrokerRequestDialog(activity);
            mErrorDialog = new BrokerHintDialog(activity);
        }

        mListener = new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                // Null or empty responses are dropped, so neither deliverResponse nor any listener
                // runs.
                if (object == null) {
                    return;
                }

                try {
                    String response = object.toString();
                    if (!TextUtils.isEmpty(response)) {
                        deliverResponse(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Only a NoConnectionError shows the timeout hint. Every error then reports
                // ERROR_DEFAULT, which requestFailed does not forward to the listener.
                if (volleyError instanceof NoConnectionError) {
                    if (mErrorDialog != null) {
                        mErrorDialog.show(BrokerHintDialog.TIME_OUT_ERR);
                    }
                }
                try {
                    requestFailed(ERROR_DEFAULT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Init request config
     *
     * @param context
     */
    public static void init(Context context) {
        mContext = context;
        // Must run before any request, because request adds to this queue and reads mContext.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Builds a new map on each call with the user, account and session values from the cache, a
     * cKey, the app version, and a deviceInfo JSON object holding the device id with type 1.
     */
    public static Map<String, Object> buildCommonRequestParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Uid", CacheUtils.getString("current_uid"));
        map.put("Aid", CacheUtils.getString("current_aid"));
        map.put("cKey", "YOUR_CKEY");
        map.put("sKey", CacheUtils.getString("current_skey"));
        map.put("appVersion", BrokerApplication.VERSION_INFO);
        Map<String, Object> device = new HashMap<String, Object>();
        device.put("ID", AndroidUtils.getDeviceId(mContext));
        device.put("type", 1);
        JSONObject json = new JSONObject(device);
        map.put("deviceInfo", json);

        return map;
    }

    protected CharSequence getSuccessedCode() {
        // Chosen by host: a URL containing DOMAIN_PUSH, such as DOMAIN_PUSH + "x", gives "0", and
        // any other URL gives "1". mRequestUrl must already be set.
        return mRequestUrl.contains(DOMAIN_PUSH) ? "0" : "1";
    }

    /**
     * set request URL
     *
     * @param url
     * @return
     */
    public BrokerBaseRequest setUrl(String url) {

        // A URL without "http" is treated as relative, so "user/login" becomes DOMAIN +
        // "user/login". A null url throws here.
        if (!url.contains("http")) {
            url = DOMAIN + url;
        }
        mRequestUrl = url;
        return this;
    }

    /**
     * add a request parameter
     *
     * @param key
     * @param value
     * @return
     */
    public BrokerBaseRequest addParams(String key, Object value) {
        // The first added parameter starts from the common set. A later setParams replaces all
        // parameters, the common ones included.
        if (mRequestParams == null) {
            mRequestParams = buildCommonRequestParams();
        }
        mRequestParams.put(key, value);
        return this;
    }

    public BrokerBaseRequest setMsg(String msg) {
        if (mRequestDialog != null) {
            mRequestDialog.setMsg(msg);
        }
        return this;
    }

    /**
     * set request parameters
     *
     * @param params
     * @return
     */
    public BrokerBaseRequest setParams(Map<String, Object> params) {
        // Replaces the whole map, including common parameters added earlier. At request time a map
        // without deviceInfo gets appVersion and deviceInfo put into it in place.
        mRequestParams = params;
        return this;
    }

    /**
     * @param type Request.Methods
     * @return
     */
    public BrokerBaseRequest setType(int type) {
        mRequestMethod = type;
        return this;
    }

    /**
     * set request listener
     *
     * @param listener
     * @return
     */
    public BrokerBaseRequest setListener(OnRequestListener listener) {
        mRequestListener = listener;
        return this;
    }

    public BrokerBaseRequest setIsEncry(boolean isEncry) {
        mIsEncry = isEncry;
        return this;
    }

    public BrokerBaseRequest addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    /**
     * create and add a request to RequestQueue
     */
    public void request() {
        // When offline, nothing is queued and the failure goes through requestFailed with
        // NO_NETWORK, which calls networkErrorCallback.
        if (!isNetworkAvailable()) {
            if (!mErrorDialogHasShowed && mErrorDialog != null) {
                mErrorDialogHasShowed = true;
                mErrorDialog.show(BrokerHintDialog.NO_NETWORK_ERR);
            }
            requestFailed(NO_NETWORK);
            return;
        }

        if (mRequestParams == null) {
            mRequestParams = buildCommonRequestParams();
        }

        // Maps supplied through setParams may lack the common fields. Only appVersion and
        // deviceInfo are added here, not the user or session keys.
        if (!mRequestParams.containsKey("deviceInfo")) {
            mRequestParams.put("appVersion", BrokerApplication.VERSION_INFO);
            Map<String, Object> device = new HashMap<String, Object>();
            device.put("ID", AndroidUtils.getDeviceId(mContext));
            device.put("type", 1);
            mRequestParams.put("deviceInfo", new JSONObject(device));
        }

        // Only the URL is checked. A missing URL fails with ERROR_DEFAULT and a toast, so the
        // listener is not notified.
        boolean illegal = isNull(mRequestUrl);

        if (illegal) {
            requestFailed(ERROR_DEFAULT);
            t("非法参数，无法完成请求");
            return;
        }

        String params = null;
        try {
            params = parseRequestParams(mRequestParams);
            mRequest = createRequest(mRequestMethod, mRequestUrl, params, mListener, mErrorListener);

            // The timeout comes from HttpConfig and the retry count is zero, so each request is
            // sent once.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(HttpConfig.TIME_OUT_DELAY, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(mRequest);
            requestExecuting();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * get request response
     *
     * @param response json string
     */
    protected abstract void deliverResponse(String response);

    /**
     * create request object
     *
     * @param method
     * @param url
     * @param requestBody
     * @param listener
     * @param errorListener
     * @return request object
     */
    protected abstract Request createRequest(int method, String url, String requestBody,
                                             Response.Listener listener, Response.ErrorListener errorListener);

    /**
     * Convert request parameters to json string
     *
     * @param params
     * @return json string
     */
    protected abstract String parseRequestParams(Map<String, Object> params);

    /**
     * check if the network available
     *
     * @return true if available, otherwise return false;
     */
    private boolean isNetworkAvailable() {
        return Utils.isNetworkConnected(mContext);
    }

    /**
     * check variables if contain null
     *
     * @param obj
     * @return true if has null , otherwise false;
     */
    private boolean isNull(Object... obj) {
        // Returns true as soon as any argument is null.
        boolean isNull = false;
        for (Object o : obj) {
            if (o == null) {
                isNull = true;
                break;
            }
        }
        return isNull;
    }

    private void requestExecuting() {
        if (mRequestDialog != null) {
        }
    }

    /**
     * @param response
     */
    protected void requestSuccessed(String response) {
        // The progress dialog is dismissed before the listener gets the response; exceptions
        // thrown by the listener are printed and swallowed.
        if (mRequestDialog != null) {
            mRequestDialog.dismiss();
        }
        if (mRequestListener != null) {
            try {
                mRequestListener.onSuccessed(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param errorCode
     */
    protected void requestFailed(int errorCode) {
        if (mRequestDialog != null) {
            mRequestDialog.dismiss();
        }
        // ERROR_DEFAULT only dismisses the dialog, NO_NETWORK also calls networkErrorCallback, and
        // any other code, such as a server code 10002, goes to onFailed.
        switch (errorCode) {
            case ERROR_DEFAULT:
                break;
            case NO_NETWORK:
                networkErrorCallback();
                break;
            default:
                if (mRequestListener != null) {
                    mRequestListener.onFailed(errorCode);
                }
                break;
        }
    }

    /**
     * Hook for subclasses, called for NO_NETWORK; it does nothing here.
     */
    protected void networkErrorCallback() {
    }

    /**
     * handle those default error ,like 登陆校验失败 ...
     *
     * @param errorCode
     * @return true totally handle the error; otherwise
     */
    private boolean handledDefaultError(int errorCode) {
        // Maps the three known server codes to a message and toasts it. It returns true only when
        // a code matched, and an unknown code shows no toast.
        String msg = null;
        switch (errorCode) {
            case 10001:
                msg = "客户端校验失败";
                break;
            case 10002:
                msg = "登录校验失败";
                break;
            case 10003:
                msg = "无效经纪人";
                break;
        }
        t(msg);
        return msg != null;
    }

    /**
     * Toast out message
     *
     * @param msg message
     */
    public void t(String msg) {
        // Toasts use the shared static context; null or empty messages are skipped.
        if (mContext != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void v(String msg) {
    }

    public interface OnRequestListener {
        void onSuccessed(String response);

        void onFailed(int errorCode);
    }
}
