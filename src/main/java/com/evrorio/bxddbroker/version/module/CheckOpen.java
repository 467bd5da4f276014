/*
 * Refreshes the data from open/getAll when the personal strings open and openServer differ. On
 * success, the response's version field is stored as the new local version, and the raw body is
 * cached in LruCacheHelper under open before mCheckCallback receives it. On failure, the error
 * code goes to the callback.
 */
package com.evrorio.bxddbroker.version.module;

import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOpen extends CheckBase {

    @Override
    public String getLocalVersion() {
        return CacheUtils.getPeronalStr("open");
    }

    @Override
    public String getServerVersion() {
        return CacheUtils.getPeronalStr("openServer");
    }

    @Override
    public void request() {
        new BrokerJsonRequest(null).setUrl("open/getAll").setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // getString throws when version is missing, so such a response stores nothing,
                    // caches nothing and skips the callback.
                    String version = object.getString("version");
                    CacheUtils.putPersonalStr("open", version);
                    LruCacheHelper.getInstance().save("open", s);
                    if (mCheckCallback != null) {
                        mCheckCallback.onCheckVersionSuccessed(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (mCheckCallback != null) {
                    mCheckCallback.onCheckVersionFailed(errorCode);
                }
            }
        }).request();
    }
}
