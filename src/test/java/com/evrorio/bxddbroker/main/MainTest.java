/*
 * Tests the main screen under Robolectric. Each test starts signed in through signIn with
 * BrokerApplication.IS_LOGIN cleared, so opening MainActivity runs its login check, and open waits
 * until that check either sets IS_LOGIN or finishes the screen. The tests cover the tab fragments,
 * the check's result for a valid and a stale session key, push targets passed in the intent, alias
 * registration steered through JPushInterface.resultCode, and the double back press that ends the
 * process. tearDown puts resultCode back to 0 because it is static and would otherwise carry into
 * later tests.
 */
package com.evrorio.bxddbroker.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.login.LoginActivity;
import com.evrorio.bxddbroker.main.consumer.ConsumerFragment;
import com.evrorio.bxddbroker.main.todo.TodoFragment;
import com.evrorio.bxddbroker.main.todo.acquisition.AcquisitionActivity;
import com.evrorio.bxddbroker.main.todo.personalschedule.PersonalScheduleActivity;
import com.evrorio.bxddbroker.message.MessageActivity;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        signIn();
        // IS_LOGIN is static and outlives each test. Clearing it makes open wait for this screen's
        // own check rather than an earlier one's.
        BrokerApplication.IS_LOGIN = false;
    }

    @After
    public void tearDown() {
        JPushInterface.resultCode = 0;
    }

    private MainActivity open(Intent intent) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Either outcome ends the wait: a valid session sets IS_LOGIN, and a refused one finishes
        // the screen.
        await(() -> BrokerApplication.IS_LOGIN || main.isFinishing());
        return main;
    }

    private static Fragment tab(MainActivity main, Class<?> clazz) {
        // Tabs are looked up by their class name, the tag they are added under.
        return main.getSupportFragmentManager().findFragmentByTag(clazz.getName());
    }

    @Test
    public void todoTabFirstAndTabsKeepTheirFragments() throws Exception {
        MainActivity main = open(null);
        Fragment todo = tab(main, TodoFragment.class);
        assertTrue(todo.isVisible());

        main.findViewById(R.id.main_bottom_consumer_rb).performClick();
        // The tab switch is committed through the main looper, so the looper is idled before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(main, ConsumerFragment.class).isVisible());
        assertTrue(todo.isHidden());

        main.findViewById(R.id.main_bottom_todo_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(todo, tab(main, TodoFragment.class));
        assertTrue(todo.isVisible());
    }

    @Test
    public void foregroundCheckKeepsAValidSessionAndRejectsAStaleOne() throws Exception {
        MainActivity main = open(null);
        assertTrue(BrokerApplication.IS_LOGIN);
        assertFalse(main.isFinishing());

        // A stale skey with IS_LOGIN cleared: the second screen's check is refused, the screen
        // finishes with the check-failed toast, and login opens.
        BrokerApplication.IS_LOGIN = false;
        CacheUtils.putString("current_skey", "stale");
        main = open(null);
        assertTrue(main.isFinishing());
        assertEquals("登录校验失败：登录校验失败", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushTargetOpensItsScreen() throws Exception {
        Class<?>[] screens = {MessageActivity.class, AcquisitionActivity.class, PersonalScheduleActivity.class};
        // Targets 100, 101 and 102 index the screens array as target minus 100, so 101 must open
        // AcquisitionActivity.
        for (int target = 100; target <= 102; target++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            intent.putExtra(MainActivity.TARGET_ACTIVITY, target);
            MainActivity main = open(intent);
            assertEquals(screens[target - 100].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aliasRegistrationRetriesAfterAFailure() throws Exception {
        CacheUtils.putString("current_alias", "");
        // Result code 6002 makes the alias registration fail, so the cached alias stays empty
        // after the looper runs.
        JPushInterface.resultCode = 6002;
        open(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", CacheUtils.getString("current_alias"));

        JPushInterface.resultCode = 0;
        // With resultCode back to 0, idling 61 seconds lets the later registration attempt run and
        // store 03_10001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("03_10001", CacheUtils.getString("current_alias"));
    }

    @Test
    public void backTwiceRegistersTheExitAliasAndClosesEveryScreen() throws Exception {
        final MainActivity main = open(null);
        // The first back press only shows the press-again toast; the screen stays open.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The app ends its process with System.exit: refused here, so the test's JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is let through, so only exit is refused while this
            // manager is set.
            @Override
            public void checkPermission(Permission permission) {
            }

            // Turns the app's System.exit into an exception that carries the status; the catch
            // below checks it was 1.
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // The second press should reach System.exit. Reaching fail means the process would not
        // have been ended.
        try {
            main.onBackPressed();
            fail("the process was not ended");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            // Removed in finally so the manager is not left in force when the assertions below
            // throw.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        // The exit alias is 04_ plus the device id, unlike the 03_ alias set at login. It is
        // registered in the background, so it is awaited on Backend.
        final String exitAlias = "04_" + AndroidUtils.getDeviceId(main);
        await(() -> Backend.aliases().containsValue(exitAlias));
    }
}
