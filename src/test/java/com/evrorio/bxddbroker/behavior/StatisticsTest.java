package com.evrorio.bxddbroker.behavior;

import android.app.Application;

import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.main.mine.AboutDaidaiActivity;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import backend.MessageApi;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** Records a session and waits until the file holds it (the file is written in the background). */
    private static void record(final long start, final long end) throws Exception {
        // recordUseTime returns before the file is written, so a later read or upload could miss
        // this session.
        BehaviorInfo.recordUseTime(start, end);
        await(() -> {
            String text = FileHelper.readTextFromSDcard(FileHelper.getFileName(FileHelper.STATISTICS, "time"));
            // The session's end time identifies it; 1463460300000 - 1463460000000 = 300000 ms, a
            // five-minute session.
            return text != null && text.contains("\"endTime\":" + end);
        });
    }

    @Test
    public void useTimeIsUploadedAtMostDailyAndClearedAfterAnUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String device = AndroidUtils.getDeviceId(app);
        File time = new File(FileHelper.getFileName(FileHelper.STATISTICS, "time"));
        // The application's start uploaded the device info; there was no use time yet.
        drain();
        assertTrue(CacheUtils.getBoolean("deviceInfoUploaded"));
        // Counts are per device and cumulative, so each later check adds to this zero.
        assertEquals(0, MessageApi.sessions(device));

        // A screen shown and left records one session (screens of earlier tests were never stopped).
        Field started = BaseActivity.class.getDeclaredField("sStartedCount");
        started.setAccessible(true);
        // A static field, so it is set with a null receiver; zero lets this screen's stop count as
        // leaving the app.
        started.setInt(null, 0);
        Robolectric.buildActivity(AboutDaidaiActivity.class).setup().stop();
        // Wait for the screen's session to reach the file before recording a second one next to
        // it.
        await(time::exists);
        record(1463460000000L, 1463460300000L);
        StatisticsHelper.getInstance().start(app);
        drain();
        // Two sessions: the screen's and the recorded one; the upload also deletes the file.
        assertEquals(2, MessageApi.sessions(device));
        assertFalse(time.exists());

        // The same day: kept for the next upload.
        record(1463470000000L, 1463470900000L);
        StatisticsHelper.getInstance().start(app);
        drain();
        // Count unchanged because the last upload is under a day old; the file keeps the new
        // session.
        assertEquals(2, MessageApi.sessions(device));
        assertTrue(time.exists());

        // A day later only the new session goes up.
        CacheUtils.putString("lastUploadTime", String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000 - 1));
        StatisticsHelper.getInstance().start(app);
        drain();
        assertEquals(3, MessageApi.sessions(device));
        assertFalse(time.exists());
    }
}
