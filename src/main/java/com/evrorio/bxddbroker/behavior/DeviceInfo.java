/*
 * Statistics job for the device's facts. prepare is true while the flag under DEVICE_INFO_UPLOADED
 * is unset in CacheUtils. upload posts the device id, brand, model, SDK level, release and app
 * version as JSON with setIsEncry(true), then lets the reply decide whether to set the flag.
 */
package com.evrorio.bxddbroker.behavior;

import android.content.Context;
import android.os.Build;

import com.evrorio.bxddbroker.updateapp.BaseRequest;
import com.evrorio.bxddbroker.updateapp.StringRequest;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the device facts once; the flag is set only when the server answers code "200".
 */
public class DeviceInfo implements StatisticsInterface {
    private static final String UPLOAD_DEVICE_INFO = "http://stats.example/broker/index.php";

    private static final String DEVICE_INFO_UPLOADED = "deviceInfoUploaded";
    private Context mContext;

    public DeviceInfo(Context context) {
        mContext = context;
    }

    @Override
    public boolean prepare() {
        return !CacheUtils.getBoolean(DEVICE_INFO_UPLOADED);
    }

    @Override
    public void upload() {
        JSONObject json = new JSONObject();
        // A failed put is only printed, so the request still goes out with the fields that were
        // added before it.
        try {
            json.put("ID", AndroidUtils.getDeviceId(mContext));
            json.put("type", 1);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);
            json.put("appVersion", AndroidUtils.getVersion(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("deviceInfo", json);

        BaseRequest<String> request = new StringRequest() {
            @Override
            protected String parseRequestParams() {
                // The body is the map written as JSON, with the facts nested inside it:
                // {"deviceInfo":{"ID":…,"type":1,…}}.
                return new JSONObject(map).toString();
            }
        };
        request.setRequestUrl(UPLOAD_DEVICE_INFO).setRequestParams(map).setIsEncry(true)
                .setRequestType("POST")
                .setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
                    @Override
                    public void onRequestSuccessed(Object obj) {
                        // A null reply becomes "", which JSONObject rejects, so the flag stays
                        // unset.
                        String result = obj == null ? "" : obj.toString();
                        try {
                            JSONObject object = new JSONObject(result);
                            // Any other code, or a reply that fails to parse, leaves the flag
                            // unset, so a later prepare offers the upload again.
                            if ("200".equals(JsonUtil.getValue(object, "code"))) {
                                CacheUtils.putBoolean(DEVICE_INFO_UPLOADED, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        request.run();
    }
}
