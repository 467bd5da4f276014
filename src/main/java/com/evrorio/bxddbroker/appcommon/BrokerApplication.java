/*
 * Runs once per process before any activity is created. It stores the version name in
 * VERSION_INFO, hands the application context to each shared helper, and starts the statistics
 * helper last. IS_LOGIN is a plain static flag that starts false on every launch.
 */
package com.evrorio.bxddbroker.appcommon;

import android.app.Application;

import com.evrorio.bxddbroker.behavior.StatisticsHelper;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.message.PushManager;
import com.evrorio.bxddbroker.utils.ActivityStack;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;
import com.evrorio.bxddbroker.version.AssetsCacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;

public class BrokerApplication extends Application {

    /**
     * 当前应用的版本号（versionName）
     */
    public static String VERSION_INFO;

    /**
     * 本次运行中登录是否已校验通过
     */
    public static boolean IS_LOGIN = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, before any helper below is initialised.
        VERSION_INFO = AndroidUtils.getVersion(this);
        FileHelper.init(this);
        CacheUtils.init(this);
        LruCacheHelper.getInstance().init(this);
        AssetsCacheUtils.getInstance().init(this);
        BrokerBaseRequest.init(this);
        PushManager.getManager().init(this);
        ActivityStack.getStack().init(this);
        ImageLoaderHelper.getInstance().init(this);
        StatisticsHelper.getInstance().start(this);
    }
}
