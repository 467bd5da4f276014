/*
 * Sends a request whose parameters travel in the URL query string and hands the raw reply text to
 * listeners. parseRequestParams builds a URL-encoded key=value list joined by '&', which
 * createRequest appends to the URL after '?'. getHeaders adds a User-Agent ending in " broker/"
 * plus the app version. A null reply counts as failure, and any other text counts as success
 * without its content being checked.
 */
package com.evrorio.bxddbroker.http;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class BrokerStringRequest extends BrokerBaseRequest {
    public BrokerStringRequest() {
    }

    public BrokerStringRequest(Activity activity) {
        super(activity);
    }

    @Override
    protected Request createRequest(int requestMethod, String requestUrl, String requestParams, Response.Listener listener, Response.ErrorListener errorListener) {
        String finalUrl = String.format("%s?%s", requestUrl, requestParams);
        return new StringRequest(
                requestMethod, finalUrl,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String systemUserAgent = System.getProperty("http.agent");
                // Unlike BrokerJsonRequest, the version here comes from
                // BrokerApplication.VERSION_INFO, with a space before "broker/".
                systemUserAgent += " broker/" + BrokerApplication.VERSION_INFO;
                mHeaders.put("User-Agent", systemUserAgent);
                mHeaders.put("Accept-Entry", "1");
                return mHeaders;
            }
        };
    }

    @Override
    protected String parseRequestParams(Map<String, Object> params) {
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keys = params.keySet();
        // Keys follow the map's own iteration order and are not encoded; only values are.
        for (String key : keys) {
            Object rawValue = params.get(key);
            String value = rawValue == null ? null : rawValue.toString();
            // A null value is sent as an empty string, giving "key=".
            if (value == null) {
                value = "";
            }
            try {
                // URLEncoder turns a space into '+' and reserved characters into %XX UTF-8 bytes,
                // so "a b&c" becomes "a+b%26c". Java always supports UTF-8, so the catch is not
                // reached in practice; if it were, the raw value would be appended.
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            stringBuilder.append(String.format("%s=%s&", key, value));
        }
        String result = stringBuilder.toString();
        // An empty map yields an empty string, with no '&' to remove.
        if (result.isEmpty()) {
            return result;
        }
        // drop the trailing '&'
        result = result.substring(0, result.length() - 1);
        return result;
    }

    @Override
    protected void deliverResponse(String string) {
        // Non-null text, including an empty string, is passed on unchanged.
        if (string == null) {
            requestFailed(ERROR_DEFAULT);
        } else {
            requestSuccessed(string);
        }
    }
}
