/*
 * Tests of the launch path: LaunchActivity starts BrokerService, the test runs that service by
 * hand, and the screen opened next depends on what CacheUtils holds. The launch helper drives one
 * whole launch and returns the intent of the screen it opened. Tests change cache entries between
 * launches to choose the branch, and they rely on cache state carrying over from one launch to the
 * next within a test. A second helper opens the guide pager on its last page and taps it.
 */
package com.evrorio.bxddbroker.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.login.LoginActivity;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Builds and shows LaunchActivity, checks that the service it started carries
     * BrokerService.ACTION_NAME, and runs that service's handler synchronously on the same intent.
     * It then returns the next activity the launch screen started.
     */
    private Intent launch() {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BrokerService.ACTION_NAME, service.getAction());
        Robolectric.buildIntentService(BrokerService.class, service).create().handleIntent();
        // Lets main-looper work scheduled up to two seconds ahead run, so the screen the launch
        // opens has been started before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstRunCopiesAssetsAndOpensGuideThenLoginOrMain() {
        // With an empty cache the first launch opens the guide and copies a bundled data file into
        // app storage.
        assertEquals(GuidePageActivity.class.getName(), target(launch()));
        assertTrue(new File(FileHelper.getFileName("data/acquisition/wishesMsg.json")).isFile());

        // A second launch no longer shows the guide, and with no current_uid cached it goes to
        // login.
        assertEquals(LoginActivity.class.getName(), target(launch()));

        // Once a uid is cached, the same launch path goes straight to the main screen.
        CacheUtils.putString("current_uid", "1001");
        assertEquals(MainActivity.class.getName(), target(launch()));
    }

    @Test
    public void versionChangeClearsCachesButKeepsTheSession() {
        // A cached version different from BrokerApplication.VERSION_INFO makes the launch clear
        // caches such as "planbook". It keeps current_uid and stores the running version.
        CacheUtils.putString("current_version", "0.0.1");
        CacheUtils.putString("current_uid", "1001");
        CacheUtils.putString("planbook", "7");
        launch();
        assertEquals("", CacheUtils.getString("planbook"));
        assertEquals("1001", CacheUtils.getString("current_uid"));
        assertEquals(BrokerApplication.VERSION_INFO, CacheUtils.getString("current_version"));

        // Once the stored version matches, a further launch leaves "planbook" as it is.
        CacheUtils.putString("planbook", "7");
        launch();
        assertEquals("7", CacheUtils.getString("planbook"));
    }

    /**
     * Opens the guide pager, checks that it has three pages, and jumps to index 2 without
     * animation. Idling lets the pager build the views for that page, and then every child with a
     * click listener is clicked. It returns the class the guide started.
     */
    private String tapLastGuidePage() {
        Activity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_page_vp);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
            }
        }
        return target(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void lastGuidePageOpensMainOnlyWithTheWholeSession() {
        // A uid and aid alone still lead to login; adding current_skey completes the session and
        // leads to the main screen.
        CacheUtils.putString("current_uid", "1001");
        CacheUtils.putString("current_aid", "2001");
        assertEquals(LoginActivity.class.getName(), tapLastGuidePage());
        CacheUtils.putString("current_skey", "k");
        assertEquals(MainActivity.class.getName(), tapLastGuidePage());
    }
}
