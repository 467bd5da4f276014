/*
 * Exercises the customers tab and the screens it opens, driving real activities under Robolectric
 * against the backend data of the signed-in broker. Each test reaches the tab through openTab,
 * which builds MainActivity and waits for its login check, then reads the list through the tab's
 * ExpandableListAdapter. Detail, info, edit and analysis screens are built from the intents each
 * click records on the shadow activities, so a test walks the app screen by screen. Tests seed or
 * edit JSON in the LruCacheHelper cache to control which data a screen shows before the server
 * answers, and set current_skey to stale to make requests fail.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.ConsumerMembersLayout;
import com.evrorio.bxddbroker.view.LabelEditTextView;
import com.evrorio.bxddbroker.view.datepicker.LoopView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.awaitToast;
import static com.evrorio.bxddbroker.Net.idle;
import static com.evrorio.bxddbroker.Net.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsumerTest {

    /**
     * The main screen of the latest openTab. next and tabOf read from it, so a new openTab changes
     * what they return.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // The app's memory cache outlives each test's application.
        LruCacheHelper.getInstance().getCache().evictAll();
        // signIn gives the session key the tab's requests use. Tests that need a refused request
        // overwrite current_skey after this.
        signIn();
    }

    // ---------------------------------------------------------------- helpers

    /** The customers tab of a new main screen, once its login check has answered. */
    private ConsumerFragment openTab() throws Exception {
        // IS_LOGIN is static; clearing it makes the wait below depend on this screen's own login
        // check.
        BrokerApplication.IS_LOGIN = false;
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> BrokerApplication.IS_LOGIN);
        mMain.findViewById(R.id.main_bottom_consumer_rb).performClick();
        // idle runs the queued tab switch, so the fragment exists before tabOf looks it up.
        idle();
        return tabOf();
    }

    private ConsumerFragment openLoadedTab() throws Exception {
        final ConsumerFragment tab = openTab();
        // Five is the signed-in broker's customer count. names counts children over every group,
        // so the wait ends only once the server's list is bound.
        await(() -> names(tab).size() == 5);
        return tab;
    }

    private ConsumerFragment tabOf() {
        return (ConsumerFragment) mMain.getSupportFragmentManager().findFragmentByTag(ConsumerFragment.class.getName());
    }

    /** Drags the list down from its top and lets go. */
    private static void pull(View list) {
        // All events share down time t with rising event times so the list reads them as one
        // gesture: down at y 50, a move every 10 pixels up to 650, then up. The one-second idle
        // lets the header animation run and the refresh start.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 650; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static PullToRefreshExpandableListView refreshView(ConsumerFragment tab) {
        return (PullToRefreshExpandableListView) tab.getView().findViewById(R.id.consumer_lv);
    }

    private static ExpandableListAdapter adapter(ConsumerFragment tab) {
        // The pull-to-refresh wrapper holds the ExpandableListView whose adapter the tab fills.
        return refreshView(tab).getRefreshableView().getExpandableListAdapter();
    }

    private static List<String> names(ConsumerFragment tab) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter a = adapter(tab);
        // Walks groups, then children, in adapter order, so names come out grouped by initial.
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                names.add(((ConsumerBean) a.getChild(g, c)).CName);
            }
        }
        return names;
    }

    /** The list row the adapter draws for this customer. */
    private static View row(ConsumerFragment tab, String name) {
        ExpandableListAdapter a = adapter(tab);
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (name.equals(((ConsumerBean) a.getChild(g, c)).CName)) {
                    // A null convertView asks the adapter for a newly bound row, so the row does
                    // not have to be on screen.
                    return a.getChildView(g, c, false, null, refreshView(tab).getRefreshableView());
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View parent, int id) {
        View v = parent.findViewById(id);
        // LabelEditTextView returns its text as a String itself; any other view is read as a
        // TextView.
        return v instanceof LabelEditTextView ? ((LabelEditTextView) v).getText() : ((TextView) v).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view reaches every view in the window, headers included.
        return text(activity.getWindow().getDecorView(), id);
    }

    private Intent next() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next one;
        // calls must follow the clicks in the same order.
        return shadowOf(mMain).getNextStartedActivity();
    }

    /** The detail screen the customer's row opens. */
    private Intent detailIntent(ConsumerFragment tab, String name) {
        // The row's detail area picks the screen: customers with policies open
        // ConsumerDetailActivityNew, one without opens ConsumerEmptyDateDetailActivity.
        row(tab, name).findViewById(R.id.detail_layout).performClick();
        return next();
    }

    private static ConsumerMembersLayout strip(Activity detail) {
        return (ConsumerMembersLayout) detail.findViewById(R.id.consumer_detail_members_view);
    }

    private static List<String> stripNames(Activity detail) {
        List<String> names = new ArrayList<>();
        // One tile per member in strip order; each tile's name view gives its text.
        for (int i = 0; i < strip(detail).getChildCount(); i++) {
            names.add(text(strip(detail).getChildAt(i), R.id.consumer_member_name_tv));
        }
        return names;
    }

    private static List<String> insured(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Reads the adapter's items rather than the laid-out rows, so every policy counts even
            // when off screen.
            names.add(((ConsumerInsuranceBean.InsuranceInfo) list.getItemAtPosition(i)).BInsured);
        }
        return names;
    }

    /** The laid-out row of the policy with this number. */
    private static View row(ListView list, String number) {
        // Only laid-out children are searched, so the row must be on screen. The number label
        // carries a fixed prefix before the policy number.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.insurance_item_number_tv).equals("保单号：" + number)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + number);
    }

    /** The info screen of a customer without policies, opened from its detail. */
    private ConsumerInfoActivity info(ConsumerFragment tab, String name) {
        // Chains two screens: the empty detail for the customer, then the info screen its detail
        // area starts.
        Activity empty = Robolectric.buildActivity(ConsumerEmptyDateDetailActivity.class, detailIntent(tab, name)).setup().get();
        empty.findViewById(R.id.detail_layout).performClick();
        return Robolectric.buildActivity(ConsumerInfoActivity.class, shadowOf(empty).getNextStartedActivity()).setup().get();
    }

    /** The address window's wheels turned to the province and city, then 完成. */
    private static void pickCity(String province, String city) throws Exception {
        // Taken from the application's shadow, so the address window must be the last popup shown.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = window.getContentView();
        final LoopView provinces = (LoopView) view.findViewById(R.id.address_window_province_lv);
        // The province wheel fills once its data has loaded; turning it earlier would find nothing
        // to select.
        await(() -> !provinces.getSelectedString().isEmpty());
        turn(provinces, province);
        turn((LoopView) view.findViewById(R.id.address_window_city_lv), city);
        view.findViewById(R.id.address_window_compelete_tv).performClick();
    }

    private static void turn(LoopView wheel, String item) {
        // Tries positions 0 to 99 until the wanted item is selected; the assertion fails if it is
        // not among the first hundred.
        for (int i = 0; i < 100 && !item.equals(wheel.getSelectedString()); i++) {
            wheel.setInitPosition(i, true);
        }
        assertEquals(item, wheel.getSelectedString());
    }

    /** Calls the page's bridge method and answers the javascript: URL it loads back. */
    private static String js(WebView web, String method, String params) throws Exception {
        // The URL before the call lets the wait below tell when the bridge has loaded its answer.
        final String before = shadowOf(web).getLastLoadedUrl();
        // bxdd_android is the name the page's bridge object is registered under. Its methods are
        // called by reflection with one String argument, as the page would call them.
        Object bridge = shadowOf(web).getJavascriptInterface("bxdd_android");
        bridge.getClass().getMethod(method, String.class).invoke(bridge, params);
        // The answer comes back later as a javascript: URL load, so the last loaded URL is polled
        // until it changes.
        await(() -> !shadowOf(web).getLastLoadedUrl().equals(before));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The JSON in javascript:cb('...'), unquoted as Utils.moveSingleQuotes quoted it. */
    private static JSONObject jsJson(String url) throws Exception {
        // The argument is the text between the first quote after the opening parenthesis and the
        // last quote before the closing one.
        String arg = url.substring(url.indexOf("('") + 2, url.lastIndexOf("')"));
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < arg.length(); i++) {
            // A backslash is dropped and the character after it is kept as it is, so an escaped
            // quote or backslash in the argument becomes a plain one.
            plain.append(arg.charAt(i) == '\\' ? arg.charAt(++i) : arg.charAt(i));
        }
        return new JSONObject(plain.toString());
    }

    private static int age(int year, int month, int day) {
        // Whole years from the birth date to today, so expected ages stay right as time passes; a
        // birthday not yet reached this year is not counted.
        return Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void listGroupsCustomersByInitialWithTheirRowTexts() throws Exception {
        ConsumerFragment tab = openLoadedTab();
        ExpandableListAdapter a = adapter(tab);
        List<String> letters = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            letters.add((String) a.getGroup(g));
        }
        // Four initials for five customers, so one group holds two of them.
        assertEquals(Arrays.asList("C", "L", "W", "Z"), letters);
        assertTrue(names(tab).containsAll(Arrays.asList("陈静", "刘强", "王芳", "张伟", "赵敏")));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.consumer_empty_view).getVisibility());

        View zhang = row(tab, "张伟");
        // The info line is sex and computed age; the phone line adds the count of valid policies
        // when there are any, and the policy layout is shown.
        assertEquals("(男." + age(1983, 5, 12) + "岁)", text(zhang, R.id.consumer_item_info_tv));
        assertEquals("电话：13912345678 ｜ 有效保单：6张", text(zhang, R.id.consumer_item_phone_policyinfo));
        assertEquals(View.VISIBLE, zhang.findViewById(R.id.consumer_item_layout_policy).getVisibility());
        assertEquals("(女.36岁)", text(row(tab, "陈静"), R.id.consumer_item_info_tv));

        View wang = row(tab, "王芳");
        assertEquals("(女." + age(1992, 6, 18) + "岁)", text(wang, R.id.consumer_item_info_tv));
        // With no policies the phone line ends after the separator, and the empty-policy view
        // takes the place of the policy layout.
        assertEquals("电话：13712345678 ｜ ", text(wang, R.id.consumer_item_phone_policyinfo));
        assertEquals(View.VISIBLE, wang.findViewById(R.id.consumer_item_empty_policy).getVisibility());
        assertEquals(View.GONE, wang.findViewById(R.id.consumer_item_layout_policy).getVisibility());
        // Age from the birth date (slip: it lacked 岁).
        assertEquals("(男." + age(1990, 1, 1) + "岁)", text(row(tab, "刘强"), R.id.consumer_item_info_tv));
        // Policies but no mobile: the count alone (slip: "暂无有效保单").
        assertEquals("有效保单：1张", text(row(tab, "赵敏"), R.id.consumer_item_phone_policyinfo));
    }

    @Test
    public void pullDownAsksTheServerAgainAndAnEmptyListShowsTheEmptyView() throws Exception {
        ConsumerFragment tab = openLoadedTab();
        final PullToRefreshExpandableListView list = refreshView(tab);
        // A stale key makes the pulled refresh fail with the login-check toast. The list must
        // still hold its five customers and the refresh indicator must stop.
        CacheUtils.putString("current_skey", "stale");
        pull(list);
        awaitToast("登录校验失败");
        await(() -> !list.isRefreshing());
        assertEquals(5, names(tab).size());

        ShadowToast.reset();
        // A second broker account whose customer list is empty. The cache entry becomes non-empty
        // once the server's answer is stored, even with no customers, and the empty view is then
        // shown.
        signIn("13800000002");
        tab = openTab();
        await(() -> !LruCacheHelper.getInstance().get("consumer").isEmpty());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.consumer_empty_view).getVisibility());
        assertEquals(0, names(tab).size());
    }

    @Test
    public void addedCustomerJoinsTheListAndItsCache() throws Exception {
        ConsumerFragment tab = openLoadedTab();
        // The header's right icon starts the add screen for a result; forResult keeps the request
        // so the result can be delivered back.
        tab.getView().findViewById(R.id.header_right_iv).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(mMain).getNextStartedActivityForResult();
        final AddConsumerActivity add = Robolectric.buildActivity(AddConsumerActivity.class, forResult.intent).setup().get();

        // An empty name and then an empty phone are each refused on the device with an immediate
        // toast.
        add.findViewById(R.id.header_right_text).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.consumer_name_et)).setText("周杰");
        add.findViewById(R.id.header_right_text).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.consumer_phone_et)).setText("13011112222");
        ((EditText) add.findViewById(R.id.consumer_email_et)).setText("zhoujie@example.com");
        add.findViewById(R.id.consumer_area_et).performClick();
        // A province and city are shown together; for the city-level 北京 pick the two are the same
        // and the field shows it once.
        pickCity("陕西", "西安");
        assertEquals("陕西省西安市", text(add, R.id.consumer_area_et));
        add.findViewById(R.id.consumer_area_et).performClick();
        pickCity("北京", "北京");
        assertEquals("北京市", text(add, R.id.consumer_area_et));

        add.findViewById(R.id.header_right_text).performClick();
        // Saving finishes the screen with result code 1000; delivering that result to the main
        // screen adds the new customer to the tab's list.
        await(() -> add.isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, shadowOf(add).getResultCode());
        shadowOf(mMain).receiveResult(forResult.intent, 1000, shadowOf(add).getResultIntent());
        assertTrue(names(tab).contains("周杰"));

        // After a restart the cached list shows, here while the server refuses the session
        // (slip: the list was cached in a form that read back empty).
        BrokerApplication.IS_LOGIN = false;
        // A new main screen with a valid session; the key goes stale before the tab opens, so its
        // list can only come from the cache, which must now hold six customers.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> BrokerApplication.IS_LOGIN);
        CacheUtils.putString("current_skey", "stale");
        mMain.findViewById(R.id.main_bottom_consumer_rb).performClick();
        awaitToast("登录校验失败");
        assertEquals(6, names(tabOf()).size());
        assertTrue(names(tabOf()).contains("周杰"));
    }

    @Test
    public void addRefusesWhatTheServerRejects() throws Exception {
        // Built without an intent. Each case sets name, phone and ID card, clears toasts and waits
        // for the server's error text.
        final AddConsumerActivity add = Robolectric.buildActivity(AddConsumerActivity.class).setup().get();
        // Cases in order: a one-character name, a short phone, an ID number the server refuses,
        // the signed-in broker's own number, and the phone 张伟 already has.
        String[][] cases = {
                {"周", "13011112222", "", "姓名错误 2 到7位汉字"},
                {"周杰", "1301111", "", "手机号错误"},
                {"周杰", "13011112222", "110105198305120012", "身份证错误"},
                {"周杰", "13800000001", "", "不允许添加自己"},
                {"周杰", "13912345678", "", "客户已存在"},
        };
        for (String[] c : cases) {
            ((EditText) add.findViewById(R.id.consumer_name_et)).setText(c[0]);
            ((EditText) add.findViewById(R.id.consumer_phone_et)).setText(c[1]);
            ((EditText) add.findViewById(R.id.consumer_idcard_et)).setText(c[2]);
            ShadowToast.reset();
            add.findViewById(R.id.header_right_text).performClick();
            awaitToast(c[3]);
        }
        // No refused case may finish the screen.
        assertFalse(add.isFinishing());
    }

    @Test
    public void detailGroupsPoliciesByInsuredSelectsAMemberAndOpensAPolicy() throws Exception {
        Intent intent = detailIntent(openLoadedTab(), "张伟");
        // The strip fills only after the policies load, hence the wait for three tiles.
        assertEquals(ConsumerDetailActivityNew.class.getName(), intent.getComponent().getClassName());
        final ConsumerDetailActivityNew detail = Robolectric.buildActivity(ConsumerDetailActivityNew.class, intent).setup().get();
        await(() -> strip(detail).getChildCount() == 3);
        assertEquals(Arrays.asList("张伟", "刘芳", "张小明"), stripNames(detail));
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.consumer_detail_members_listview);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // The list has one group per insured person, in the same order as the strip.
        assertEquals(Arrays.asList("张伟", "刘芳", "张小明"), Arrays.asList(a.getGroup(0), a.getGroup(1), a.getGroup(2)));
        assertEquals(4, a.getChildrenCount(0));
        // Group 1 is 刘芳: her header shows her policy count, and her sex with birth date.
        View group = a.getGroupView(1, true, null, list);
        assertEquals("有效保单：2", text(group, R.id.consumer_detail_item_group_count_tv));
        assertEquals("(女 | 1985-08-23)", text(group, R.id.consumer_detail_item_group_info_tv));
        View child = a.getChildView(0, 0, false, null, list);
        assertEquals("国寿福终身寿险", text(child, R.id.consumer_detail_item_child_name_tv));
        // Amounts show grouping commas and two decimals.
        assertEquals("总保额：500,000.00", text(child, R.id.consumer_detail_item_child_tv1));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.consumer_detail_members_layout).getVisibility());

        // Clicking a tile colors its name with the theme color and the other names with color_999.
        strip(detail).getChildAt(2).performClick();
        int theme = detail.getResources().getColor(R.color.theme_color);
        assertEquals(theme, ((TextView) strip(detail).getChildAt(2).findViewById(R.id.consumer_member_name_tv)).getCurrentTextColor());
        assertEquals(detail.getResources().getColor(R.color.color_999),
                ((TextView) strip(detail).getChildAt(0).findViewById(R.id.consumer_member_name_tv)).getCurrentTextColor());

        // performItemClick needs the flat position, so the packed position of group 1, child 0 is
        // converted first. The policy opened is 刘芳's and carries her company's phone.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        list.performItemClick(a.getChildView(1, 0, false, null, list), flat, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(InsuranceDetailActivity.class.getName(), open.getComponent().getClassName());
        ConsumerInsuranceBean.InsuranceInfo policy = (ConsumerInsuranceBean.InsuranceInfo) open.getSerializableExtra("insurance");
        assertEquals("刘芳", policy.BInsured);
        assertEquals("95500", ((CompanyBean.Company) open.getSerializableExtra("company")).phone);
    }

    @Test
    public void policiesAreCachedByVersionAndAStaleCacheGivesWayToTheServer() throws Exception {
        Intent intent = detailIntent(openLoadedTab(), "张伟");
        final ConsumerDetailActivityNew first = Robolectric.buildActivity(ConsumerDetailActivityNew.class, intent).setup().get();
        await(() -> strip(first).getChildCount() == 3);

        // Same P_version: the cache alone, no request (a stale session would be refused).
        String sKey = CacheUtils.getString("current_skey");
        // A stale key means any request would show a toast, so zero toasts after the sleep and
        // idle shows this screen used the cache alone.
        CacheUtils.putString("current_skey", "stale");
        ShadowToast.reset();
        // Same intent and the same P_version as the cache the first screen wrote.
        ConsumerDetailActivityNew cached = Robolectric.buildActivity(ConsumerDetailActivityNew.class, intent).setup().get();
        assertEquals(Arrays.asList("张伟", "刘芳", "张小明"), stripNames(cached));
        Thread.sleep(300);
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // An older cache holding only the customer: shown first, then the server's three members
        // (slip: the strip kept the cached tile and lost the others).
        CacheUtils.putString("current_skey", sKey);
        // Builds an older cache: the stored JSON cut to 张伟's own policies, with P_version 2, which
        // differs from the customer's version.
        Gson gson = new Gson();
        ConsumerInsuranceBean old = gson.fromJson(LruCacheHelper.getInstance().get("member_insurance50001"), ConsumerInsuranceBean.class);
        for (Iterator<ConsumerInsuranceBean.InsuranceInfo> it = old.insuranceBean.info.iterator(); it.hasNext(); ) {
            if (!it.next().BInsured.equals("张伟")) {
                it.remove();
            }
        }
        old.insuranceBean.P_version = "2";
        LruCacheHelper.getInstance().save("member_insurance50001", gson.toJson(old));
        final ConsumerDetailActivityNew stale = Robolectric.buildActivity(ConsumerDetailActivityNew.class, intent).setup().get();
        // The members layout turns visible once the screen has drawn; the strip must then list all
        // three members from the server.
        await(() -> stale.findViewById(R.id.consumer_detail_members_layout).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("张伟", "刘芳", "张小明"), stripNames(stale));

        // An older cache with a member since gone: four tiles, then the server's three (slip: the
        // gone member's tile stayed).
        old = gson.fromJson(LruCacheHelper.getInstance().get("member_insurance50001"), ConsumerInsuranceBean.class);
        // A deep copy of the first policy made by a JSON round trip, renamed to an extra insured
        // person so the cache has four members.
        ConsumerInsuranceBean.InsuranceInfo gone = gson.fromJson(gson.toJson(old.insuranceBean.info.get(0)),
                ConsumerInsuranceBean.InsuranceInfo.class);
        gone.BInsured = "李娜";
        old.insuranceBean.info.add(gone);
        old.insuranceBean.P_version = "2";
        LruCacheHelper.getInstance().save("member_insurance50001", gson.toJson(old));
        ConsumerDetailActivityNew shrunk = Robolectric.buildActivity(ConsumerDetailActivityNew.class, intent).setup().get();
        // The server's answer overwrites the cache; once the extra name is gone from it, the strip
        // must show the three real members.
        await(() -> LruCacheHelper.getInstance().get("member_insurance50001").indexOf("李娜") < 0);
        assertEquals(Arrays.asList("张伟", "刘芳", "张小明"), stripNames(shrunk));

        // A customer the broker does not have.
        ConsumerBean stranger = new ConsumerBean();
        // A Uid not among the broker's customers: the server refuses it with its message and the
        // strip stays empty.
        stranger.Uid = "59999";
        stranger.CName = "路人";
        intent.putExtra("consumer", stranger);
        final ConsumerDetailActivityNew none = Robolectric.buildActivity(ConsumerDetailActivityNew.class, intent).setup().get();
        awaitToast("未指定客户（如非本经纪人的客户不能查询）");
        assertEquals(0, strip(none).getChildCount());
    }

    @Test
    public void oldDetailListsTheShownMembersPoliciesWithTheirApplicant() throws Exception {
        // The older detail screen, reached by pointing the intent meant for the new one at
        // ConsumerDetailActivity.
        Intent intent = detailIntent(openLoadedTab(), "陈静");
        intent.setClass(RuntimeEnvironment.getApplication(), ConsumerDetailActivity.class);
        ConsumerDetailActivity detail = Robolectric.buildActivity(ConsumerDetailActivity.class, intent).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.consumer_detail_insurance_card_lv);
        // The list fills first; idle lets the query's answer be applied before the rows are read.
        await(() -> list.getCount() > 0);
        idle();
        // After the query, the customer's own policies as from the cache (slip: the whole family's).
        assertEquals(Arrays.asList("陈静", "陈静", "陈静"), insured(list));
        // G3011's applicant line is hidden; the row is kept to check its reuse below.
        View annuity = row(list, "G3011");
        assertEquals(View.GONE, annuity.findViewById(R.id.insurance_item_detail_02_tv).getVisibility());

        // The switch-member popup lists members; position 2 selects 林悦, whose single policy then
        // fills the list.
        detail.findViewById(R.id.consumer_detail_switch_member_tv).performClick();
        ListView members = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.change_insurancer_list_lv);
        members.performItemClick(null, 2, 0);
        idle();
        assertEquals(Arrays.asList("林悦"), insured(list));
        // The recycled row shows the applicant again (slip: it stayed hidden).
        View child = row(list, "G3012");
        // An identity check: the same row view now shows G3012.
        assertTrue(child == annuity);
        assertEquals(View.VISIBLE, child.findViewById(R.id.insurance_item_detail_02_tv).getVisibility());
        assertEquals("投保人：陈静", text(child, R.id.insurance_item_detail_02_tv));
    }

    @Test
    public void policyDetailShowsTheElectronicPageAndEachImage() throws Exception {
        Intent intent = detailIntent(openLoadedTab(), "张伟");
        ConsumerDetailActivityNew detail = Robolectric.buildActivity(ConsumerDetailActivityNew.class, intent).setup().get();
        await(() -> strip(detail).getChildCount() == 3);
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.consumer_detail_members_listview);
        // Opens the first policy of group 0, which is 张伟's.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        final InsuranceDetailActivity policy = Robolectric.buildActivity(InsuranceDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        idle();

        // Three tabs and three pages: the electronic page plus one page for each of the two image
        // URLs checked below.
        assertEquals(3, ((RadioGroup) policy.findViewById(R.id.insurance_bottom_rg)).getChildCount());
        ViewPager pager = (ViewPager) policy.findViewById(R.id.insurance_detail_container);
        assertEquals(3, pager.getAdapter().getCount());
        // FragmentPagerAdapter tags its pages android:switcher, pager id, position, so page 0 is
        // found by that tag.
        Fragment page = policy.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.insurance_detail_container + ":0");
        WebView web = (WebView) page.getView().findViewById(R.id.insurance_detail_webview);
        assertEquals("file:///android_asset/policyDetail/page.html", shadowOf(web).getLastLoadedUrl());
        // getPolicyData answers through the named callback, with the policy JSON under data.
        JSONObject data = jsJson(js(web, "getPolicyData", "{\"callback\":\"onPolicyData\"}")).getJSONObject("data");
        assertEquals("BD20153001", data.getString("BPid"));
        assertEquals(2, data.getJSONArray("imagesUrl").length());
        // getCompanyInfo looks the company up by name and answers with its phone and site.
        JSONObject company = jsJson(js(web, "getCompanyInfo", "{\"name\":\"中国人寿\",\"callback\":\"onCompanyInfo\"}"));
        assertEquals("95519", company.getString("tel"));
        assertEquals("http://www.e-chinalife.com", company.getString("url"));

        // Moving to page 1 creates the first image page; its loading layout goes away once the
        // image has arrived.
        pager.setCurrentItem(1);
        idle();
        final View image = policy.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.insurance_detail_container + ":1").getView();
        await(() -> image.findViewById(R.id.load_layout).getVisibility() == View.GONE);
        assertTrue(((ImageView) image.findViewById(R.id.fragment_image)).getDrawable() != null);

        policy.findViewById(R.id.btn_back).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void customerWithoutPoliciesShowsTheEmptyDetail() throws Exception {
        // A customer with no policies opens the empty-detail screen instead.
        Intent intent = detailIntent(openLoadedTab(), "王芳");
        assertEquals(ConsumerEmptyDateDetailActivity.class.getName(), intent.getComponent().getClassName());
        ConsumerEmptyDateDetailActivity empty = Robolectric.buildActivity(ConsumerEmptyDateDetailActivity.class, intent).setup().get();
        assertEquals("王芳", text(empty, R.id.consumer_name_tv));
        // The info line is sex and birth date.
        assertEquals("(女 ｜ 1992-06-18)", text(empty, R.id.consumer_info_tv));
        empty.findViewById(R.id.detail_layout).performClick();
        Intent info = shadowOf(empty).getNextStartedActivity();
        assertEquals(ConsumerInfoActivity.class.getName(), info.getComponent().getClassName());
        // Its detail area opens the info screen for the same customer, Uid 50004.
        assertEquals("50004", ((ConsumerBean) info.getSerializableExtra("consumer")).Uid);
    }

    @Test
    public void infoEditsFieldsAndTheCityOnTheServer() throws Exception {
        // The controller is kept so the empty screen can be paused and resumed at the end.
        ActivityController<ConsumerEmptyDateDetailActivity> emptyScreen =
                Robolectric.buildActivity(ConsumerEmptyDateDetailActivity.class, detailIntent(openLoadedTab(), "王芳")).setup();
        emptyScreen.get().findViewById(R.id.detail_layout).performClick();
        final ConsumerInfoActivity info = Robolectric.buildActivity(ConsumerInfoActivity.class,
                shadowOf(emptyScreen.get()).getNextStartedActivity()).setup().get();
        assertEquals("13712345678", text(info, R.id.consumer_info_phone_et));
        assertEquals("身份证", text(info, R.id.consumer_info_card_type_et));
        assertEquals("广东省深圳市", text(info, R.id.consumer_info_area_et));
        assertEquals("车险到期前联系", text(info, R.id.consumer_info_remark_et));

        // Tapping the name starts the edit screen for a result; its label and content come from
        // the field tapped.
        info.findViewById(R.id.consumer_info_name_et).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(info).getNextStartedActivityForResult();
        final ConsumerEditActivity edit = Robolectric.buildActivity(ConsumerEditActivity.class, forResult.intent).setup().get();
        assertEquals("名字：", text(edit, R.id.consumer_edit_label_tv));
        assertEquals("王芳", text(edit, R.id.consumer_edit_content_et));
        ((EditText) edit.findViewById(R.id.consumer_edit_content_et)).setText("王芳芳");
        edit.findViewById(R.id.header_right_text).performClick();
        await(() -> edit.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The edit result is delivered back by hand, after which the info screen shows the new
        // name.
        shadowOf(info).receiveResult(forResult.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("王芳芳", text(info, R.id.consumer_info_name_et));

        ShadowToast.reset();
        // The area is edited in place through the address window and saved at once, with the same
        // success toast.
        info.findViewById(R.id.consumer_info_area_et).performClick();
        pickCity("四川", "成都");
        awaitToast("修改成功");
        assertEquals("四川省成都市", text(info, R.id.consumer_info_area_et));

        // Back on the detail, which reads the saved edits on resume.
        emptyScreen.pause().resume();
        assertEquals("王芳芳", text(emptyScreen.get(), R.id.consumer_name_tv));
    }

    @Test
    public void infoIsReadOnlyForLockedCustomersAndFamilyMembersAndEditsAreChecked() throws Exception {
        ConsumerFragment tab = openLoadedTab();
        // 刘强 is locked: his fields are shown but not clickable.
        ConsumerInfoActivity locked = info(tab, "刘强");
        assertEquals("刘强", text(locked, R.id.consumer_info_name_et));
        assertFalse(locked.findViewById(R.id.consumer_info_name_et).isClickable());
        assertFalse(locked.findViewById(R.id.consumer_info_area_et).isClickable());

        final ConsumerDetailActivityNew detail = Robolectric.buildActivity(ConsumerDetailActivityNew.class,
                detailIntent(tab, "张伟")).setup().get();
        await(() -> strip(detail).getChildCount() == 3);
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.consumer_detail_members_listview);
        // The icon in 刘芳's group header opens her info as a family member: phone and card type
        // shown, email hidden, nothing editable.
        list.getExpandableListAdapter().getGroupView(1, true, null, list)
                .findViewById(R.id.consumer_detail_item_group_icon_iv).performClick();
        ConsumerInfoActivity member = Robolectric.buildActivity(ConsumerInfoActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("刘芳", text(member, R.id.consumer_info_name_et));
        assertEquals("13912340001", text(member, R.id.consumer_info_phone_et));
        assertEquals("身份证", text(member, R.id.consumer_info_card_type_et));
        assertEquals(View.GONE, member.findViewById(R.id.consumer_info_email_et).getVisibility());
        assertFalse(member.findViewById(R.id.consumer_info_phone_et).isClickable());

        ConsumerInfoActivity info = info(tab, "王芳");
        // Each row's edit screen gets an invalid value; the server's error toast shows and the
        // edit screen stays open.
        int[][] rows = {{R.id.consumer_info_phone_et}, {R.id.consumer_info_card_number_et}, {R.id.consumer_info_email_et}};
        String[][] cases = {{"1371234", "手机号错误"}, {"440305199206180062", "身份证错误"}, {"wangfang", "邮箱错误"}};
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i][0]).performClick();
            final ConsumerEditActivity edit = Robolectric.buildActivity(ConsumerEditActivity.class,
                    shadowOf(info).getNextStartedActivity()).setup().get();
            ((EditText) edit.findViewById(R.id.consumer_edit_content_et)).setText(cases[i][0]);
            ShadowToast.reset();
            edit.findViewById(R.id.header_right_text).performClick();
            awaitToast(cases[i][1]);
            assertFalse(edit.isFinishing());
        }
    }

    @Test
    public void familyAnalysisPageAnswersTheBridge() throws Exception {
        // A row's policy area opens the family analysis page, asking for all policies.
        row(openLoadedTab(), "张伟").findViewById(R.id.consumer_item_layout_policy).performClick();
        Intent intent = next();
        assertEquals("insurance_all", intent.getStringExtra("insurance_name"));
        InsuranceAnalyzeActivity analyze = Robolectric.buildActivity(InsuranceAnalyzeActivity.class, intent).setup().get();
        assertEquals("家庭保单分析", text(analyze, R.id.header_title_tv));
        WebView web = (WebView) analyze.findViewById(R.id.activity_web_wv);
        assertEquals("file:///android_asset/policyAnalyze/page.html", shadowOf(web).getLastLoadedUrl());

        // The first ask gives status 0 and type 1; after a successful update the same ask gives
        // status 2 and seven policies.
        String ask = "{\"callback\":\"onCustomerPolicyData\"}";
        JSONObject answer = jsJson(js(web, "getCustomerPolicyData", ask));
        assertEquals(0, answer.getInt("status"));
        assertEquals(1, answer.getInt("type"));
        // A successful update answers the callback with 1.
        assertEquals("javascript:onUpdated(1)", js(web, "updateCustomerPolicyData", "{\"callback\":\"onUpdated\"}"));
        answer = jsJson(js(web, "getCustomerPolicyData", ask));
        assertEquals(2, answer.getInt("status"));
        JSONArray policies = answer.getJSONArray("data");
        assertEquals(7, policies.length());

        // data arrives as a JSON string, so it is parsed a second time; it holds the customer's
        // uid and policy version 3.
        JSONObject data = new JSONObject(jsJson(js(web, "getPolicyData", "{\"callback\":\"onPolicyData\"}")).getString("data"));
        assertEquals("50001", data.getString("uid"));
        assertEquals("3", data.getJSONObject("insuranceBean").getString("P_version"));
        // replace undoes the escaped slashes in the site URL.
        assertEquals("javascript:onCompanyInfo(\"95511\",\"http://www.pingan.com\")",
                js(web, "getCompanyInfo", "{\"name\":\"中国平安\",\"callback\":\"onCompanyInfo\"}").replace("\\/", "/"));
    }

    @Test
    public void analysisReportsStaleDataAndAFailedUpdate() throws Exception {
        ConsumerFragment tab = openLoadedTab();
        row(tab, "张伟").findViewById(R.id.consumer_item_layout_policy).performClick();
        Intent intent = next();
        ConsumerBean customer = (ConsumerBean) intent.getSerializableExtra("consumer");
        // An older cached policy set: uid 50001, P_version 2 and no policies, against the
        // customer's version 3.
        ConsumerInsuranceBean old = new ConsumerInsuranceBean();
        old.uid = "50001";
        old.insuranceBean.P_version = "2";
        LruCacheHelper.getInstance().save("member_insurance50001", new Gson().toJson(old));
        assertEquals("3", customer.P_version);

        InsuranceAnalyzeActivity analyze = Robolectric.buildActivity(InsuranceAnalyzeActivity.class, intent).setup().get();
        WebView web = (WebView) analyze.findViewById(R.id.activity_web_wv);
        JSONObject answer = jsJson(js(web, "getCustomerPolicyData", "{\"callback\":\"cb\"}"));
        // Status 1 with empty data: the cached policies are older than the customer's version.
        assertEquals(1, answer.getInt("status"));
        assertEquals(0, answer.getJSONArray("data").length());

        // With a stale key the update fails, answering -1 and showing the login-check toast.
        CacheUtils.putString("current_skey", "stale");
        assertEquals("javascript:onUpdated(-1)", js(web, "updateCustomerPolicyData", "{\"callback\":\"onUpdated\"}"));
        awaitToast("登录校验失败");
    }

    @Test
    public void smsAndCallFromTheList() throws Exception {
        ConsumerFragment tab = openLoadedTab();
        View zhang = row(tab, "张伟");
        // The message icon starts an SMS intent to the customer's number.
        zhang.findViewById(R.id.consumer_item_message_iv).performClick();
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13912345678", sms.getDataString());

        zhang.findViewById(R.id.consumer_item_call_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The call dialog shows the number split into groups of 3, 4 and 4; calling starts a dial
        // intent and closes the dialog.
        assertEquals("139-1234-5678", text(dialog.getWindow().getDecorView(), R.id.call_dialog_phone_tv));
        dialog.getWindow().getDecorView().findViewById(R.id.call_dialog_call_tv).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
        assertFalse(dialog.isShowing());
    }
}
