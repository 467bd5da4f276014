/*
 * Compares two insurance products side by side. Each side is picked through SelectProductActivity,
 * then its details are fetched from the liability endpoint and shown in a condition list and a
 * liability list. The sides share state, so every fetch result or removal re-runs the condition
 * comparison in both directions and rebuilds both liability columns together through
 * compareLiability. That method puts equal liabilities on the same row and pads the rest with
 * blank entries. Changing a condition on one side adds the editable values to that side's
 * parameter map and fetches again, so the request grows from the product id to the chosen
 * conditions.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.bean.ProductBean;
import com.evrorio.bxddbroker.bean.ProductInfoBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerHintDialog;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.view.ProductCompareLayout;
import com.evrorio.bxddbroker.view.ScrollViewListView;
import com.evrorio.bxddbroker.view.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 产品对比界面
 */
public class ProductCompareFragment extends BaseFragment implements ProductCompareConditionAdapter.OnSelectChangedListener {

    private ImageView mDeleteLeftIv, mDeleteRightIv;
    private SelectableRoundedImageView mProductIconLeft, mProductIconRight;
    private TextView mProductNameLeftTv, mProductNameRightTv;

    /**
     * Condition lists for each side. Each has its own adapter, which reports changes back through
     * onSelectChanged and is compared against the other side's info.
     */
    private ProductCompareLayout mConditionLeftLv, mConditionRightLv;
    private ProductCompareConditionAdapter mConditionLeftAdapter, mConditionRightAdapter;

    /**
     * Liability columns. Their adapters receive the equal-length lists that compareLiability
     * builds, so row i of one column sits beside row i of the other.
     */
    private ScrollViewListView mLiabilityLeftLv, mLiabilityRightLv;
    private ProductCompareLiabilityAdapter mLiabilityLeftAdapter, mLiabilityRightAdapter;

    /**
     * Scrolled back to the top after each successful fetch, once the new content has been laid
     * out.
     */
    private ScrollView mScrollLayout;
    //产品协议
    private TextView mProductProtocol;

    /**
     * Request codes for SelectProductActivity; onActivityResult uses them to tell which side was
     * picked.
     */
    public static final int SELECT_PRODUCT_LEFT = 100;
    public static final int SELECT_PRODUCT_RIGHT = 101;
    private static final String REQUEST_PRODUCT_INFO = "InquirePolicy/liability";//保障责任
    /**
     * Intent extra key under which the chosen ProductBean.Product comes back as a Serializable.
     */
    public static final String PRODUCT_SELECTED = "product";

    /**
     * Request parameters per side. They are cleared when a side gets a new product or is removed,
     * then filled with the product id, the common parameters and any edited conditions before each
     * fetch.
     */
    private Map<String, Object> mParamsLeft, mParamsRight;

    /**
     * Shows the message when the same product is picked for both sides.
     */
    private BrokerHintDialog mDialog;
    private ProductBean.Product mProductLeft, mProductRight;
    /**
     * Parsed server info per side. It is null until the first successful fetch and again after
     * removal, and both the adapters and compareLiability are handed null to mean no product.
     */
    private ProductInfoBean.ProductInfo mProductInfoLeft, mProductInfoRight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //设置状态栏颜色
        resetStatusBar();
        mView = inflater.inflate(R.layout.activity_product_compare, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mScrollLayout = (ScrollView) findViewById(R.id.product_compare_product_info_scroll_layout);
        mProductIconLeft = (SelectableRoundedImageView) findViewById(R.id.product_compare_icon_civ_left);
        mProductIconRight = (SelectableRoundedImageView) findViewById(R.id.product_compare_icon_civ_right);
        mConditionLeftLv = (ProductCompareLayout) findViewById(R.id.product_compare_condition_lv_left);
        mConditionRightLv = (ProductCompareLayout) findViewById(R.id.product_compare_condition_lv_right);
        mLiabilityLeftLv = (ScrollViewListView) findViewById(R.id.product_compare_protect_ruls_lv_left);
        mLiabilityRightLv = (ScrollViewListView) findViewById(R.id.product_compare_protect_ruls_lv_right);

        mDeleteLeftIv = (ImageView) findViewById(R.id.product_compare_delete_iv_left);
        mDeleteRightIv = (ImageView) findViewById(R.id.product_compare_delete_iv_right);

        mProductNameLeftTv = (TextView) findViewById(R.id.product_compare_name_tv_left);
        mProductNameRightTv = (TextView) findViewById(R.id.product_compare_name_tv_right);

        mProductProtocol = (TextView) findViewById(R.id.product_compare_protect_ruls_label_tv);
    }

