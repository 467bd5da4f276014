/*
 * Refreshes the cached customer list when the personal strings consumer and consumerServer differ.
 * The raw response is stored in LruCacheHelper under consumer and forwarded to mCheckCallback; on
 * failure, the error code is forwarded instead.
 */
package com.evrorio.bxddbroker.version.module;

import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;

public class CheckConsumer extends CheckBase {

    @Override
    public String getLocalVersion() {
        return CacheUtils.getPeronalStr("consumer");
    }

    @Override
    public String getServerVersion() {
        return CacheUtils.getPeronalStr("consumerServer");
    }

    @Override
    public void request() {
        new BrokerJsonRequest(null).setUrl("Customer/allCustomers").setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String s) {
                // Only the response body is cached here. No version is written, so the local
                // consumer value stays as it was.
                LruCacheHelper.getInstance().save("consumer", s);
                if (mCheckCallback != null) {
                    mCheckCallback.onCheckVersionSuccessed(s);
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
