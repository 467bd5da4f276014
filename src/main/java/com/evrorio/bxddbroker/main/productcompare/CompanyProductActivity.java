/*
 * Lists one company's products, showing the cached list at once and then asking the server for a
 * newer version. The company comes from the "company" extra. requestProductList reads the cached
 * JSON stored under "productList" plus the shortname and sends the stored version number; a reply
 * whose version differs replaces both the cached JSON and the version. A row tap returns the
 * product with PRODUCT_SELECTED, which CompanyListActivity checks before passing the product on.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.ProductBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.main.planbook.productlist.ProductListAdapter;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;

public class CompanyProductActivity extends BaseActivity {
    /**
     * CompanyListActivity forwards a result only when it carries this code.
     */
    public static final int PRODUCT_SELECTED=100;
    private ListView mCompanyProductLv;
    private ProductListAdapter mProductAdapter;
    private Gson mGson;
    private CompanyBean.Company mCompany;
    private ProductBean mProductBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

    }

    @Override
    public void onInitViews() {
        mCompanyProductLv = (ListView) findViewById(R.id.list_compancy_product);
    }

    @Override
    public void onInitListeners() {
        mCompanyProductLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped product is sent back under the "product" extra, and the screen
                // closes.
                ProductBean.Product product = (ProductBean.Product) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("product", product);
                setResult(PRODUCT_SELECTED, intent);
                finish();
            }
        });
    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        mCompany = (CompanyBean.Company) getIntent().getSerializableExtra("company");
        // Reads mCompany's shortname directly, so the starting Intent must carry the "company"
        // extra.
        setTitle(String.format("%s产品", mCompany.shortname), this);
        mProductAdapter = new ProductListAdapter(this);
        mCompanyProductLv.setAdapter(mProductAdapter);
        requestProductList(mCompany.shortname);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 请求服务器返回产品列表数据
     */
    private void requestProductList(final String userCompany) {
        // The cached list is shown before the request. An empty cache gives a new ProductBean, so
        // the adapter always receives a bean.
        String productData = LruCacheHelper.getInstance().get("productList" + userCompany, false);
        if (TextUtils.isEmpty(productData)) {
            mProductBean = new ProductBean();
        } else {
            mProductBean = mGson.fromJson(productData, ProductBean.class);
        }
        mProductAdapter.setData(mProductBean);
        // The version lives in CacheUtils under the same key that LruCacheHelper uses for the
        // JSON, and the two are updated together below.
        final int version = Utils.parseInteger(CacheUtils.getString("productList" + userCompany));
        new BrokerJsonRequest(this) {
            @Override
            protected CharSequence getSuccessedCode() {
                // This request treats the code "200" as success instead of the default.
                return "200";
            }
        }
                .setUrl("InquirePolicy/product")
                .addParams("companyName", userCompany)
                .addParams("version", version)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String response) {
                        // For example, with stored version 3, a reply carrying "4" replaces the
                        // list and the cache, while a reply carrying "3" reloads the list from the
                        // cache.
                        ProductBean productBean = mGson.fromJson(response, ProductBean.class);
                        // When the reply's version differs from the stored one, the response
                        // replaces the cache and the version.
                        if (!TextUtils.equals(productBean.version, version + "")) {
                            mProductBean = productBean;
                            mProductAdapter.setData(mProductBean);
                            CacheUtils.putString("productList" + userCompany, mProductBean.version);
                            LruCacheHelper.getInstance().save(
                                    "productList" + userCompany, response, false);
                        } else {
                            // With the version unchanged, the list is read again from the cache,
                            // so the reply body is not used.
                            String productData = LruCacheHelper.getInstance().get("productList" + userCompany, false);
                            if (TextUtils.isEmpty(productData)) {
                                mProductBean = new ProductBean();
                            } else {
                                mProductBean = mGson.fromJson(productData, ProductBean.class);
                            }
                            mProductAdapter.setData(mProductBean);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg = null;
                        switch (errorCode) {
                            // 304 sets no errorMsg, and the cached list already shown stays in
                            // place.
                            case 304:
                                v("数据未更改，请使用缓存");
                                break;
                            case 4001:
                                errorMsg = "保险公司简称不能为空";
                                break;
                            case 4002:
                                errorMsg = "不存在此保险公司，请检查保险公司简称";
                                break;
                            // Codes not listed here leave errorMsg null when it reaches t.
                            case 50001:
                                errorMsg = "非法参数";
                                break;
                            case 50002:
                                errorMsg = "不存在此保险公司，请检查保险公司简称";
                                break;
                        }
                        t(errorMsg);
                    }
                }).request();
    }
}
