/*
 * Robolectric tests that open each debug activity directly and check what it does. They cover the
 * image span and group clicks on the parse screen, the ages popup, the search layout's toasts, the
 * timeout dialog, the web test screen, the share buttons and share board, and the HTTP test
 * screen. Steps that wait on the network pass a condition to Net.await or call Net.idle before
 * reading toasts and dialogs. The test backend's Backend.sms lets the request test see the effect
 * of its button.
 */
package com.evrorio.bxddbroker.test;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.test.volley.TimeOutTestActivity;
import com.evrorio.bxddbroker.web.WebActivity;
import com.evrorio.bxddbroker.web.WebTestActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug screens nothing in the app starts: each opens and does what its code does.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Test
    public void consumerParseScreenShowsTheLabelImageAndKeepsGroupsShut() {
        // The label's text ends in one ImageSpan covering exactly its last two characters; for a
        // text of length 10 the span runs from 8 to 10.
        ConsumerParseTestActivity screen = Robolectric.buildActivity(ConsumerParseTestActivity.class).setup().get();
        Spanned text = (Spanned) ((TextView) screen.findViewById(R.id.test_image_span_tv)).getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(text.length() - 2, text.getSpanStart(spans[0]));
        assertEquals(text.length(), text.getSpanEnd(spans[0]));

        // The screen's list is given a one-group adapter here, whose single group also has that
        // map as its one child, so there is a group to click.
        ExpandableListView list = ((PullToRefreshExpandableListView) screen.findViewById(R.id.test_expandable_lv)).getRefreshableView();
        List<Map<String, String>> group = Collections.singletonList(Collections.singletonMap("n", "家庭"));
        list.setAdapter(new SimpleExpandableListAdapter(screen, group, android.R.layout.simple_expandable_list_item_1,
                new String[]{"n"}, new int[]{android.R.id.text1}, Collections.singletonList(group),
                android.R.layout.simple_list_item_1, new String[]{"n"}, new int[]{android.R.id.text1}));
        // The flat position is offset by getHeaderViewsCount() so that it lands on group 0 past
        // any header rows. The click is reported as handled (true), yet the group stays collapsed.
        assertTrue(list.performItemClick(null, list.getHeaderViewsCount(), 0));
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void dropDownScreenListsTheAgesOfTheBundledProduct() {
        // Tapping the button shows a popup whose list holds ten ages, running from "0" at index 0
        // to "55" at index 9.
        DropDownActivity screen = Robolectric.buildActivity(DropDownActivity.class).setup().get();
        screen.findViewById(R.id.drop_down_btn).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView ages = (ListView) window.getContentView().findViewById(R.id.drow_down_listview);
        assertEquals(10, ages.getAdapter().getCount());
        assertEquals("0", ages.getAdapter().getItem(0));
        assertEquals("55", ages.getAdapter().getItem(9));
    }

    @Test
    public void searchScreenToastsEachKeyword() {
        SearchLayoutTest screen = Robolectric.buildActivity(SearchLayoutTest.class).setup().get();
        // Tapping the hint shows the result layout; each text change then toasts the whole current
        // text, so appending one character after "王" toasts "王建".
        screen.findViewById(R.id.search_layout_hint_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_layout_result_layout).getVisibility());
        ((TextView) screen.findViewById(R.id.search_layout_edittext)).setText("王");
        assertEquals("王", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.search_layout_edittext)).append("建");
        assertEquals("王建", ShadowToast.getTextOfLatestToast());
        // Cancel brings the hint layout back.
        screen.findViewById(R.id.search_layout_cancel_tv).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_layout_hint_layout).getVisibility());
    }

    @Test
    public void timeoutScreenShowsTheTimeoutHintForAnUnreachableHost() throws Exception {
        TimeOutTestActivity screen = Robolectric.buildActivity(TimeOutTestActivity.class).setup().get();
        // Tapping sends a request to an unreachable host; the wait lasts until the latest dialog
        // is an AlertDialog that is showing.
        screen.findViewById(R.id.test_timeout_tv).performClick();
        await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof AlertDialog && latest.isShowing();
        });
        TextView msg = (TextView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.request_error_msg_tv);
        assertEquals("请求超时，请稍后重试", msg.getText().toString());
        // The dialog's error text is the timeout message, and the button keeps its label
        // afterwards.
        assertEquals("点击发送请求", ((TextView) screen.findViewById(R.id.test_timeout_tv)).getText().toString());
    }

    @Test
    public void webTestScreenToastsTheCheckboxAndOpensThePage() {
        WebTestActivity screen = Robolectric.buildActivity(WebTestActivity.class).setup().get();
        // Clicking the checkbox shows two toasts, the last reading "onClick".
        screen.findViewById(R.id.test_webview_cb).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("onClick", ShadowToast.getTextOfLatestToast());
        // The button opens WebActivity with the screen's url, the title "test" and
        // HIDE_ACTION_BAR. Reading that flag with a default of true shows that false was actually
        // put in.
        screen.findViewById(R.id.test_webview_btn).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WebTestActivity.url, page.getStringExtra(WebActivity.WEB_URL));
        assertEquals("test", page.getStringExtra(WebActivity.WEB_TITLE));
        assertFalse(page.getBooleanExtra(WebActivity.HIDE_ACTION_BAR, true));
    }

    @Test
    public void umengShareScreensShareToEachPlatform() {
        com.evrorio.bxddbroker.umengshare.TestActivity buttons =
                Robolectric.buildActivity(com.evrorio.bxddbroker.umengshare.TestActivity.class).setup().get();
        // The ids and names arrays are parallel: button i is expected to toast names[i] followed
        // by the success text.
        int[] ids = {R.id.qq, R.id.qzone, R.id.weixin, R.id.weixin_circle};
        String[] names = {"QQ", "QZONE", "WEIXIN", "WEIXIN_CIRCLE"};
        for (int i = 0; i < ids.length; i++) {
            buttons.findViewById(ids[i]).performClick();
            idle();
            assertEquals(names[i] + " 分享成功啦", ShadowToast.getTextOfLatestToast());
        }

        com.evrorio.bxddbroker.umengshare.TestShareActivity board =
                Robolectric.buildActivity(com.evrorio.bxddbroker.umengshare.TestShareActivity.class).setup().get();
        // The toast count is reset so the later count covers only the share board's share.
        ShadowToast.reset();
        board.findViewById(R.id.tv_share).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The board's chooser lists five platforms, with index 3 being the one tapped below.
        assertEquals(5, shadowOf(choose).getItems().length);
        assertEquals("WEIXIN", shadowOf(choose).getItems()[3].toString());
        shadowOf(choose).clickOnItem(3);
        idle();
        // The callback and the listener list (the same listener twice) each report the share.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestScreenAsksTheGatewayForAnSms() throws Exception {
        // No SMS is recorded for the number before the tap, so the later non-null answer comes
        // from this screen's request.
        assertNull(Backend.sms("13800000000"));
        com.evrorio.bxddbroker.http.TestActivity screen =
                Robolectric.buildActivity(com.evrorio.bxddbroker.http.TestActivity.class).setup().get();
        screen.findViewById(R.id.broker_request_btn).performClick();
        await(() -> Backend.sms("13800000000") != null);
    }
}
