/*
 * Records app usage intervals to a statistics file and uploads them at most once a day.
 * recordUseTime appends a startTime/endTime object to a JSON array kept in that file. prepare
 * compares the cached last-upload time with the current time. upload posts the array plus a device
 * descriptor and, only on a reply whose code is "200", deletes the file and caches the current
 * time as the new last upload. The file path and the cache key are the state these steps share.
 */
package com.evrorio.bxddbroker.behavior;

import android.content.Context;
import android.text.TextUtils;

import com.evrorio.bxddbroker.updateapp.BaseRequest;
import com.evrorio.bxddbroker.updateapp.StringRequest;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;
import com.evrorio.bxddbroker.utils.fileutils.FileUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorInfo implements StatisticsInterface {
    /**
     * Endpoint that receives the usage-time upload; the request is marked for encryption and sent
     * as POST.
     */
    private static final String UPLOAD_CLICK_STATISTICS = "http://stats.example/broker/index.php";

    /**
     * Cache key for the last successful upload time as a decimal millisecond string; it is written
     * only after a "200" reply.
     */
    private static final String LAST_UPLOAD_TIME = "lastUploadTime";
    private Context mContext;

    public BehaviorInfo(Context context) {
        mContext = context;
    }

    /**
     * 记录使用时长
     *
     * @param startTime
     * @param endTime
     */
    public static void recordUseTime(long startTime, long endTime) {
        // The whole file is read, parsed, extended by one entry and saved back, so the stored
        // array grows by one object per call until upload deletes the file.
        String filePath = FileHelper.getFileName(FileHelper.STATISTICS, "time");
        String lastTime = FileHelper.readTextFromSDcard(filePath);
        try {
            JSONArray jsonArray = null;
            // Missing or empty content starts a fresh array; content that is not a JSON array
            // throws, and then nothing is written.
            if (!TextUtils.isEmpty(lastTime)) {
                jsonArray = new JSONArray(lastTime);
            } else {
                jsonArray = new JSONArray();
            }

            JSONObject json = new JSONObject();
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            jsonArray.put(json);
            FileUtils.getInstance().saveText2Sdcard(jsonArray.toString(), filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean prepare() {
        long lastUploadTime = Utils.parseLong(CacheUtils.getString(LAST_UPLOAD_TIME));
        // An upload is due once at least 86,400,000 ms (one day) have passed: a last upload at
        // 1,000 ms and a current time of 86,401,000 ms give exactly one day, so this returns true.
        return (new Date().getTime() - lastUploadTime >= 1 * 24 * 60 * 60 * 1000);
    }

    @Override
    public void upload() {
        final String filePath = FileHelper.getFileName(FileHelper.STATISTICS, "time");
        final String useTime = FileHelper.readTextFromSDcard(filePath);
        // With nothing recorded no request is made and the last-upload time stays unchanged, so
        // prepare keeps returning true on later runs.
        if (!TextUtils.isEmpty(useTime)) {

            final Map<String, Object> map = new HashMap<String, Object>();
            map.put("useTime", JsonUtil.generateArray(useTime));

            JSONObject json = new JSONObject();
            try {
                json.put("ID", AndroidUtils.getDeviceId(mContext));
                json.put("type", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put("deviceInfo", json);

            // The body is this map serialized as a JSON object string.
            BaseRequest<String> request = new StringRequest() {
                @Override
                protected String parseRequestParams() {
                    return new JSONObject(map).toString();
                }
            };
            request.setRequestUrl(UPLOAD_CLICK_STATISTICS).setRequestParams(map).setIsEncry(true)
                    .setRequestType("POST")
                    .setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
                        @Override
                        public void onRequestSuccessed(Object obj) {
                            String result = obj == null ? "" : obj.toString();
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object != null) {
                                    String code = JsonUtil.getValue(object, "code");
                                    // Only a "200" code clears the recorded file and resets the
                                    // daily timer; any other code or an unparsable reply keeps the
                                    // data for the next attempt.
                                    if ("200".equals(code)) {
                                        FileHelper.deleteDir(filePath);
                                        CacheUtils.putString(LAST_UPLOAD_TIME,
                                                new Date().getTime() + "");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
            request.run();
        }
    }
}
