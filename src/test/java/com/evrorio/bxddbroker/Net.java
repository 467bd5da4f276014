package com.evrorio.bxddbroker;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.evrorio.bxddbroker.login.LoginActivity;
import com.evrorio.bxddbroker.utils.fileutils.FileUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Volley answers on the main looper: run it until the condition holds, for at most ten seconds.
 */
public final class Net {

    private Net() {
    }

    /**
     * Signs the seed's first broker in through the login screen, as a user does.
     */
    public static void signIn() throws Exception {
        signIn("13800000001");
    }

    /**
     * Signs the broker with this phone in through the login screen.
     */
    public static void signIn(final String phone) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_getcode).performClick();
        await(() -> Backend.sms(phone) != null);
        ((EditText) login.findViewById(R.id.et_checkcode)).setText(Backend.sms(phone));
        login.findViewById(R.id.tv_login).performClick();
        await(() -> login.isFinishing());
        // Toasts from signing in are cleared so a later awaitToast sees only new ones.
        ShadowToast.reset();
    }

    /**
     * Empties a cached entry as a user with no cache has it. The cache writes its files in the
     * background, so the app's own earlier writes land first, then the empty one.
     */
    public static void emptyCache(String key) throws Exception {
        awaitFileWrites();
        // The empty value is saved only after the app's earlier writes have landed, so none of
        // them can overwrite it.
        LruCacheHelper.getInstance().save(key, "");
        awaitFileWrites();
    }

    /**
     * FileUtils runs file work in order on three threads: once three tasks run together, every
     * task before them has finished.
     */
    private static void awaitFileWrites() throws Exception {
        // Each task counts down, then waits for the others, so none gets past until all three run
        // at once. If that never happens, the assert below fails after ten seconds.
        final CountDownLatch running = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            FileUtils.getInstance().readSdcardText("", result -> {
                running.countDown();
                try {
                    running.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        assertTrue("timed out", running.await(10, TimeUnit.SECONDS));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void awaitToast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the app's background tasks (one at a time, in order) and delivers their results. */
    public static void drain() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks in submission order, so this one runs only after every
        // earlier task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.set(true);
            }
        });
        await(done::get);
        // idle then delivers the results those tasks posted to the main looper.
        idle();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // A condition that already holds returns at once, without idling the looper.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Replies posted to the main looper run here, between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
