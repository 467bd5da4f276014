// Stand-in for the Umeng social SDK's UMShareAPI. Shares here finish without leaving the app, so
// there is no activity result to collect.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /**
     * Empty here; the Umeng SDK forwards results to the platform's login or share.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
