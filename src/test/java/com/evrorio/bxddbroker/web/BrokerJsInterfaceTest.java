/*
 * Tests BrokerJsInterface, the object a WebActivity registers under "bxdd_android". Each test
 * calls the interface's methods directly with the JSON a page would send and reads back the
 * javascript: URL the bridge loads. setUp opens a WebActivity on a page of the app's static site
 * through the WebActivityTest helpers and takes its bridge. loaded() idles the main looper before
 * reading the last URL, and arg() parses a callback's JSON argument. The tests cover user info,
 * header buttons, opening and closing pages, dialogs, device and app checks, requests, the origin
 * checks, sharing and the date picker.
 */
package com.evrorio.bxddbroker.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.utils.ActivityStack;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.view.datepicker.LoopView;
import com.solnofen.broker.Base64Util;
import com.solnofen.broker.EncryptionHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.signIn;
import static com.evrorio.bxddbroker.web.WebActivityTest.intent;
import static com.evrorio.bxddbroker.web.WebActivityTest.open;
import static com.evrorio.bxddbroker.web.WebActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each bridge call as a page makes it: the JSON the page sends, then the javascript: URL loaded back.
 */
@RunWith(RobolectricTestRunner.class)
public class BrokerJsInterfaceTest {

    /**
     * The page under test and the bridge its web view registered; both are set fresh before each
     * test.
     */
    private WebActivity mWeb;
    private BrokerJsInterface mBridge;

    @Before
    public void setUp() {
        mWeb = open(intent(WebActivity.WEB_URL, "http://static.example/page", false));
        mBridge = bridge(mWeb);
    }

    private static BrokerJsInterface bridge(WebActivity web) {
        // Takes the object the web view registered under "bxdd_android"; it is null when nothing
        // was registered.
        return (BrokerJsInterface) shadowOf(webView(web)).getJavascriptInterface("bxdd_android");
    }

    private String loaded() {
        // Runs pending main-looper work first, so a callback the bridge posts there has loaded its
        // URL before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(mWeb)).getLastLoadedUrl();
    }

    /** The JSON argument of "javascript:cb('...')", with the bridge's escapes undone. */
    private static JSONObject arg(String url, String callback) throws Exception {
        // For callback "cb" and URL javascript:cb('{\"a\":\"b\"}'), the head and the trailing "')"
        // are cut, leaving {\"a\":\"b\"}. The regex then drops each backslash before the next
        // character, giving {"a":"b"}.
        String head = "javascript:" + callback + "('";
        // The URL is the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith(head) && url.endsWith("')"));
        return new JSONObject(url.substring(head.length(), url.length() - 2).replaceAll("\\\\(.)", "$1"));
    }

    /**
     * An 8x8 PNG in Base64 with NO_WRAP, so it holds no line breaks and fits inside a JSON string.
     */
    private static String png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void signedInPageGetsTheUserAndChecksVersions() throws Exception {
        signIn();
        final List<String> finished = new CopyOnWriteArrayList<>();
        // Records finished request URLs so the wait below can see the version check reach
        // user/checkVersion.
        BrokerBaseRequest.getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
        mBridge.checkVersion();
        await(() -> finished.stream().anyMatch(url -> url.endsWith("user/checkVersion")));

        // The signed-in user's fields come back as JSON, and "info" holds a further JSON string
        // decoded with EncryptionHelper. The skey it carries matches the cached current_skey.
        mBridge.getLoginUserInfo("onUser");
        JSONObject user = arg(loaded(), "onUser");
        assertEquals("10001", user.getString("uid"));
        assertEquals("王建国", user.getString("name"));
        assertEquals("110101198506120012", user.getString("idcard"));
        assertEquals("13800000001", user.getString("phone"));
        assertEquals("wangjianguo@example.com", user.getString("email"));
        assertEquals("1985-06-12", user.getString("birthday"));
        assertEquals("1", user.getString("sex"));
        JSONObject info = new JSONObject(EncryptionHelper.decodeString(user.getString("info")));
        assertEquals("王建国", info.getString("userName"));
        assertEquals("10001", info.getString("uid"));
        assertEquals(CacheUtils.getString("current_skey"), info.getString("skey"));

        // When not logged in, the callback receives the string 'null'.
        BrokerApplication.IS_LOGIN = false;
        mBridge.getLoginUserInfo("onUser");
        assertEquals("javascript:onUser('null')", loaded());
    }

