/*
 * Robolectric tests that build WebActivity from an intent and check what it does with its web
 * view: what URL or HTML it loads, the title header or, with the action bar hidden, a back image
 * pushed below the status bar, how the back button walks page history, and how its WebViewClient
 * handles the loading dialog, link schemes and SSL errors. The static helpers form one path:
 * intent fills the extras, open runs the activity through setup, and webView finds the view whose
 * shadow records each load. Each test starts from its own fresh activity.
 */
package com.evrorio.bxddbroker.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    static WebActivity open(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the layout exists and
        // the first load has been issued before a test reads the shadow.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * The key chooses what gets loaded (WEB_URL or WEB_HTML); the title is fixed so the header
     * check has a known text to compare.
     */
    static Intent intent(String key, String value, boolean hideActionBar) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra(key, value);
        intent.putExtra(WebActivity.WEB_TITLE, "关于袋袋");
        intent.putExtra(WebActivity.HIDE_ACTION_BAR, hideActionBar);
        return intent;
    }

    static WebView webView(WebActivity activity) {
        return (WebView) activity.findViewById(R.id.activity_web_wv);
    }

    @Test
    public void opensTheUrlUnderItsTitleAndBackWalksThePageHistory() {
        WebActivity web = open(intent(WebActivity.WEB_URL, "static.example/about", false));
        ShadowWebView page = shadowOf(webView(web));
        assertEquals("http://static.example/about", page.getLastLoadedUrl());
        assertEquals("关于袋袋", ((TextView) web.findViewById(R.id.header_title_tv)).getText().toString());
        assertTrue(page.getJavascriptInterface("bxdd_android") instanceof BrokerJsInterface);

        // With two history entries the first click goes back a page instead of finishing; that
        // leaves one entry, so the second click finishes the activity.
        page.pushEntryToHistory("http://static.example/about");
        page.pushEntryToHistory("http://static.example/next");
        web.findViewById(R.id.header_back_ib).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.header_back_ib).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void htmlAndUrlSchemesAndTheVariantsWithoutActionBar() {
        // The action bar is hidden and PINNED_STATUS_BAR is absent, so this run shows what the
        // activity does by default: no header, and a back image pushed down.
        WebActivity pinned = open(intent(WebActivity.WEB_HTML, "<p>袋袋</p>", true));
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(webView(pinned)).getLastLoadDataWithBaseURL();
        assertEquals("<p>袋袋</p>", html.data);
        assertEquals("gbk", html.encoding);
        assertNull(pinned.findViewById(R.id.header_title_tv));
        int top = ((RelativeLayout.LayoutParams) pinned.findViewById(R.id.activity_web_back_iv).getLayoutParams()).topMargin;
        // The positive check keeps the equality below from passing when both values are zero.
        assertTrue(top > 0);
        assertEquals(pinned.getStatusBarHeight(), top);
        pinned.findViewById(R.id.activity_web_back_iv).performClick();
        assertTrue(pinned.isFinishing());

        Intent plain = intent(WebActivity.WEB_URL, "https://static.example/s", true);
        // Only with PINNED_STATUS_BAR set to false does the back image keep a top margin of 0.
        plain.putExtra(WebActivity.PINNED_STATUS_BAR, false);
        WebActivity unpinned = open(plain);
        assertEquals("https://static.example/s", shadowOf(webView(unpinned)).getLastLoadedUrl());
        assertEquals(0, ((RelativeLayout.LayoutParams) unpinned.findViewById(R.id.activity_web_back_iv).getLayoutParams()).topMargin);
    }

    @Test
    public void clientShowsLoadingHandsTelSmsAndOtherSitesToTheSystemAndCancelsOnSslErrors() {
        WebActivity web = open(intent(WebActivity.WEB_URL, "http://static.example/a", false));
        WebView view = webView(web);
        WebViewClient client = shadowOf(view).getWebViewClient();

        client.onPageStarted(view, "http://static.example/b", null);
        // The dialog shown by onPageStarted is the latest one, and onPageFinished must dismiss
        // that same instance.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中...", ((TextView) loading.findViewById(R.id.broker_request_dialog_msg_tv)).getText().toString());
        client.onPageFinished(view, "http://static.example/b");
        assertFalse(loading.isShowing());

        // A link on the same site returns true and is still loaded into this view.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://static.example/c"));
        assertEquals("http://static.example/c", shadowOf(view).getLastLoadedUrl());

        // The viewer has to be installed before the call; without one the link starts nothing, as
        // the sms case shows.
        installViewer(web, "tel:4008001234", "com.android.dialer");
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:4008001234"));
        Intent started = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:4008001234", started.getDataString());
        // No SMS app here: the link is neither opened nor loaded as a page.
        assertTrue(client.shouldOverrideUrlLoading(view, "sms:10086"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals("http://static.example/c", shadowOf(view).getLastLoadedUrl());
        // Another site's page opens in the browser, not in this web view with its bridge.
        installViewer(web, "http://www.example.com/news", "com.android.browser");
        assertTrue(client.shouldOverrideUrlLoading(view, "http://www.example.com/news"));
        assertEquals("http://www.example.com/news", shadowOf(web).getNextStartedActivity().getDataString());
        assertEquals("http://static.example/c", shadowOf(view).getLastLoadedUrl());

        // A one-element array lets the anonymous handler record the call; proceed throws, so going
        // on past an SSL error fails the test.
        final boolean[] cancelled = {false};
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public void proceed() {
                throw new AssertionError("proceeded");
            }
        }, null);
        assertTrue(cancelled[0]);
        // Runs whatever is still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app of this package that views the address. */
    private static void installViewer(Activity web, String address, String packageName) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = packageName;
        viewer.activityInfo.name = packageName + ".View";
        // The viewer is registered for this exact ACTION_VIEW intent, so only this address
        // resolves to it.
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), viewer);
    }
}
