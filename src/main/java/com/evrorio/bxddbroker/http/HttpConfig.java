/*
 * Holds the server address, keys, upload field names and timeout shared by the request classes,
 * and builds the app's User-Agent suffix.
 */
package com.evrorio.bxddbroker.http;

import android.content.Context;

import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.utils.AndroidUtils;

public class HttpConfig {
    public static final String DOMAIN = "http://broker.example/";
    public static final String CKEY = "YOUR_CKEY";
    /**
     * 30 * 1000 = 30000.
     */
    public static final int TIME_OUT_DELAY = 30 * 1000;
    /**
     * The "[]" suffix is part of the field name itself.
     */
    public static final String UPLOAD_KEY_IMG = "uploadimage[]";
    public static final String UPLOAD_KEY_DATA = "postdata";

    public static final String UPLOAD_LOG_FILE_KEY = "upFile";
    public static final String UPLOAD_LOG_FILE_CHECK = "YOUR_UPLOAD_LOG_FILE_CHECK";

    /**
     * Both variants produce "InsuranceBroker/<version>". This one reads
     * BrokerApplication.VERSION_INFO, while the Context variant asks AndroidUtils for the version.
     */
    public static final String getUserAgent() {
        return String.format("InsuranceBroker/%s", BrokerApplication.VERSION_INFO);
    }

    public static final String getUserAgent(Context context) {
        return String.format("InsuranceBroker/%s", AndroidUtils.getVersion(context));
    }
}
