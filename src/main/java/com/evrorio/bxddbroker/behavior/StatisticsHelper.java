/*
 * Runs each statistics task for one start call: it builds a new task list holding a device-info
 * task and the usage-time task, then uploads each task whose prepare returns true. The helper is a
 * lazily created singleton, and each start replaces the previous list.
 */
package com.evrorio.bxddbroker.behavior;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatisticsHelper {
    private List<StatisticsInterface> mTask;

    public static final StatisticsHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    private StatisticsHelper() {
    }

    public void start(Context context) {
        prepare(context);
        upload();
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once through class initialization.
     */
    private static class LazyHolder {
        private static final StatisticsHelper INSTANCE = new StatisticsHelper();
    }

    /**
     * 准备上传数据
     */
    private void prepare(Context context) {
        mTask = new ArrayList<StatisticsInterface>();
        mTask.add(new DeviceInfo(context)); // 设备信息
        mTask.add(new BehaviorInfo(context));
    }

    /**
     * 上传收集的数据
     */
    private void upload() {
        if (mTask != null) {
            for (StatisticsInterface task : mTask) {
                if (task.prepare()) {
                    task.upload();
                }
            }
        }
    }

}
