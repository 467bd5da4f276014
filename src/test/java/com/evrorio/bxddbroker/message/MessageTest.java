/*
 * Robolectric tests for the message feature: syncing the cached message list with a test backend,
 * the list screen's read, edit and delete flow, a first answer without a list, and push
 * notifications that either sync or open a screen. Before each test, setUp clears the memory
 * cache, signs in as ALIAS, waits until the first sync stores message version "4", and drains the
 * activities that sign-in started. The helpers parse the cached JSON with Gson and reduce it to
 * sorted "id:act_type" strings, so each assertion compares a whole list state. Background work is
 * awaited through conditions on cache values or the adapter.
 */
package com.evrorio.bxddbroker.message;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.MessageBean;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.CheckVersion;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.version.module.CheckMessage;
import com.evrorio.bxddbroker.web.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.MessageApi;
import cn.jpush.android.api.JPushInterface;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.emptyCache;
import static com.evrorio.bxddbroker.Net.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Alias that sign-in binds; MessageApi.send addresses new messages to it so that this user's
     * sync picks them up.
     */
    private static final String ALIAS = "03_10001";

    @Before
    public void setUp() throws Exception {
        // The memory cache lives as long as the JVM; each test starts from the files of its own app.
        LruCacheHelper.getInstance().getCache().evictAll();
        // Signing in binds the alias, whose callback runs the first message sync.
        signIn();
        // The personal "message" value follows the synced version, and the first test checks that
        // it matches cached().version, so "4" means the first sync has finished.
        await(() -> "4".equals(CacheUtils.getPeronalStr("message")));
        assertEquals(ALIAS, CacheUtils.getString("current_alias"));
        // Emptying the started-activity queue means later getNextStartedActivity checks, such as
        // the assertNull after a received notification, only see what the test itself caused.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens signing in opened
        }
    }

    private static MessageBean cached() {
        // Reads the JSON string cached under "message"; states() dereferences its data field, so a
        // cache without a list would fail there.
        return new Gson().fromJson(LruCacheHelper.getInstance().get("message"), MessageBean.class);
    }

    /** "id:act_type" of each cached message, sorted by id. */
    private static List<String> states() {
        List<String> states = new ArrayList<>();
        for (MessageBean.Message m : cached().data) {
            states.add(m.msg_id + ":" + m.act_type);
        }
        // The sort is lexicographic on the whole string, so the comparison ignores cache order; an
        // id "10" would sort before "2".
        Collections.sort(states);
        return states;
    }

    private static View row(ListView lv, int position) {
        // Lays the adapter's rows out as ListView children; without this, getChildAt has no views
        // to return.
        shadowOf(lv).populateItems();
        return lv.getChildAt(position);
    }

    private static CheckBox box(ListView lv, int position) {
        return (CheckBox) row(lv, position).findViewById(R.id.message_item_cb);
    }

    /**
     * Rewinds the cache to look older, then checks that one sync restores message 2 as read, drops
     * message 3 and adds the newly sent message as unread.
     */
    @Test
    public void syncMergesAddedUpdatedAndRemovedMessages() throws Exception {
        // First sync: everything but the hidden message 3.
        assertEquals(List.of("1:0", "2:1", "4:0"), states());

        // A cache from version 1: message 2 still unread, message 3 not yet hidden.
        JsonObject cache = JsonParser.parseString(LruCacheHelper.getInstance().get("message")).getAsJsonObject();
        JsonArray list = cache.getAsJsonArray("data");
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("msg_id").getAsString().equals("2")) {
                // Setting act_type back to "0" makes message 2 unread again, so the sync has to
                // bring its "1" back from the server.
                e.getAsJsonObject().addProperty("act_type", "0");
            }
        }
        // The deep copy keeps the edits to msg_id and msg_type off the message at index 0, which
        // stays in the same array.
        JsonObject three = list.get(0).getAsJsonObject().deepCopy();
        three.addProperty("msg_id", "3");
        three.addProperty("msg_type", "2");
        list.add(three);
        LruCacheHelper.getInstance().save("message", cache.toString());
        // The stored version is lowered to "1" to match the rewritten cache; the await below
        // expects the sync to raise it to "5", one above setUp's "4".
        CacheUtils.putPersonalStr("message", "1");
        String added = MessageApi.send(ALIAS, "培训通知", "周五下午产品培训。");

        CheckVersion.getInstance().getCheckMessage().startCheck();
        await(() -> "5".equals(CacheUtils.getPeronalStr("message")));
        assertEquals(List.of("1:0", "2:1", "4:0", added + ":0"), states());
        assertEquals("5", cached().version);
    }

    @Test
    public void listOpensAndReadsMessagesAndDeletesTheSelected() throws Exception {
        // setup() drives the activity through creation to resume, so the list is already bound to
        // the cache that setUp filled.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView lv = (ListView) activity.findViewById(R.id.message_lv);
        TextView edit = (TextView) activity.findViewById(R.id.header_right_text);
        CheckBox all = (CheckBox) activity.findViewById(R.id.message_select_all_cb);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.GONE, lv.getEmptyView().getVisibility());
        // Three rows: messages 1, 2 and 4 from the first sync. The title check shows that row 0 is
        // message 4.
        assertEquals(3, lv.getAdapter().getCount());
        TextView title = (TextView) row(lv, 0).findViewById(R.id.message_item_title_tv);
        assertEquals("新产品上线", title.getText().toString());

        // Opening the newest (unread) message shows its page and marks it read.
        row(lv, 0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://static.example/message/4.html", web.getStringExtra("url"));
        assertEquals("新产品上线", web.getStringExtra("title"));
        // Marking a message read goes through a sync, which takes the version from "4" to "5"
        // before message 4 shows as "4:1".
        await(() -> "5".equals(CacheUtils.getPeronalStr("message")));
        assertEquals(List.of("1:0", "2:1", "4:1"), states());
        // After being opened, the row title takes the color_999 text color.
        assertEquals(activity.getResources().getColor(R.color.color_999), title.getCurrentTextColor());

        // Edit mode: a row tap ticks its box, select-all follows the rows and sets them all.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, box(lv, 0).getVisibility());
        row(lv, 1).performClick();
        assertTrue(box(lv, 1).isChecked());
        assertFalse(all.isChecked());
        // In edit mode a row tap only toggles its box; it must not open the web page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        all.performClick();
        assertTrue(box(lv, 0).isChecked() && box(lv, 2).isChecked());
        // Unticking one row clears select-all, and ticking it again sets select-all again, so
        // select-all follows the row states both ways.
        row(lv, 2).performClick();
        assertFalse(all.isChecked());
        row(lv, 2).performClick();
        assertTrue(all.isChecked());

        activity.findViewById(R.id.message_delete_iv).performClick();
        // Deletion finishes asynchronously, so the test waits for the adapter to empty before it
        // checks the empty view.
        await(() -> lv.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
        // With nothing left to edit, the edit button is hidden and its label goes back from "取消"
        // to "编辑".
        assertEquals(View.INVISIBLE, edit.getVisibility());
        assertEquals("编辑", edit.getText().toString());

        // Deleted on the server too: a full sync, as after an app update clears the caches, leaves them out.
        LruCacheHelper.getInstance().update();
        LruCacheHelper.getInstance().getCache().evictAll();
        CacheUtils.update();
        CheckVersion.getInstance().getCheckMessage().startCheck();
        await(() -> "6".equals(CacheUtils.getPeronalStr("message")));
        assertEquals(List.of(), states());
    }

    @Test
    public void aFirstAnswerWithoutAListStartsAnEmptyCacheTheNextSyncFills() throws Exception {
        emptyCache("message");
        // The answer has a code and a version but no data list; compareMessage must still store a
        // list, or states() would fail on null data.
        CheckMessage.compareMessage(new Gson().fromJson("{\"code\":\"1\",\"version\":\"0\"}", MessageBean.class));
        assertEquals(List.of(), states());

        CheckVersion.getInstance().getCheckMessage().startCheck();
        // A normal sync then fills the empty cache up to version "4" with the same three messages.
        await(() -> "4".equals(CacheUtils.getPeronalStr("message")));
        assertEquals(List.of("1:0", "2:1", "4:0"), states());
    }

    private static Intent notification(String action, String extra) {
        Intent intent = new Intent(action);
        intent.putExtra(JPushInterface.EXTRA_ALERT, "您有一条新消息");
        // The extra holds a JSON string with an "op" field, and it may be null to model a
        // notification without extra data.
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        return intent;
    }

    /** The screen a tapped notification opens through the main screen, or null. */
    private static String opened(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(notification(JPushInterface.ACTION_NOTIFICATION_OPENED, extra));
        // The broadcast is delivered on the main looper, so it is idled before the test looks for
        // a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        if (main == null) {
            return null;
        }
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Exactly NEW_TASK and CLEAR_TOP are expected, since the intent is started from a
        // receiver's application context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        // A missing TARGET_ACTIVITY extra would come back as "0", not null.
        return String.valueOf(main.getIntExtra(MainActivity.TARGET_ACTIVITY, 0));
    }

    @Test
    public void pushNotificationsSyncMessagesAndOpenTheirScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = MessageApi.send(ALIAS, "新客户预约", "李先生预约了明天上午的面谈。");
        // A received (not opened) notification starts a sync that brings in the new unread message
        // but opens no screen.
        app.sendBroadcast(notification(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"op\":-1}"));
        await(() -> states().contains(id + ":0"));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(BrokerApplication.IS_LOGIN);
        // op -1, 1 and 2 map to targets 100, 101 and 102. op 5 and a null extra open nothing.
        assertEquals("100", opened("{\"op\":-1}"));
        assertEquals("101", opened("{\"op\":1}"));
        assertEquals("102", opened("{\"op\":2}"));
        assertNull(opened("{\"op\":5}"));
        // A notification without extra data opens nothing.
        assertNull(opened(null));

        // Nothing opens when that screen is already on top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MessageActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A fake task list puts MessageActivity on top. op -1 is then suppressed while op 1 still
        // opens, so only the screen already on top is skipped.
        shadowOf(am).setTasks(List.of(top));
        assertNull(opened("{\"op\":-1}"));
        assertEquals("101", opened("{\"op\":1}"));

        // Nor before the session was checked.
        BrokerApplication.IS_LOGIN = false;
        assertNull(opened("{\"op\":1}"));
    }
}
