package com.evrorio.bxddbroker.main.todo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.AcquisitionBean;
import com.evrorio.bxddbroker.bean.PersonalSchedule;
import com.evrorio.bxddbroker.bean.PersonalScheduleBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.main.todo.acquisition.AcquisitionActivity;
import com.evrorio.bxddbroker.main.todo.acquisition.AcquisitionHistoryActivity;
import com.evrorio.bxddbroker.main.todo.acquisition.AcquisitionMessageActivity;
import com.evrorio.bxddbroker.main.todo.acquisition.WishesMessageActivity;
import com.evrorio.bxddbroker.main.todo.personalschedule.AddPersonalScheduleActivity;
import com.evrorio.bxddbroker.main.todo.personalschedule.PersonalScheduleActivity;
import com.evrorio.bxddbroker.main.todo.personalschedule.PersonalScheduleAdapter;
import com.evrorio.bxddbroker.main.todo.personalschedule.PersonalScheduleHistoryActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.datepicker.LoopView;
import com.evrorio.bxddbroker.web.WebActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.emptyCache;
import static com.evrorio.bxddbroker.Net.awaitToast;
import static com.evrorio.bxddbroker.Net.idle;
import static com.evrorio.bxddbroker.Net.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The to-do tab and the screens it leads to, against the backend stand-in's seed (stubs/seed/todo.json). */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {

    /** Open to-dos of the seed as the list shows them: group titles and contents. */
    private static final List<String> TODOS = Arrays.asList(
            "未设置提醒时间", "准备季度业绩总结", "已过期", "给张先生送保单", "2030年01月01日", "参加公司年会");

    /**
     * Controller of the main screen built in setUp; tests pause and resume it to make the app run
     * its version check again, and openFromTab reads the tab's views from it.
     */
    private ActivityController<MainActivity> mMain;
    /** The list screen a test opened from the tab, its list, and the last request made from it. */
    private ActivityController<? extends Activity> mController;
    private Activity mActivity;
    private ListView mList;
    /**
     * Set by follow; a test passes this exact intent back in receiveResult so that the list screen
     * matches the result to the request it made.
     */
    private Intent mRequest;

    /** Signs in and opens the main screen; its version check fills the to-do and reminder caches. */
    @Before
    public void setUp() throws Exception {
        // Signing in comes first because the main screen is built right after it and fetches data
        // as soon as setup() runs.
        signIn();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        // Both markers must read "1" before any test starts. Several tests later expect "2" once
        // the server data has changed, so this fixes the starting version.
        await(() -> "1".equals(CacheUtils.getPeronalStr("open")) && "1".equals(CacheUtils.getPeronalStr("todo")));
        // The empty loop pops every activity started during setup, so a later next() sees only
        // what the test itself triggered and not an earlier screen.
        while (shadowOf(mMain.get()).getNextStartedActivity() != null) {
            // the screens on the way here
        }
    }

    /** Taps an entry of the to-do tab and opens the list screen it starts. */
    private void openFromTab(int entry, Class<? extends Activity> screen, int list) {
        // performClick runs the entry's listener at once, so the started intent is already
        // recorded when the next line reads it.
        mMain.get().findViewById(entry).performClick();
        // next asserts that the tapped entry started the expected class; the screen is then built
        // from that same intent and taken through create, start and resume by setup().
        mController = Robolectric.buildActivity(screen, next(mMain.get(), screen)).setup();
        mActivity = mController.get();
        mList = (ListView) mActivity.findViewById(list);
        // Clears toasts raised while the main screen loaded, so getTextOfLatestToast and
        // awaitToast only see toasts from the newly opened screen.
        ShadowToast.reset();
    }

    /**
     * Pops the oldest recorded start and fails unless its component is the expected class. If
     * nothing was started, intent is null and getComponent throws, which also fails the test.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Same as next but always from mActivity, and keeps the intent in mRequest for a later
     * receiveResult.
     */
    private <T extends Activity> T follow(Class<T> screen) {
        mRequest = next(mActivity, screen);
        return Robolectric.buildActivity(screen, mRequest).setup().get();
    }

    /**
     * Looks the id up in a row or dialog view, or in an activity's content; any other type makes
     * the cast throw. The view must be a TextView or a subclass such as EditText.
     */
    private static String text(Object in, int id) {
        View view = in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * performClick calls the click listener directly, whatever the view's enabled state, and runs
     * it synchronously on the test thread.
     */
    private static void click(Object in, int id) {
        (in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id)).performClick();
    }

    /**
     * Returns whichever dialog was shown last in the whole test, so callers read it right after
     * the click that opens the one they want.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The row showing this position, scrolled into view. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        // Child index is the position minus the first visible position; for example, position 7
        // with first visible 5 gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Slides the row to the left, uncovering its delete button. */
    private static void slide(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
    }

    /** The same broker changes data from another client. */
    private static void otherClient(String path, String id) throws Exception {
        // A one-element array because the anonymous listener and the lambda can only capture
        // effectively final locals, yet both must see the flag change.
        final boolean[] done = {false};
        // The request has a path and an id parameter and no other fields; tests use it to delete
        // or finish an item behind the app's back.
        new BrokerJsonRequest(null).setUrl(path).addParams("id", id).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String response) {
                // Only a successful reply sets the flag; onFailed leaves it false, so the wait
                // below is met only once the server has accepted the change.
                done[0] = true;
            }

            @Override
            public void onFailed(int errorCode) {
            }
        }).request();
        await(() -> done[0]);
    }

    /**
     * Valid only while mList is the reminder list, whose adapter items are
     * AcquisitionBean.Acquisition objects.
     */
    private AcquisitionBean.Acquisition reminder(int position) {
        return (AcquisitionBean.Acquisition) mList.getAdapter().getItem(position);
    }

    /** Group titles and to-do contents as the to-do list shows them. */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            View row = row(mList, i);
            for (int id : new int[]{R.id.personal_schedule_group_tv, R.id.personal_schedule_item_content_iv}) {
                if (row.findViewById(id) != null) {
                    texts.add(text(row, id));
                }
            }
        }
        return texts;
    }

    private View todoRow(String contents) {
        // Searches the adapter items, not the views, and skips items whose personalSchedule is
        // null; the first exact contents match is scrolled into view and returned.
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            PersonalSchedule schedule = ((PersonalScheduleAdapter.Bean) mList.getAdapter().getItem(i)).personalSchedule;
            if (schedule != null && contents.equals(schedule.contents)) {
                return row(mList, i);
            }
        }
        // No match returns null, and a caller that clicks the result then fails with a
        // NullPointerException.
        return null;
    }

    /** Taps the to-do's row: its screen opens. */
    private AddPersonalScheduleActivity openTodo(String contents) {
        View row = todoRow(contents);
        // The position comes from the row itself because scrolling may have shifted the list; 0 is
        // passed as the item id.
        mList.performItemClick(row, mList.getPositionForView(row), 0);
        return follow(AddPersonalScheduleActivity.class);
    }

    private static PersonalSchedule cachedTodo(String id) {
        for (PersonalSchedule schedule : new Gson().fromJson(LruCacheHelper.getInstance().get("todo"), PersonalScheduleBean.class).data) {
            if (schedule.id.equals(id)) {
                return schedule;
            }
        }
        return null;
    }

    /** Turns the picker's wheels to these positions and confirms; answers the time the screen shows. */
    private static String pick(Activity add, int day, int amPm, int hour, int minute) {
        // Tapping the time field opens the picker dialog, which dialog() then returns as the
        // latest one.
        click(add, R.id.add_personal_schedule_warning_time_tv);
        Dialog picker = dialog();
        int[] wheels = {R.id.date_picker_date, R.id.date_picker_am_pm, R.id.date_picker_hour, R.id.date_picker_minute};
        int[] positions = {day, amPm, hour, minute};
        // Wheels and positions are paired by index: day, half-day, hour, minute. In the tests,
        // hour position 11 with half 0 gives 00:xx and with half 1 gives 12:xx.
        for (int i = 0; i < wheels.length; i++) {
            ((LoopView) picker.findViewById(wheels[i])).setInitPosition(positions[i]);
        }
        // Confirming must close the dialog and write the chosen time into the field, and that text
        // is returned for comparison with day().
        picker.findViewById(R.id.date_picker_ok_tv).performClick();
        assertFalse(picker.isShowing());
        return text(add, R.id.add_personal_schedule_warning_time_tv);
    }

    /**
     * Expected text for a picked time: today shifted by offset days, with hour and minute set and
     * the weekday formatted in the default locale and zone. For example, day(1, 12, 30) is
     * tomorrow at 12:30.
     */
    private static String day(int offset, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("yyyy年MM月dd日 E HH:mm").format(calendar.getTime());
    }

    /** Moves the clock's zone so that in 15 minutes it is this hour of the day there. */
    private static void zoneAt(int hourOfDay) throws Exception {
        // Waits while the moment 15 minutes ahead falls in the last 10 s of an hour, so the hour
        // read below cannot change before the picker reads the clock.
        while ((System.currentTimeMillis() + 15 * 60000) % 3600000 > 3590000) {
            Thread.sleep(500); // not across the hour
        }
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        utc.add(Calendar.MINUTE, 15);
        // The offset is the wanted hour minus the UTC hour 15 minutes ahead. For example, wanting
        // 12 when that UTC hour is 9 gives GMT+3, and wanting 0 at UTC 20 gives GMT-20.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hourOfDay - utc.get(Calendar.HOUR_OF_DAY))));
    }

    /** Drags the wheel up until the next item is in the middle. */
    private static void turn(LoopView wheel) {
        // The starting item is saved so the drag can stop as soon as the wheel selects a different
        // one.
        int from = wheel.getSelectedItem();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves up one pixel per event, 100 ms apart, for at most 199 steps, stopping as soon as
        // the selected item changes.
        for (int i = 1; i < 200 && wheel.getSelectedItem() == from; i++) {
            y -= 1;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts 30 s after the press, at the last drag position, and idle lets the
        // wheel settle before the caller reads it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    // ---------------------------------------------------------------- the tab and the city

    @Test
    public void todoTabShowsCityRemindersAndEntries() throws Exception {
        MainActivity main = mMain.get();
        // Header title and city label as the tab shows them before any city is chosen.
        assertEquals("待办", text(main, R.id.header_title_tv));
        assertEquals("选择城市", text(main, R.id.todo_city_tv));
        // Four open reminders: three shown, latest reminder time first, and the whole count.
        assertEquals("4条", text(main, R.id.todo_acqui_count_tv));
        ListView summary = (ListView) main.findViewById(R.id.todo_acqui_lv);
        // The summary list holds three rows even though the count above reports four reminders.
        assertEquals(3, summary.getAdapter().getCount());
        assertEquals("【保单】客户陈静的保单周年日", text(summary.getChildAt(0), R.id.todo_per_sche_title_tv));
        assertEquals("3项未完成", text(main, R.id.todo_per_sche_count_tv));

        // Each of the three taps below must start its own screen; next() fails if a tap started
        // nothing or started a different class.
        click(main, R.id.todo_acquisition_layout);
        next(main, AcquisitionActivity.class);
        summary.performItemClick(summary.getChildAt(1), 1, 0);
        next(main, AcquisitionActivity.class);
        click(main, R.id.todo_personal_schedule_layout);
        next(main, PersonalScheduleActivity.class);
    }

    @Test
    public void tabRefreshesWhenTheVersionCheckFetchesNewData() throws Exception {
        // Both changes are made on the server only; the line after them checks that the tab still
        // shows the old count because nothing has been fetched yet.
        otherClient("open/del", "5");
        otherClient("todo/doneTodo", "1");
        assertEquals("4条", text(mMain.get(), R.id.todo_acqui_count_tv));
        // Back on the screen the app checks the versions; CheckOpen and CheckTodo report the new data.
        mMain.pause().resume();
        await(() -> "3条".equals(text(mMain.get(), R.id.todo_acqui_count_tv))
                && "2项未完成".equals(text(mMain.get(), R.id.todo_per_sche_count_tv)));
        // The version markers move from "1" to "2", matching the new server data that the check
        // just loaded.
        assertEquals("2", CacheUtils.getPeronalStr("open"));
        assertEquals("2", CacheUtils.getPeronalStr("todo"));
    }

    @Test
    public void pickACityByGroupByLetterAndBySearch() throws Exception {
        MainActivity main = mMain.get();
        click(main, R.id.todo_city_layout);
        Intent request = next(main, SwitchAddressActivity.class);
        // The picker is built from the intent the main screen sent, so the request code matches
        // when the result is returned below.
        SwitchAddressActivity picker = Robolectric.buildActivity(SwitchAddressActivity.class, request).setup().get();
        final ExpandableListView cities = (ExpandableListView) picker.findViewById(R.id.switch_address_all_city_elv);
        // Only the two fixed groups exist until the city data is loaded, so the test waits for
        // more than two groups before checking the list.
        await(() -> cities.getExpandableListAdapter().getGroupCount() > 2);
        idle();

        // 当前城市, 热门城市, then one group per order letter of cities.json, each with all its cities.
        ExpandableListAdapter adapter = cities.getExpandableListAdapter();
        // Two fixed groups plus 16 letter groups. Group 2, the first letter group, has two cities,
        // and group 6 shows G with a single city.
        assertEquals(2 + 16, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(2));
        assertEquals("宝鸡", text(adapter.getChildView(2, 0, false, null, cities), R.id.switch_address_item_city_tv));
        assertEquals("G", text(adapter.getGroupView(6, true, null, cities), R.id.switch_address_item_order_tv));
        assertEquals(1, adapter.getChildrenCount(6));

        // The letter bar jumps to the letter's group.
        View assort = picker.findViewById(R.id.switch_address_assort_view);
        // The bar is treated as 27 equal slots, and 7.5/27 of its height is the middle of slot 7
        // counted from 0. The test expects that slot to bring group 6 to the top.
        float y = assort.getHeight() / 27f * 7.5f;
        long t = SystemClock.uptimeMillis();
        assort.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assort.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
        // The first visible flat position is turned into a packed position, and its group part
        // must be 6.
        assertEquals(6, ExpandableListView.getPackedPositionGroup(cities.getExpandableListPosition(cities.getFirstVisiblePosition())));

        // Search by a part of the name; a tap returns 888 with the city.
        click(picker, R.id.search_layout_hint_layout);
        ((EditText) picker.findViewById(R.id.search_layout_edittext)).setText("州");
        idle();
        ListView results = (ListView) picker.findViewById(R.id.search_layout_result_lv);
        assertEquals(7, results.getAdapter().getCount());
        assertEquals("广州", text(results.getChildAt(2), R.id.switch_address_item_city_tv));
        click(results.getChildAt(2), R.id.switch_address_item_city_tv);
        // The picker finishes with result code 888 and the chosen city in the "city" extra.
        assertEquals(888, shadowOf(picker).getResultCode());
        assertEquals("广州", shadowOf(picker).getResultIntent().getStringExtra("city"));

        // Passing the result back to the main screen updates the city label, and the next picker
        // request carries the current city as its "city" extra.
        shadowOf(main).receiveResult(request, 888, shadowOf(picker).getResultIntent());
        assertEquals("广州", text(main, R.id.todo_city_tv));
        click(main, R.id.todo_city_layout);
        assertEquals("广州", next(main, SwitchAddressActivity.class).getStringExtra("city"));
    }

    // ---------------------------------------------------------------- acquisition reminders

    @Test
    public void remindersListOpenItemsSortedWithButtonsByFlags() throws Exception {
        openFromTab(R.id.todo_acquisition_layout, AcquisitionActivity.class, R.id.acquisition_lv);
        // Open items only (4 of 5); all reminder times are past, so the newest added comes first.
        String[] ids = {"5", "3", "2", "1"};
        // Only the four open reminders are listed. The history test shows the fifth one, id 4, is
        // finished.
        assertEquals(ids.length, mList.getAdapter().getCount());
        assertEquals("【保单】客户陈静的保单周年日", text(row(mList, 0), R.id.acquition_item_content_iv));
        // Expected text is the same timestamp formatted in the default zone, so the test passes in
        // any zone.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(1465174800000L), text(row(mList, 0), R.id.tv_date));
        // sendCard, telMsg and telCall "1" enable the card, message and call buttons.
        boolean[][] enabled = {{false, true, true}, {true, true, false}, {false, false, true}, {true, true, true}};
        int[] buttons = {R.id.acquition_layout_greeting_card, R.id.acquition_layout_send_msg, R.id.acquition_layout_call_phone};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], reminder(i).id);
            for (int b = 0; b < buttons.length; b++) {
                // The message pairs the reminder id with the button index, so a failure names
                // exactly which button on which row was wrong.
                assertEquals(ids[i] + "/" + b, enabled[i][b], row(mList, i).findViewById(buttons[b]).isEnabled());
            }
        }
    }

    @Test
    public void remindersDueAtTheSameTimeShowNewestAddedFirstWithTheirTextsAsSent() throws Exception {
        // 李秀英's reminders: two due at the same future time, then two past ones, one with a % in
        // its contents and one with no contents.
        signIn("13800000002");
        // A second sign-in followed by a new main screen replaces the one built in setUp, and the
        // wait is only for the reminder marker because only reminders are checked here.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> "1".equals(CacheUtils.getPeronalStr("open")));
        while (shadowOf(mMain.get()).getNextStartedActivity() != null) {
            // the screens on the way here
        }
        openFromTab(R.id.todo_acquisition_layout, AcquisitionActivity.class, R.id.acquisition_lv);
        String[] ids = {"2", "1", "3", "4"};
        String[] texts = {"【节日】元旦问候客户周强", "【生日】客户孙丽的生日", "【续保】客户吴婷的车险保费上调5%", "【生日】"};
        // Ids 2 and 1 share a reminder time, and the later-added one comes first. The remaining
        // texts must appear exactly as sent, including the one with a percent sign and the one
        // with nothing after its tag.
        assertEquals(ids.length, mList.getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], reminder(i).id);
            assertEquals(texts[i], text(row(mList, i), R.id.acquition_item_content_iv));
        }
    }

    @Test
    public void markAReminderDoneAfterTheConfirmDialog() throws Exception {
        openFromTab(R.id.todo_acquisition_layout, AcquisitionActivity.class, R.id.acquisition_lv);
        // The row view is kept and used again after the dialog, so the checkbox state is read from
        // the same row that was tapped.
        View row = row(mList, 0);
        click(row, R.id.acquition_item_cb_layout);
        // Cancelling the confirm dialog must leave the box unchecked and all four reminders in the
        // list.
        click(dialog().getWindow().getDecorView(), R.id.acquition_sure_done_cancel_tv);
        idle();
        assertFalse(((CheckBox) row.findViewById(R.id.acquisition_item_cb)).isChecked());
        assertEquals(4, mList.getAdapter().getCount());

        click(row, R.id.acquition_item_cb_layout);
        click(dialog().getWindow().getDecorView(), R.id.acquition_sure_done_ok_tv);
        awaitToast("确认完成");
        // The server version marker moves to "2" after the change.
        assertEquals("2", CacheUtils.getPeronalStr("openServer"));
        // The list is only reloaded when the screen resumes, so pause and resume it before
        // checking that three reminders remain.
        mController.pause().resume();
        assertEquals(3, mList.getAdapter().getCount());
        // The cache still holds all five reminders; the one at index 4 is now marked finished,
        // even though the list hides it.
        assertTrue(new Gson().fromJson(LruCacheHelper.getInstance().get("open"), AcquisitionBean.class).data.get(4).hasFinish());

        // One another client deleted meanwhile.
        otherClient("open/del", "3");
        // After reminder 5 is done, row 0 is reminder 3, which was just deleted by the other
        // client, so the server refuses and the app shows 事项不存在.
        click(row(mList, 0), R.id.acquition_item_cb_layout);
        click(dialog().getWindow().getDecorView(), R.id.acquition_sure_done_ok_tv);
        awaitToast("事项不存在");
    }

    @Test
    public void slideAReminderToDeleteIt() throws Exception {
        openFromTab(R.id.todo_acquisition_layout, AcquisitionActivity.class, R.id.acquisition_lv);
        View row = row(mList, 0);
        // The delete button is only shown after the slide, which the visibility check confirms
        // before the click.
        slide(mList, row);
        View delete = row.findViewById(R.id.acquition_item_delete_tv);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        awaitToast("删除成功");
        assertEquals("2", CacheUtils.getPeronalStr("openServer"));
        mController.pause().resume();
        // After resuming, three reminders remain and reminder 3 is now first, which shows that row
        // 0 was reminder 5.
        assertEquals(3, mList.getAdapter().getCount());
        assertEquals("3", reminder(0).id);
    }

    @Test
    public void greetingCardOpensTheReturnedPage() throws Exception {
        openFromTab(R.id.todo_acquisition_layout, AcquisitionActivity.class, R.id.acquisition_lv);
        // Row 1 is reminder 3, whose card button is enabled. The page to open comes back in a
        // server reply, so the test waits until a start is recorded.
        click(row(mList, 1), R.id.acquition_layout_greeting_card);
        await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        WebActivity web = follow(WebActivity.class);
        // The default given is true, so this passes only if the request explicitly set
        // hideActionBar to false.
        assertFalse(mRequest.getBooleanExtra("hideActionBar", true));
        assertEquals("发送贺卡", text(web, R.id.header_title_tv));
        assertEquals("http://share.example/card/3", shadowOf((WebView) web.findViewById(R.id.activity_web_wv)).getLastLoadedUrl());
    }

    @Test
    public void messageAContactWithAWish() throws Exception {
        openFromTab(R.id.todo_acquisition_layout, AcquisitionActivity.class, R.id.acquisition_lv);
        // The preset wishes are read from the app's own assets as UTF-8, so the assertions compare
        // against exactly what the screen can offer.
        List<String> wishes = new Gson().fromJson(new InputStreamReader(mActivity.getAssets().open("acquisition/wishesMsg.json"), "UTF-8"),
                AcquisitionMessageActivity.WishesBean.class).data;
        // Row 3 is reminder 1, the only one with every flag on, so both channel boxes start
        // enabled.
        click(row(mList, 3), R.id.acquition_layout_send_msg);
        AcquisitionMessageActivity message = follow(AcquisitionMessageActivity.class);
        EditText content = (EditText) message.findViewById(R.id.acquisition_message_content_et);
        CheckBox app = (CheckBox) message.findViewById(R.id.acquisition_message_app_msg_cb);
        CheckBox sms = (CheckBox) message.findViewById(R.id.acquisition_message_tel_msg_cb);
        assertEquals("收件人：张伟", text(message, R.id.acquisition_message_receiver_tv));
        assertTrue(app.isEnabled() && sms.isEnabled());
        // The composer starts with one of the preset wishes, and the change button replaces it
        // with another preset.
        assertTrue(wishes.contains(content.getText().toString()));
        click(message, R.id.acquisition_message_change_tv);
        assertTrue(wishes.contains(content.getText().toString()));

        // Choose one of the preset wishes.
        click(message, R.id.acquisition_message_select_tv);
        Intent choose = next(message, WishesMessageActivity.class);
        WishesMessageActivity chooser = Robolectric.buildActivity(WishesMessageActivity.class, choose).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.wishes_message_lv);
        assertEquals(wishes.size(), list.getAdapter().getCount());
        // Picking row 2 must finish the chooser. Its result code and intent are then passed back
        // to the composer by hand, which fills in the chosen wish.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertTrue(chooser.isFinishing());
        shadowOf(message).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(wishes.get(2), content.getText().toString());

        // Empty content is rejected before anything is sent; after that, with both channels
        // ticked, a send succeeds and closes the composer.
        content.setText("");
        click(message, R.id.header_right_text);
        awaitToast("消息不能为空");
        content.setText("祝您生日快乐！");
        app.setChecked(true);
        sms.setChecked(true);
        click(message, R.id.header_right_text);
        awaitToast("发送成功");
        assertTrue(message.isFinishing());
    }

    @Test
    public void messageChannelsFollowTheReminderFlags() throws Exception {
        openFromTab(R.id.todo_acquisition_layout, AcquisitionActivity.class, R.id.acquisition_lv);
        // 王芳: app messages only. With no box ticked the app asks for an SMS, which the server refuses.
        click(row(mList, 2), R.id.acquition_layout_send_msg);
        AcquisitionMessageActivity message = follow(AcquisitionMessageActivity.class);
        CheckBox app = (CheckBox) message.findViewById(R.id.acquisition_message_app_msg_cb);
        assertTrue(app.isEnabled());
        assertFalse(message.findViewById(R.id.acquisition_message_tel_msg_cb).isEnabled());
        click(message, R.id.header_right_text);
        awaitToast("消息发送失败");
        app.setChecked(true);
        click(message, R.id.header_right_text);
        awaitToast("发送成功");
    }

    @Test
    public void callDialogShowsTheNumberAndOpensTheDialer() throws Exception {
        openFromTab(R.id.todo_acquisition_layout, AcquisitionActivity.class, R.id.acquisition_lv);
        // Row 3 is reminder 1. The dialog shows the number split by dashes, while the dial intent
        // uses a plain tel: URI of the digits.
        click(row(mList, 3), R.id.acquition_layout_call_phone);
        Dialog dialog = dialog();
        assertEquals("139-1234-5678", text(dialog.getWindow().getDecorView(), R.id.call_dialog_phone_tv));
        click(dialog.getWindow().getDecorView(), R.id.call_dialog_call_tv);
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13912345678"), dial.getData());
        // Tapping call must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reminderHistoryListsAllNewestFirstAndEditsThem() throws Exception {
        openFromTab(R.id.todo_acquisition_layout, AcquisitionActivity.class, R.id.acquisition_lv);
        click(mActivity, R.id.header_right_iv);
        AcquisitionHistoryActivity history = follow(AcquisitionHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.aquisition_history_lv);
        TextView edit = (TextView) history.findViewById(R.id.header_right_text);
        // The history includes the finished reminder 4, listed last, while the open ones keep the
        // list's newest-added-first order.
        String[] ids = {"5", "3", "2", "1", "4"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((AcquisitionBean.Acquisition) list.getAdapter().getItem(i)).id);
        }
        // The finished item's time is shown enabled.
        assertEquals("【生日】客户赵敏的生日", text(row(list, 4), R.id.acquisition_history_content_tv));
        // Only the finished item's time view is enabled; the open first row's is not.
        assertTrue(row(list, 4).findViewById(R.id.acquisition_history_time_tv).isEnabled());
        assertFalse(row(list, 0).findViewById(R.id.acquisition_history_time_tv).isEnabled());

        // The header text toggles between 编辑 and 取消, and delete icons are only shown while it
        // reads 取消.
        edit.performClick();
        idle();
        assertEquals("取消", edit.getText().toString());
        click(list.getChildAt(0), R.id.acquisition_history_delete_iv);
        awaitToast("删除成功");
        // Deleting row 0, reminder 5, shrinks the history to four; leaving edit mode hides the
        // delete icons again.
        assertEquals(4, list.getAdapter().getCount());
        edit.performClick();
        idle();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.acquisition_history_delete_iv).getVisibility());

        // Outside edit mode, a row tap opens the composer for that reminder, passed as the
        // serializable "acquisition" extra.
        click(list.getChildAt(0), R.id.acquisition_history_layout);
        assertEquals("3", ((AcquisitionBean.Acquisition) next(history, AcquisitionMessageActivity.class)
                .getSerializableExtra("acquisition")).id);
        // The reminder list reloads on resume and shows three open reminders, since reminder 5 was
        // deleted from the history.
        mController.pause().resume();
        assertEquals(3, mList.getAdapter().getCount());
    }

    @Test
    public void reminderHistoryDeletesTheRowTappedAfterARefusedDelete() throws Exception {
        openFromTab(R.id.todo_acquisition_layout, AcquisitionActivity.class, R.id.acquisition_lv);
        click(mActivity, R.id.header_right_iv);
        AcquisitionHistoryActivity history = follow(AcquisitionHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.aquisition_history_lv);
        click(history, R.id.header_right_text);
        // Edit mode must be on before reminder 5 is deleted elsewhere, so the stale row still has
        // a delete icon to tap.
        idle();
        // Another client deleted the first one meanwhile: its delete is refused and its row goes.
        otherClient("open/del", "5");
        click(list.getChildAt(0), R.id.acquisition_history_delete_iv);
        awaitToast("事项不存在");
        // The row is found by its content because the refused delete removed a row and moved the
        // rest up. If several rows match, the last one is kept.
        View shown = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("【节日】端午节问候客户刘强".equals(text(list.getChildAt(i), R.id.acquisition_history_content_tv))) {
                shown = list.getChildAt(i);
            }
        }
        // Clears the refusal toast so the next awaitToast waits for the new result instead of the
        // old one.
        ShadowToast.reset();
        click(shown, R.id.acquisition_history_delete_iv);
        awaitToast("删除成功");
        List<String> left = new ArrayList<>();
        for (AcquisitionBean.Acquisition acquisition : new Gson().fromJson(LruCacheHelper.getInstance().get("open"), AcquisitionBean.class).data) {
            left.add(acquisition.id);
        }
        // The cache lost both reminders 5 and 3 and kept the others in order, so the second delete
        // removed the row that was tapped.
        assertEquals(Arrays.asList("2", "1", "4"), left);
        // The history now shows the same three reminders as the cache.
        assertEquals(3, list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- personal to-dos

    @Test
    public void todosGroupedByReminderDay() throws Exception {
        openFromTab(R.id.todo_personal_schedule_layout, PersonalScheduleActivity.class, R.id.personal_schedule_lv);
        // Titles and contents alternate, one to-do per group in this seed: no reminder time, past
        // reminders, then a dated future group.
        assertEquals(TODOS, shown());
        // Reminder time: none, past (full date), coming (time only).
        int[] rows = {1, 4, 7};
        String[] warn = {"未设置提醒时间", new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(1467349200000L),
                new SimpleDateFormat("HH:mm").format(1893488400000L)};
        for (int i = 0; i < rows.length; i++) {
            TextView warnTv = (TextView) row(mList, rows[i]).findViewById(R.id.personal_schedule_item_war_time_tv);
            assertEquals(warn[i], warnTv.getText().toString());
            // Only the "no reminder time" text is shown disabled.
            assertEquals(i != 0, warnTv.isEnabled());
        }
    }

    @Test
    public void addATodoWithTheDatePicker() throws Exception {
        openFromTab(R.id.todo_personal_schedule_layout, PersonalScheduleActivity.class, R.id.personal_schedule_lv);
        click(mActivity, R.id.header_right_iv_2);
        AddPersonalScheduleActivity add = follow(AddPersonalScheduleActivity.class);
        assertEquals("添加事项", text(add, R.id.header_title_tv));
        // Saving with nothing filled asks for the content first, then, once content is set, for
        // the reminder time. These toasts are read at once because the check happens before any
        // request.
        click(add, R.id.header_right_text);
        assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_personal_schedule_content_et)).setText("拜访王总");
        click(add, R.id.header_right_text);
        assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());

        // The picked day keeps its month and year; 12 上午 is just after midnight, 12 下午 is noon.
        assertEquals(day(364, 0, 5), pick(add, 364, 0, 11, 5));
        assertEquals(day(1, 12, 30), pick(add, 1, 1, 11, 30));
        click(add, R.id.header_right_text);
        awaitToast("添加成功");
        // Code 100 is the result returned after adding. It is passed back with the original
        // request, and the list then inserts a 明天 group with the new to-do before the dated group.
        assertEquals(100, shadowOf(add).getResultCode());
        shadowOf(mActivity).receiveResult(mRequest, 100, shadowOf(add).getResultIntent());

        List<String> expected = new ArrayList<>(TODOS);
        expected.addAll(4, Arrays.asList("明天", "拜访王总"));
        assertEquals(expected, shown());
        // The server marker moves to "2", and the new to-do is cached under id 5.
        assertEquals("2", CacheUtils.getPeronalStr("todoServer"));
        assertEquals("拜访王总", cachedTodo("5").contents);
    }

    @Test
    public void datePickerStartsInAQuarterOfAnHourAndTurnsTheHalfDayAt12() throws Exception {
        openFromTab(R.id.todo_personal_schedule_layout, PersonalScheduleActivity.class, R.id.personal_schedule_lv);
        click(mActivity, R.id.header_right_iv_2);
        AddPersonalScheduleActivity add = follow(AddPersonalScheduleActivity.class);
        // TimeZone.setDefault affects the whole JVM, so the zone is saved here and restored in
        // finally; otherwise later tests would run in a shifted zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Noon and midnight start on 12.
            int[] hours = {12, 0};
            String[] halves = {"下午", "上午"};
            // For each target hour, the zone is moved so that the picker's start time falls in
            // that hour; the picker is then opened, checked and cancelled.
            for (int i = 0; i < hours.length; i++) {
                zoneAt(hours[i]);
                click(add, R.id.add_personal_schedule_warning_time_tv);
                assertEquals("12", ((LoopView) dialog().findViewById(R.id.date_picker_hour)).getSelectedString());
                assertEquals(halves[i], ((LoopView) dialog().findViewById(R.id.date_picker_am_pm)).getSelectedString());
                dialog().findViewById(R.id.date_picker_cancel_tv).performClick();
            }
            // From 11 下午 the hour turned on to 12 is 上午, each time the picker opens.
            zoneAt(23);
            // Run twice so that a second opening of the picker also starts from 11 下午, regardless
            // of what the first confirm stored.
            for (int i = 0; i < 2; i++) {
                click(add, R.id.add_personal_schedule_warning_time_tv);
                LoopView hour = (LoopView) dialog().findViewById(R.id.date_picker_hour);
                LoopView half = (LoopView) dialog().findViewById(R.id.date_picker_am_pm);
                assertEquals("11 下午", hour.getSelectedString() + " " + half.getSelectedString());
                // A drag of one step moves the hour wheel from 11 to 12, and the half-day wheel
                // must follow, going from 下午 to 上午.
                turn(hour);
                assertEquals("12 上午", hour.getSelectedString() + " " + half.getSelectedString());
                dialog().findViewById(R.id.date_picker_ok_tv).performClick();
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void viewThenEditATodo() throws Exception {
        openFromTab(R.id.todo_personal_schedule_layout, PersonalScheduleActivity.class, R.id.personal_schedule_lv);
        // Tapping a row opens the same add screen in detail mode: read-only content, the operate
        // buttons shown, and the header offering 编辑.
        AddPersonalScheduleActivity detail = openTodo("参加公司年会");
        EditText content = (EditText) detail.findViewById(R.id.add_personal_schedule_content_et);
        TextView header = (TextView) detail.findViewById(R.id.header_right_text);
        assertEquals("事项详情", text(detail, R.id.header_title_tv));
        assertEquals("参加公司年会", content.getText().toString());
        assertFalse(content.isEnabled());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_personal_schedule_operate_layout).getVisibility());
        assertEquals("编辑", header.getText().toString());
        // The header first switches the screen to editing, then submits the change, and a
        // successful edit returns code 101.
        header.performClick();
        assertEquals("提交", header.getText().toString());
        assertTrue(content.isEnabled());
        content.setText("参加公司年会并发言");
        header.performClick();
        awaitToast("编辑成功");
        assertEquals(101, shadowOf(detail).getResultCode());
        // Passing the result back must update the list and the cached contents of to-do 4.
        shadowOf(mActivity).receiveResult(mRequest, 101, shadowOf(detail).getResultIntent());
        assertTrue(shown().contains("参加公司年会并发言"));
        assertEquals("参加公司年会并发言", cachedTodo("4").contents);
    }

    @Test
    public void completeATodoWithARemarkFromTheListAndFromItsScreen() throws Exception {
        openFromTab(R.id.todo_personal_schedule_layout, PersonalScheduleActivity.class, R.id.personal_schedule_lv);
        // The remark box stays hidden until the add-remark area is tapped; the remark typed is
        // then sent with the completion.
        click(todoRow("给张先生送保单"), R.id.personal_schedule_item_cb_layout);
        View done = dialog().getWindow().getDecorView();
        EditText remark = (EditText) done.findViewById(R.id.per_sche_sure_done_et);
        assertEquals(View.GONE, remark.getVisibility());
        click(done, R.id.per_sche_sure_done_add_layout);
        assertEquals(View.VISIBLE, remark.getVisibility());
        remark.setText("已送达");
        click(done, R.id.per_sche_sure_done_ok_tv);
        awaitToast("确认完成");
        // A completed to-do leaves the list but stays in the cache, with its remark and marked
        // finished.
        assertFalse(shown().contains("给张先生送保单"));
        assertEquals("已送达", cachedTodo("1").remark);
        assertTrue(cachedTodo("1").hasFinish());

        // Cleared so the second completion waits for its own 确认完成 and not the one already shown.
        ShadowToast.reset();
        AddPersonalScheduleActivity detail = openTodo("参加公司年会");
        click(detail, R.id.add_personal_schedule_sure_done_tv);
        click(dialog().getWindow().getDecorView(), R.id.per_sche_sure_done_ok_tv);
        awaitToast("确认完成");
        // Completing from the detail screen closes it, and after the list resumes only the first
        // group and its to-do remain.
        assertTrue(detail.isFinishing());
        mController.pause().resume();
        assertEquals(TODOS.subList(0, 2), shown());
        assertTrue(cachedTodo("4").hasFinish());
        // Two changes so far, so the server marker is now "3".
        assertEquals("3", CacheUtils.getPeronalStr("todoServer"));
    }

    @Test
    public void deleteATodoBySlidingFromItsScreenAndFromHistory() throws Exception {
        openFromTab(R.id.todo_personal_schedule_layout, PersonalScheduleActivity.class, R.id.personal_schedule_lv);
        View row = todoRow("准备季度业绩总结");
        slide(mList, row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.personal_schedule_item_delete_tv).getVisibility());
        click(row, R.id.personal_schedule_item_delete_tv);
        awaitToast("删除成功");
        assertEquals(TODOS.subList(2, 6), shown());
        assertNull(cachedTodo("2"));

        ShadowToast.reset();
        AddPersonalScheduleActivity detail = openTodo("参加公司年会");
        click(detail, R.id.add_personal_schedule_delete_tv);
        awaitToast("删除成功");
        assertTrue(detail.isFinishing());
        // The list reloads on resume without the to-do deleted from its detail screen, leaving the
        // 已过期 group only.
        mController.pause().resume();
        assertEquals(TODOS.subList(2, 4), shown());

        ShadowToast.reset();
        click(mActivity, R.id.header_right_iv);
        PersonalScheduleHistoryActivity history = follow(PersonalScheduleHistoryActivity.class);
        click(history, R.id.header_right_text);
        idle();
        ListView list = (ListView) history.findViewById(R.id.personal_schedule_history_lv);
        // In history edit mode, row 1 is the to-do with id 3 here, and deleting it leaves one row.
        click(row(list, 1), R.id.personal_schedule_history_delete_iv);
        awaitToast("删除成功");
        assertEquals(1, list.getAdapter().getCount());
        assertNull(cachedTodo("3"));

        // One another client deleted meanwhile.
        otherClient("todo/delTodo", "1");
        row = todoRow("给张先生送保单");
        slide(mList, row);
        click(row, R.id.personal_schedule_item_delete_tv);
        awaitToast("事项不存在");
    }

    @Test
    public void deleteAndCompleteOnATodosScreenOpenedWithAnEmptyCache() throws Exception {
        openFromTab(R.id.todo_personal_schedule_layout, PersonalScheduleActivity.class, R.id.personal_schedule_lv);
        // The to-do cache is empty each time a to-do's screen opens from the list still shown.
        emptyCache("todo");
        AddPersonalScheduleActivity detail = openTodo("参加公司年会");
        click(detail, R.id.add_personal_schedule_delete_tv);
        awaitToast("删除成功");
        assertTrue(detail.isFinishing());

        emptyCache("todo");
        detail = openTodo("给张先生送保单");
        click(detail, R.id.add_personal_schedule_sure_done_tv);
        click(dialog().getWindow().getDecorView(), R.id.per_sche_sure_done_ok_tv);
        awaitToast("确认完成");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void todoHistoryListsEveryTodoWithItsRemarkAndOpensOne() throws Exception {
        openFromTab(R.id.todo_personal_schedule_layout, PersonalScheduleActivity.class, R.id.personal_schedule_lv);
        click(mActivity, R.id.header_right_iv);
        PersonalScheduleHistoryActivity history = follow(PersonalScheduleHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.personal_schedule_history_lv);
        TextView edit = (TextView) history.findViewById(R.id.header_right_text);
        // Finished ones too, newest added first, each with its remark if it has one.
        String[] contents = {"参加公司年会", "准备季度业绩总结", "给张先生送保单", "回访李女士"};
        for (int i = 0; i < contents.length; i++) {
            assertEquals(contents[i], ((PersonalSchedule) list.getAdapter().getItem(i)).contents);
        }
        // A remark is shown with the 备注： prefix, and rows with no remark hide the remark view.
        assertEquals("备注：已电话回访，续保意向明确", text(row(list, 3), R.id.personal_schedule_history_remark_tv));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.personal_schedule_history_remark_tv).getVisibility());

        // Edit mode shows the delete icons and ignores taps on the rows.
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        idle();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.personal_schedule_history_delete_iv).getVisibility());
        // In edit mode a row tap starts nothing, so next-started returns null.
        click(row(list, 0), R.id.personal_schedule_history_layout);
        assertNull(shadowOf(history).getNextStartedActivity());
        edit.performClick();
        idle();

        // Open one and edit it: the history shows and keeps the change.
        click(row(list, 0), R.id.personal_schedule_history_layout);
        Intent request = next(history, AddPersonalScheduleActivity.class);
        AddPersonalScheduleActivity detail = Robolectric.buildActivity(AddPersonalScheduleActivity.class, request).setup().get();
        // The first header tap switches to editing and the second submits. The result is passed
        // back with code 101, the code returned after an edit.
        click(detail, R.id.header_right_text);
        ((EditText) detail.findViewById(R.id.add_personal_schedule_content_et)).setText("参加公司年会并发言");
        click(detail, R.id.header_right_text);
        awaitToast("编辑成功");
        shadowOf(history).receiveResult(request, 101, shadowOf(detail).getResultIntent());
        idle();
        // The history row shows the new contents, and the cache keeps them.
        assertEquals("参加公司年会并发言", text(row(list, 0), R.id.personal_schedule_history_content_tv));
        assertEquals("参加公司年会并发言", cachedTodo("4").contents);
    }

    @Test
    public void todoHistoryFollowsACompleteOnTheDetailScreen() throws Exception {
        openFromTab(R.id.todo_personal_schedule_layout, PersonalScheduleActivity.class, R.id.personal_schedule_lv);
        click(mActivity, R.id.header_right_iv);
        PersonalScheduleHistoryActivity history = follow(PersonalScheduleHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.personal_schedule_history_lv);
        // Row 0 is the to-do with id 4, the same one later checked in the cache.
        click(row(list, 0), R.id.personal_schedule_history_layout);
        Intent request = next(history, AddPersonalScheduleActivity.class);
        AddPersonalScheduleActivity detail = Robolectric.buildActivity(AddPersonalScheduleActivity.class, request).setup().get();
        click(detail, R.id.add_personal_schedule_sure_done_tv);
        View done = dialog().getWindow().getDecorView();
        click(done, R.id.per_sche_sure_done_add_layout);
        ((EditText) done.findViewById(R.id.per_sche_sure_done_et)).setText("已发言");
        click(done, R.id.per_sche_sure_done_ok_tv);
        awaitToast("确认完成");
        // The detail screen's own result code and intent are passed back, and the remark reaches
        // the history row once it has reloaded, hence the wait.
        shadowOf(history).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        await(() -> "备注：已发言".equals(text(row(list, 0), R.id.personal_schedule_history_remark_tv)));

        // A delete in the history then keeps the to-do completed in the cache.
        click(history, R.id.header_right_text);
        idle();
        click(row(list, 1), R.id.personal_schedule_history_delete_iv);
        awaitToast("删除成功");
        // Deleting another to-do in the history must not undo to-do 4's completion in the cache.
        assertTrue(cachedTodo("4").hasFinish());
    }
}