    @Test
    public void headerButtonsCallTheirCallbacksAndTheTitleChanges() throws Exception {
        // One button has a title and one has a Base64 image; each becomes a child of
        // header_right_layout and, when clicked, loads javascript:callback().
        mBridge.setNavigationBarRightButtons("[{\"title\":\"分享\",\"callback\":\"onShare\"},"
                + "{\"image\":\"" + png() + "\",\"callback\":\"onMore\"}]");
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout right = (LinearLayout) mWeb.findViewById(R.id.header_right_layout);
        assertEquals(2, right.getChildCount());
        TextView text = null;
        ImageView image = null;
        // Children are picked by type, so the test does not depend on their order.
        for (int i = 0; i < right.getChildCount(); i++) {
            View child = right.getChildAt(i);
            if (child instanceof TextView) {
                text = (TextView) child;
            } else {
                image = (ImageView) child;
            }
        }
        assertEquals("分享", text.getText().toString());
        text.performClick();
        assertEquals("javascript:onShare()", loaded());
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        image.performClick();
        assertEquals("javascript:onMore()", loaded());

        // setTitle takes effect once the main looper has run.
        mBridge.setTitle("保单详情");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保单详情", ((TextView) mWeb.findViewById(R.id.header_title_tv)).getText().toString());
    }

