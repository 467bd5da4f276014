/*
 * Shows the signed-in user's company screen: organization code, company name and icon, position
 * and superior, with the position, superior and icon each opening another screen for a result. The
 * first display comes from the LoginBean passed in the "userInfo" extra. Each successful result
 * instead re-reads the login JSON cached under "login_info", applies the change to that copy and
 * writes it back, so the cache rather than the extra holds the edits. Taps on the back arrow, the
 * icon and the two rows all go through onClick, and onActivityResult tells the returns apart by
 * the three request codes.
 */
package com.evrorio.bxddbroker.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.main.productcompare.CompanyListActivity;
import com.evrorio.bxddbroker.utils.Constans;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;

public class MyCompancyActivity extends BaseActivity {

    /**
     * Labels filled in onInitData; a label that has a value is also switched to color_333, while
     * an empty position or superior shows a prompt instead.
     */
    private TextView tvOrganizationCode, tvMyPosition, tvHigherLevel,tvCompanyName;
    private LoginBean loginBean;
    private LoginBean.UserInfo userInfo;
    private ImageView compancyIcon, imgBack;  //修改公司
    private LinearLayout llHigherLevel, llMyPosition;
    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them to decide
     * which label to refresh.
     */
    private static final int REQUEST_MODIFY_MY_POSITION = 202;
    private static final int SELECT_COMPANY_ICON = 203;
    private static final int JOIN_TEAM = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTintResource(R.mipmap.company_bg_head);
        setContentView(R.layout.activity_my_compancy);
    }


    @Override
    public void onInitViews() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvOrganizationCode = (TextView) findViewById(R.id.tv_organization);
        tvMyPosition = (TextView) findViewById(R.id.tv_my_position);
        tvHigherLevel = (TextView) findViewById(R.id.tv_higher_level);
        tvCompanyName = (TextView) findViewById(R.id.tv_compancy_name);
        compancyIcon = (ImageView) findViewById(R.id.img_add_compancy);
        llMyPosition = (LinearLayout) findViewById(R.id.ll_my_position);
        llHigherLevel = (LinearLayout) findViewById(R.id.ll_higher_level);
    }

    @Override
    public void onInitListeners() {
        imgBack.setOnClickListener(this);
        compancyIcon.setOnClickListener(this);
        llMyPosition.setOnClickListener(this);
        llHigherLevel.setOnClickListener(this);

    }

    @Override
    public void onInitData() {
        // The caller must put a LoginBean under "userInfo", since its data field is read straight
        // away.
        loginBean = (LoginBean) getIntent().getSerializableExtra("userInfo");
        userInfo = loginBean.data;

        // An empty organization code or company name leaves whatever text the layout already
        // shows.
        if (!TextUtils.isEmpty(userInfo.pKey)) {
            tvOrganizationCode.setText(userInfo.pKey);
            tvOrganizationCode.setTextColor(getResources().getColor(R.color.color_333));
        }
        if (!TextUtils.isEmpty(userInfo.company)) {
            tvCompanyName.setText(userInfo.company);
        }

        if (!TextUtils.isEmpty(userInfo.position)) {
            tvMyPosition.setText(userInfo.position);
            tvMyPosition.setTextColor(getResources().getColor(R.color.color_333));
        } else {
            tvMyPosition.setText("请输入职位");
        }
        if (!TextUtils.isEmpty(userInfo.fCName)) {
            tvHigherLevel.setText(userInfo.fCName);
            tvHigherLevel.setTextColor(getResources().getColor(R.color.color_333));
        } else {
            tvHigherLevel.setText("请输入上级手机号");
        }

        //设置公司图标
        CompanyBean.Company company = CompanyBean.findCompany(userInfo.company);
        // The company record is looked up by the user's company name, and its icon value is used
        // as a file name inside data/companyIcons, loaded from external storage.
        String img = company.icon;
        String path = FileHelper.getFileName("data/companyIcons", img);
        ImageLoaderHelper.getInstance().displayFromSDCard(path, compancyIcon);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_add_compancy:
                Intent intent = new Intent(this, CompanyListActivity.class);
                // Asks the company list for every company, using the icon list type and
                // SELECT_COMPANY_ICON so the result is routed to the icon branch.
                intent.putExtra("showAllCompany", true);
                intent.putExtra("type", CompanyListActivity.REQUEST_COMPANY_ICON);
                startActivityForResult(intent, SELECT_COMPANY_ICON);
                break;
            case R.id.ll_my_position:
                Intent jumpIntent = new Intent(this, EditUserInfoActivity.class);
                jumpIntent.putExtra("intent_modify", Constans.INTENT_MODIFY_MY_POSITION);
                // Sends the label's current text, which is the prompt when no position is set, so
                // the edit screen starts from what is shown.
                jumpIntent.putExtra("intent_params", tvMyPosition.getText().toString());
                startActivityForResult(jumpIntent, REQUEST_MODIFY_MY_POSITION);
                break;
            case R.id.ll_higher_level:
                Intent higherIntent = new Intent(this, EditHigherLevelActivity.class);
                String highText = tvHigherLevel.getText().toString();
                // The superior's label is only forwarded when it has text other than the
                // placeholder prompt.
                if (!TextUtils.isEmpty(highText) && !"请输入上级手机号".equals(highText)) {
                    higherIntent.putExtra("higherlevel", highText);
                }
                startActivityForResult(higherIntent, JOIN_TEAM);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only successful returns are handled; the login is parsed fresh from the cache, so
            // this local copy, not the loginBean field, is what gets edited and saved back at the
            // end.
            String json = LruCacheHelper.getInstance().get("login_info");
            LoginBean loginBean = new Gson().fromJson(json, LoginBean.class);
            LoginBean.UserInfo userInfo = loginBean.data;
            switch (requestCode) {
                case REQUEST_MODIFY_MY_POSITION:
                    // A missing modify_response returns early, so the cache is not rewritten in
                    // that case.
                    if (data != null && data.getStringExtra("modify_response") != null) {
                        tvMyPosition.setText(data.getStringExtra("modify_response"));
                        userInfo.position = data.getStringExtra("modify_response");
                    } else {
                        return;
                    }
                    break;
                case SELECT_COMPANY_ICON:
                    switch (resultCode) {
                        case RESULT_OK:
                            // The returned compancyIcon extra is a file name resolved under the
                            // same data/companyIcons folder used in onInitData; the company name
                            // is reset from the cached login, and neither value is written into it
                            // here.
                            String compancyPath = data.getExtras().getString("compancyIcon");
                            tvCompanyName.setText(userInfo.company);
                            String path = FileHelper.getFileName("data/companyIcons", compancyPath);
                            ImageLoaderHelper.getInstance().displayFromSDCard(path, compancyIcon);
                            break;
                        default:
                            break;
                    }
                    break;
                case JOIN_TEAM:
                    // The superior label is taken from fCName in the freshly read cache, not from
                    // the result Intent.
                    tvHigherLevel.setText(userInfo.fCName);
                    break;
            }
            // Reached by every successful branch except the early return, so the possibly edited
            // copy replaces the "login_info" entry.
            String editInfo = getJsonData(loginBean);
            LruCacheHelper.getInstance().save("login_info", editInfo);

        }
    }

    //实体类转换JSON
    public String getJsonData(LoginBean loginBean) {
        // Serializes the whole bean with Gson, the same format that onActivityResult reads back
        // from "login_info".
        return new Gson().toJson(loginBean);
    }

}
