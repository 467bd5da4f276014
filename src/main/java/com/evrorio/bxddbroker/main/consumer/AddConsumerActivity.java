/*
 * Collects a new customer's details in a form and posts them to the add-customer endpoint. The
 * area field is filled only through SwitchAddressWindow, whose callback writes a formatted
 * province and city into it. Tapping the header's right text submits the form, but only when name
 * and phone are filled in. The request carries the session ids cached by the login check together
 * with all form fields. On success the created customer goes back to the caller in the result
 * intent, and on failure the server code is mapped to a message.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.AddConsumerBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.view.ClearableEditText;
import com.evrorio.bxddbroker.view.LabelEditTextView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AddConsumerActivity extends BaseActivity {

    private ClearableEditText mNameEt;
    private ClearableEditText mPhoneEt;
    private ClearableEditText mCardNumberEt;
    private TextView mAreaEt;
    private ClearableEditText mAddressEt;
    private ClearableEditText mEmailEt;
    private ClearableEditText mRemarkEt;


    /**
     * Popup for choosing province and city; it is created in onInitData and shown when the area
     * field is clicked.
     */
    private SwitchAddressWindow mSwitchAddressWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_consumer);
    }

    @Override
    public void onInitViews() {
        mNameEt = (ClearableEditText) findViewById(R.id.consumer_name_et);
        mPhoneEt = (ClearableEditText) findViewById(R.id.consumer_phone_et);
        mCardNumberEt = (ClearableEditText) findViewById(R.id.consumer_idcard_et);
        mAreaEt = (TextView) findViewById(R.id.consumer_area_et);
        mAddressEt = (ClearableEditText) findViewById(R.id.consumer_address_et);
        mEmailEt = (ClearableEditText) findViewById(R.id.consumer_email_et);
        mRemarkEt = (ClearableEditText) findViewById(R.id.consumer_remark_et);
    }

    @Override
    public void onInitListeners() {
        // onClick handles only the area field and the header ids, so clicks on the other text
        // fields fall to its default branch.
        findViewById(R.id.consumer_area_et).setOnClickListener(this);
        mNameEt.setOnClickListener(this);
        mPhoneEt.setOnClickListener(this);
        mCardNumberEt.setOnClickListener(this);
        mAddressEt.setOnClickListener(this);
        mEmailEt.setOnClickListener(this);
        mRemarkEt.setOnClickListener(this);

    }

    @Override
    public void onInitData() {
        // This activity is passed as the header click listener, which is how onClick receives the
        // back button and right-text clicks.
        setTitle("添加客户", this);
        setRightText("提交", this);

        mSwitchAddressWindow = new SwitchAddressWindow(this);
        mSwitchAddressWindow.setOnCitySelectedListener(new SwitchAddressWindow.OnCitySelectedListener() {
            @Override
            public void onSelected(String province, String city) {

                String area = null;
                // Example: province A and city B give "A省B市", while equal province and city give
                // only "B市".
                if (TextUtils.equals(province,city)) {
                    area = String.format("%s市", city);
                } else {
                    area = String.format("%s省%s市", province, city);
                }
                mAreaEt.setText(area);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.header_right_text:
                // Only name and phone are required; the first empty one shows its toast and
                // nothing is sent.
                if (TextUtils.isEmpty(mNameEt.getText().toString())) {
                    t("姓名不能为空");
                    break;
                }
                if (TextUtils.isEmpty(mPhoneEt.getText().toString())) {
                    t("手机号不能为空");
                    break;
                }
                commit();
                break;
            case R.id.consumer_area_et:
                // The window's decor view is used as the popup's anchor.
                mSwitchAddressWindow.show(getWindow().getDecorView());
                break;
            default:
                break;
        }
    }


    public static final String ADD_CONSUMER = "Customer/addCustomer";

    private void commit() {

        // Uid, Aid and sKey are the session values stored by MainActivity's login check; optional
        // fields left blank are sent as empty strings.
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", CacheUtils.getString("current_uid"));
        params.put("Aid", CacheUtils.getString("current_aid"));
        params.put("cKey", "YOUR_CLIENT_KEY");
        params.put("sKey", CacheUtils.getString("current_skey"));
        params.put("Mobile", mPhoneEt.getText().toString());
        params.put("CName", mNameEt.getText().toString());
        // The card type is always sent as "1", so cardNum is submitted under that one type.
        params.put("cardType", "1");
        params.put("cardNum", mCardNumberEt.getText().toString());
        params.put("City", mAreaEt.getText().toString());
        params.put("Address", mAddressEt.getText().toString());
        params.put("Email", mEmailEt.getText().toString());
        params.put("comment", mRemarkEt.getText().toString());

        BrokerJsonRequest request = new BrokerJsonRequest(this);
        request.setUrl(ADD_CONSUMER)
                .setParams(params)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String result) {
                        t("添加成功");
                        AddConsumerBean addConsumerBean = new Gson().fromJson(result, AddConsumerBean.class);
                        // The launching intent is reused to carry the new customer back, with
                        // result code 1000 for the caller to match.
                        Intent intent = getIntent();
                        intent.putExtra("consumer", addConsumerBean.data);
                        setResult(1000, intent);
                        finish();

                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg = null;

                        switch (errorCode) {
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "用户未注册经纪人";
                                break;
                            case 10015:
                                errorMsg = "图片上传失败";
                                break;
                            case 10016:
                                errorMsg = "身份证错误";
                                break;
                            case 10019:
                                errorMsg = "邮箱错误";
                                break;
                            case 10020:
                                errorMsg = "手机号错误";
                                break;
                            case 10021:
                                errorMsg = "不允许添加自己";
                                break;
                            case 10040:
                                errorMsg = "客户已存在";
                                break;
                            case 20002:
                                errorMsg = "姓名错误 2 到7位汉字";
                                break;
                        }
                        // Codes without a case leave errorMsg null, shown as "操作失败".
                        showErrorMsg(errorMsg);

                    }
                }).request();
    }


    /**
     * Returns true only when every given field has text; at the first empty field it shows that
     * field's label with the empty message and returns false, and called with no fields it returns
     * true.
     */
    private boolean isTextNotNull(LabelEditTextView... labelEditTextViews) {
        // 遍历需要验证的 ET 组件，一个个进行验证，如果有一个为空则返回false，并弹出Toast提示
        for (LabelEditTextView editTextView : labelEditTextViews) {
            String text = editTextView.getText();
            if (TextUtils.isEmpty(text)) {
                t(editTextView.getLabel() + "为空");
                return false;
            }
        }
        return true;

    }


}
