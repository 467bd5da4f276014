// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), written from the
// app's calls only. Nothing is sent anywhere: each call is recorded in CALLS.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    /**
     * Every call in order, as "method:argument", for example "onResume:MainActivity" or
     * "onPageStart:PlanPage". Tests may read and clear it.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only recorded here; the Umeng SDK reports sessions to its servers.
     */
    public static void onResume(Context context) {
        CALLS.add("onResume:" + name(context));
    }

    public static void onPause(Context context) {
        CALLS.add("onPause:" + name(context));
    }

    public static void onPageStart(String page) {
        CALLS.add("onPageStart:" + page);
    }

    public static void onPageEnd(String page) {
        CALLS.add("onPageEnd:" + page);
    }

    public static void onKillProcess(Context context) {
        CALLS.add("onKillProcess:" + name(context));
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