    @Test
    public void pagesOpenAndClose() throws Exception {
        mBridge.getDetail("{\"title\":\"产品详情\",\"url\":\"static.example/product\",\"hideNavigationBar\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent detailIntent = shadowOf(mWeb).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("产品详情", detailIntent.getStringExtra(WebActivity.WEB_TITLE));
        assertTrue(detailIntent.getBooleanExtra(WebActivity.HIDE_ACTION_BAR, false));
        WebActivity detail = open(detailIntent);
        assertEquals("http://static.example/product", shadowOf(webView(detail)).getLastLoadedUrl());

        // openHTMLPage keeps the action bar (false is read against a default of true), shows the
        // title and loads the HTML as data.
        mBridge.openHTMLPage("{\"title\":\"条款\",\"html\":\"<h1>条款</h1>\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent htmlIntent = shadowOf(mWeb).getNextStartedActivity();
        assertFalse(htmlIntent.getBooleanExtra(WebActivity.HIDE_ACTION_BAR, true));
        WebActivity html = open(htmlIntent);
        assertEquals("条款", ((TextView) html.findViewById(R.id.header_title_tv)).getText().toString());
        assertEquals("<h1>条款</h1>", shadowOf(webView(html)).getLastLoadDataWithBaseURL().data);

        // Not fewer pages than are open: nothing closes.
        bridge(html).closePages(String.valueOf(ActivityStack.getStack().size()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(html.isFinishing());
        // closePages("2") finishes the two top pages, html and detail, and leaves the first page
        // open.
        bridge(html).closePages("2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(html.isFinishing());
        assertTrue(detail.isFinishing());
        assertFalse(mWeb.isFinishing());
        // closePage finishes the bridge's own page.
        mBridge.closePage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mWeb.isFinishing());
    }

    @Test
    public void animationMessageAndDialogCallbacks() throws Exception {
        // showAnimation shows a loading dialog with the given content, and hideAnimation dismisses
        // that same dialog.
        mBridge.showAnimation("{\"content\":\"提交中\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("提交中", ((TextView) loading.findViewById(R.id.broker_request_dialog_msg_tv)).getText().toString());
        mBridge.hideAnimation();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        mBridge.showMessage("{\"content\":\"已保存\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        String dialog = "{\"title\":\"提示\",\"content\":\"确定提交？\",\"okTitle\":\"提交\",\"okCallback\":\"onOk\","
                + "\"cancelTitle\":\"返回\",\"cancelCallback\":\"onCancel\"}";
        // The positive button loads the okCallback; the dialog is shown again below to test the
        // cancel button and its callback.
        mBridge.showDialog(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", shadowOf(alert).getTitle().toString());
        assertEquals("确定提交？", shadowOf(alert).getMessage().toString());
        assertEquals("提交", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:onOk()", loaded());

        mBridge.showDialog(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("javascript:onCancel()", loaded());
    }

    @Test
    public void deviceIdAndInstalledApps() throws Exception {
        // The device answer carries AndroidUtils.getDeviceId as "ID" and type 1.
        mBridge.getDeviceId("{\"callback\":\"onDevice\"}");
        JSONObject device = arg(loaded(), "onDevice");
        assertEquals(AndroidUtils.getDeviceId(mWeb), device.getString("ID"));
        assertEquals(1, device.getInt("type"));

        // "all" answers 1. The chat platform answers 0 until the test installs the package it
        // checks, and after that its timeline platform answers 1. An unknown platform stays 0. The
        // number is passed unquoted.
        mBridge.checkAvailable("{\"platform\":\"all\",\"callback\":\"onCheck\"}");
        assertEquals("javascript:onCheck(1)", loaded());
        mBridge.checkAvailable("{\"platform\":\"wechat\",\"callback\":\"onCheck\"}");
        assertEquals("javascript:onCheck(0)", loaded());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(mWeb.getPackageManager()).installPackage(wechat);
        mBridge.checkAvailable("{\"platform\":\"wechatTimeline\",\"callback\":\"onCheck\"}");
        assertEquals("javascript:onCheck(1)", loaded());
        mBridge.checkAvailable("{\"platform\":\"line\",\"callback\":\"onCheck\"}");
        assertEquals("javascript:onCheck(0)", loaded());
    }

    @Test
    public void sendRequestAnswersHeaderCodeAndBodyOrMinusOne() throws Exception {
        // The answer carries the HTTP code and the response headers, with the body as Base64 of
        // the UTF-8 response, whose JSON "code" here is "10001".
        mBridge.sendRequest("{\"url\":\"http://api.example/user/checkVersion\",\"method\":\"POST\","
                + "\"header\":{\"X-Page\":\"1\"},\"body\":\"{}\",\"callback\":\"onAnswer\"}");
        // Polled because the request goes over the network; each poll idles the main looper
        // through loaded().
        await(() -> loaded().startsWith("javascript:onAnswer("));
        JSONObject answer = arg(loaded(), "onAnswer");
        assertEquals(200, answer.getInt("code"));
        assertEquals("application/json; charset=utf-8", answer.getJSONObject("header").getString("Content-type"));
        JSONObject body = new JSONObject(new String(Base64Util.decode(answer.getString("body")), "UTF-8"));
        assertEquals("10001", body.getString("code"));

        // A path the server does not serve is answered with code -1.
        mBridge.sendRequest("{\"url\":\"http://api.example/no/such/path\",\"method\":\"GET\",\"callback\":\"onMissing\"}");
        await(() -> loaded().startsWith("javascript:onMissing("));
        assertEquals(-1, arg(loaded(), "onMissing").getInt("code"));
    }

    @Test
    public void pagesOfOtherSitesGetNoBridgeNoUserAndNoRequests() throws Exception {
        // A detail page on another site loads its URL but has no bridge registered.
        mBridge.getDetail("{\"title\":\"新闻\",\"url\":\"http://www.example.com/news\"}");
        shadowOf(Looper.getMainLooper()).idle();
        WebActivity news = open(shadowOf(mWeb).getNextStartedActivity());
        assertEquals("http://www.example.com/news", shadowOf(webView(news)).getLastLoadedUrl());
        assertNull(shadowOf(webView(news)).getJavascriptInterface("bxdd_android"));

        // A page that has gone on to another site (as a redirect takes it) gets no user and no answers.
        signIn();
        // After the web view loads another site's URL, the bridge answers getLoginUserInfo with
        // 'null' and sendRequest with code -1.
        webView(mWeb).loadUrl("http://www.example.com/news");
        mBridge.getLoginUserInfo("onUser");
        assertEquals("javascript:onUser('null')", loaded());
        webView(mWeb).loadUrl("http://www.example.com/news");
        mBridge.sendRequest("{\"url\":\"http://api.example/user/checkVersion\",\"method\":\"POST\","
                + "\"body\":\"{}\",\"callback\":\"onAnswer\"}");
        await(() -> loaded().startsWith("javascript:onAnswer("));
        assertEquals(-1, arg(loaded(), "onAnswer").getInt("code"));
    }

    @Test
    public void theAppsOwnPageStillGetsTheUserAndRequestsAfterAnAnswer() throws Exception {
        signIn();
        // The header callback's javascript: URL becomes the last loaded URL, yet the page still
        // counts as the app's own site afterwards.
        mBridge.setNavigationBarRightButtons("[{\"title\":\"分享\",\"callback\":\"onShareTap\"}]");
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) mWeb.findViewById(R.id.header_right_layout)).getChildAt(0).performClick();
        assertEquals("javascript:onShareTap()", loaded());

        mBridge.getLoginUserInfo("onUser");
        assertEquals("10001", arg(loaded(), "onUser").getString("uid"));
        mBridge.sendRequest("{\"url\":\"http://api.example/user/checkVersion\",\"method\":\"POST\","
                + "\"body\":\"{}\",\"callback\":\"onPost\"}");
        await(() -> loaded().startsWith("javascript:onPost("));
        assertEquals(200, arg(loaded(), "onPost").getInt("code"));
    }

    @Test
    public void shareReportsOneForAPlatformAndZeroOtherwise() throws Exception {
        // The format slot takes the platform: a supported one answers 1 and an unknown one answers
        // 0.
        String share = "{\"platform\":\"%s\",\"title\":\"袋袋\",\"content\":\"推荐\",\"image\":\"" + png()
                + "\",\"url\":\"http://share.example/p\",\"callback\":\"onShared\"}";
        mBridge.share(String.format(share, "wechat"));
        assertEquals("javascript:onShared(1)", loaded());
        mBridge.share(String.format(share, "line"));
        assertEquals("javascript:onShared(0)", loaded());
    }

    @Test
    public void datePickerAnswersThePickedDateOrStatusZero() throws Exception {
        String picker = "{\"startDate\":\"20160301\",\"endDate\":\"20181120\",\"defaultDate\":\"20170615\",\"callback\":\"onDate\"}";
        // The year wheel opens on the default's year. Complete answers status 1 with the default
        // as "selected", and close answers status 0.
        mBridge.showDatePicker(picker);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        assertEquals("2017", ((LoopView) window.getContentView().findViewById(R.id.date_picker_window_year_lv)).getSelectedString());
        window.getContentView().findViewById(R.id.address_window_compelete_tv).performClick();
        JSONObject picked = arg(loaded(), "onDate");
        assertEquals(1, picked.getInt("status"));
        assertEquals("20170615", picked.getString("selected"));

        mBridge.showDatePicker(picker);
        shadowOf(Looper.getMainLooper()).idle();
        window.getContentView().findViewById(R.id.address_window_close_tv).performClick();
        assertEquals(0, arg(loaded(), "onDate").getInt("status"));
    }

    /** Shows the picker for this range and default, turns the month and day wheels to their ends, and picks. */
    private String pickLast(String start, String end, String defaultDate, boolean turn) throws Exception {
        mBridge.showDatePicker("{\"startDate\":\"" + start + "\",\"endDate\":\"" + end + "\",\"defaultDate\":\""
                + defaultDate + "\",\"callback\":\"onDate\"}");
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Positions 11 and 30 are the last of twelve months and thirty-one days, so they push each
        // wheel as far as it goes within the range.
        if (turn) {
            ((LoopView) content.findViewById(R.id.date_picker_window_month_lv)).setInitPosition(11, true);
            ((LoopView) content.findViewById(R.id.date_picker_window_day_lv)).setInitPosition(30, true);
        }
        content.findViewById(R.id.address_window_compelete_tv).performClick();
        // Returns the "selected" date from the callback's JSON.
        return arg(loaded(), "onDate").getString("selected");
    }

    @Test
    public void eachDatePickerKeepsToItsOwnRange() throws Exception {
        // Start and end in one year: the months stop at the end's month, and its days at the end's day.
        assertEquals("20170815", pickLast("20170301", "20170815", "20170615", true));
        // A later picker takes its own range and default.
        assertEquals("20181120", pickLast("20180101", "20181231", "20181120", false));
        // Start and end in one month.
        assertEquals("20190315", pickLast("20190301", "20190315", "20190310", true));
    }
}
