/*
 * Shows one company's list of combined plan books and opens a tapped entry in WebActivity at the
 * editor page for that entry's id. Each load first shows the JSON cached in LruCacheHelper under
 * "groupProductList" plus the company short name, or an empty ProductBean if there is none. It
 * then asks the server for the list, sending the version number saved in CacheUtils under the same
 * key. The parent screen calls onCompanyChanged to reload for another company, and the status bar
 * tint is reapplied on creation and whenever the fragment is shown again.
 */
package com.evrorio.bxddbroker.main.planbook.combineplan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.ProductBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.main.planbook.PlanbookFragment;
import com.evrorio.bxddbroker.main.planbook.productlist.ProductListAdapter;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.web.WebActivity;
import com.google.gson.Gson;

/**
 * 组合产品计划书
 */
public class CombinePlanFragment extends BaseFragment implements PlanbookFragment.OnCompanyChangedCallback {

    /**
     * Passed as the "title" extra of the web page opened from the list.
     */
    public static final String TITLE = "组合产品计划书";

    private ListView mListView;
    private ProductListAdapter mProductAdapter;

    private Gson mGson;
    /**
     * Relative endpoint given to setUrl, with the "companyName" and "version" params added in
     * requestCombineProductList.
     */
    private static final String GROUP_PRODUCT = "GroupPlanBook/getGroupPlanBookListApi";
    /**
     * The tapped product's id is appended directly after "gid=" to form the page URL.
     */
    private static final String GROUP_PLANBOOK_EDITOR = "http://app.planservice.example/GroupPlanBook/addApi?gid=";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_combine_plan, null);
        // Applied once at creation; onHiddenChanged reapplies it each time the fragment becomes
        // visible again.
        resetStatusBar();
        return mView;
    }

    @Override
    public void onInitViews() {
        mListView = (ListView) findViewById(R.id.combine_plan_lv);
        // Shown whenever the adapter has no rows, including when an empty ProductBean stands in
        // for a missing cache.
        mListView.setEmptyView(findViewById(R.id.plan_groupbook_empty_view));

    }

    @Override
    public void onInitListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //组合计划书
                ProductBean.Product product = (ProductBean.Product) parent.getItemAtPosition(position);
                // The row is cast to ProductBean.Product, so the adapter must return that type
                // from getItemAtPosition.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", GROUP_PLANBOOK_EDITOR + product.id);
                intent.putExtra("title", TITLE);
                intent.putExtra("hideActionBar", false);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        mProductAdapter = new ProductListAdapter(getActivity());
        mListView.setAdapter(mProductAdapter);

        // Requires a Serializable "company" argument holding a CompanyBean.Company; its short name
        // keys both caches and the request.
        CompanyBean.Company company = (CompanyBean.Company) getArguments().getSerializable("company");
        requestCombineProductList(company.shortname);
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onCompanyChanged(CompanyBean.Company company) {
        // The adapter is only created in onInitData, so calls arriving before then are dropped and
        // the first load uses the "company" argument instead.
        if(mProductAdapter != null) {
            requestCombineProductList(company.shortname);
        }
    }

    /**
     * 请求组合产品列表
     */
    private void requestCombineProductList(final String userCompany) {
        // Cache-first display: the list appears at once from saved JSON, and the network answer
        // may replace it later.
        String result = LruCacheHelper.getInstance().get("groupProductList" + userCompany, false);
        ProductBean productBean;
        if (TextUtils.isEmpty(result)) {
            productBean = new ProductBean();
        } else {
            productBean = mGson.fromJson(result, ProductBean.class);
        }
        mProductAdapter.setData(productBean);

        // The anonymous subclass sets "1" as the code this request counts as success.
        BrokerBaseRequest request = new BrokerJsonRequest(getActivity()) {

            @Override
            protected CharSequence getSuccessedCode() {
                return "1";
            }
        };
        // The version last stored for this company is sent so that an unchanged list can come back
        // as code 304, which the failure branch answers from the cache.
        final int version = Utils.parseInteger(CacheUtils.getString("groupProductList" + userCompany));
        request.setUrl(GROUP_PRODUCT).addParams("companyName", userCompany).addParams("version", version).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {
                ProductBean groupProductBean = mGson.fromJson(string, ProductBean.class);
                // Only a version that differs from the one sent replaces the list and both caches.
                // For example, if 5 was sent, a reply with "5" changes nothing, while "6" shows
                // the new list and stores "6" and the raw JSON.
                if (!TextUtils.equals(groupProductBean.version, "" + version)) {
                    mProductAdapter.setData(groupProductBean);
                    CacheUtils.putString("groupProductList" + userCompany, groupProductBean.version);
                    LruCacheHelper.getInstance().save("groupProductList" + userCompany, string, false);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                String errorMsg = null;
                // Known codes map to toast text, and 304 reloads the cached list into the adapter;
                // any other code leaves errorMsg null.
                switch (errorCode) {
                    case 4001:  // 用户里缺少保险公司简称
                        errorMsg = "保险公司简称不能为空";
                        break;
                    case 4002: // 不存在此保险公司
                    case 50002:
                        errorMsg = "不存在此保险公司，请检查保险公司简称";
                        break;
                    case 50001:
                        errorMsg = "非法参数";
                        break;
                    case 304:
                        v("数据未更改，请使用缓存");
                        String result = LruCacheHelper.getInstance().get("groupProductList" + userCompany, false);
                        ProductBean productBean;
                        if (TextUtils.isEmpty(result)) {
                            productBean = new ProductBean();
                        } else {
                            productBean = mGson.fromJson(result, ProductBean.class);
                        }
                        mProductAdapter.setData(productBean);
                        break;
                }
                t(errorMsg);
            }
        }).request();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            resetStatusBar();
        }
    }

    /**
     * Uses the theme-aware getColor overload on API 23 and later, and the older one below that.
     */
    private void resetStatusBar() {
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.theme_color, null);
        } else {
            color = getResources().getColor(R.color.theme_color);
        }
        setStatusBarTintColor(color);
    }

}
