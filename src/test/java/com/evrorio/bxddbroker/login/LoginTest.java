/*
 * Drives the login screen under Robolectric against the backend reached through the Backend class.
 * Each test gets a fresh LoginActivity from setUp, fills and presses views through type and click,
 * then checks toasts, button text and what Backend has stored. requestSms is the shared first
 * step: it asks for an SMS code and returns the code Backend holds for that phone, which later
 * steps type back in. Server answers arrive off the main thread, so the tests wait on conditions
 * with await and awaitToast instead of asserting right after a click.
 */
package com.evrorio.bxddbroker.login;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The number used for every successful request. After login it is expected to give uid 10001,
     * aid 20001 and the alias 03_10001.
     */
    private static final String PHONE = "13800000001";

    private LoginActivity mActivity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the layout exists and findViewById works.
        // repeatedRequestsNeedThePictureCheck calls this again to get a second screen whose
        // countdown has not started.
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    /**
     * Waits for the code-sent toast before reading Backend.sms, so the value returned is the code
     * from this request and not an earlier one.
     */
    private String requestSms(String phone) throws Exception {
        type(R.id.et_phone, phone);
        click(R.id.tv_getcode);
        awaitToast("验证码已发送至该手机，请注意查收");
        return Backend.sms(phone);
    }

    @Test
    public void smsCodeIsSentOnceAndTheButtonCountsDown() throws Exception {
        // Seven digits are refused on the device. The toast is asserted at once with no wait,
        // which shows no request reached the server.
        type(R.id.et_phone, "1380000");
        click(R.id.tv_getcode);
        assertEquals("手机号码为空或者格式有误，请重新检查", ShadowToast.getTextOfLatestToast());

        String code = requestSms(PHONE);
        assertNotNull(code);
        // Advancing the main looper one second lets the countdown tick, after which the button
        // shows the seconds-left text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) mActivity.findViewById(R.id.tv_getcode)).getText().toString().endsWith("s后重新获取"));
        // A click during the countdown. The sleep and idle give any stray request time to land,
        // and the unchanged code shows that no new SMS was issued.
        click(R.id.tv_getcode);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, Backend.sms(PHONE));
    }

    @Test
    public void unknownPhoneShowsTheServersError() throws Exception {
        // A number the backend does not know: the server's own error text is shown, and no code is
        // stored for that number.
        type(R.id.et_phone, "13900000000");
        click(R.id.tv_getcode);
        awaitToast("用户不存在");
        assertNull(Backend.sms("13900000000"));
    }

    @Test
    public void repeatedRequestsNeedThePictureCheck() throws Exception {
        requestSms(PHONE);
        // A second screen for the same phone, so the first screen's countdown cannot block the
        // button.
        setUp();
        type(R.id.et_phone, PHONE);
        // Each of the next two clicks is answered with the frequent-sending toast. The count is i
        // plus one because the toast from requestSms is still counted.
        for (int i = 1; i <= 2; i++) {
            click(R.id.tv_getcode);
            final int shown = i;
            await(() -> ShadowToast.shownToastCount() == shown + 1);
            assertEquals("频繁发送", ShadowToast.getTextOfLatestToast());
        }
        // The third click brings up the picture-code dialog. Backend holds a picture code once it
        // has been fetched, and the image is drawn after that.
        click(R.id.tv_getcode);
        await(() -> Backend.pictureCode(PHONE) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ImageView image = (ImageView) dialog.findViewById(R.id.pic_verify_code_iv);
        await(() -> image.getDrawable() != null);

        // Chooses an answer sure to be wrong: 1111 if the real code happens to be 0000, otherwise
        // 0000.
        String first = Backend.pictureCode(PHONE);
        ((EditText) dialog.findViewById(R.id.pic_verify_code_et)).setText(first.equals("0000") ? "1111" : "0000");
        // Kept so the wait below can tell when a new picture has replaced this one after the wrong
        // answer.
        final Drawable shown = image.getDrawable();
        dialog.findViewById(R.id.pic_verify_code_ok_tv).performClick();
        awaitToast("验证码错误");
        // The new picture is drawn once its last fetch has arrived, so its code is the one shown.
        await(() -> image.getDrawable() != shown);

        ((EditText) dialog.findViewById(R.id.pic_verify_code_et)).setText(Backend.pictureCode(PHONE));
        // The correct code clears Backend's picture code, after which a normal request sends the
        // SMS again.
        dialog.findViewById(R.id.pic_verify_code_ok_tv).performClick();
        await(() -> Backend.pictureCode(PHONE) == null);
        click(R.id.tv_getcode);
        awaitToast("验证码已发送至该手机，请注意查收");
    }

    @Test
    public void loginCachesTheSessionRegistersTheAliasAndOpensMain() throws Exception {
        String code = requestSms(PHONE);
        // With no code typed, login is refused on the device at once.
        click(R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // A six-digit code sure to differ from the real one, chosen the same way as the picture
        // answer.
        type(R.id.et_checkcode, code.equals("000000") ? "111111" : "000000");
        click(R.id.tv_login);
        awaitToast("短信验证码错误");

        type(R.id.et_checkcode, code);
        click(R.id.tv_login);
        // Success is seen as the screen finishing. The uid and aid are cached by then, but the
        // alias is registered later, so it is waited for both in the cache and on Backend.
        await(() -> mActivity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10001", CacheUtils.getString("current_uid"));
        assertEquals("20001", CacheUtils.getString("current_aid"));
        await(() -> "03_10001".equals(CacheUtils.getString("current_alias")));
        await(() -> Backend.aliases().containsValue("03_10001"));
    }
}
