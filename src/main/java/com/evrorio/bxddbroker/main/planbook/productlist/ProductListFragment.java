/*
 * Shows the products of one insurance company and opens a plan-book editor page for a tapped
 * product. The company comes from the "company" argument at start and is replaced through
 * onCompanyChanged. Each load sends the company's short name along with the version cached under
 * "productList" plus that name. A changed version replaces the list and refreshes both caches. A
 * 304 reply or a network error falls back to the JSON body cached under the same key. The listed
 * error codes become messages shown through t().
 */
package com.evrorio.bxddbroker.main.planbook.productlist;

import android.content.Intent;
import android.os.Bundle;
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
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.web.WebActivity;
import com.google.gson.Gson;

public class ProductListFragment extends BaseFragment implements PlanbookFragment.OnCompanyChangedCallback {

    private Gson mGson;
    private ProductListAdapter mProductAdapter;
    private ListView mProductLv;

    public static final String QUERY_PRODUCT = "InquirePolicy/product";
    /**
     * Editor page URL; the product id is appended.
     */
    private static final String PLAN_BOOK_EDITOR = "http://api.example/PlanBook/addApi?pid=";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_all_product, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mProductLv = (ListView) findViewById(R.id.product_list_lv);
    }

    @Override
    public void onInitListeners() {
        // A tap opens the editor for that product, titled with its name, with the action bar kept.
        mProductLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ProductBean.Product product = (ProductBean.Product) adapterView.getItemAtPosition(position);
                Intent i = new Intent(getActivity(), WebActivity.class);
                i.putExtra("url", PLAN_BOOK_EDITOR + product.id);
                i.putExtra("title", product.productName);
                i.putExtra("hideActionBar", false);
                startActivity(i);
            }
        });
    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        mProductAdapter = new ProductListAdapter(getActivity());
        mProductLv.setAdapter(mProductAdapter);

        // A "company" argument must be present; its shortname is both the request parameter and
        // the cache key suffix.
        CompanyBean.Company company = (CompanyBean.Company) getArguments().getSerializable("company");
        requestProductList(company.shortname);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCompanyChanged(CompanyBean.Company company) {
        requestProductList(company.shortname);
    }

    /**
     * Loads products for the given short name; each call builds a new request, and the callbacks
     * update the shared adapter.
     */
    private void requestProductList(final String company) {
        BrokerBaseRequest request = new BrokerJsonRequest(getActivity()) {
            @Override
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                // On a network error the cached body for this company is shown; an empty
                // ProductBean is used when there is none, so the adapter always gets a non-null
                // bean.
                String content = LruCacheHelper.getInstance().get("productList" + company, false);
                ProductBean productBean;
                if (TextUtils.isEmpty(content)) {
                    productBean = new ProductBean();
                } else {
                    productBean = mGson.fromJson(content, ProductBean.class);
                }
                mProductAdapter.setData(productBean);
            }

            @Override
            protected CharSequence getSuccessedCode() {
                return "200";
            }
        };

        // The version is read from the string cache under the same key as the cached body.
        final int version = Utils.parseInteger(CacheUtils.getString("productList" + company));
        request.setUrl(QUERY_PRODUCT).addParams("companyName", company).addParams("version", version)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String result) {
                        ProductBean productBean = mGson.fromJson(result, ProductBean.class);
                        // Only a version different from the one sent replaces the list and updates
                        // the cached version and body. When the versions are equal, the list shown
                        // is left as it is.
                        if (!TextUtils.equals(productBean.version, version + "")) {
                            mProductAdapter.setData(productBean);
                            CacheUtils.putString("productList" + company, productBean.version);
                            LruCacheHelper.getInstance().save("productList" + company, result, false);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String msg = null;
                        // Codes 4002 and 50002 give the same message. Code 304 reuses the cached
                        // body in the same way as the network-error path.
                        switch (errorCode) {
                            case 4001:
                                msg = "保险公司简称不能为空";
                                break;
                            case 4002:
                                msg = "不存在此保险公司，请检查保险公司简称";
                                break;
                            case 50001:
                                msg = "非法参数";
                                break;
                            case 50002:
                                msg = "不存在此保险公司，请检查保险公司简称";
                                break;
                            case 304:
                                v("数据未更改，请使用缓存");
                                String content = LruCacheHelper.getInstance().get("productList" + company,
                                        false);
                                ProductBean productBean;
                                if (TextUtils.isEmpty(content)) {
                                    productBean = new ProductBean();
                                } else {
                                    productBean = mGson.fromJson(content, ProductBean.class);
                                }
                                mProductAdapter.setData(productBean);
                                break;
                        }
                        t(msg);
                    }
                }).request();
    }
}
