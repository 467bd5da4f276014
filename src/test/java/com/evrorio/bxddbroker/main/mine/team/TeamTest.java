/*
 * Robolectric tests that drive the team screens from sign-in down to a member's customers and
 * policies, reading and editing the Backend class's static JSON data by reflection. Before each
 * test, setUp empties the cache, stamps one customer and one policy with the current time and
 * signs in. Helpers then walk MainActivity's mine tab to TeamActivity and MemberDetailActivity;
 * follow() checks and builds each started screen, while await and idle let asynchronous loads and
 * fragment switches land. The cache and the backend's customer objects are state shared across one
 * test's screens, so any data edit must come before the screen that loads it.
 */
package com.evrorio.bxddbroker.main.mine.team;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.bean.TeamMemberBean;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.main.consumer.ConsumerDetailActivityNew;
import com.evrorio.bxddbroker.main.consumer.InsuranceAnalyzeActivity;
import com.evrorio.bxddbroker.main.consumer.InsuranceDetailActivity;
import com.evrorio.bxddbroker.main.mine.MineFragment;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.LabelEditTextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.awaitToast;
import static com.evrorio.bxddbroker.Net.idle;
import static com.evrorio.bxddbroker.Net.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 王建国 (10001) leads a team of one, 刘洋 (10003): three customers, five policies of five statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    @Before
    public void setUp() throws Exception {
        // The cache is emptied first so cached team, customer and policy lists cannot leak from
        // one test into the next; the stale-session test relies only on the cache its own detail()
        // call fills.
        LruCacheHelper.getInstance().getCache().evictAll();
        // What no seed can hold: 孙丽 was contacted and her 4101 added this month.
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject sunLi = customer("40001");
        sunLi.addProperty("linkTime", now);
        // The first policy of customer 40001, which the policy tests identify as 4101, is the only
        // one added this month, so it alone fills the policies' month group.
        sunLi.getAsJsonArray("policies").get(0).getAsJsonObject().addProperty("AddTime", now);
        signIn();
    }

    // ---------------------------------------------------------------- helpers

    /** A customer of the member 10003 in the stand-in's data. */
    private static JsonObject customer(String uid) throws Exception {
        // The field is read with get(null) because it is static; setAccessible lets the test reach
        // it even if it is private.
        Field field = Backend.class.getDeclaredField("data");
        field.setAccessible(true);
        // Brokers without a customers array are skipped. The object returned is the one held
        // inside data, so callers' addProperty edits change what later loads return.
        for (JsonElement b : ((JsonObject) field.get(null)).getAsJsonArray("brokers")) {
            if (b.getAsJsonObject().has("customers")) {
                for (JsonElement c : b.getAsJsonObject().getAsJsonArray("customers")) {
                    if (c.getAsJsonObject().get("Uid").getAsString().equals(uid)) {
                        return c.getAsJsonObject();
                    }
                }
            }
        }
        // An unknown uid fails the test here instead of returning null to the caller.
        throw new AssertionError("no customer " + uid);
    }

    /**
     * getNextStartedActivity also removes the intent from the shadow's queue, so each call
     * consumes one launch. The screen is built with that intent so its extras reach it, and setup
     * runs it through create, start and resume.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Casts the found view to TextView, so an id missing from this root, or naming a non-text
     * view, makes the helper throw.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The mine tab's 我的团队 row, then the team once the server's list arrived. */
    private static TeamActivity team() throws Exception {
        // Resetting the flag makes the await below wait for MainActivity's own login instead of
        // passing at once on a value left from setUp or an earlier test.
        BrokerApplication.IS_LOGIN = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> BrokerApplication.IS_LOGIN);
        main.findViewById(R.id.main_bottom_my_rb).performClick();
        // Lets the tab switch's fragment transaction commit, otherwise the lookup by tag could
        // return null.
        idle();
        MineFragment tab = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
        tab.getView().findViewById(R.id.ll_my_team).performClick();
        TeamActivity team = follow(main, TeamActivity.class);
        // The team screen receives the signed-in user's LoginBean, whose Uid is the leader 10001.
        assertEquals("10001", ((LoginBean) team.getIntent().getSerializableExtra(MineFragment.USER_INFO)).data.Uid);
        final ListView list = (ListView) team.findViewById(R.id.team_member_lv);
        // One row means the member list has loaded; the team has exactly one member.
        await(() -> list.getAdapter().getCount() == 1);
        return team;
    }

    /** The team's only member, 刘洋, with its customers loaded. */
    private static MemberDetailActivity detail() throws Exception {
        TeamActivity team = team();
        ListView list = (ListView) team.findViewById(R.id.team_member_lv);
        // A fresh row view for position 0 is passed with id 0, which is what the screen's item
        // listener receives.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MemberDetailActivity detail = follow(team, MemberDetailActivity.class);
        final ExpandableListView customers = (ExpandableListView) detail.findViewById(R.id.member_detail_consumer_expan_lv);
        // Group 1 holds all customers and group 0 only this month's; three children in group 1
        // mean the member's customers have loaded.
        await(() -> customers.getExpandableListAdapter().getChildrenCount(1) == 3);
        return detail;
    }

    private static ExpandableListView policies(MemberDetailActivity detail) {
        // Tapping the policy tab swaps fragments; idle commits that swap so the policy list exists
        // before it is looked up.
        detail.findViewById(R.id.member_detail_total_insurance_layout).performClick();
        idle();
        return (ExpandableListView) detail.findViewById(R.id.member_detail_policy_expan_lv);
    }

    /**
     * Ids are returned in adapter order, which lets tests assert the sort order of a group, not
     * just its contents.
     */
    private static List<String> policyIds(ExpandableListAdapter adapter, int group) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            ids.add(((ConsumerInsuranceBean.InsuranceInfo) adapter.getChild(group, i)).id);
        }
        return ids;
    }

    private static View child(ExpandableListView list, int group, int child) {
        // Builds a child view with no view to recycle and isLastChild false, as the list would on
        // first display.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /**
     * Reads the first tag in a customer row's policy tag layout, which summarises the customer's
     * policies or shows that there are none.
     */
    private static String firstTag(View row) {
        return ((TextView) ((ViewGroup) row.findViewById(R.id.consumer_item_policyinfo_ftl)).getChildAt(0)).getText().toString();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void teamShowsItsTotalsAndMembersWhichOpenTheirDetail() throws Exception {
        TeamActivity team = team();
        View root = team.getWindow().getDecorView();
        assertEquals("我的团队", text(root, R.id.header_title_tv));
        // Team totals: 3 customers and 5 policies, with 1 of each new this month because of
        // setUp's timestamps.
        assertEquals("3", text(root, R.id.team_customer_total_tv));
        assertEquals("5", text(root, R.id.team_amount_total_tv));
        assertEquals("本月新增客户：1", text(root, R.id.team_customer_up_tv));
        assertEquals("本月新增保单：1", text(root, R.id.team_amount_up_tv));
        ListView list = (ListView) team.findViewById(R.id.team_member_lv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("刘洋", text(row, R.id.team_member_name_tv));
        assertEquals("保险人", text(row, R.id.team_member_label_tv));
        assertEquals("13800000003", text(row, R.id.team_member_phone_tv));
        assertEquals("客户：3人", text(row, R.id.team_member_customer_tv));
        assertEquals("保单：5张", text(row, R.id.team_member_amount_tv));

        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(team).getNextStartedActivity();
        assertEquals(MemberDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the member as TeamMember, identified by Aid 20003 rather than the
        // user Uid 10003.
        assertEquals("20003", ((TeamMemberBean.TeamMember) intent.getExtras().getSerializable("team_member")).Aid);

        // The header's right text opens the add-member screen; the back button then finishes the
        // team screen.
        team.findViewById(R.id.header_right_text).performClick();
        assertEquals(AddTeamMememberActivity.class.getName(), shadowOf(team).getNextStartedActivity().getComponent().getClassName());
        team.findViewById(R.id.header_back_ib).performClick();
        assertTrue(team.isFinishing());
    }

    @Test
    public void memberDetailShowsTheMemberSwitchesTabsAndOpensTheMemberInfo() throws Exception {
        MemberDetailActivity detail = detail();
        View root = detail.getWindow().getDecorView();
        assertEquals("刘洋", text(root, R.id.member_detail_name_tv));
        assertEquals("13800000003", text(root, R.id.member_detail_phone_tv));
        assertEquals("保险人", text(root, R.id.member_detail_label_tv));
        assertEquals("3", text(root, R.id.member_detail_number_customer_tv));
        assertEquals("5", text(root, R.id.member_detail_number_policy_tv));
        assertEquals("本月新增客户：1", text(root, R.id.member_detail_new_customer_tv));
        assertEquals("本月新增保单：1", text(root, R.id.member_detail_new_policy_tv));

        // Both tab fragments are found under their class names as tags; the customer tab starts
        // visible and the policy tab replaces it after policies().
        Fragment customers = detail.getSupportFragmentManager().findFragmentByTag(TotalCustomerFragment.class.getName());
        assertTrue(customers.isVisible());
        assertEquals(View.VISIBLE, root.findViewById(R.id.member_detail_total_customer_view).getVisibility());
        policies(detail);
        Fragment policies = detail.getSupportFragmentManager().findFragmentByTag(TotalPolicyFragment.class.getName());
        assertTrue(policies.isVisible());
        assertTrue(customers.isHidden());
        // Each tab's underline view follows the tab: the customer one goes GONE while the policy
        // one shows.
        assertEquals(View.GONE, root.findViewById(R.id.member_detail_total_customer_view).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.member_detail_total_policy_view).getVisibility());
        detail.findViewById(R.id.member_detail_total_consumer_layout).performClick();
        idle();
        assertTrue(customers.isVisible());
        assertTrue(policies.isHidden());

        // The info row opens the member's profile, which repeats name, sex, phone and totals and
        // hides the tips text.
        detail.findViewById(R.id.member_detail_enter_info_layout).performClick();
        MemberInfoActivity info = follow(detail, MemberInfoActivity.class);
        root = info.getWindow().getDecorView();
        assertEquals("成员信息", text(root, R.id.header_title_tv));
        assertEquals("刘洋", ((LabelEditTextView) root.findViewById(R.id.member_info_name_et)).getText().toString());
        assertEquals("男", ((LabelEditTextView) root.findViewById(R.id.member_info_sex_et)).getText().toString());
        assertEquals("13800000003", ((LabelEditTextView) root.findViewById(R.id.member_info_phone_et)).getText().toString());
        assertEquals("共3人", ((LabelEditTextView) root.findViewById(R.id.member_info_total_consumer_et)).getText().toString());
        assertEquals("共5张", ((LabelEditTextView) root.findViewById(R.id.member_info_total_insurance_count_et)).getText().toString());
        assertEquals("专注少儿与健康保障。", text(root, R.id.tv_introduce));
        assertEquals(View.GONE, root.findViewById(R.id.tv_tips).getVisibility());
    }

    @Test
    public void memberCustomersOfThisMonthAndAllOpenAnalysisAndDetail() throws Exception {
        MemberDetailActivity detail = detail();
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.member_detail_consumer_expan_lv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Only customer 40001, whose linkTime setUp set to now, counts as new this month.
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("孙丽", ((ConsumerBean) adapter.getChild(0, 0)).CName);
        View group = adapter.getGroupView(1, true, null, list);
        assertEquals("全部客户", text(group, R.id.member_detail_consumer_group_label_tv));
        assertEquals("共3人", text(group, R.id.member_detail_consumer_group_count_tv));
        assertEquals("共1人", text(adapter.getGroupView(0, true, null, list), R.id.member_detail_consumer_group_count_tv));
        // The loaded customer list is also cached under "member_consumer" followed by the member's
        // Aid 20003.
        assertTrue(LruCacheHelper.getInstance().get("member_consumer20003").contains("周强"));

        // The order within all customers is not asserted, so both rows are found by name; an index
        // left at -1 would make child() fail.
        int zhou = -1, wu = -1;
        for (int i = 0; i < 3; i++) {
            String name = ((ConsumerBean) adapter.getChild(1, i)).CName;
            zhou = name.equals("周强") ? i : zhou;
            wu = name.equals("吴敏") ? i : wu;
        }
        // No sex or age given: both come from the ID card; only valid policies are counted.
        View row = child(list, 1, zhou);
        assertEquals("男", text(row, R.id.tv_customer_sex));
        // Age is derived from the ID card and today's date, so it changes over time; the pattern
        // accepts 29 or any age from 30 to 99, e.g. "31岁".
        assertTrue(text(row, R.id.tv_customer_age).matches("(29|[3-9]\\d)岁"));
        assertEquals("个人车险：1张", firstTag(row));
        row = child(list, 1, wu);
        // A customer without policies shows 暂无保单 and cannot open the analysis.
        assertEquals("暂无保单", firstTag(row));
        assertFalse(row.findViewById(R.id.tv_policy_analysis).isEnabled());

        row = child(list, 0, 0);
        // Analysis opens for the whole insurance set of the clicked customer, passed as
        // "insurance_all" with the ConsumerBean.
        row.findViewById(R.id.tv_policy_analysis).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(InsuranceAnalyzeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("40001", ((ConsumerBean) intent.getSerializableExtra("consumer")).Uid);
        assertEquals("insurance_all", intent.getStringExtra("insurance_name"));
        row.findViewById(R.id.tv_customer_detail).performClick();
        intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConsumerDetailActivityNew.class.getName(), intent.getComponent().getClassName());
        assertEquals("孙丽", ((ConsumerBean) intent.getSerializableExtra("consumer")).CName);
    }

    @Test
    public void memberPoliciesOfThisMonthAndAllByStatusOpenTheirDetail() throws Exception {
        MemberDetailActivity detail = detail();
        ExpandableListView list = policies(detail);
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 1 holds all five policies once loaded; group 0 only this month's.
        await(() -> adapter.getChildrenCount(1) == 5);
        // Only 4101 is new this month, because setUp stamped its AddTime.
        assertEquals(Arrays.asList("4101"), policyIds(adapter, 0));
        // By status: 保障中, 待生效, 待续保, 已失效, 投保失败.
        assertEquals(Arrays.asList("4101", "4102", "4103", "4104", "4105"), policyIds(adapter, 1));
        assertEquals("共1张", text(adapter.getGroupView(0, true, null, list), R.id.member_detail_consumer_group_count_tv));
        assertEquals("共5张", text(adapter.getGroupView(1, true, null, list), R.id.member_detail_consumer_group_count_tv));
        // The expected status stamp images, in the same order as the sorted policies in group 1.
        int[] stamps = {R.mipmap.signet_baozhangzhong, R.mipmap.signet_daishengxiao, R.mipmap.signet_daixubao,
                R.mipmap.signet_yishixiao, R.mipmap.signet_toubaoshibai};
        for (int i = 0; i < stamps.length; i++) {
            ImageView stamp = (ImageView) child(list, 1, i).findViewById(R.id.member_insurance_item_status);
            // getCreatedFromResId compares the resource id the drawable was built from, so the
            // check holds without comparing images.
            assertEquals(stamps[i], shadowOf(stamp.getDrawable()).getCreatedFromResId());
        }
        // The third policy, 4103, is a car policy and shows its plate in the first detail line.
        assertEquals("车牌号：浙A12345", text(child(list, 1, 2), R.id.member_insurance_item_detail_01_tv));
        View longTerm = child(list, 1, 1);
        // The long-term policy 4102 shows its payment period and a fixed validity text instead of
        // a date range.
        assertEquals("缴费期间：10年", text(longTerm, R.id.member_insurance_item_detail_05_tv));
        assertEquals("有效期：以实际承保时间为准", text(longTerm, R.id.member_insurance_item_detail_06_tv));

        // Flat positions count group headers too, so the position of group 1, child 1 is computed
        // from its packed position rather than passed as 1.
        list.performItemClick(longTerm, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(InsuranceDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4102", ((ConsumerInsuranceBean.InsuranceInfo) intent.getSerializableExtra("insurance")).id);
        // The detail screen receives the policy and its issuing company as separate extras.
        assertEquals("中国平安", ((CompanyBean.Company) intent.getSerializableExtra("company")).shortname);
    }

    @Test
    public void addingAMemberByPhoneShowsTheServersAnswer() throws Exception {
        TeamActivity team = team();
        team.findViewById(R.id.header_right_text).performClick();
        AddTeamMememberActivity add = follow(team, AddTeamMememberActivity.class);
        assertEquals("添加成员", text(add.getWindow().getDecorView(), R.id.header_title_tv));
        // An empty phone, a phone of an existing member and a new one, each with the toast the
        // server's answer produces.
        String[] phones = {"", "13800000003", "13800000002"};
        // 刘洋 is already in 王建国's line: a code the screen does not name.
        String[] answers = {"手机号错误，无此手机号关联用户", "操作失败", "操作成功"};
        for (int i = 0; i < phones.length; i++) {
            ((EditText) add.findViewById(R.id.add_team_member_phone_et)).setText(phones[i]);
            add.findViewById(R.id.header_right_text).performClick();
            // Each toast is awaited before the next phone is entered, so answers cannot be matched
            // to the wrong attempt.
            awaitToast(answers[i]);
        }
        add.findViewById(R.id.header_back_ib).performClick();
        assertTrue(add.isFinishing());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void policiesAreFetchedAgainOnlyForCustomersWhosePolicyVersionChanged() throws Exception {
        // The first pass loads and caches every customer's policies.
        final ExpandableListAdapter first = policies(detail()).getExpandableListAdapter();
        await(() -> first.getChildrenCount(1) == 5);

        // 周强's 4103 was renewed (new version); 孙丽's 4101 renamed without one.
        JsonObject zhou = customer("40002");
        // Only this customer gets a new P_version, together with a new status on its policy 4103;
        // the rename of 4101 keeps the old version.
        zhou.addProperty("P_version", "2");
        zhou.getAsJsonArray("policies").get(0).getAsJsonObject().addProperty("Status", "4");
        customer("40001").getAsJsonArray("policies").get(0).getAsJsonObject().addProperty("Name", "改名");

        MemberDetailActivity detail = detail();
        final ExpandableListAdapter customers = ((ExpandableListView) detail.findViewById(
                R.id.member_detail_consumer_expan_lv)).getExpandableListAdapter();
        // Waits until the reloaded customer list carries version 2 for that customer, so the
        // policy load that follows can see the change.
        await(() -> {
            for (int i = 0; i < 3; i++) {
                if ("2".equals(((ConsumerBean) customers.getChild(1, i)).P_version)
                        && "周强".equals(((ConsumerBean) customers.getChild(1, i)).CName)) {
                    return true;
                }
            }
            return false;
        });
        final ExpandableListAdapter second = policies(detail).getExpandableListAdapter();
        // 4103's new status moves it to second place, which shows its policies were fetched again.
        await(() -> policyIds(second, 1).indexOf("4103") == 1);
        assertEquals(Arrays.asList("4101", "4103", "4102", "4104", "4105"), policyIds(second, 1));
        // 4101 keeps its old name: its version did not change, so the cached policy is used
        // instead of the renamed one.
        assertEquals("国寿康宁终身重大疾病保险", ((ConsumerInsuranceBean.InsuranceInfo) second.getChild(1, 0)).Name);
    }

    @Test
    public void staleSessionShowsTheLoginErrorOverTheCachedTeamAndCustomers() throws Exception {
        // Run only to fill the cache with the team, customers and policies.
        detail();
        ShadowToast.reset();
        // Replacing the stored session key makes the next requests fail the login check.
        CacheUtils.putString("current_skey", "stale");

        // Built without an intent, the team screen must show the cached list at once, before any
        // server answer.
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        ListView list = (ListView) team.findViewById(R.id.team_member_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("3", text(team.getWindow().getDecorView(), R.id.team_customer_total_tv));
        awaitToast("登录校验失败");
        // The login error is shown as a toast but does not clear the cached list.
        assertEquals(1, list.getAdapter().getCount());

        ShadowToast.reset();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MemberDetailActivity detail = follow(team, MemberDetailActivity.class);
        ExpandableListView customers = (ExpandableListView) detail.findViewById(R.id.member_detail_consumer_expan_lv);
        // The member's cached customers also show immediately and stay after the same error.
        assertEquals(3, customers.getExpandableListAdapter().getChildrenCount(1));
        awaitToast("登录校验失败");
        assertEquals(3, customers.getExpandableListAdapter().getChildrenCount(1));
    }
}
