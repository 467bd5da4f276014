/*
 * Fetches plan book changes on every startCheck, because getServerVersion returns JUST_CHECK. The
 * stored planbook version is sent with the request, and the response and its version are cached
 * only when the response carries data.
 */
package com.evrorio.bxddbroker.version.module;

import android.text.TextUtils;

import com.evrorio.bxddbroker.bean.PlanBookBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;

public class CheckPlanBook extends CheckBase {
    @Override
    public String getLocalVersion() {
        return CacheUtils.getPeronalStr("planbook");
    }

    @Override
    public String getServerVersion() {
        return JUST_CHECK;
    }

    @Override
    public void request() {
        String version = CacheUtils.getPeronalStr("planbook");
        // An empty or missing stored version is sent as 0, for example on the first run.
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }

        new BrokerJsonRequest(null) {
            @Override
            protected CharSequence getSuccessedCode() {
                return "borker";
            }
        }.setUrl("PlanBook/newMyListApi").addParams("version", version).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String s) {

                PlanBookBean planBookBean = mGson.fromJson(s, PlanBookBean.class);
                // An empty data list leaves the stored version and the cached body unchanged, but
                // the callback below still receives the raw response.
                if (planBookBean.data != null && planBookBean.data.size() > 0) {
                    CacheUtils.putPersonalStr("planbook", planBookBean.version);
                    LruCacheHelper.getInstance().save("planbook", s);
                }

                if (mCheckCallback != null) {
                    mCheckCallback.onCheckVersionSuccessed(s);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                // Failures do not reach mCheckCallback; the error code goes only to v.
                v("" + errorCode);
            }
        }).request();

    }
}
