/*
 * Shows insurance companies in an expandable list grouped by letter, then acts on the tapped
 * company according to a request type passed in the starting Intent. onInitData parses the bundled
 * company JSON, narrows it to the product companies unless told to show all, hands it to
 * CompanyListAdapter and expands every group, while the side letter bar scrolls to the matching
 * group. A tap does one of three things: it returns the company to the caller, or it opens
 * CompanyProductActivity and passes the product chosen there back up, or it saves the company on
 * the server as the user's own and updates the cached login info. onInitData relies on the views
 * looked up in onInitViews.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.AssortView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CompanyListActivity extends BaseActivity {
    /**
     * Codes in the 200s are result codes sent back to the caller, and codes in the 100s are
     * request types read from the REQUEST_TYPE extra.
     */
    public static final int REQUEST_COMPANY_SUCCESS_ICON = 202;
    public static final int REQUEST_COMPANY_SUCCESS = 200;
    public static final int REQUEST_COMPANY_ICON = 102;
    public static final int REQUEST_COMPANY_AND_PRODUCT = 101;
    public static final int REQUEST_COMPANY = 100;
    public static final String COMPANY = "company";
    public static final String REQUEST_TYPE = "type";
    public static final String SHOW_ALL_COMPANY = "showAllCompany";
    private AssortView mAssortView;
    private ExpandableListView mCompanyExpanLv;
    private CompanyListAdapter mCompanyListAdapter;
    /**
     * Keys on the side index bar. The star stands for the hot-company group, which the adapter
     * keeps at group 0, apart from the letter buckets.
     */
    private String[] mKeys = new String[]{"★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private Gson mGson;
    /**
     * Holds one of REQUEST_COMPANY, REQUEST_COMPANY_AND_PRODUCT or REQUEST_COMPANY_ICON and
     * decides what a tap does. It defaults to REQUEST_COMPANY when the Intent carries no type.
     */
    private int mSelecteType;
    private static final String EDIT_USERINFO = "user/editInfo";//修改用户资料
    private static final int REQUEST_PRODUCT = 300;
    public static final int REQUEST_PRODUCT_SUCCESSE = 301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compancy);
    }

    @Override
    public void onInitViews() {
        mAssortView = (AssortView) findViewById(R.id.compancy_assort_view);
        mCompanyExpanLv = (ExpandableListView) findViewById(R.id.list_compancy);
    }

    @Override
    public void onInitListeners() {
        mCompanyExpanLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter takes group 0 children from the hot list and other groups from the
                // letter buckets. Returning true marks the click as handled.
                CompanyBean.Company company = (CompanyBean.Company) mCompanyListAdapter.getChild(groupPosition, childPosition);
                companySelected(company);
                return true;
            }
        });
        mCompanyExpanLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click keeps the groups from collapsing, so they stay open
                // as onInitData left them.
                return true;
            }
        });
        mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String key) {
                int index;
                // The star goes straight to group 0 because the hot group has no key in the letter
                // buckets.
                if (TextUtils.equals("★", key)) {
                    index = 0;
                } else {
                    index = mCompanyListAdapter.getGroupIndex(key);
                }
                // getGroupIndex returns -1 when no company falls under the letter. For example,
                // touching "I" with no such bucket leaves the list where it is.
                if (-1 != index) {
                    mCompanyExpanLv.setSelectedGroup(index);
                }
            }

            @Override
            public void onTouchAssortUP() {

            }
        });
    }

    /**
     * 选择保险公司
     */
    private void companySelected(CompanyBean.Company company) {
        // Any other type value leaves the tap with no effect.
        switch (mSelecteType) {
            case REQUEST_COMPANY:
                Intent intent = new Intent();
                intent.putExtra(COMPANY, company);
                setResult(REQUEST_COMPANY_SUCCESS, intent);
                finish();
                break;
            case REQUEST_COMPANY_AND_PRODUCT:
                // The product picked there comes back through onActivityResult under
                // REQUEST_PRODUCT, and this screen stays open in the meantime.
                Intent productIntent = new Intent(this, CompanyProductActivity.class);
                productIntent.putExtra(COMPANY, company);
                startActivityForResult(productIntent, REQUEST_PRODUCT);
                break;
            case REQUEST_COMPANY_ICON:
                editCompancyIcon(company);
                break;
            default:
                break;
        }
    }

    @Override
    public void onInitData() {
        setTitle("选择保险公司", this);
        mGson = new Gson();
        // The default applies when the caller passes no type, so a plain start behaves as a
        // company pick.
        mSelecteType = getIntent().getIntExtra(REQUEST_TYPE, REQUEST_COMPANY);
        mAssortView.setKeys(mKeys);
        mCompanyListAdapter = new CompanyListAdapter(this);
        mCompanyExpanLv.setAdapter(mCompanyListAdapter);
        String result = CompanyBean.getAllCompaniesInfo();
        CompanyBean companyBean = mGson.fromJson(result, CompanyBean.class);
        boolean showAllCompany = getIntent().getBooleanExtra(SHOW_ALL_COMPANY, false);
        // Unless SHOW_ALL_COMPANY is true, the list is replaced by the names from
        // getProductCompany, in that order, each looked up in the full list with findCompany.
        if (!showAllCompany) {
            String[] productCompanies = CompanyBean.getProductCompany();
            List<CompanyBean.Company> companyList = new ArrayList<>();
            for (String productCompany : productCompanies) {
                companyList.add(CompanyBean.findCompany(productCompany, companyBean.companies));
            }
            companyBean.companies = companyList;
        }
        mCompanyListAdapter.setData(companyBean);
        // setData rebuilds the groups, so each one is expanded here. Because group clicks are
        // consumed, the user cannot open them any other way.
        for (int groupIndex = 0; groupIndex < mCompanyListAdapter.getGroupCount(); groupIndex++) {
            mCompanyExpanLv.expandGroup(groupIndex);
        }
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
     * 修改用户对保险公司标示
     */
    public void editCompancyIcon(final CompanyBean.Company company) {
        // Posts type "company" with the company's shortname to user/editInfo. Only a successful
        // reply changes local state and closes the screen.
        new BrokerJsonRequest(this)
                .setUrl(EDIT_USERINFO)
                .addParams("type", "company")
                .addParams("value", company.shortname)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String response) {
                        v("修改成功");
                        // The cached login JSON is parsed, its user's company is set to this
                        // shortname, and the result is serialised and saved under the same
                        // "login_info" key, so later reads see the new company.
                        String userInfoStr = LruCacheHelper.getInstance().get("login_info");
                        LoginBean loginBean = new Gson().fromJson(userInfoStr,
                                LoginBean.class);
                        LoginBean.UserInfo userInfo = loginBean.data;
                        userInfo.company = company.shortname;
                        String gsonString = getJsonData(loginBean);
                        LruCacheHelper.getInstance().save("login_info",
                                gsonString);
                        Intent intent = new Intent();
                        // The icon name is returned to the caller with RESULT_OK and also kept
                        // under "myCompancy".
                        intent.putExtra("compancyIcon", company.icon);
                        setResult(RESULT_OK, intent);
                        // 在sp中保存公司icon
                        CacheUtils.putString("myCompancy", company.icon);
                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg=null;
                        // A code not listed here leaves errorMsg null when it reaches t.
                        switch (errorCode){
                            case 10001://客户端校验失败
                                errorMsg="客户端校验失败";
                                break;
                            case 10002://登录校验失败
                                errorMsg="登录校验失败";
                                break;
                            case 10003://该用户非经纪人
                                errorMsg="该用户非经纪人";
                                break;
                            case 10005://type为空
                                errorMsg="type为空";
                                break;
                            case 10014://参数错误（type错误）
                                errorMsg="参数错误（type错误）";
                                break;
                            case 10015://图片上传失败
                                errorMsg="图片上传失败";
                                break;
                            case 10016://身份证号码错误
                                errorMsg="身份证号码错误";
                                break;
                            case 10017://身份证已被绑定
                                errorMsg="身份证已被绑定";
                                break;
                            case 10018://姓名错误，须2到7位汉字
                                errorMsg="姓名错误，须2到7位汉字";
                                break;
                            case 10020://个人简介太长
                                errorMsg="个人简介太长";
                                break;

                        }
                        t(errorMsg);

                    }
                })
                .request();
    }

    /**
     * Serialises the bean with a new Gson instance. The result is what gets written back to the
     * login cache.
     */
    public String getJsonData(LoginBean loginBean) {
        Gson gson = new Gson();
        String jsonstring = gson.toJson(loginBean);
        return jsonstring;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data is ignored. For example, backing out of CompanyProductActivity
        // without a pick keeps this list open.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PRODUCT:
                // Only PRODUCT_SELECTED forwards the product Intent unchanged to this screen's
                // caller under REQUEST_PRODUCT_SUCCESSE, so both screens close in turn.
                if (CompanyProductActivity.PRODUCT_SELECTED == resultCode) {
                    setResult(REQUEST_PRODUCT_SUCCESSE, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
