/*
 * Tests of the update prompt shown when MainActivity opens. Each test signs in and seeds a release
 * on the test backend with MessageApi.release. It then opens MainActivity, drains pending work and
 * inspects the latest AlertDialog, which is either the hint or the download progress dialog. The
 * forced case passes "0" and 0 to release, and the optional case passes "1" and 1. The optional
 * prompt's daily limit is read from the cached "updateDialogLastShowedTime".
 */
package com.evrorio.bxddbroker.updateapp;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import backend.MessageApi;

import static com.evrorio.bxddbroker.Net.drain;
import static com.evrorio.bxddbroker.Net.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void setUp() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Empties the application's queue of started activity intents that signing in left, so
        // later reads start from a clean queue.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens signing in opened
        }
    }

    /**
     * Builds and shows MainActivity, then drains so the version check's answer and any dialog it
     * raises are in place before the caller reads them.
     */
    private static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain();
        return main;
    }

    /**
     * Dialog views are looked up through the dialog window's decor view.
     */
    private static View view(AlertDialog dialog, int id) {
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void forcedUpdateDownloadsWithProgressAndRefusesAForeignPackage() throws Exception {
        MessageApi.release("9.0.0", "0", 0, "修复已知问题");
        MainActivity main = openMain();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        assertEquals("发现新版本 9.0.0", ((TextView) view(hint, R.id.update_hint_title_tv)).getText().toString());
        assertEquals("修复已知问题", ((TextView) view(hint, R.id.update_hint_content_tv)).getText().toString());
        // In the forced case the cancel button is gone and the dialog cannot be cancelled.
        assertEquals(View.GONE, view(hint, R.id.update_hint_cancel_btn).getVisibility());
        assertFalse(shadowOf(hint).isCancelable());

        // OK closes the hint and opens a separate progress dialog that also cannot be cancelled.
        view(hint, R.id.update_hint_ok_btn).performClick();
        assertFalse(hint.isShowing());
        final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(hint, progress);
        assertFalse(shadowOf(progress).isCancelable());
        // After draining, the download has finished: the progress dialog is closed, its text reads
        // "100.0%", and the file is named "bxddbroker" plus the version plus ".apk" in
        // DOWNLOAD_PATH.
        drain();
        assertFalse(progress.isShowing());
        assertEquals("100.0%", ((TextView) view(progress, R.id.update_download_persent_tv)).getText().toString());
        File apk = new File(FileHelper.DOWNLOAD_PATH, "bxddbroker9.0.0.apk");
        assertTrue(apk.length() > 0);

        // Not this app's package, so it is not installed and the app goes on.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aFailedDownloadClosesItsProgressAndAClosingScreenGetsNoHint() throws Exception {
        MessageApi.release("9.0.0", "0", 0, "修复已知问题");
        MainActivity main = openMain();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        // A newer release replaces 9.0.0 before the tap, so its file is gone.
        MessageApi.release("9.0.1", "0", 0, "修复已知问题");
        view(hint, R.id.update_hint_ok_btn).performClick();
        // A progress dialog still appears for the stale version, and once draining ends the
        // failure has closed it.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(hint, progress);
        drain();
        assertFalse(progress.isShowing());

        // The version answer comes after the screen has closed: no hint is shown on it.
        main.finish();
        // Running the version check on a finishing activity raises no new dialog, so the progress
        // dialog stays the latest one.
        UpdateHelper.getHelper().tryUpdateApk(main);
        drain();
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void optionalUpdateIsOfferedAtMostUpCountTimesADay() throws Exception {
        // With no release seeded there is no hint.
        openMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One part more than the app's 1.0.0 is a newer version.
        MessageApi.release("1.0.0.1", "1", 1, "新增计划书分享");
        openMain();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        assertTrue(shadowOf(hint).isCancelable());
        // Cancel closes the optional hint without opening any other dialog.
        view(hint, R.id.update_hint_cancel_btn).performClick();
        assertFalse(hint.isShowing());
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());

        // A second open on the same day shows nothing new.
        openMain();
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());

        // Setting the last-shown day to an earlier day lets the next open show a fresh hint.
        CacheUtils.putString("updateDialogLastShowedTime", "2016-05-20");
        openMain();
        assertNotSame(hint, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