    @Override
    public void onInitListeners() {
        mProductIconLeft.setOnClickListener(this);
        mProductIconRight.setOnClickListener(this);

        mDeleteLeftIv.setOnClickListener(this);
        mDeleteRightIv.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("产品对比", this);
        disableBack();
        // Both maps must exist before any click or result arrives, since those paths call clear or
        // put on them.
        mParamsLeft = new HashMap<>(1);
        mParamsRight = new HashMap<>(1);

        mProductIconLeft.setCornerRadiiDP(5, 5, 5, 5);
        mProductIconRight.setCornerRadiiDP(5, 5, 5, 5);

        // Each condition adapter gets its own layout and this fragment as listener, so
        // onSelectChanged can tell the sides apart by adapter identity.
        mConditionLeftAdapter = new ProductCompareConditionAdapter(getActivity(), mConditionLeftLv);
        mConditionLeftAdapter.setOnSelectChangedListener(this);
        mConditionLeftLv.setAdapter(mConditionLeftAdapter);

        mConditionRightAdapter = new ProductCompareConditionAdapter(getActivity(), mConditionRightLv);
        mConditionRightAdapter.setOnSelectChangedListener(this);
        mConditionRightLv.setAdapter(mConditionRightAdapter);

        mLiabilityLeftAdapter = new ProductCompareLiabilityAdapter(getActivity());
        mLiabilityLeftLv.setAdapter(mLiabilityLeftAdapter);

        mLiabilityRightAdapter = new ProductCompareLiabilityAdapter(getActivity());
        mLiabilityRightLv.setAdapter(mLiabilityRightAdapter);

        mDialog = new BrokerHintDialog(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back button finishes the hosting activity.
            case R.id.header_back_ib:
                getActivity().finish();
                break;
            // Each icon click opens the product picker; the request code tells onActivityResult
            // which side to fill.
            case R.id.product_compare_icon_civ_left:
                Intent leftIntent = new Intent(getActivity(), SelectProductActivity.class);
                startActivityForResult(leftIntent, SELECT_PRODUCT_LEFT);
                break;
            case R.id.product_compare_delete_iv_left: {
                // Removing a side resets its header to the add placeholder, whose label text
                // tvProductShow later compares against.
                mDeleteLeftIv.setVisibility(View.GONE);
                mProductIconLeft.setImageResource(R.mipmap.contrast_icon_add);
                mProductNameLeftTv.setText("添加对比产品1");
                // Clearing the parameters drops the conditions chosen for the removed product, so
                // they are not sent with the next one.
                mParamsLeft.clear();
                mProductLeft = null;

                // No info is left for this side; the adapter shows a blank product for null.
                mProductInfoLeft = null;
                mConditionLeftAdapter.setData(mProductInfoLeft);

                // An empty left list is passed, so every right liability is paired with a blank
                // row. compareLiability removes items from the lists it is given; getLiabilityList
                // builds a new one on each call.
                List<ProductInfoBean.Liability> rightLiabilities = mProductInfoRight == null ? new ArrayList<>() : mProductInfoRight.getLiabilityList();
                compareLiability(new ArrayList<ProductInfoBean.Liability>(1), rightLiabilities);

                // Both adapters are compared again, since each compares against the other side's
                // info, and the right side's counterpart is now null.
                mConditionLeftAdapter.compare(mProductInfoRight);
                mConditionRightAdapter.compare(mProductInfoLeft);

                // Hides the protocol label only if both headers now show their placeholders.
                tvProductShow();
            }

            break;
            case R.id.product_compare_icon_civ_right:
                Intent rightIntent = new Intent(getActivity(), SelectProductActivity.class);
                startActivityForResult(rightIntent, SELECT_PRODUCT_RIGHT);
                break;
            // Mirror of the left removal, with the sides swapped.
            case R.id.product_compare_delete_iv_right:
                mDeleteRightIv.setVisibility(View.GONE);
                mProductIconRight.setImageResource(R.mipmap.contrast_icon_add);
                mProductNameRightTv.setText("添加对比产品2");
                mParamsRight.clear();
                mProductRight = null;

                mProductInfoRight = null;
                mConditionRightAdapter.setData(mProductInfoRight);

                List<ProductInfoBean.Liability> leftLiabilities = mProductInfoLeft == null ? new ArrayList<>() : mProductInfoLeft.getLiabilityList();
                compareLiability(leftLiabilities, new ArrayList<ProductInfoBean.Liability>(1));

                mConditionLeftAdapter.compare(mProductInfoRight);
                mConditionRightAdapter.compare(mProductInfoLeft);

                tvProductShow();
                break;
        }
    }

