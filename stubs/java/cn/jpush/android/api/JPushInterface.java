// Stand-in for the JPush SDK's JPushInterface, written from the app's calls only. The action
// names are those the app's manifest registers MessageReceiver for. Nothing talks to a push
// server: setAlias answers through the callback on the main thread with resultCode (0) and the alias.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.extra.NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.extra.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.extra.EXTRA";

    /**
     * The code setAlias answers with: 0 is success; a test may set another to see the app retry.
     */
    public static int resultCode = 0;

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(resultCode, alias, Collections.<String>emptySet());
            }
        });
    }
}
