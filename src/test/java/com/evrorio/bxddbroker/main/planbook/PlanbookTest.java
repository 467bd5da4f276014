/*
 * Drives the plan-book tab of the main screen, and the screens it opens, under Robolectric. Each
 * test checks the rows shown, the intents started and how deletions change the cached plan book.
 * Every test starts from an evicted memory cache and a sign-in. openMain builds MainActivity and
 * waits for login and the first plan-book sync, then showTab clicks the bottom tab and finds the
 * fragment by its class name. Started activities are only recorded, so each test builds the next
 * screen from the recorded intent and hands results back with receiveResult.
 */
package com.evrorio.bxddbroker.main.planbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.PlanBookBean;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.main.planbook.combineplan.CombinePlanFragment;
import com.evrorio.bxddbroker.main.planbook.myplanbook.MyPlanBookFragment;
import com.evrorio.bxddbroker.main.planbook.myplanbook.UserPlanBookActivity;
import com.evrorio.bxddbroker.main.planbook.productlist.ProductListFragment;
import com.evrorio.bxddbroker.main.productcompare.CompanyListActivity;
import com.evrorio.bxddbroker.main.productcompare.CompanyProductActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.interfaces.OnCheckCallback;
import com.evrorio.bxddbroker.version.module.CheckPlanBook;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.AssortView;
import com.evrorio.bxddbroker.web.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.idle;
import static com.evrorio.bxddbroker.Net.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanbookTest {

    /**
     * Kept so a test can pause and resume the main screen, which makes it read the plan book and
     * sync again.
     */
    private ActivityController<MainActivity> mMainController;
    private MainActivity mMain;
    /**
     * Set by showTab; view and child read through it, so both need a prior showTab or openTab.
     */
    private PlanbookFragment mTab;

    /**
     * Eviction comes before signIn, so no cached entry from an earlier test reaches this test's
     * login or sync.
     */
    @Before
    public void setUp() throws Exception {
        // The app's memory cache is static.
        LruCacheHelper.getInstance().getCache().evictAll();
        signIn();
    }

    /** The plan-book tab of a new main screen. */
    private PlanbookFragment openTab(String company) throws Exception {
        // The company is stored after openMain and before showTab, so the tab reads it when it
        // first shows; null skips the write and leaves the earlier stored value in place.
        openMain();
        if (company != null) {
            CacheUtils.putString("current_company", company);
        }
        return showTab();
    }

    private PlanbookFragment showTab() {
        // idle runs the queued fragment transaction first; without it, the lookup by class-name
        // tag can return null.
        mMain.findViewById(R.id.main_bottom_planbook_rb).performClick();
        idle();
        mTab = (PlanbookFragment) mMain.getSupportFragmentManager().findFragmentByTag(PlanbookFragment.class.getName());
        return mTab;
    }

    /** One sign-in check, then one plan-book sync (as the app does on a cold start). */
    private void openMain() throws Exception {
        // The flag is reset so the await cannot pass on a login left over from an earlier run. The
        // await also needs a non-empty "planbook" entry, so tests start from synced data.
        BrokerApplication.IS_LOGIN = false;
        mMainController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mMainController.get();
        await(() -> BrokerApplication.IS_LOGIN && !LruCacheHelper.getInstance().get("planbook").isEmpty());
    }

    private View view(int id) {
        return mTab.getView().findViewById(id);
    }

    /**
     * Sub-tabs live in the tab's child fragment manager under their class names; a sub-tab not yet
     * added gives null.
     */
    private Fragment child(Class<?> clazz) {
        return mTab.getChildFragmentManager().findFragmentByTag(clazz.getName());
    }

    private void subTab(int id) {
        view(id).performClick();
        idle();
    }

    private static ListView list(Fragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }

    private static void awaitRows(final AdapterView<?> list, final int count) throws Exception {
        // Two conditions must hold: the adapter has exactly count items, and at least one row is
        // laid out when count is above zero. For count 0 only the adapter count matters, since
        // Math.min gives 0.
        await(() -> list.getAdapter().getCount() == count && list.getChildCount() >= Math.min(count, 1));
    }

    /** The laid-out row of this position. */
    private static View row(AdapterView<?> list, int position) {
        idle();
        // Children are numbered from the first visible row. For example, position 3 with first
        // visible position 2 is child 1; a row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The laid-out row whose text view id shows this text. */
    private static View rowWith(AdapterView<?> list, int id, String text) {
        idle();
        // Only laid-out children are searched, so a row outside the visible window is reported as
        // missing with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), id))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static int icon(View row) {
        // The shadow drawable records the resource id it was loaded from, which lets a test
        // compare it with a mipmap id.
        return shadowOf(((ImageView) row.findViewById(R.id.img_planbook)).getDrawable()).getCreatedFromResId();
    }

    private static Intent next(Activity activity) {
        // Each call takes the next recorded intent off the queue, so one click should be read
        // once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int planCount() {
        // Counts the plans in the cached JSON, not the rows on screen, so it shows what a delete
        // wrote back to the cache.
        return new Gson().fromJson(LruCacheHelper.getInstance().get("planbook"), PlanBookBean.class).data.size();
    }

    @Test
    public void tabShowsTheCurrentProductCompanyAndSwitchesSubTabs() throws Exception {
        // The company is stored before the tab first shows, and the product list is the sub-tab
        // visible by default.
        openTab("中国人寿");
        assertEquals("中国人寿", ((TextView) view(R.id.header_right_tv)).getText().toString());
        assertTrue(child(ProductListFragment.class).isVisible());

        subTab(R.id.service_combine_plan_rb);
        assertTrue(child(CombinePlanFragment.class).isVisible() && child(ProductListFragment.class).isHidden());
        subTab(R.id.service_planbook_rb);
        assertTrue(child(MyPlanBookFragment.class).isVisible());
        // INVISIBLE, not GONE: the header keeps its space while the company is hidden on the
        // my-plan-book sub-tab.
        assertEquals(View.INVISIBLE, view(R.id.header_right_tv).getVisibility());
        subTab(R.id.service_product_list_rb);
        assertTrue(child(ProductListFragment.class).isVisible() && view(R.id.header_right_tv).isShown());

        // A company without products gives the default.
        openTab("阳光保险");
        // The stored company has no products, so the header falls back to the default company's
        // name.
        assertEquals("太平洋保险", ((TextView) view(R.id.header_right_tv)).getText().toString());
    }

    @Test
    public void changingTheCompanyReloadsProductsAndCombinedPlans() throws Exception {
        // The combined-plan sub-tab is opened once so it already exists when the company changes
        // later, and the check at the end needs it to reload.
        openTab(null);
        subTab(R.id.service_combine_plan_rb);
        subTab(R.id.service_product_list_rb);
        view(R.id.header_right_tv).performClick();
        Intent request = next(mMain);
        assertEquals(CompanyListActivity.class.getName(), request.getComponent().getClassName());
        // Type 100 makes the picker return a result. Type 101, used elsewhere, makes it start the
        // company's product screen instead.
        assertEquals(100, request.getIntExtra("type", 0));

        CompanyListActivity picker = Robolectric.buildActivity(CompanyListActivity.class, request).setup().get();
        ExpandableListView companies = (ExpandableListView) picker.findViewById(R.id.list_compancy);
        // Hot companies, then the product companies by pinyin: T 太平洋保险 泰康人寿, X 新华保险, Z 中国人寿 中国平安.
        ExpandableListAdapter groups = companies.getExpandableListAdapter();
        // One string holds all four group names and child counts, so a single assert checks their
        // order and sizes together.
        assertEquals("★热门保险公司|4 T|2 X|1 Z|2", groups.getGroup(0) + "|" + groups.getChildrenCount(0) + " "
                + groups.getGroup(1) + "|" + groups.getChildrenCount(1) + " " + groups.getGroup(2) + "|"
                + groups.getChildrenCount(2) + " " + groups.getGroup(3) + "|" + groups.getChildrenCount(3));

        AssortView index = (AssortView) picker.findViewById(R.id.compancy_assort_view);
        // Key 26 is the last of the 27 index bands; the list scrolling away from the top shows the
        // jump. Key 0 brings it back to position 0.
        touch(index, 26);   // Z
        assertTrue(companies.getFirstVisiblePosition() > 0);
        touch(index, 0);    // ★
        assertEquals(0, companies.getFirstVisiblePosition());

        // Flat position 0 is the first group header, so position 1 is the first company under it.
        View first = row(companies, 1);
        assertEquals("中国人寿", text(first, R.id.company_list_name_tv));
        companies.performItemClick(first, 1, 0);
        // Code 200 is the picker's success result for a type-100 request.
        assertEquals(200, shadowOf(picker).getResultCode());

        // The picker's result is fed into the main screen by hand; the header and both lists then
        // reload for the chosen company.
        shadowOf(mMain).receiveResult(request, 200, shadowOf(picker).getResultIntent());
        assertEquals("中国人寿", ((TextView) view(R.id.header_right_tv)).getText().toString());
        ListView products = list(child(ProductListFragment.class), R.id.product_list_lv);
        awaitRows(products, 2);
        assertEquals("国寿福终身寿险 hot", text(row(products, 0), R.id.product_item_name_tv));
        subTab(R.id.service_combine_plan_rb);
        ListView plans = list(child(CombinePlanFragment.class), R.id.combine_plan_lv);
        awaitRows(plans, 1);
        // With no mark, the name is still followed by a space, so the expected text ends in a
        // blank.
        assertEquals("养老无忧组合 ", text(row(plans, 0), R.id.product_item_name_tv));
    }

    private static void touch(AssortView index, int key) {
        idle();
        // The view is split into 27 equal bands and y is the middle of band key. For example, with
        // height 540 each band is 20, so key 26 gives 26.5 × 20 = 530.
        float y = (key + 0.5f) * index.getHeight() / 27;
        long now = SystemClock.uptimeMillis();
        // Both events share one time and position, so the view sees a tap, not a drag; x is 5 so
        // the touch lands inside the narrow view.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // Lets the scroll caused by the tap run before the caller checks the list position.
        idle();
    }

    @Test
    public void productsShowMarksAndAreCachedAndA304KeepsTheCache() throws Exception {
        openTab(null);
        ListView products = list(child(ProductListFragment.class), R.id.product_list_lv);
        awaitRows(products, 3);
        CharSequence name = ((TextView) row(products, 0).findViewById(R.id.product_item_name_tv)).getText();
        assertEquals("金佑人生终身寿险 new", name.toString());
        // The mark after the name is drawn as exactly one ImageSpan inside the text.
        assertEquals(1, ((Spanned) name).getSpans(0, name.length(), ImageSpan.class).length);
        assertEquals("安行宝两全保险 hot", text(row(products, 1), R.id.product_item_name_tv));
        // After the first load, the per-company version entry holds "3", the version the list
        // arrived with.
        assertEquals("3", CacheUtils.getString("productList太平洋保险"));

        // The version now sent is current: the stand-in answers 304 and the cached list is shown.
        LruCacheHelper.getInstance().save("productList太平洋保险",
                "{\"version\":\"3\",\"data\":[{\"id\":\"9\",\"productName\":\"缓存产品\"}]}", false);
        // A reopened tab sends version 3; the 304 answer leaves the one-item cached list on screen
        // in place of the three loaded before.
        openTab(null);
        products = list(child(ProductListFragment.class), R.id.product_list_lv);
        awaitRows(products, 1);
        assertEquals("缓存产品 ", text(row(products, 0), R.id.product_item_name_tv));

        // Cleared so the await matches only a toast from this load, not one left from earlier.
        ShadowToast.reset();
        openTab("泰康人寿");
        await(() -> "不存在此保险公司，请检查保险公司简称".equals(ShadowToast.getTextOfLatestToast()));
        // After the rejected company, the list adapter stays empty.
        assertEquals(0, list(child(ProductListFragment.class), R.id.product_list_lv).getAdapter().getCount());
    }

    @Test
    public void productRowOpensThePlanBookEditor() throws Exception {
        openTab(null);
        ListView products = list(child(ProductListFragment.class), R.id.product_list_lv);
        awaitRows(products, 3);
        // Position 1 is the second product; its id becomes the pid in the editor's url, and its
        // bare name, without the mark, becomes the title.
        products.performItemClick(row(products, 1), 1, 0);
        Intent web = next(mMain);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api.example/PlanBook/addApi?pid=1002", web.getStringExtra("url"));
        assertEquals("安行宝两全保险", web.getStringExtra("title"));
        // The default passed is true, so false proves the extra was set.
        assertFalse(web.getBooleanExtra("hideActionBar", true));
    }

    @Test
    public void combinedPlansListAndOpenTheirEditor() throws Exception {
        openTab(null);
        subTab(R.id.service_combine_plan_rb);
        ListView plans = list(child(CombinePlanFragment.class), R.id.combine_plan_lv);
        awaitRows(plans, 2);
        assertEquals("家庭保障组合 hot", text(row(plans, 0), R.id.product_item_name_tv));
        plans.performItemClick(row(plans, 0), 0, 0);
        Intent web = next(mMain);
        // Combined plans open a different host and path from single products, keyed by gid, and
        // share one fixed title.
        assertEquals("http://app.planservice.example/GroupPlanBook/addApi?gid=5001", web.getStringExtra("url"));
        assertEquals("组合产品计划书", web.getStringExtra("title"));
        assertFalse(web.getBooleanExtra("hideActionBar", true));
    }

    @Test
    public void myPlanBooksAreGroupedByClientAndSearchable() throws Exception {
        openTab(null);
        subTab(R.id.service_planbook_rb);
        MyPlanBookFragment mine = (MyPlanBookFragment) child(MyPlanBookFragment.class);
        ListView clients = list(mine, R.id.plan_book_list_lv);
        // Four client rows in all. The count column reads as a number plus a suffix, and the head
        // icon follows the client's sex.
        awaitRows(clients, 4);
        View zhang = rowWith(clients, R.id.tv_name, "张伟");
        assertEquals("2张", text(zhang, R.id.tv_planbook_num));
        assertEquals("1张", text(rowWith(clients, R.id.tv_name, "其他"), R.id.tv_planbook_num));
        assertEquals(R.mipmap.plan_head_boy, icon(zhang));
        assertEquals(R.mipmap.plan_head_girl, icon(rowWith(clients, R.id.tv_name, "李娜")));

        // Clicking the hint opens the search box; one typed character narrows the result list to a
        // single client.
        mine.getView().findViewById(R.id.search_layout_hint_layout).performClick();
        ((EditText) mine.getView().findViewById(R.id.search_layout_edittext)).setText("王");
        ListView found = (ListView) mine.getView().findViewById(R.id.search_layout_result_lv);
        awaitRows(found, 1);
        assertEquals("王芳", text(row(found, 0), R.id.tv_name));
    }

    /** Opens the client's plans from the plan-book tab. */
    private UserPlanBookActivity openClient(String client) throws Exception {
        openTab(null);
        subTab(R.id.service_planbook_rb);
        ListView clients = list(child(MyPlanBookFragment.class), R.id.plan_book_list_lv);
        awaitRows(clients, 4);
        // The click goes to the row's plan_layout, not the row itself, and the intent carries the
        // client's name.
        rowWith(clients, R.id.tv_name, client).findViewById(R.id.plan_layout).performClick();
        Intent intent = next(mMain);
        assertEquals(client, intent.getStringExtra("planUserName"));
        // Built from the recorded intent, because the started activity is not run by itself.
        return Robolectric.buildActivity(UserPlanBookActivity.class, intent).setup().get();
    }

    @Test
    public void clientPlansOpenTheirPages() throws Exception {
        UserPlanBookActivity plans = openClient("张伟");
        assertEquals("张伟的计划书", ((TextView) plans.findViewById(R.id.header_title_tv)).getText().toString());
        ListView list = (ListView) plans.findViewById(R.id.listview);
        awaitRows(list, 2);
        assertEquals("金佑人生终身寿险", text(row(list, 0), R.id.planbook_item_name_tv));
        // The first plan shows its new marker.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.planbook_item_new_iv).getVisibility());

        row(list, 0).findViewById(R.id.layout).performClick();
        Intent web = next(plans);
        // A single plan opens the scan page and takes its own name as title; the combined plan
        // opens the group page with the fixed title. Both urls use tid 101.
        assertEquals("http://api.example/PlanBookScan/showApi?tid=101", web.getStringExtra("url"));
        assertEquals("金佑人生终身寿险", web.getStringExtra("title"));
        row(list, 1).findViewById(R.id.layout).performClick();
        web = next(plans);
        assertEquals("http://api.example/GroupPlanBook/showApi?tid=101", web.getStringExtra("url"));
        assertEquals("组合产品计划书", web.getStringExtra("title"));
    }

    @Test
    public void deletingAClientsPlansAsksFirstThenUpdatesListAndCache() throws Exception {
        UserPlanBookActivity plans = openClient("王芳");
        ListView list = (ListView) plans.findViewById(R.id.listview);
        // The header text switches edit mode on; in edit mode a row tap selects that plan instead
        // of opening it.
        plans.findViewById(R.id.header_right_text).performClick();
        row(list, 0).findViewById(R.id.layout).performClick();
        plans.findViewById(R.id.plan_delete_iv).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewById(R.id.planbook_sure_done_cancel_tv).performClick();
        // Cancel closes the dialog and deletes nothing: both rows stay.
        assertFalse(dialog.isShowing());
        assertEquals(2, list.getAdapter().getCount());

        plans.findViewById(R.id.plan_delete_iv).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.planbook_sure_done_ok_tv).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("鑫享至尊年金", text(row(list, 0), R.id.planbook_item_name_tv));
        // The cache drops from 6 plans to 5, so the delete is written back, not only removed from
        // the list.
        assertEquals(5, planCount());

        // The last plan: select all, and the screen closes.
        ShadowToast.reset();
        // Cleared so the second await cannot pass on the first delete's success toast.
        plans.findViewById(R.id.header_right_text).performClick();
        plans.findViewById(R.id.plan_select_all_cb).performClick();
        plans.findViewById(R.id.plan_delete_iv).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.planbook_sure_done_ok_tv).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // With no plans left the client screen closes itself, and the cache is down to 4.
        assertTrue(plans.isFinishing());
        assertEquals(4, planCount());
    }

    @Test
    public void deletingWholeClientsKeepsTheRowUncheckedAfterSelectAll() throws Exception {
        openTab(null);
        subTab(R.id.service_planbook_rb);
        MyPlanBookFragment mine = (MyPlanBookFragment) child(MyPlanBookFragment.class);
        ListView clients = list(mine, R.id.plan_book_list_lv);
        awaitRows(clients, 4);
        mine.getView().findViewById(R.id.header_right_text).performClick();
        mine.getView().findViewById(R.id.plan_select_all_cb).performClick();
        rowWith(clients, R.id.tv_name, "李娜").findViewById(R.id.plan_layout).performClick();
        // After select all, deselecting one client also clears the select-all box.
        assertFalse(((CheckBox) mine.getView().findViewById(R.id.plan_select_all_cb)).isChecked());

        // Deleting from the client list shows no confirmation dialog: the three selected clients
        // go at once, leaving 6 − 5 = 1 plan.
        mine.getView().findViewById(R.id.plan_delete_iv).performClick();
        awaitRows(clients, 1);
        assertEquals("李娜", text(row(clients, 0), R.id.tv_name));
        assertEquals(1, planCount());
    }

    @Test
    public void deletingWholeClientsAfterAClientsPlansWereDeletedKeepsThemDeleted() throws Exception {
        UserPlanBookActivity plans = openClient("王芳");
        plans.findViewById(R.id.header_right_text).performClick();
        plans.findViewById(R.id.plan_select_all_cb).performClick();
        plans.findViewById(R.id.plan_delete_iv).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.planbook_sure_done_ok_tv).performClick();
        await(plans::isFinishing);
        // Pausing and resuming makes the main screen read the plan book again after the client
        // screen removed two plans.
        mMainController.pause().resume();

        MyPlanBookFragment mine = (MyPlanBookFragment) child(MyPlanBookFragment.class);
        ListView clients = list(mine, R.id.plan_book_list_lv);
        awaitRows(clients, 3);
        mine.getView().findViewById(R.id.header_right_text).performClick();
        rowWith(clients, R.id.tv_name, "张伟").findViewById(R.id.plan_layout).performClick();
        rowWith(clients, R.id.tv_name, "李娜").findViewById(R.id.plan_layout).performClick();
        mine.getView().findViewById(R.id.plan_delete_iv).performClick();
        awaitRows(clients, 1);
        assertEquals("其他", text(row(clients, 0), R.id.tv_name));
        // Four plans remained after the earlier delete; removing the two-plan client and the
        // one-plan client leaves 4 − 3 = 1.
        assertEquals(1, planCount());
    }

    @Test
    public void aBrokerWithoutPlanBooksSyncsAnEmptyListAndCanStillEditIt() throws Exception {
        // A broker with no plan books: openMain cannot be used, since its await needs a non-empty
        // cache entry.
        signIn("13800000003");
        // A one-slot array, because the anonymous callback can only write to an effectively final
        // variable.
        final String[] answer = new String[1];
        new CheckPlanBook().setOnCheckCallback(new OnCheckCallback() {
            @Override
            public void onCheckVersionFailed(int error) {
            }

            @Override
            public void onCheckVersionSuccessed(String json) {
                answer[0] = json;
            }
        }).startCheck();
        // Waits for the callback's answer, then parses it to check that the synced plan list is
        // empty.
        await(() -> answer[0] != null);
        assertEquals(0, new Gson().fromJson(answer[0], PlanBookBean.class).data.size());

        // My plan books: nothing to select, and editing starts and ends.
        BrokerApplication.IS_LOGIN = false;
        // Only the login is awaited here, because the synced plan book stays empty.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> BrokerApplication.IS_LOGIN);
        showTab();
        subTab(R.id.service_planbook_rb);
        View mine = child(MyPlanBookFragment.class).getView();
        mine.findViewById(R.id.header_right_text).performClick();
        mine.findViewById(R.id.plan_select_all_cb).performClick();
        mine.findViewById(R.id.header_right_text).performClick();
        // Select all on an empty list, then leaving edit mode, leaves the box unchecked, and the
        // empty view shows.
        assertFalse(((CheckBox) mine.findViewById(R.id.plan_select_all_cb)).isChecked());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.plan_book_empty_view).getVisibility());
    }

    /** The cache as a sync finds it: read before another device deleted 陈静's plan, at version 3. */
    private static void cacheBeforeASync() {
        // Adds one more plan to the cached book, and writes version 3 both into the book and into
        // the personal version entry. The next sync then compares against that old version and
        // replaces the book, dropping the added plan.
        JsonObject book = JsonParser.parseString(LruCacheHelper.getInstance().get("planbook")).getAsJsonObject();
        book.getAsJsonArray("data").add(JsonParser.parseString("{\"id\":\"201\",\"type\":\"1\",\"cli_name\":\"陈静\",\"cli_sex\":\"0\"}"));
        book.addProperty("version", "3");
        LruCacheHelper.getInstance().save("planbook", book.toString());
        CacheUtils.putPersonalStr("planbook", "3");
    }

    @Test
    public void deletesStartFromWhatASyncBroughtAfterTheListWasRead() throws Exception {
        openMain();
        cacheBeforeASync();
        showTab();
        subTab(R.id.service_planbook_rb);
        MyPlanBookFragment mine = (MyPlanBookFragment) child(MyPlanBookFragment.class);
        ListView clients = list(mine, R.id.plan_book_list_lv);
        // Five client rows: four from the sync plus the one added to the cache.
        awaitRows(clients, 5);
        // The main screen resumes; its sync answers after the list was read again.
        mMainController.pause().resume();
        // The resumed sync brings the cache from 7 plans back to 6, after the list was already
        // read with the extra plan.
        await(() -> planCount() == 6);
        mine.getView().findViewById(R.id.header_right_text).performClick();
        rowWith(clients, R.id.tv_name, "张伟").findViewById(R.id.plan_layout).performClick();
        mine.getView().findViewById(R.id.plan_delete_iv).performClick();
        awaitRows(clients, 3);
        // The delete starts from the synced 6, not the 7 the list was read with: removing a
        // two-plan client leaves 4, shown as three client rows.
        assertEquals(4, planCount());

        // A client's screen opened before a sync answered.
        cacheBeforeASync();
        rowWith(clients, R.id.tv_name, "王芳").findViewById(R.id.plan_layout).performClick();
        UserPlanBookActivity plans = Robolectric.buildActivity(UserPlanBookActivity.class, next(mMain)).setup().get();
        // The sync runs after the client screen has read the stale cache; it brings 5 plans back
        // to 4.
        new CheckPlanBook().startCheck();
        await(() -> planCount() == 4);
        plans.findViewById(R.id.header_right_text).performClick();
        plans.findViewById(R.id.plan_select_all_cb).performClick();
        plans.findViewById(R.id.plan_delete_iv).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.planbook_sure_done_ok_tv).performClick();
        await(plans::isFinishing);
        // Deleting the client's two plans starts from the synced 4, leaving 2.
        assertEquals(2, planCount());
    }

    @Test
    public void deletingAClientTheServerNoLongerHasFails() throws Exception {
        openMain();
        // A plan book cached on another device: its plan is not the signed-in broker's.
        LruCacheHelper.getInstance().save("planbook",
                "{\"version\":\"4\",\"data\":[{\"id\":\"201\",\"type\":\"1\",\"cli_name\":\"陈静\",\"cli_sex\":\"0\"}]}");
        showTab();
        subTab(R.id.service_planbook_rb);
        MyPlanBookFragment mine = (MyPlanBookFragment) child(MyPlanBookFragment.class);
        ListView clients = list(mine, R.id.plan_book_list_lv);
        awaitRows(clients, 1);
        mine.getView().findViewById(R.id.header_right_text).performClick();
        mine.getView().findViewById(R.id.plan_select_all_cb).performClick();
        mine.getView().findViewById(R.id.plan_delete_iv).performClick();
        await(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed delete keeps the client row on screen.
        assertEquals(1, clients.getAdapter().getCount());
    }

    @Test
    public void companyProductsReplaceAnOlderCachedList() throws Exception {
        // An older version, 1, is cached with one product, so loading the company's products must
        // replace both the version and the list.
        CacheUtils.putString("productList中国人寿", "1");
        LruCacheHelper.getInstance().save("productList中国人寿",
                "{\"version\":\"1\",\"data\":[{\"id\":\"9\",\"productName\":\"旧产品\"}]}", false);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), CompanyListActivity.class);
        // Type 101 makes the picker open the company's product screen, not return a result.
        pick.putExtra("type", 101);
        CompanyListActivity picker = Robolectric.buildActivity(CompanyListActivity.class, pick).setup().get();
        ExpandableListView companies = (ExpandableListView) picker.findViewById(R.id.list_compancy);
        companies.performItemClick(row(companies, 1), 1, 0);
        Intent intent = next(picker);
        assertEquals(CompanyProductActivity.class.getName(), intent.getComponent().getClassName());

        CompanyProductActivity products = Robolectric.buildActivity(CompanyProductActivity.class, intent).setup().get();
        ListView list = (ListView) products.findViewById(R.id.list_compancy_product);
        awaitRows(list, 2);
        assertEquals("鑫享至尊年金 ", text(row(list, 1), R.id.product_item_name_tv));
        // The per-company version entry now holds "5", the version of the newly loaded list.
        assertEquals("5", CacheUtils.getString("productList中国人寿"));
    }

    @Test
    public void receiptScreenStartsEmpty() {
        PlanbookReceiptActivity receipts = Robolectric.buildActivity(PlanbookReceiptActivity.class).setup().get();
        assertEquals("回执", ((TextView) receipts.findViewById(R.id.header_title_tv)).getText().toString());
        // The receipt screen opens with its title and an empty list.
        assertEquals(0, ((ListView) receipts.findViewById(R.id.listview_receipt)).getAdapter().getCount());
    }
}
