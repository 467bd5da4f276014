package com.evrorio.bxddbroker.version.module;

import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTodo extends CheckBase {

    @Override
    public String getLocalVersion() {
        return CacheUtils.getPeronalStr("todo");
    }

    @Override
    public String getServerVersion() {
        return CacheUtils.getPeronalStr("todoServer");
    }

    @Override
    public void request() {


        new BrokerJsonRequest(null).setUrl("todo/getAll").setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // getString throws when version is missing, so such a response stores nothing,
                    // caches nothing and skips the callback.
                    String version = object.getString("version");
                    CacheUtils.putPersonalStr("todo", version);
                    LruCacheHelper.getInstance().save("todo", s);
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
