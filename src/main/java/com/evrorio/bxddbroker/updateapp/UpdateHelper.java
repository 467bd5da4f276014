/*
 * Asks a server whether a newer app version exists and then, depending on the caller, either
 * reports the result or offers the update to the user. requestVersionInfo posts the local version
 * name and a device type, then parses the JSON reply into an UpdateInfoBean with Gson. It then
 * either calls the given listener or runs update(), which shows an UpdateHintDialog when the
 * server version is higher and the show limits allow it. The dialog's OK action starts a
 * DownloadApkTask for the advertised URL. The activity, listener and parsed info live on the
 * single shared instance, so each request replaces those of the one before.
 */
package com.evrorio.bxddbroker.updateapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateHelper {

    /**
     * Endpoint that receives the version POST and answers with the JSON read into UpdateInfoBean.
     */
    public static final String UPDATE_ADDRESS = "http://update.example/broker/index.php";

    private static UpdateHelper mUpdateHelper;
    private UpdateInfoBean mUpdateInfo;
    private Gson mGson = new Gson();

    private Activity mActivity;
    private UpdateHintDialog mUpdateHintDialog;
    private OnRequestVersionResultListener mRequestVersionListener;

    private UpdateHelper() {

    }

    /**
     * Lazily creates the one shared instance, checking again inside the lock so that two threads
     * racing here do not both create one.
     */
    public static UpdateHelper getHelper() {
        if (mUpdateHelper == null) {
            synchronized (UpdateHelper.class) {
                if (mUpdateHelper == null) {
                    mUpdateHelper = new UpdateHelper();
                }
            }
        }

        return mUpdateHelper;
    }

    /**
     * 将字符串转为整型
     */
    public int string2Int(String str) {
        // An empty string, a null string, or a value Integer.parseInt rejects all give 0. A
        // rejected value is also logged at verbose level.
        int result = 0;
        if (TextUtils.isEmpty(str)) {
            result = 0;
        } else {
            try {
                result = Integer.parseInt(str);
            } catch (Exception e) {
                v("parse error: " + str);
            }
        }

        return result;
    }

    /**
     * 判断传入日期是否为今日
     *
     * @param date 比较的日期
     * @return 若为同一天返回true，否则返回false
     */
    public boolean isToday(String date) {
        // Compares the text with today's date in yyyy-MM-dd form, so only a stored value in
        // exactly that form can match. An empty or null value gives false.
        boolean result = false;

        if (TextUtils.isEmpty(date)) {
            result = false;
        } else {
            String now = getToday();
            result = now.equals(date);
        }

        return result;
    }

    /**
     * 获取今日
     */
    public String getToday() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    /**
     * try to update the apk
     */
    public void tryUpdateApk(Activity activity) {
        // With no listener, a successful reply goes straight to update() and may show the hint
        // dialog.
        requestVersionInfo(activity, null);
    }

    /**
     * request version info from server
     */
    public void requestVersionInfo(Activity activity, OnRequestVersionResultListener listener) {
        // These are stored on the singleton because the success callback reads them later. A new
        // call made before the reply arrives replaces them.
        mActivity = activity;
        mRequestVersionListener = listener;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("upVersion", getLocalVersionName(mActivity));
        params.put("dType", "1");
        BaseRequest request = new StringRequest()
                .setRequestUrl(UpdateHelper.UPDATE_ADDRESS)
                .setRequestParams(params)
                .setIsEncry(false)
                .setRequestType("POST")
                .setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
                    @Override
                    public void onRequestSuccessed(Object object) {
                        String result = (String) object;

                        try {
                            // A syntax error is caught and leaves mUpdateInfo null, and an empty
                            // body also gives null from Gson. In both cases neither the listener
                            // nor update() runs.
                            mUpdateInfo = mGson.fromJson(result, UpdateInfoBean.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            mUpdateInfo = null;
                        }

                        if (mUpdateInfo != null) {
                            if (mRequestVersionListener != null) {
                                mRequestVersionListener.onRequestResult(mUpdateInfo, isNeed2Update());
                            } else {
                                update();
                            }
                        }
                    }
                }).create();
        request.execute((Object[]) null);
    }

    /**
     * update
     */
    private void update() {
        String oldVersion = getLocalVersionName(mActivity);
        // The hint is offered only when compareVersion returns 1, meaning the server version is
        // higher. need2ShowHintDialog is evaluated only then, so its counters change only when a
        // newer version exists.
        int compareResult = compareVersion(oldVersion, mUpdateInfo.upVersion);
        if (compareResult > 0 && need2ShowHintDialog()) {
            showHintDialog();
        }
    }

    /**
     * Uses the same comparison as update() but without the show limits, for reporting to a
     * listener.
     */
    private boolean isNeed2Update() {
        String oldVersion = getLocalVersionName(mActivity);
        int compareResult = compareVersion(oldVersion, mUpdateInfo.upVersion);
        return compareResult > 0;
    }

    /**
     * 根据条件判断是否需要显示提示对话框
     */
    private boolean need2ShowHintDialog() {
        // A forced update always shows and never touches the counters. Otherwise the stored count
        // is compared with upCount. Below it, the count rises and today's date is stored. At or
        // above it, a date other than today resets the count to 1; if the date is today, the
        // dialog is skipped. For example, with upCount 2 and a stored count of 0, calls on one day
        // show, show, then skip; on a later day the first call resets the count to 1 and shows. An
        // empty or invalid upCount reads as 0, which gives at most one showing per day.
        boolean result = true;

        if (!mUpdateInfo.isForceUpdate()) {
            String showedTimesStr = CacheUtils.getString("updateDialogShowedTimes");
            int haveShowedTimes = string2Int(showedTimesStr);

            String todayStr = CacheUtils.getString("updateDialogLastShowedTime");
            boolean isToday = isToday(todayStr);

            if (haveShowedTimes < string2Int(mUpdateInfo.upCount)) {
                CacheUtils.putString("updateDialogShowedTimes", "" + (haveShowedTimes + 1));
                CacheUtils.putString("updateDialogLastShowedTime", getToday());
            } else if (!isToday) {
                CacheUtils.putString("updateDialogShowedTimes", "1");
                CacheUtils.putString("updateDialogLastShowedTime", getToday());
            } else {
                result = false;
            }
        }

        return result;
    }

    private void showHintDialog() {
        // A new dialog is built for each showing and wired to mOnUpdateActionListener, so OK
        // starts the download.
        mUpdateHintDialog = new UpdateHintDialog(mActivity, mUpdateInfo);
        mUpdateHintDialog.setListener(mOnUpdateActionListener);
        mUpdateHintDialog.show();
    }

    /**
     * 获取本地版本名
     */
    private String getLocalVersionName(Context context) {
        // A missing or empty versionName becomes 0. If the package lookup throws, the error is
        // logged and the empty string is returned.
        String localVersion = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionName;
            if (localVersion == null || localVersion.length() <= 0) {
                localVersion = "0";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return localVersion;
    }

    /**
     * OK downloads the advertised URL into bxddbroker<upVersion>.apk and leaves the path and
     * auto-install to DownloadApkTask's defaults. Cancel does nothing.
     */
    private UpdateHintDialog.OnUpdateActionListener mOnUpdateActionListener = new UpdateHintDialog.OnUpdateActionListener() {
        @Override
        public void doUpdate() {
            new DownloadApkTask(mActivity)
                    .setUrl(mUpdateInfo.upUrl)
                    .setName(String.format("bxddbroker%s.apk", mUpdateInfo.upVersion))
                    .run();
        }

        @Override
        public void cancelUpdate() {

        }
    };

    /**
     * compare version old with version new
     *
     * @param oldVersion format: x.x.x.x
     * @param newVersion format: x.x.x.x
     * @return flag: 0 equals; 1 new version is higher than old version; -1 new version is lower than old version
     */
    public int compareVersion(String oldVersion, String newVersion) {
        int result = 0;

        String[] arrayOld = oldVersion.split("\\.");
        String[] arrayNew = newVersion.split("\\.");

        // 位数不同时，缺的位按 0 比较，如 1.0.0.1 比 1.0.0 新
        int length = arrayOld.length > arrayNew.length ? arrayOld.length : arrayNew.length;
        // Parts are compared as numbers from the left, and the first difference decides. For
        // example, old 1.2.10 against new 1.10 returns 1 at the second part, since 10 > 2. If
        // every part matches, the result stays 0.
        for (int index = 0; index < length; index++) {
            int partNew = index < arrayNew.length ? Utils.String2Int(arrayNew[index]) : 0;
            int partOld = index < arrayOld.length ? Utils.String2Int(arrayOld[index]) : 0;
            if (partNew > partOld) {
                result = 1;
                break;
            } else if (partNew < partOld) {
                result = -1;
                break;
            }

            if (partNew == partOld && index == (length - 1)) {
                break;
            }
        }

        return result;
    }

    /**
     * Logs at verbose level, tagged with the class's canonical name. Null messages are dropped.
     */
    public void v(String msg) {
        if (msg != null) {
            Log.v(getClass().getCanonicalName(), msg);
        }
    }

    /**
     * Receives the parsed info and whether its version is higher than the installed one. When a
     * listener is given, no hint dialog is shown and the show counters are left alone.
     */
    public interface OnRequestVersionResultListener {
        void onRequestResult(UpdateInfoBean updateInfoBean, boolean isNeedUpdate);
    }
}
