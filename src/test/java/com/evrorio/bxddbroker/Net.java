package com.evrorio.bxddbroker;

import android.os.Looper;
import android.widget.EditText;

import com.evrorio.bxddbroker.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.util.concurrent.Callable;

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
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        login.findViewById(R.id.tv_getcode).performClick();
        await(() -> Backend.sms("13800000001") != null);
        ((EditText) login.findViewById(R.id.et_checkcode)).setText(Backend.sms("13800000001"));
        login.findViewById(R.id.tv_login).performClick();
        await(() -> login.isFinishing());
        ShadowToast.reset();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
