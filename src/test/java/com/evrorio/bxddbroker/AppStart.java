/*
 * A Robolectric test that walks the app's start path. It builds the launch activity, lets two
 * seconds of main-looper time pass, and opens whichever activity was started next. On the guide
 * screen it screenshots each page, clicks the page views that have click listeners and opens what
 * follows; the screen reached is then used as the login screen. There it fills in the phone
 * number, requests a code, reads the code back from Backend.sms, signs in and opens the next
 * screen. Each screen is printed and saved as a numbered PNG under target.
 */
package com.evrorio.bxddbroker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.evrorio.bxddbroker.startup.GuidePageActivity;
import com.evrorio.bxddbroker.startup.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.Backend;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the app from the manifest's launcher the way Android does
 * and follows the real start path, printing each screen it reaches and saving a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The phone number used to sign in; Backend.sms is polled with it for the code.
     */
    private static final String PHONE = "13800000001";

    /**
     * A counter that orders the screenshots by their file names.
     */
    private int mScreens = 0;

    @Test
    public void start() throws Exception {
        Activity launch = show(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        // Advances the main looper's clock, so work the launch screen posted with a delay of up to
        // two seconds runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity guide = show(open(shadowOf(launch).getNextStartedActivity()));
        // If no guide appears, the screen opened here is used directly as the login screen.
        if (guide instanceof GuidePageActivity) {
            ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_page_vp);
            // show() has already captured page 0, so paging starts at 1.
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                shadowOf(Looper.getMainLooper()).idle();
                screenshot(guide, guide.getClass().getSimpleName() + "-" + page);
            }
            // Clicks each attached page view that has a click listener, expecting one of them to
            // start the next activity.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) {
                    pager.getChildAt(i).performClick();
                }
            }
            guide = show(open(shadowOf(guide).getNextStartedActivity()));
        }
        // Sign in with the code the backend stand-in's SMS inbox holds.
        final Activity login = guide;
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        login.findViewById(R.id.tv_getcode).performClick();
        // Net.await idles the main looper until the code arrives, and fails after ten seconds.
        Net.await(() -> Backend.sms(PHONE) != null);
        ((EditText) login.findViewById(R.id.et_checkcode)).setText(Backend.sms(PHONE));
        screenshot(login, "LoginActivity-filled");
        login.findViewById(R.id.tv_login).performClick();
        // The login activity finishing marks a successful sign-in; the activity it started is
        // opened next.
        Net.await(() -> login.isFinishing());
        show(open(shadowOf(login).getNextStartedActivity()));
    }

    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, and the activity is built with that intent,
        // so it sees the extras the app passed.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private Activity show(Activity activity) throws Exception {
        // Lets the screen's first requests answer before the screenshot.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        screenshot(activity, activity.getClass().getSimpleName());
        return activity;
    }

    private void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view holds the whole window, so drawing it captures the full screen. %02d
        // keeps the files in order, as in screen-03-<name>.png.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = String.format("target/screen-%02d-%s.png", ++mScreens, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }
}
