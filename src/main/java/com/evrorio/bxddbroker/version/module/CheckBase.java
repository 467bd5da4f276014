/*
 * Shared driver for the version checks. startCheck() takes the subclass's server version, and
 * isNeedUpdate compares it with getLocalVersion. request runs only when the two differ, or when
 * the server value is JUST_CHECK. Subclasses report results through mCheckCallback.
 */
package com.evrorio.bxddbroker.version.module;

import android.content.Context;
import android.text.TextUtils;

import com.evrorio.bxddbroker.version.interfaces.CheckVersionInterface;
import com.evrorio.bxddbroker.version.interfaces.OnCheckCallback;
import com.google.gson.Gson;

public abstract class CheckBase implements CheckVersionInterface {

    private Context mContext;
    protected Gson mGson;
    /**
     * Sentinel server version that forces a request regardless of the local version.
     */
    protected static final String JUST_CHECK = "just check";
    protected OnCheckCallback mCheckCallback;

    public CheckBase() {
        this.mGson = new Gson();
    }

    public CheckBase setContext(Context context) {
        this.mContext = context;
        return this;
    }

    public void startCheck() {
        String serverVersion = getServerVersion();
        startCheck(serverVersion);
    }

    @Override
    public void startCheck(String versionCode) {
        if (isNeedUpdate(versionCode)) {
            request();
        }
    }

    /**
     * Two nulls count as equal, so a check with neither version stored sends nothing. For example,
     * local 3 against server 4 requests, while 3 against 3 does not.
     */
    private boolean isNeedUpdate(String serverVersion) {
        return TextUtils.equals(JUST_CHECK, serverVersion) || !TextUtils.equals(getLocalVersion(), serverVersion);
    }

    public CheckBase setOnCheckCallback(OnCheckCallback callback) {
        this.mCheckCallback = callback;
        return this;
    }

    protected void v(String msg) {
    }
}
