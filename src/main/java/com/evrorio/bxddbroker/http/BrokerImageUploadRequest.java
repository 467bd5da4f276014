/*
 * Uploads the queued image files together with the request parameters through a PostUploadRequest,
 * then picks success or failure from the JSON reply. Callers queue files with addImage before the
 * request is built. The parameter map becomes a JSON string in parseRequestParams and is encoded
 * by EncryptionHelper when the upload asks for its string parameters. The reply is parsed into a
 * BaseBean whose code and status choose the callback.
 */
package com.evrorio.bxddbroker.http;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evrorio.bxddbroker.bean.BaseBean;
import com.evrorio.bxddbroker.utils.Utils;
import com.solnofen.broker.EncryptionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BrokerImageUploadRequest extends BrokerBaseRequest {

    /**
     * Files to send, in the order they were added; duplicates are kept.
     */
    private List<FileWrpper> mImageItems = new ArrayList<>(1);


    public BrokerImageUploadRequest(Activity activity) {
        super(activity);
    }


    /**
     * Returns this so several images can be chained before the request is sent.
     */
    public BrokerImageUploadRequest addImage(FileWrpper image) {
        mImageItems.add(image);
        return this;
    }

    @Override
    protected Request createRequest(int requestMethod, String requestUrl, final String requestParams,
            final Response.Listener listener, Response.ErrorListener errorListener) {
        Request<String> request = new PostUploadRequest(requestUrl,
                mImageItems, errorListener) {
            @Override
            protected void deliverResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            protected String parseStringParams() {
                // Unlike BrokerJsonRequest, this encoding does not depend on mIsEncry.
                return EncryptionHelper.encodeString(requestParams);
            }
        };
        return request;
    }

    @Override
    protected String parseRequestParams(Map<String, Object> params) {
        JSONObject object = new JSONObject(params);
        return object.toString();
    }

    @Override
    protected void deliverResponse(String result) {
        BaseBean baseBean = mGson.fromJson(result, BaseBean.class);
        // Succeeds if the code, the status or the literal "borker" equals the success code;
        // otherwise the status string is turned into an integer error code.
        if (isSuccessed(baseBean.code, baseBean.status, "borker")) {
            requestSuccessed(result);
        } else {
            requestFailed(Utils.parseInteger(baseBean.status));
        }
    }

    /**
     * Checks the candidates in order and stops at the first match; TextUtils.equals treats two
     * nulls as equal, so a null candidate matches a null success code. With no arguments the
     * result is false.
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
