/*
 * Tracks the app's open activities in one shared list, with the end of the list treated as the
 * top, so they can be removed one at a time or all finished together. Callers get the single
 * instance from getStack, call init before exit(true), add each activity when it opens and remove
 * it when it closes.
 */
package com.evrorio.bxddbroker.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ActivityStack {

    private static List<Activity> mStack;

    private Context mContext;

    private ActivityStack() {
        mStack = new LinkedList<>();
    }

    private static ActivityStack mInstance;

    /**
     * Checks, locks on the class, then checks again, so concurrent first calls create only one
     * instance and one list.
     */
    public static ActivityStack getStack() {
        if (mInstance == null) {
            synchronized (ActivityStack.class) {
                if (mInstance == null) {
                    mInstance = new ActivityStack();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * 添加Activity到容器中
     */
    public void add(Activity activity) {
        // Null is ignored, and duplicates are not checked, so an activity added twice is held
        // twice.
        if (activity != null) {
            mStack.add(activity);
            v(activity.getComponentName() + " has been added.");
        }
    }

    /**
     * 移除指定的Activity
     */
    public Activity remove(Activity activity) {
        if (null != activity && mStack.contains(activity)) {
            mStack.remove(activity);
            v(activity.getComponentName() + " has been removed.");
        }
        return activity;
    }

    /**
     * 移除Activity栈顶的元素,并返回该Activity
     */
    public Activity pop() {
        // The list must not be empty: a size of 0 makes get(-1) throw IndexOutOfBoundsException.
        int end = mStack.size();
        Activity activity = mStack.get(end - 1);
        mStack.remove(activity);
        v(activity.getComponentName() + " has been removed.");
        return activity;
    }


    public void exit() {
        exit(true);
    }

    /**
     * 退出应用程序
     */
    public void exit(boolean killProcess) {
        v("application exited.");
        Iterator<Activity> listIterator = mStack.iterator();
        while (listIterator.hasNext()) {
            Activity activity = listIterator.next();
            if (null != activity && mStack.contains(activity)) {
                // Removing through the iterator avoids a ConcurrentModificationException;
                // activities that are already finishing are dropped without a second finish().
                listIterator.remove();
                if (activity.isFinishing()) {
                    continue;
                }
                activity.finish();
            }
        }
        if (killProcess) {
            // Needs the context from init, and reports the kill to analytics before the process
            // kills itself.
            MobclickAgent.onKillProcess(mContext);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    public int size() {
        return mStack.size();
    }

    public void v(String msg) {
    }
}