    //根据产品是否为空来确定协议的显示和隐藏
    public void tvProductShow() {
        // Visibility is decided from the header texts, not the product fields, so the placeholder
        // strings here must match those set on removal.
        String leftName = mProductNameLeftTv.getText().toString();

        String rightName = mProductNameRightTv.getText().toString();

        if (TextUtils.equals(leftName, "添加对比产品1") && TextUtils.equals(rightName, "添加对比产品2")) {
            mProductProtocol.setVisibility(View.GONE);
        } else {
            mProductProtocol.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取产品对比条件的数据
     */
    private void requestProductInfo(final boolean isLeft) {
        // Reads the side's product id, so the product for that side must be set before this is
        // called.
        ProductBean.Product product = isLeft ? mProductLeft : mProductRight;
        Map<String, Object> params = isLeft ? mParamsLeft : mParamsRight;
        params.put("Pid", product.id);//产品id
        // Common parameters are merged into the same map each time; put overwrites earlier keys,
        // so repeated fetches do not pile up duplicates.
        params.putAll(BrokerBaseRequest.buildCommonRequestParams());
        new BrokerJsonRequest(getActivity())
                .setUrl(REQUEST_PRODUCT_INFO)
                .setParams(params)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String result) {
                        // The response replaces only the requesting side's info; the other side
                        // keeps what it had.
                        ProductInfoBean productInfoBean = ProductInfoBean.parseProductInfo(result);
                        if (isLeft) {
                            mProductInfoLeft = productInfoBean.data;
                            mConditionLeftAdapter.setData(productInfoBean.data);
                        } else {
                            mProductInfoRight = productInfoBean.data;
                            mConditionRightAdapter.setData(productInfoBean.data);
                        }

                        // Each adapter compares against the other side's info, which may be null
                        // if that side is empty.
                        mConditionLeftAdapter.compare(mProductInfoRight);
                        mConditionRightAdapter.compare(mProductInfoLeft);
                        // A null side becomes an empty list, so compareLiability pads the other
                        // side with blanks.
                        List<ProductInfoBean.Liability> leftLiabilities = mProductInfoLeft == null ? new ArrayList<ProductInfoBean.Liability>(1) : mProductInfoLeft.getLiabilityList();
                        List<ProductInfoBean.Liability> rightLiabilities = mProductInfoRight == null ? new ArrayList<ProductInfoBean.Liability>(1) : mProductInfoRight.getLiabilityList();
                        compareLiability(leftLiabilities, rightLiabilities);
                        // The listener scrolls to the top after the new rows are laid out and then
                        // removes itself, so it runs once per fetch.
                        mScrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                mScrollLayout.scrollTo(0, 0);
                                // removeOnGlobalLayoutListener exists from API 16; older versions
                                // only have the removeGlobalOnLayoutListener name.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mScrollLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    mScrollLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code) {
                    }
                }).request();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as when the picker is closed without a choice, changes nothing.
        if (null != data) {
            switch (requestCode) {
                case SELECT_PRODUCT_LEFT:
                    // Only the picker's success code is handled; other result codes leave the side
                    // as it was.
                    if (SelectProductActivity.REQUEST_PRODUCT_SUCCESSE == resultCode) {
                        // A product refused as the other side's leaves this side as it was.
                        ProductBean.Product product = (ProductBean.Product) data.getSerializableExtra(PRODUCT_SELECTED);
                        if (product.equals(mProductRight)) {
                            mDialog.show("请选择不同的产品比较!");
                            return;
                        }
                        mProductLeft = product;
                        // Old conditions belong to the previous product and are dropped before the
                        // new fetch.
                        mParamsLeft.clear();
                        //显示图片左边
                        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.mipmap.product_img_loading)
                                .showImageOnFail(R.mipmap.product_img_loading);
                        // The loading image also serves as the failure image.
                        ImageLoaderHelper.getInstance().displayImage(mProductLeft.image, mProductIconLeft, options);
                        mProductNameLeftTv.setText(mProductLeft.productName);
                        mDeleteLeftIv.setVisibility(View.VISIBLE);
                        // Shown right away since a product is now selected, before its details
                        // arrive.
                        mProductProtocol.setVisibility(View.VISIBLE);
                        requestProductInfo(true);
                    }
                    break;
                // Mirror of the left case; the new product must differ from the left one.
                case SELECT_PRODUCT_RIGHT:
                    if (SelectProductActivity.REQUEST_PRODUCT_SUCCESSE == resultCode) {
                        ProductBean.Product product = (ProductBean.Product) data.getSerializableExtra(PRODUCT_SELECTED);
                        if (product.equals(mProductLeft)) {
                            mDialog.show("请选择不同的产品比较!");
                            return;
                        }
                        mProductRight = product;
                        mParamsRight.clear();
                        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.mipmap.product_img_loading)
                                .showImageOnFail(R.mipmap.product_img_loading);
                        ImageLoaderHelper.getInstance().displayImage(mProductRight.image, mProductIconRight, options);
                        mProductNameRightTv.setText(mProductRight.productName);
                        mDeleteRightIv.setVisibility(View.VISIBLE);
                        mProductProtocol.setVisibility(View.VISIBLE);
                        requestProductInfo(false);
                    }
                    break;
            }
        }

    }

    /**
     * 对比保障责任
     *
     * @param liabilityListLeft
     * @param liabilityListRight
     */
    private void compareLiability(List<ProductInfoBean.Liability> liabilityListLeft, List<ProductInfoBean.Liability> liabilityListRight) {
        // True only when the left list is strictly longer; on equal sizes the right side leads the
        // alternation below.
        boolean bigger;//集合一个大一个小，当大小差别为1时，显示哪一个
        if (liabilityListLeft.size() > liabilityListRight.size()) {
            bigger = true;
        } else {
            bigger = false;
        }

        // maxSize and minSize are the larger and smaller input sizes before matching; after
        // matching they are turned into a row count.
        int maxSize;
        if (bigger) {
            maxSize = liabilityListLeft.size();
        } else {
            maxSize = liabilityListRight.size();
        }

        int minSize;
        if (bigger) {
            minSize = liabilityListRight.size();
        } else {
            minSize = liabilityListLeft.size();
        }

        // New lists are built for the adapters, while the input lists are used up by removals as
        // rows are placed.
        List<ProductInfoBean.Liability> leftResult = new ArrayList<>();
        List<ProductInfoBean.Liability> rightResult = new ArrayList<>();
        //把相同的是信息放在前面，保证相同的保障责任，排列在同一行
        for (Iterator<ProductInfoBean.Liability> iterator = liabilityListLeft.iterator(); iterator.hasNext(); ) {
            ProductInfoBean.Liability liability = iterator.next();
            // indexOf finds the first equal right item, so duplicates pair one for one in order.
            int index = liabilityListRight.indexOf(liability);
            if (-1 != index) {
                leftResult.add(liability);
                rightResult.add(liabilityListRight.get(index));
                // Removing through the iterator keeps the left iteration valid; the right item is
                // removed by index.
                iterator.remove();
                liabilityListRight.remove(index);
            }
        }
        boolean oneSideEmpty = false;//两集合中有一个空，添加另一个集合的数据
        // If one side has no leftovers, each leftover of the other side gets its own row beside a
        // blank Liability. When both are empty, the second branch runs with no items and both
        // adapters get empty lists.
        if (bigger && liabilityListRight.isEmpty()) {
            for (ProductInfoBean.Liability liability : liabilityListLeft) {
                leftResult.add(liability);
                rightResult.add(new ProductInfoBean.Liability());
            }
            oneSideEmpty = true;
        } else if (liabilityListLeft.isEmpty()) {
            for (ProductInfoBean.Liability liability : liabilityListRight) {
                rightResult.add(liability);
                leftResult.add(new ProductInfoBean.Liability());
            }
            oneSideEmpty = true;
        }
        // This path returns before the alternating fill, which needs leftovers on both sides.
        if (oneSideEmpty) {
            mLiabilityLeftAdapter.setData(leftResult);
            mLiabilityRightAdapter.setData(rightResult);
            return;
        }

        // The expression comes to the leftovers of both sides together. For example, 5 items left
        // and 3 right with 2 matched: 5 + (3 - 2) - 2 = 4, the 3 + 1 leftovers.
        maxSize = maxSize + (minSize - leftResult.size());
        // count is the number of leftover rows; each loop step places one leftover beside a blank.
        int count = maxSize - leftResult.size();

        for (int i = 0; i < count; i++) {
            // Leftovers alternate, larger side first. With A C D left and E right, count is 4 and
            // the steps place A, then E, then, as the right side is used up, C and D, giving rows
            // B/B, A/-, -/E, C/-, D/-.
            if (bigger) {
                if (i % 2 == 0) {
                    // The even step takes get(0) with no empty check, so it relies on the larger
                    // side keeping at least as many leftovers as the smaller, as matching takes one
                    // from each side.
                    leftResult.add(liabilityListLeft.get(0));
                    liabilityListLeft.remove(0);
                    rightResult.add(new ProductInfoBean.Liability());
                } else {
                    // Once the smaller side runs out, odd steps also take from the larger side, so
                    // every remaining item still gets a row.
                    if (!liabilityListRight.isEmpty()) {
                        rightResult.add(liabilityListRight.get(0));
                        liabilityListRight.remove(0);
                        leftResult.add(new ProductInfoBean.Liability());
                    } else {
                        rightResult.add(new ProductInfoBean.Liability());

                        leftResult.add(liabilityListLeft.get(0));
                        liabilityListLeft.remove(0);
                    }
                }
            } else {
                // The same alternation with the right side first; this branch also covers equal
                // sizes.
                if (i % 2 == 0) {
                    rightResult.add(liabilityListRight.get(0));
                    liabilityListRight.remove(0);
                    leftResult.add(new ProductInfoBean.Liability());
                } else {
                    if (!liabilityListLeft.isEmpty()) {
                        leftResult.add(liabilityListLeft.get(0));
                        liabilityListLeft.remove(0);
                        rightResult.add(new ProductInfoBean.Liability());
                    } else {
                        leftResult.add(new ProductInfoBean.Liability());

                        rightResult.add(liabilityListRight.get(0));
                        liabilityListRight.remove(0);
                    }
                }
            }
        }

        // Each adapter gets a list of the same length, so rows line up by position.
        mLiabilityLeftAdapter.setData(leftResult);
        mLiabilityRightAdapter.setData(rightResult);
    }

    @Override
    public void onSelectChanged(ProductCompareConditionAdapter adapter) {
        // The side is found by comparing adapter identity with the left adapter.
        boolean isLeft = adapter == mConditionLeftAdapter;
        //性别发生变化时，根据产品判断产品的可编辑变化
        if (isLeft && mProductInfoRight != null) {
            mConditionRightAdapter.isSexChanged();
        } else if (mProductInfoLeft != null) {
            mConditionLeftAdapter.isSexChanged();
        }

        //当前一侧的选择条件
        Map<String, Object> params = isLeft ? mParamsLeft : mParamsRight;
        // The side's info fields are read directly, so a change can only be handled once that
        // side's info has loaded.
        ProductInfoBean.ProductInfo productInfo = isLeft ? mProductInfoLeft : mProductInfoRight;

        // Only conditions marked editable in the server info are put into the request; other keys
        // keep whatever the map holds, and the map is cleared on a product change.
        if (productInfo.sexList.editable()) {
            params.put("sex", adapter.getSexStr());
        }
        if (productInfo.ageList.editable()) {
            params.put("age", adapter.getAgeStr());
        }
        if (productInfo.numList.editable()) {
            params.put("num", adapter.getNumberListStr());
        }
        if (productInfo.coverageFlag.editable()) {
            params.put("coverage", adapter.getCoverageStr());
        }
        if (productInfo.payList.editable()) {
            params.put("payYears", adapter.getPayListStr());
        }
        if (productInfo.premiumFlag.editable()) {
            params.put("premium", adapter.getPremiumStr());
        }
        if (productInfo.keepList.editable()) {
            params.put("keep", adapter.getKeepListStr());
        }
        if (productInfo.getList.editable()) {
            params.put("getYear", adapter.getGetList());
        }
        // Fetches the same side again with the updated parameters; the success handler then
        // compares both sides again.
        requestProductInfo(isLeft);
    }

    //统计对比产品页面
    @Override
    public void onPause() {
        super.onPause();
        // Page timing for the analytics SDK pairs onPageStart in onResume with onPageEnd here,
        // under the same page name.
        MobclickAgent.onPageEnd("ComparePage");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ComparePage");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the theme color each time the fragment is shown again, in addition to the call
        // in onCreateView.
        if (!hidden) {
            resetStatusBar();
        }
    }

    private void resetStatusBar() {
        int color;
        // Resources.getColor with a Theme argument exists from API 23; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.theme_color, null);
        } else {
            color = getResources().getColor(R.color.theme_color);
        }
        setStatusBarTintColor(color);
    }
}
