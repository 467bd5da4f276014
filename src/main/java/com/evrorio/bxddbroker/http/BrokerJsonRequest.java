/*
 * Sends the parameters as a JSON body through Volley's JsonObjectRequest and reports success or
 * failure from the reply's code and status. The base class turns the map into a JSON string with
 * parseRequestParams and then calls createRequest. That string is encoded with EncryptionHelper
 * when mIsEncry is set, and a User-Agent and an Accept-Entry header are added. Replies are parsed
 * into a BaseBean and routed to requestSuccessed or requestFailed.
 */
package com.evrorio.bxddbroker.http;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrorio.bxddbroker.bean.BaseBean;
import com.evrorio.bxddbroker.utils.Utils;
import com.solnofen.broker.EncryptionHelper;

import java.util.Map;

import org.json.JSONObject;

public class BrokerJsonRequest extends BrokerBaseRequest {
    /**
     * This constructor passes no Activity to the base class.
     */
    public BrokerJsonRequest() {
    }

    public BrokerJsonRequest(Activity activity) {
        super(activity);
    }

    @Override
    protected Request createRequest(int requestMethod, String requestUrl, String requestParams, Response.Listener listener, Response.ErrorListener errorListener) {
        // Plain JSON is sent unless mIsEncry is turned on in the base class.
        String paramsToSend = requestParams;
        if (mIsEncry) {
            paramsToSend = EncryptionHelper.encodeString(requestParams);
        }
        return new JsonObjectRequest(
                mRequestMethod, requestUrl, paramsToSend,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String systemUserAgent = System.getProperty("http.agent");
                // The app agent from HttpConfig, "InsuranceBroker/" plus the version, is appended
                // directly after the system agent.
                systemUserAgent += HttpConfig.getUserAgent(mContext);
                // Both headers go into the base class's shared mHeaders map on each call,
                // replacing earlier values for these keys.
                mHeaders.put("User-Agent", systemUserAgent);
                mHeaders.put("Accept-Entry", "1");
                return mHeaders;
            }
        };
    }

    @Override
    protected String parseRequestParams(Map<String, Object> params) {
        JSONObject object = new JSONObject(params);
        return object.toString();
    }

    @Override
    protected void deliverResponse(String result) {
        BaseBean baseBean = mGson.fromJson(result, BaseBean.class);
        if (isSuccessed(baseBean.code, baseBean.status, "borker")) {
            requestSuccessed(result);
        } else {
            // The status, turned into a number by Utils.parseInteger, is the error code handed to
            // listeners.
            requestFailed(Utils.parseInteger(baseBean.status));
        }
    }

    /**
     * True once any candidate equals the success code; false for an empty argument list.
     */
    public boolean isSuccessed(String... code) {
        boolean successed = false;
        CharSequence successedCode = getSuccessedCode();
        for (String s : code) {
            if (TextUtils.equals(s, successedCode)) {
                successed = true;
                break;
            }
        }
        return successed;
    }
}
