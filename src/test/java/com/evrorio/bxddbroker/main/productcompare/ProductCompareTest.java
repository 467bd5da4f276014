/*
 * Exercises the product-compare tab, with two slots, left and right. Each slot is filled from a
 * history of products kept in the "productListHistory" cache entry, and shows the condition rows
 * and liability rows loaded for its product. setUp signs in, builds MainActivity, waits for login
 * and opens the tab. choose clicks a slot's icon, builds the selection screen from the recorded
 * intent, taps a history row's add button and hands the result back by hand. terms and conditions
 * turn drawn rows into strings so a whole slot compares with one equals, and type and wheel change
 * a condition as a user does.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.ProductBean;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.ProductCompareLayout;
import com.evrorio.bxddbroker.view.datepicker.LoopView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.idle;
import static com.evrorio.bxddbroker.Net.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductCompareTest {

    /**
     * Three products from two companies; their ids and names are what choose and the loaded terms
     * match against.
     */
    private static final String HISTORY = "{\"data\":["
            + "{\"id\":\"1001\",\"productName\":\"金佑人生终身寿险\",\"companyName\":\"太平洋保险\",\"intro\":\"终身保障\"},"
            + "{\"id\":\"2001\",\"productName\":\"国寿福终身寿险\",\"companyName\":\"中国人寿\",\"intro\":\"重疾与身故\"},"
            + "{\"id\":\"1002\",\"productName\":\"安行宝两全保险\",\"companyName\":\"太平洋保险\",\"intro\":\"满期返还\"}]}";

    /**
     * A dash stands for a position where only the other slot has a term, so both columns hold five
     * rows in the same order. For example, the left's second row is a dash because only the right
     * has a term there.
     */
    private static final List<String> LEFT_TERMS = Arrays.asList("身故保险金|100,000.00", "————",
            "全残保险金|100,000.00", "————", "保单红利|按实际分红");
    private static final List<String> RIGHT_TERMS = Arrays.asList("身故保险金|100,000.00", "重大疾病保险金|100,000.00",
            "————", "轻症疾病保险金|20,000.00", "————");

    private MainActivity mMain;
    private ProductCompareFragment mTab;

    @Before
    public void setUp() throws Exception {
        // The app's memory cache is static.
        LruCacheHelper.getInstance().getCache().evictAll();
        signIn();
        BrokerApplication.IS_LOGIN = false;
        // The flag is reset before building the screen, so the await waits for this run's own
        // login.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> BrokerApplication.IS_LOGIN);
        mMain.findViewById(R.id.main_bottom_product_compare_rb).performClick();
        idle();
        mTab = (ProductCompareFragment) mMain.getSupportFragmentManager().findFragmentByTag(ProductCompareFragment.class.getName());
    }

    private View view(int id) {
        return mTab.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Only laid-out rows are searched; a history row outside the visible window raises an
     * AssertionError.
     */
    private static View rowWith(ListView list, int id, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(id)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Picks a product of the history for the slot of this icon, as a user does. */
    private void choose(int icon, String name) {
        view(icon).performClick();
        Intent request = shadowOf(mMain).getNextStartedActivity();
        // The selection screen is built from the main screen's recorded intent, because started
        // activities are not run by themselves.
        SelectProductActivity select = Robolectric.buildActivity(SelectProductActivity.class, request).setup().get();
        ListView history = (ListView) select.findViewById(R.id.list_history_product_selected);
        rowWith(history, R.id.history_product_name_tv, name).findViewById(R.id.history_product_add_compare_tv).performClick();
        // Adding a row closes the selection screen; its result code and intent are then handed to
        // the main screen.
        assertTrue(select.isFinishing());
        shadowOf(mMain).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Each liability row as drawn: "name|amount", or the blank's dash. */
    private List<String> terms(int id) {
        ListView list = (ListView) view(id);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built through the adapter with no view to reuse, so off-screen rows are
            // read too, not only laid-out children.
            View row = adapter.getView(i, null, list);
            TextView content = (TextView) row.findViewById(R.id.product_compare_liability_item_content_tv);
            rows.add(((TextView) row.findViewById(R.id.product_compare_liability_item_title_tv)).getText()
                    + (content.getVisibility() == View.VISIBLE ? "|" + content.getText() : ""));
        }
        return rows;
    }

    private void awaitTerms(final int id, final List<String> expected) throws Exception {
        await(() -> expected.equals(terms(id)));
    }

    /** Each condition row as drawn: its label with the chosen value. */
    private List<String> conditions(int id) {
        ProductCompareLayout layout = (ProductCompareLayout) view(id);
        List<String> rows = new ArrayList<>();
        // Only even-indexed children are read, the same spacing conditionRow uses.
        for (int i = 0; i < layout.getChildCount(); i += 2) {
            View row = layout.getChildAt(i);
            RadioButton man = (RadioButton) row.findViewById(R.id.product_compare_condition_sex_man_rb);
            EditText edit = (EditText) row.findViewById(R.id.product_compare_condition_edit);
            // A sex row is reported by its checked button; if the man button is unchecked, the
            // woman text is used.
            if (man != null) {
                RadioButton woman = (RadioButton) row.findViewById(R.id.product_compare_condition_sex_woman_rb);
                rows.add("性别：" + (man.isChecked() ? man.getText() : woman.getText()));
            } else if (edit != null) {
                rows.add(((TextView) row.findViewById(R.id.product_compare_condition_edit_label_tv)).getText() + edit.getText().toString());
            } else {
                // Neither a sex row nor a box: a wheel row or a dash, read from its label alone.
                rows.add(((TextView) row.findViewById(R.id.product_compare_condition_label_tv)).getText().toString());
            }
        }
        return rows;
    }

    private View conditionRow(int id, int index) {
        // Condition index times two gives the child. For example, index 4, the sum insured, is
        // child 8.
        return ((ProductCompareLayout) view(id)).getChildAt(2 * index);
    }

    /** Types a value into a condition's box and presses Done. */
    private void type(int id, int index, String value) {
        EditText edit = (EditText) conditionRow(id, index).findViewById(R.id.product_compare_condition_edit);
        edit.setText(value);
        // The Done action, not the text change alone, is what the tests rely on to send the new
        // value.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Opens a condition's wheel, turns it to this position and confirms. */
    private void wheel(int id, int index, int position) {
        conditionRow(id, index).findViewById(R.id.product_compare_condition_label_tv).performClick();
        // Clicking the label opens the wheel popup, found as the latest popup the application
        // shadow recorded.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ((LoopView) window.getContentView().findViewById(R.id.product_condition_content_lv)).setInitPosition(position);
        // The wheel is set before confirming, so the confirm reads the chosen position.
        window.getContentView().findViewById(R.id.product_condition_compelete_tv).performClick();
    }

    private void compareBoth() throws Exception {
        LruCacheHelper.getInstance().save("productListHistory", HISTORY);
        choose(R.id.product_compare_icon_civ_left, "金佑人生终身寿险");
        // With the right slot still empty, the left shows its three terms without dashes; the
        // dashes appear only once both slots are filled.
        awaitTerms(R.id.product_compare_protect_ruls_lv_left, Arrays.asList("身故保险金|100,000.00",
                "全残保险金|100,000.00", "保单红利|按实际分红"));
        choose(R.id.product_compare_icon_civ_right, "国寿福终身寿险");
        awaitTerms(R.id.product_compare_protect_ruls_lv_right, RIGHT_TERMS);
    }

    @Test
    public void aProductIsChosenThroughItsCompanyAndKeptInTheHistory() throws Exception {
        view(R.id.product_compare_icon_civ_left).performClick();
        Intent selectRequest = shadowOf(mMain).getNextStartedActivity();
        SelectProductActivity select = Robolectric.buildActivity(SelectProductActivity.class, selectRequest).setup().get();
        // The history is empty after setUp's eviction, so the empty view shows.
        assertEquals(View.VISIBLE, select.findViewById(R.id.select_product_empty_view).getVisibility());

        select.findViewById(R.id.ll_add_product).performClick();
        Intent companyRequest = shadowOf(select).getNextStartedActivity();
        assertEquals(101, companyRequest.getIntExtra("type", 0));
        CompanyListActivity companies = Robolectric.buildActivity(CompanyListActivity.class, companyRequest).setup().get();
        ExpandableListView companyList = (ExpandableListView) companies.findViewById(R.id.list_compancy);
        idle();
        // Flat position 1 is the first company under the hot-company header at position 0.
        companyList.performItemClick(companyList.getChildAt(1), 1, 0);   // 中国人寿, first hot company
        Intent productRequest = shadowOf(companies).getNextStartedActivity();
        CompanyProductActivity products = Robolectric.buildActivity(CompanyProductActivity.class, productRequest).setup().get();
        assertEquals("中国人寿产品", ((TextView) products.findViewById(R.id.header_title_tv)).getText().toString());
        final ListView productList = (ListView) products.findViewById(R.id.list_compancy_product);
        await(() -> productList.getAdapter().getCount() == 2);
        idle();
        productList.performItemClick(productList.getChildAt(0), 0, 0);

        // Results are handed back in reverse order of opening: products to company list, company
        // list to selection, selection to main screen.
        shadowOf(companies).receiveResult(productRequest, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        shadowOf(select).receiveResult(companyRequest, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        shadowOf(mMain).receiveResult(selectRequest, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("国寿福终身寿险", text(R.id.product_compare_name_tv_left));
        awaitTerms(R.id.product_compare_protect_ruls_lv_left, Arrays.asList("身故保险金|100,000.00",
                "重大疾病保险金|100,000.00", "轻症疾病保险金|20,000.00"));

        // The history keeps it; deleting it there empties the history.
        view(R.id.product_compare_icon_civ_right).performClick();
        select = Robolectric.buildActivity(SelectProductActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        ListView history = (ListView) select.findViewById(R.id.list_history_product_selected);
        View row = rowWith(history, R.id.history_product_name_tv, "国寿福终身寿险");
        assertEquals("中国人寿", ((TextView) row.findViewById(R.id.history_product_company_tv)).getText().toString());
        row.findViewById(R.id.history_product_delete_tv).performClick();
        assertEquals(0, history.getAdapter().getCount());
        // Deleting the only row also empties the cached history.
        assertEquals(0, new Gson().fromJson(LruCacheHelper.getInstance().get("productListHistory"), ProductBean.class).data.size());
    }

    @Test
    public void termsAreAlignedBetweenTheSlots() throws Exception {
        compareBoth();
        // 国寿福's answer leaves 领取年龄 out: neither slot has a row for it.
        assertEquals(Arrays.asList("性别：男", "年龄：30", "保险期间：终身", "缴费期限：10年交", "保额：100000", "保费：1920"),
                conditions(R.id.product_compare_condition_lv_left));
        // The right column reads its sum insured from a wheel value, not a typed number, and has a
        // dash where the left shows a premium.
        assertEquals(Arrays.asList("性别：男", "年龄：30", "保险期间：终身", "缴费期限：20年交", "保额：10万", "————"),
                conditions(R.id.product_compare_condition_lv_right));
        assertEquals(LEFT_TERMS, terms(R.id.product_compare_protect_ruls_lv_left));
        assertEquals(RIGHT_TERMS, terms(R.id.product_compare_protect_ruls_lv_right));
        assertEquals(View.VISIBLE, view(R.id.product_compare_protect_ruls_label_tv).getVisibility());
    }

    @Test
    public void changingAConditionReloadsTheTerms() throws Exception {
        compareBoth();
        // Sex is shared: the other slot follows.
        ((RadioButton) conditionRow(R.id.product_compare_condition_lv_left, 0)
                .findViewById(R.id.product_compare_condition_sex_woman_rb)).performClick();
        await(() -> conditions(R.id.product_compare_condition_lv_left).contains("保费：1728"));
        assertEquals("性别：女", conditions(R.id.product_compare_condition_lv_right).get(0));

        // Doubling the sum insured to 200000 doubles the premium, 1728 × 2 = 3456, and the death
        // benefit becomes 200,000.00.
        type(R.id.product_compare_condition_lv_left, 4, "200000");
        await(() -> conditions(R.id.product_compare_condition_lv_left).contains("保费：3456"));
        assertEquals("身故保险金|200,000.00", terms(R.id.product_compare_protect_ruls_lv_left).get(0));

        // Wheel position 2 sets the right's sum insured to 50万, and its terms follow at that size.
        wheel(R.id.product_compare_condition_lv_right, 4, 2);
        awaitTerms(R.id.product_compare_protect_ruls_lv_right, Arrays.asList("身故保险金|500,000.00",
                "重大疾病保险金|500,000.00", "————", "轻症疾病保险金|100,000.00", "————"));
        assertEquals("保额：50万", conditions(R.id.product_compare_condition_lv_right).get(4));
    }

    @Test
    public void aChoiceOutlivesARedrawBeforeItsAnswer() throws Exception {
        compareBoth();
        // 50万 on the right, then, before its answer, 女 on the left, which redraws the right's rows.
        wheel(R.id.product_compare_condition_lv_right, 4, 2);
        ((RadioButton) conditionRow(R.id.product_compare_condition_lv_left, 0)
                .findViewById(R.id.product_compare_condition_sex_woman_rb)).performClick();
        List<String> right = conditions(R.id.product_compare_condition_lv_right);
        assertEquals("性别：女 保额：50万", right.get(0) + " " + right.get(4));
        awaitTerms(R.id.product_compare_protect_ruls_lv_right, Arrays.asList("身故保险金|500,000.00",
                "重大疾病保险金|500,000.00", "————", "轻症疾病保险金|100,000.00", "————"));
    }

    @Test
    public void aProductWithoutASexChoiceLetsTheOtherSlotChange() throws Exception {
        LruCacheHelper.getInstance().save("productListHistory", "{\"data\":["
                + "{\"id\":\"1003\",\"productName\":\"少儿乐教育金\",\"companyName\":\"太平洋保险\"},"
                + "{\"id\":\"1001\",\"productName\":\"金佑人生终身寿险\",\"companyName\":\"太平洋保险\"}]}");
        choose(R.id.product_compare_icon_civ_left, "金佑人生终身寿险");
        await(() -> conditions(R.id.product_compare_condition_lv_left).contains("保费：1920"));
        choose(R.id.product_compare_icon_civ_right, "少儿乐教育金");
        await(() -> conditions(R.id.product_compare_condition_lv_right).contains("保费：1100"));
        // The right product has no sex choice, so its sex row is a dash.
        assertEquals("————", conditions(R.id.product_compare_condition_lv_right).get(0));

        // Raising the left age from 30 to 40 moves the left premium from 1920 to 2160, while the
        // right premium stays at 1100.
        type(R.id.product_compare_condition_lv_left, 1, "40");
        await(() -> conditions(R.id.product_compare_condition_lv_left).contains("保费：2160"));
        assertTrue(conditions(R.id.product_compare_condition_lv_right).contains("保费：1100"));
    }

    @Test
    public void removingAProductClearsItsSlotAndTheOtherStillChanges() throws Exception {
        compareBoth();
        // Removing the right product resets its name to the placeholder, hides its delete button,
        // and turns all six condition rows and its three term rows into dashes.
        view(R.id.product_compare_delete_iv_right).performClick();
        assertEquals("添加对比产品2", text(R.id.product_compare_name_tv_right));
        assertEquals(View.GONE, view(R.id.product_compare_delete_iv_right).getVisibility());
        assertEquals(Arrays.asList("————", "————", "————", "————", "————", "————"),
                conditions(R.id.product_compare_condition_lv_right));
        assertEquals(Arrays.asList("————", "————", "————"), terms(R.id.product_compare_protect_ruls_lv_right));

        // A condition changed after the other slot was cleared.
        type(R.id.product_compare_condition_lv_left, 1, "40");
        await(() -> conditions(R.id.product_compare_condition_lv_left).contains("保费：2160"));

        view(R.id.product_compare_delete_iv_left).performClick();
        assertEquals("添加对比产品1", text(R.id.product_compare_name_tv_left));
        assertEquals(0, terms(R.id.product_compare_protect_ruls_lv_left).size());
        // With both slots empty there are no term rows, and the terms label is GONE.
        assertEquals(View.GONE, view(R.id.product_compare_protect_ruls_label_tv).getVisibility());
    }

    @Test
    public void aDuplicateIsRefusedAndTheSlotKeepsItsProduct() throws Exception {
        compareBoth();
        choose(R.id.product_compare_icon_civ_right, "金佑人生终身寿险");
        // Choosing the product already in the other slot shows the refusal dialog and leaves this
        // slot unchanged.
        assertEquals("请选择不同的产品比较!", ((TextView) ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewById(R.id.request_error_msg_tv)).getText().toString());
        assertEquals("国寿福终身寿险", text(R.id.product_compare_name_tv_right));

        // The next request of that slot is still for the product shown.
        wheel(R.id.product_compare_condition_lv_right, 4, 1);
        awaitTerms(R.id.product_compare_protect_ruls_lv_right, Arrays.asList("身故保险金|200,000.00",
                "重大疾病保险金|200,000.00", "————", "轻症疾病保险金|40,000.00", "————"));
    }

    @Test
    public void aNewProductInASlotStartsFromItsOwnConditions() throws Exception {
        LruCacheHelper.getInstance().save("productListHistory", HISTORY);
        choose(R.id.product_compare_icon_civ_left, "金佑人生终身寿险");
        await(() -> conditions(R.id.product_compare_condition_lv_left).contains("保额：100000"));
        type(R.id.product_compare_condition_lv_left, 4, "200000");
        awaitTerms(R.id.product_compare_protect_ruls_lv_left, Arrays.asList("身故保险金|200,000.00",
                "全残保险金|200,000.00", "保单红利|按实际分红"));

        // The new product in the same slot starts at its own default sum insured, 10万, not the
        // 200000 typed for the previous product.
        choose(R.id.product_compare_icon_civ_left, "国寿福终身寿险");
        awaitTerms(R.id.product_compare_protect_ruls_lv_left, Arrays.asList("身故保险金|100,000.00",
                "重大疾病保险金|100,000.00", "轻症疾病保险金|20,000.00"));
        assertEquals("保额：10万", conditions(R.id.product_compare_condition_lv_left).get(4));
    }

    @Test
    public void aProductChosenAgainAfterARemovalStartsFromItsDefaultsAndLeavesTheOtherSlot() throws Exception {
        LruCacheHelper.getInstance().save("productListHistory", "{\"data\":["
                + "{\"id\":\"1002\",\"productName\":\"安行宝两全保险\",\"companyName\":\"太平洋保险\"},"
                + "{\"id\":\"1001\",\"productName\":\"金佑人生终身寿险\",\"companyName\":\"太平洋保险\"}]}");
        choose(R.id.product_compare_icon_civ_left, "安行宝两全保险");
        await(() -> conditions(R.id.product_compare_condition_lv_left).contains("份数：1"));
        choose(R.id.product_compare_icon_civ_right, "金佑人生终身寿险");
        await(() -> conditions(R.id.product_compare_condition_lv_right).contains("保费：1920"));
        ((RadioButton) conditionRow(R.id.product_compare_condition_lv_right, 0)
                .findViewById(R.id.product_compare_condition_sex_woman_rb)).performClick();
        // The sex chosen on the right applies to the left too: one copy now costs 43, and three
        // copies cost 130.
        await(() -> conditions(R.id.product_compare_condition_lv_left).contains("保费：43"));
        type(R.id.product_compare_condition_lv_left, 6, "3");
        await(() -> conditions(R.id.product_compare_condition_lv_left).contains("保费：130"));

        view(R.id.product_compare_delete_iv_left).performClick();
        choose(R.id.product_compare_icon_civ_left, "安行宝两全保险");
        // Chosen again after its removal, the left shows 48, not the 43 seen for one copy after
        // the sex change, so it starts from its own defaults.
        await(() -> conditions(R.id.product_compare_condition_lv_left).contains("保费：48"));
        // Real time passes, then queued work runs, so a late answer is applied before the checks
        // that copies are back to 1 and the right still reads 女 and 1728.
        Thread.sleep(300);
        idle();
        assertEquals("份数：1", conditions(R.id.product_compare_condition_lv_left).get(6));
        List<String> right = conditions(R.id.product_compare_condition_lv_right);
        assertEquals("性别：女 保费：1728", right.get(0) + " " + right.get(5));
    }
}
