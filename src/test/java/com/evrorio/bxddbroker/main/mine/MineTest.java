/*
 * Exercises the mine tab of the main screen and every screen it opens by driving real activities
 * under Robolectric and checking both what they show and what the backend then holds. Each test
 * signs in first, reaches the tab through mineTab(), follows started intents with follow() or
 * open(), and hands finished screens' results back with returnTo(). Server state is read back by
 * calling mineTab() again, which re-runs the login check and refreshes the cached profile, and
 * then reading it with cached(). Camera and gallery results are faked by writing PNG files and
 * delivering them through receiveResult.
 */
package com.evrorio.bxddbroker.main.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.login.LoginActivity;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.main.mine.team.TeamActivity;
import com.evrorio.bxddbroker.main.productcompare.CompanyListActivity;
import com.evrorio.bxddbroker.startup.BrokerService;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.crop.CropActivtiy;
import com.evrorio.bxddbroker.web.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.awaitToast;
import static com.evrorio.bxddbroker.Net.idle;
import static com.evrorio.bxddbroker.Net.signIn;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Runs before every test, so each one starts with a signed-in broker; tests that need the
     * second account call signIn again with its phone number.
     */
    @Before
    public void setUp() throws Exception {
        signIn();
    }

    // ---------------------------------------------------------------- helpers

    /** The main screen on its mine tab, after user/checkLogin stored the server's profile. */
    private static MineFragment mineTab() throws Exception {
        // The flag is reset first so that the await below can only pass once this main screen's
        // own login check has set it again, not on a value left by an earlier call.
        BrokerApplication.IS_LOGIN = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> BrokerApplication.IS_LOGIN);
        main.findViewById(R.id.main_bottom_my_rb).performClick();
        idle();
        // The empty loop pops every intent already queued by the main screen, so the next
        // getNextStartedActivity a test calls returns only what its own click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before this one
        }
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
    }

    private static LoginBean.UserInfo cached() {
        // Parses the JSON stored under login_info into a LoginBean and returns its data; it
        // reflects the server only after mineTab() has refreshed the cache, which is why tests
        // call mineTab() before reading it.
        return new Gson().fromJson(LruCacheHelper.getInstance().get("login_info"), LoginBean.class).data;
    }

    /** Clicks a row of the mine tab and opens the screen it starts. */
    private static <T extends Activity> T open(MineFragment tab, int row, Class<T> screen) {
        tab.getView().findViewById(row).performClick();
        return follow(tab.getActivity(), screen);
    }

    /**
     * Pops the next started intent, checks its target class, and builds the screen from that same
     * intent so its extras reach the new activity.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // The child must have called finish before its result is read; receiveResult then delivers
        // the child's result code and result intent to the parent's onActivityResult.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static View popup(int id) {
        // Takes the most recently created popup window of the application and requires it to be
        // showing before looking up the view inside it.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView().findViewById(id);
    }

    private static void clickItem(GridView grid, int position) {
        // Builds the item view from the adapter and passes the position as both position and id,
        // as a real tap on that cell would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** One field of EditUserInfoActivity, opened from row, saved and handed back. */
    private static void editField(Activity screen, int row, String value) throws Exception {
        screen.findViewById(row).performClick();
        final EditUserInfoActivity edit = follow(screen, EditUserInfoActivity.class);
        type(edit, R.id.et_modify, value);
        edit.findViewById(R.id.update_userinfo).performClick();
        await(() -> edit.isFinishing());
        returnTo(screen, edit);
    }

    private static File png(String path) throws IOException {
        // Creates a 60 by 60 solid blue PNG at the given path, making parent directories first so
        // that paths chosen by the screen under test can be written.
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks 拍照 in the SelectPicWindow and lets the camera write a picture to its EXTRA_OUTPUT. */
    private static File takePhoto(Activity screen, int opener) throws Exception {
        screen.findViewById(opener).performClick();
        popup(R.id.selected_picture_take_photo_tv).performClick();
        // The popup's take-photo choice should start the capture intent; its EXTRA_OUTPUT Uri
        // names the file the screen will later read.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written before the result is delivered, because the screen reads the file
        // at that path and receives no data in the result intent.
        File photo = png(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    private static void pickFromGallery(Activity screen, int opener, File picture) {
        screen.findViewById(opener).performClick();
        popup(R.id.selected_picture_choose_photo_tv).performClick();
        // Delivers the chosen file as the result's data Uri, the way a gallery pick returns a
        // picture.
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The stand-in's profile of the broker with this Uid. */
    private static JsonObject serverInfo(String uid) throws Exception {
        // Reads Backend's static data field by reflection; the JsonObject returned is the object
        // held there, so changing it changes what later requests are answered with.
        Field field = Backend.class.getDeclaredField("data");
        field.setAccessible(true);
        for (JsonElement b : ((JsonObject) field.get(null)).getAsJsonArray("brokers")) {
            JsonObject info = b.getAsJsonObject().getAsJsonObject("info");
            if (info.get("Uid").getAsString().equals(uid)) {
                return info;
            }
        }
        // Fails the test when no broker in the brokers array has this Uid.
        throw new AssertionError("no broker " + uid);
    }

    private static String fetch(String url, int status) throws IOException {
        // Asserts the exact status code before reading the body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(status, c.getResponseCode());
        // HttpURLConnection throws on getInputStream for an error status, so bodies of 400 and
        // above come from the error stream instead.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            // ISO_8859_1 maps each byte to one char, so the string keeps the raw bytes and can be
            // turned back into them exactly, as the head image and utf8 checks need.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static String utf8(String latin1) {
        // Reverses the Latin-1 reading to get the raw bytes and decodes them as UTF-8; for example
        // one Chinese character arrives as three chars, becomes three bytes again, and decodes
        // back to that single character.
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void mineTabShowsTheProfileHeaderAndOpensItsScreens() throws Exception {
        // Checks the profile header for broker 10001: name, code, a 4.5 rating, a hidden
        // verification label with an unclickable row, and a visible grade badge from a specific
        // mipmap.
        MineFragment tab = mineTab();
        View v = tab.getView();
        assertEquals("王建国", ((TextView) v.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("TPY0001", ((TextView) v.findViewById(R.id.tv_my_code)).getText().toString());
        assertEquals(4.5f, ((RatingBar) v.findViewById(R.id.ratingbar)).getRating(), 0.01);
        assertEquals(View.GONE, v.findViewById(R.id.tv_registration).getVisibility());
        assertFalse(v.findViewById(R.id.ll_registration).isClickable());
        ImageView badge = (ImageView) v.findViewById(R.id.img_grade);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.mipmap.mine_icon_certification_blue3, shadowOf(badge.getDrawable()).getCreatedFromResId());

        int[] rows = {R.id.ll_user_info, R.id.ll_my_business_card, R.id.ll_my_team, R.id.ll_my_business_info,
                R.id.ll_share_app, R.id.ll_feed_back, R.id.ll_about_us};
        Class<?>[] screens = {UserInfoActivity.class, MyBusinessCardActivity.class, TeamActivity.class,
                MyCompancyActivity.class, ShareAppActivity.class, FeedBackActivity.class, AboutDaidaiActivity.class};
        // Each row must start its matching screen and pass the signed-in LoginBean under
        // USER_INFO, here with Uid 10001.
        for (int i = 0; i < rows.length; i++) {
            v.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("10001", ((LoginBean) intent.getSerializableExtra(MineFragment.USER_INFO)).data.Uid);
        }
    }

    @Test
    public void profileEditsNameSexAndIntroductionThenLogsOut() throws Exception {
        // Edits name, sex and introduction on the profile screen, then confirms all three reached
        // the server before logging out.
        final UserInfoActivity info = open(mineTab(), R.id.ll_user_info, UserInfoActivity.class);
        assertEquals("男", text(info, R.id.tv_sex));
        assertEquals("13800000001", text(info, R.id.tv_phone));
        editField(info, R.id.ll_name, "王小明");
        assertEquals("王小明", text(info, R.id.tv_name));

        info.findViewById(R.id.ll_sex).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.loopview_select_sexy);
        // The touch events need a shared down time, taken from the uptime clock.
        long now = SystemClock.uptimeMillis();
        // Pressing at y 500 and moving to y 0 drags the sex wheel upward by 500 pixels, after
        // which the test expects the other sex to be shown once OK is pressed.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
        picker.findViewById(R.id.dialog_ok_tv).performClick();
        await(() -> "女".equals(text(info, R.id.tv_sex)));

        info.findViewById(R.id.ll_personal_profile).performClick();
        final DescribeYourselfActivity describe = follow(info, DescribeYourselfActivity.class);
        assertEquals("从业十年，专注家庭保障规划。", text(describe, R.id.et_contents));
        // An empty introduction must be refused locally with a toast before anything is sent.
        type(describe, R.id.et_contents, "");
        describe.findViewById(R.id.tv_ok).performClick();
        assertEquals("简介内容不能为空", ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        // Thirteen copies of an eight-character phrase give 104 characters; the field keeps only
        // 100, which the next assertion checks and the saved text must match.
        for (int i = 0; i < 13; i++) {
            longText.append("专注家庭保障规划");
        }
        type(describe, R.id.et_contents, longText.toString());
        assertEquals(100, text(describe, R.id.et_contents).length());
        describe.findViewById(R.id.tv_ok).performClick();
        await(() -> describe.isFinishing());
        returnTo(info, describe);
        assertEquals(longText.substring(0, 100), text(info, R.id.tv_introduce));

        // Refreshes the cache from the server so the three edits can be read back; the chosen sex
        // is stored as "2".
        mineTab();
        LoginBean.UserInfo server = cached();
        assertEquals("王小明", server.CName);
        assertEquals("2", server.Sexy);
        assertEquals(longText.substring(0, 100), server.describe);

        // Logging out must start the login screen, clear current_uid to an empty string, reset the
        // login flag and finish the profile screen.
        info.findViewById(R.id.tv_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", CacheUtils.getString("current_uid"));
        assertFalse(BrokerApplication.IS_LOGIN);
        assertTrue(info.isFinishing());
    }

    @Test
    public void cameraPhotoIsCroppedAndUploadedAsTheServedHeadImage() throws Exception {
        // Both the profile screen and the business card screen own a head image row, and each must
        // crop and upload a new picture.
        int[] heads = {R.id.ll_user_info, R.id.ll_my_business_card};
        Class<?>[] screens = {UserInfoActivity.class, MyBusinessCardActivity.class};
        for (int i = 0; i < heads.length; i++) {
            // The old URL is captured per round, so the second round waits for a change from the
            // first round's upload, not the original image.
            final String before = cached().HeadImg;
            Activity screen = open(mineTab(), heads[i], (Class<? extends Activity>) screens[i]);
            File photo = takePhoto(screen, R.id.ll_head_img);
            Intent cropIntent = shadowOf(screen).getNextStartedActivity();
            assertEquals(CropActivtiy.class.getName(), cropIntent.getComponent().getClassName());
            // The crop screen receives the photo's path under FilePath.
            assertEquals(photo.getPath(), cropIntent.getStringExtra("FilePath"));
            CropActivtiy crop = Robolectric.buildActivity(CropActivtiy.class, cropIntent).setup().get();
            crop.findViewById(R.id.b22).performClick();
            returnTo(screen, crop);
            // The upload finishes later, so the test waits until the cached head image URL differs
            // from the one seen before.
            await(() -> !cached().HeadImg.equals(before));
            byte[] cropped = shadowOf(crop).getResultIntent().getByteArrayExtra("bitmap");
            // The bytes the crop screen returned must equal the bytes served at the new URL,
            // compared through the Latin-1 round trip in fetch.
            assertArrayEquals(cropped, fetch(cached().HeadImg, 200).getBytes(StandardCharsets.ISO_8859_1));
        }
        mineTab();
        assertTrue(cached().HeadImg.startsWith("http://static.example/"));
    }

    @Test
    public void aCameraPhotoReachesAScreenRecreatedWhileTheCameraWasOpen() throws Exception {
        // Checks that each screen with a photo picker still handles the camera result after it is
        // recreated while the camera is open.
        MineFragment tab = mineTab();
        tab.getView().findViewById(R.id.ll_user_info).performClick();
        Intent userInfo = shadowOf(tab.getActivity()).getNextStartedActivity();
        tab.getView().findViewById(R.id.ll_my_business_card).performClick();
        Intent card = shadowOf(tab.getActivity()).getNextStartedActivity();
        // The profile and card screens need the intents the tab starts; the real-name screen is
        // built with an empty intent.
        Intent[] intents = {userInfo, card, new Intent()};
        Class<?>[] screens = {UserInfoActivity.class, MyBusinessCardActivity.class, RealNameRegistrationActivity.class};
        int[] openers = {R.id.ll_head_img, R.id.ll_head_img, R.id.tv_card_icon2};
        for (int i = 0; i < screens.length; i++) {
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity((Class<? extends Activity>) screens[i], intents[i]).setup();
            screen.get().findViewById(openers[i]).performClick();
            popup(R.id.selected_picture_take_photo_tv).performClick();
            Intent camera = shadowOf(screen.get()).getNextStartedActivity();
            File photo = png(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            // recreate destroys the activity and builds a new instance, so the result below goes
            // to an instance that never started the camera and must have kept the photo path
            // across recreation.
            screen.recreate();
            shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
            // The third screen is the real-name one, which shows the photo for preview instead of
            // cropping it, so the path is checked on the preview intent.
            if (i == 2) {
                screen.get().findViewById(R.id.img_card2).performClick();
                assertEquals(photo.getPath(), shadowOf(screen.get()).getNextStartedActivity().getStringExtra("filePath"));
            } else {
                Intent crop = shadowOf(screen.get()).getNextStartedActivity();
                assertEquals(CropActivtiy.class.getName(), crop.getComponent().getClassName());
                assertEquals(photo.getPath(), crop.getStringExtra("FilePath"));
            }
        }
    }

    @Test
    public void aBadgeLevelOutsideOneToFiveShowsNoBadge() throws Exception {
        // An empty level is outside one to five; the badge must then be hidden both on the tab and
        // on the card preview.
        serverInfo("10001").addProperty("level", "");
        MineFragment tab = mineTab();
        assertEquals(View.GONE, tab.getView().findViewById(R.id.img_grade).getVisibility());
        MyBusinessCardActivity card = open(tab, R.id.ll_my_business_card, MyBusinessCardActivity.class);
        card.findViewById(R.id.header_right_text).performClick();
        PreviewMyCardActivity preview = follow(card, PreviewMyCardActivity.class);
        assertEquals(View.GONE, preview.findViewById(R.id.img_grade).getVisibility());
    }

    @Test
    public void fieldEditorRefusesABadNameAndItsBackButtonSendsNothing() throws Exception {
        UserInfoActivity info = open(mineTab(), R.id.ll_user_info, UserInfoActivity.class);
        info.findViewById(R.id.ll_name).performClick();
        EditUserInfoActivity edit = follow(info, EditUserInfoActivity.class);
        assertEquals("王建国", text(edit, R.id.et_modify));
        // A Latin-letter name is refused by the server with a toast asking for 2 to 7 Chinese
        // characters, and the editor stays open.
        type(edit, R.id.et_modify, "Tom");
        edit.findViewById(R.id.update_userinfo).performClick();
        awaitToast("姓名错误，须2到7位汉字");
        assertFalse(edit.isFinishing());

        type(edit, R.id.et_modify, "王大明");
        // Leaving by the back button must finish the editor without saving the changed name.
        edit.findViewById(R.id.header_back_ib).performClick();
        assertTrue(edit.isFinishing());
        // The pause and idle give any request the back button might have sent time to complete
        // before the cache is refreshed and the name checked as unchanged.
        Thread.sleep(500);
        idle();
        mineTab();
        assertEquals("王建国", cached().CName);
    }

    @Test
    public void businessCardEditsThePhoneAndPreviewsSendsDialsAndShares() throws Exception {
        MyBusinessCardActivity card = open(mineTab(), R.id.ll_my_business_card, MyBusinessCardActivity.class);
        // Saves a new phone number through the shared field editor and checks the card shows it.
        editField(card, R.id.ll_phone, "13912345678");
        assertEquals("13912345678", text(card, R.id.tv_phone));

        card.findViewById(R.id.tv_share_mybusiness_card).performClick();
        // Grid cell 0 shares to WEIXIN, and cell 4 later shares to SINA, as the toasts show.
        clickItem((GridView) popup(R.id.gridView), 0);
        awaitToast("WEIXIN 分享成功啦");

        card.findViewById(R.id.header_right_text).performClick();
        PreviewMyCardActivity preview = follow(card, PreviewMyCardActivity.class);
        assertEquals("王建国", text(preview, R.id.tv_user_name));
        assertEquals("太平洋保险", text(preview, R.id.company_name_tv));
        assertEquals("高级业务经理", text(preview, R.id.tv_position));
        // The preview's message and call rows must address the phone number just saved, through
        // SENDTO and DIAL intents.
        preview.findViewById(R.id.ll_send_message).performClick();
        Intent sms = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13912345678", sms.getDataString());
        preview.findViewById(R.id.ll_call_phone).performClick();
        Intent dial = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
        preview.findViewById(R.id.tv_share_mycard).performClick();
        clickItem((GridView) popup(R.id.gridView), 4);
        awaitToast("SINA 分享成功啦");

        mineTab();
        // The number must also be stored on the server as showTel.
        assertEquals("13912345678", cached().showTel);
    }

    @Test
    public void realNameVerificationNeedsTwoPhotosAndThenIsUnderReview() throws Exception {
        // The second broker is not yet verified: the tab shows the phone number in place of a
        // name, the unverified label, and no rating or badge.
        signIn("13800000002");
        MineFragment tab = mineTab();
        View v = tab.getView();
        assertEquals("13800000002", ((TextView) v.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("未认证", ((TextView) v.findViewById(R.id.tv_registration)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.ratingbar).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.img_grade).getVisibility());

        final RealNameRegistrationActivity reg = open(tab, R.id.ll_registration, RealNameRegistrationActivity.class);
        assertEquals("李秀英", text(reg, R.id.et_username));
        // Submitting with no photos is refused with a toast naming the qualification certificate
        // photo.
        reg.findViewById(R.id.tv_ok).performClick();
        assertEquals("代理人资格证照片不存在", ShadowToast.getTextOfLatestToast());

        File picked = png(RuntimeEnvironment.getApplication().getCacheDir() + "/card1.png");
        pickFromGallery(reg, R.id.tv_card_icon1, picked);
        // After a pick the image layout becomes visible, and tapping the picture opens a
        // full-screen view with that file's path.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_img_layout).getVisibility());
        reg.findViewById(R.id.img_card1).performClick();
        PictureShowActivity show = follow(reg, PictureShowActivity.class);
        assertEquals(picked.getPath(), show.getIntent().getStringExtra("filePath"));
        show.findViewById(R.id.single_image).performClick();
        assertTrue(show.isFinishing());

        takePhoto(reg, R.id.tv_card_icon2);
        // Deleting the second photo shows its tip layout again, and submitting then names the work
        // card photo as missing.
        reg.findViewById(R.id.img_delete2).performClick();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_tipcard_layout).getVisibility());
        reg.findViewById(R.id.tv_ok).performClick();
        assertEquals("工作证照片不存在", ShadowToast.getTextOfLatestToast());
        takePhoto(reg, R.id.tv_card_icon2);
        reg.findViewById(R.id.tv_ok).performClick();
        // With both photos present the submission succeeds and the screen finishes once the server
        // replies.
        await(() -> reg.isFinishing());

        v = mineTab().getView();
        // The tab then shows the under-review label, the row is no longer clickable and the cached
        // revise field is "1".
        assertEquals("认证中", ((TextView) v.findViewById(R.id.tv_registration)).getText().toString());
        assertFalse(v.findViewById(R.id.ll_registration).isClickable());
        assertEquals("1", cached().revise);
    }

    @Test
    public void realNameRefusesMissingFieldsLargePhotosAndAVerifiedBroker() throws Exception {
        UserInfoActivity info = open(mineTab(), R.id.ll_user_info, UserInfoActivity.class);
        info.findViewById(R.id.ll_real_name_registraton).performClick();
        RealNameRegistrationActivity reg = follow(info, RealNameRegistrationActivity.class);
        // Clearing the ID number must trigger the local empty-name-or-ID check before anything is
        // sent.
        type(reg, R.id.et_idcard, "");
        reg.findViewById(R.id.tv_ok).performClick();
        assertEquals("姓名为空或身份证为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_idcard, "110101198506120012");

        pickFromGallery(reg, R.id.tv_card_icon1, png(RuntimeEnvironment.getApplication().getCacheDir() + "/card1.png"));
        File large = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.jpg");
        try (RandomAccessFile f = new RandomAccessFile(large, "rw")) {
            // The file is 10 × 1024 × 1024 + 1 = 10485761 bytes, one byte over the 10 MB limit
            // named in the refusal.
            f.setLength(10 * 1024 * 1024 + 1);
        }
        pickFromGallery(reg, R.id.tv_card_icon2, large);
        reg.findViewById(R.id.tv_ok).performClick();
        assertEquals("工作证照片文件大于10M，请重新选择", ShadowToast.getTextOfLatestToast());

        takePhoto(reg, R.id.tv_card_icon2);
        reg.findViewById(R.id.tv_ok).performClick();
        // Broker 10001 is already verified, so a valid submission is refused by the server and the
        // screen stays open.
        awaitToast("已上传或已审核，参数错误");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void myPointsOpensTheServedPointsPageAndItsRules() throws Exception {
        MineFragment tab = mineTab();
        tab.getView().findViewById(R.id.ll_my_integration).performClick();
        // The points intent is started only after a reply, so the test waits by peeking, which
        // leaves the intent queued for follow.
        await(() -> shadowOf(tab.getActivity()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(tab.getActivity()).peekNextStartedActivity();
        assertEquals("我的积分", intent.getStringExtra("title"));
        IntegrationActivity points = follow(tab.getActivity(), IntegrationActivity.class);
        String url = intent.getStringExtra("url");
        assertEquals(url, shadowOf((WebView) points.findViewById(R.id.activity_web_wv)).getLastLoadedUrl());
        // The served page must show 86 points for this broker.
        assertTrue(utf8(fetch(url, 200)).contains("积分：86"));
        // Replacing the sign parameter's digits with 0 must make the server answer 403 with a
        // session-expired page.
        assertTrue(utf8(fetch(url.replaceAll("sign=\\d+", "sign=0"), 403)).contains("登录已失效"));

        // The right header button opens the points rules in the generic web screen.
        points.findViewById(R.id.header_right_text).performClick();
        Intent rules = shadowOf(points).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("积分规则", rules.getStringExtra("title"));
        assertTrue(utf8(fetch(rules.getStringExtra("url"), 200)).contains("积分规则"));
    }

    @Test
    public void myCompanyChangesCompanyPositionAndSuperior() throws Exception {
        // Runs the service's init load synchronously through handleIntent before the company
        // screen is opened.
        Intent init = new Intent(BrokerService.ACTION_NAME).putExtra(BrokerService.TYPE, BrokerService.TYPE_LOAD_RESOURCE_FOR_INIT);
        Robolectric.buildIntentService(BrokerService.class, init).create().handleIntent();
        final MyCompancyActivity company = open(mineTab(), R.id.ll_my_business_info, MyCompancyActivity.class);
        assertEquals("TPY0001", text(company, R.id.tv_organization));
        assertEquals("太平洋保险", text(company, R.id.tv_compancy_name));

        company.findViewById(R.id.img_add_compancy).performClick();
        final CompanyListActivity list = follow(company, CompanyListActivity.class);
        // The company list is opened with type 102.
        assertEquals(102, list.getIntent().getIntExtra("type", 0));
        ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.list_compancy);
        // Walks flat positions, converts each to a packed position, and taps only the child row
        // whose company short name matches.
        for (int i = 0; i < lv.getCount(); i++) {
            long pos = lv.getExpandableListPosition(i);
            if (ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && "中国人寿".equals(((CompanyBean.Company) lv.getExpandableListAdapter().getChild(
                    ExpandableListView.getPackedPositionGroup(pos), ExpandableListView.getPackedPositionChild(pos))).shortname)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                break;
            }
        }
        // Picking a company finishes the list, and its result must change the company name shown.
        await(() -> list.isFinishing());
        returnTo(company, list);
        assertEquals("中国人寿", text(company, R.id.tv_compancy_name));
        final ImageView icon = (ImageView) company.findViewById(R.id.img_add_compancy);
        // Clearing the drawable and waiting for a new one passes only if the icon is set again
        // after the selection.
        icon.setImageDrawable(null);
        await(() -> icon.getDrawable() != null);

        editField(company, R.id.ll_my_position, "区域经理");
        assertEquals("区域经理", text(company, R.id.tv_my_position));

        company.findViewById(R.id.ll_higher_level).performClick();
        final EditHigherLevelActivity higher = follow(company, EditHigherLevelActivity.class);
        // With no superior set the field starts empty; after a valid phone it shows the superior's
        // name and reopens prefilled with it.
        assertEquals("", text(higher, R.id.et_modify));
        type(higher, R.id.et_modify, "13800000002");
        higher.findViewById(R.id.tv_update).performClick();
        await(() -> higher.isFinishing());
        returnTo(company, higher);
        assertEquals("李秀英", text(company, R.id.tv_higher_level));

        company.findViewById(R.id.ll_higher_level).performClick();
        assertEquals("李秀英", text(follow(company, EditHigherLevelActivity.class), R.id.et_modify));
        mineTab();
        LoginBean.UserInfo server = cached();
        assertEquals("中国人寿", server.company);
        assertEquals("区域经理", server.position);
        // The server must store broker 10002 as the superior, along with the new company and
        // position.
        assertEquals("10002", server.Fid);
        assertEquals("李秀英", server.fCName);
    }

    @Test
    public void superiorMustBeAnotherBrokerOutsideTheOwnLine() throws Exception {
        // The first screen is kept in a final variable so the await lambda below can check it
        // after higher is reassigned.
        final EditHigherLevelActivity first = Robolectric.buildActivity(EditHigherLevelActivity.class).setup().get();
        EditHigherLevelActivity higher = first;
        // An empty field is refused locally with a toast before any request.
        higher.findViewById(R.id.tv_update).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // An unknown number and the broker's own number are both refused by the server, each with
        // its own message.
        String[] phones = {"13900000000", "13800000001"};
        String[] errors = {"手机号错误，无此手机号关联用户", "添加失败（已存在直系组织关系"};
        for (int i = 0; i < phones.length; i++) {
            type(higher, R.id.et_modify, phones[i]);
            higher.findViewById(R.id.tv_update).performClick();
            awaitToast(errors[i]);
        }
        type(higher, R.id.et_modify, "13800000002");
        higher.findViewById(R.id.tv_update).performClick();
        // A valid superior finishes the screen; asking for the same superior again is refused as
        // already in that team.
        await(() -> first.isFinishing());
        higher = Robolectric.buildActivity(EditHigherLevelActivity.class).setup().get();
        type(higher, R.id.et_modify, "13800000002");
        higher.findViewById(R.id.tv_update).performClick();
        awaitToast("已在其团队中");

        // Now 李秀英's superior is 王建国 himself: a cycle.
        signIn("13800000002");
        higher = Robolectric.buildActivity(EditHigherLevelActivity.class).setup().get();
        type(higher, R.id.et_modify, "13800000001");
        higher.findViewById(R.id.tv_update).performClick();
        awaitToast("添加失败（已存在直系组织关系");
    }

    @Test
    public void shareAppSharesToEachPlatformFromBothWindows() throws Exception {
        ShareAppActivity share = open(mineTab(), R.id.ll_share_app, ShareAppActivity.class);
        int[] layouts = {R.id.rel_daidai_layout, R.id.rel_broker_layout};
        int[] icons = {R.id.image_daidai, R.id.image_broker};
        // Two share windows, each tried with all five grid cells.
        for (int w = 0; w < layouts.length; w++) {
            ImageView icon = (ImageView) share.findViewById(icons[w]);
            for (int i = 0; i < 5; i++) {
                share.findViewById(layouts[w]).performClick();
                // Opening the window switches the icon to its chosen image; after sharing or
                // cancelling it must be back to the default image.
                assertEquals(R.mipmap.shareapp_icon_choose, shadowOf(icon.getDrawable()).getCreatedFromResId());
                clickItem((GridView) popup(R.id.gridView), i);
                // Grid cell i is expected to share to the platform at ordinal i of SHARE_MEDIA, as
                // named in the success toast.
                awaitToast(com.umeng.socialize.bean.SHARE_MEDIA.values()[i] + " 分享成功啦");
                PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // Cancel is pressed only if the popup did not close by itself after sharing.
                if (window.isShowing()) {
                    popup(R.id.tv_cancel).performClick();
                }
                assertFalse(window.isShowing());
                assertEquals(R.mipmap.shareapp_icon_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void feedbackIsRefusedWhenEmptyThenSentWithTipsAndCloses() throws Exception {
        final FeedBackActivity feedback = open(mineTab(), R.id.ll_feed_back, FeedBackActivity.class);
        feedback.findViewById(R.id.tv_send_idea).performClick();
        // An empty field is refused at once, while whitespace-only text is refused later, so that
        // case uses awaitToast.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_contents, "   ");
        feedback.findViewById(R.id.tv_send_idea).performClick();
        awaitToast("内容为空");

        type(feedback, R.id.et_contents, "希望增加保单导出功能");
        feedback.findViewById(R.id.tv_send_idea).performClick();
        // A sent idea shows a tips dialog and the screen stays open until OK is pressed in it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(feedback.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_ok_tv).performClick();
        idle();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutAndSettingsOpenTheProtocolDialRateAndLogOut() throws Exception {
        AboutDaidaiActivity about = open(mineTab(), R.id.ll_about_us, AboutDaidaiActivity.class);
        // The about screen shows version 1.0.0 and opens the protocol page from the app's assets.
        assertEquals("1.0.0", text(about, R.id.broker_version));
        about.findViewById(R.id.user_protocol).performClick();
        UserProtocolActivity protocol = follow(about, UserProtocolActivity.class);
        assertEquals("file:///android_asset/protocol.html",
                shadowOf((WebView) protocol.findViewById(R.id.webView1)).getLastLoadedUrl());
        // Reading the asset directly checks that the page exists and is complete.
        try (InputStream in = protocol.getAssets().open("protocol.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("</html>"));
        }
        // The phone row must start a DIAL intent for the support number.
        about.findViewById(R.id.tel).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_user_protocol).performClick();
        follow(setting, UserProtocolActivity.class);
        // No app store installed: the rating row opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            setting.findViewById(R.id.ll_score_layout).performClick();
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        // With activity checking on, the rating row's intent finds no handler, and nothing must be
        // recorded as started.
        assertNull(shadowOf(setting).getNextStartedActivity());
        // With checking off again, the same row starts a market details intent for this package.
        setting.findViewById(R.id.ll_score_layout).performClick();
        assertEquals("market://details?id=com.evrorio.bxddbroker", shadowOf(setting).getNextStartedActivity().getDataString());
        setting.findViewById(R.id.ll_about_us).performClick();
        follow(setting, AboutDaidaiActivity.class);
        setting.findViewById(R.id.tv_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", CacheUtils.getString("current_uid"));
        assertTrue(setting.isFinishing());
        // Logging out from settings must also finish the about screen opened earlier.
        assertTrue(about.isFinishing());
    }
}
