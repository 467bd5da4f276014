/*
 * Shows one customer field in an edit screen and submits the new value to the server. onInitData
 * reads the field type, old value and customer uid from the launching intent and fills the label
 * and text box. Tapping the header's right text calls commit(), which builds the request
 * parameters from the field type and the text box. On success, the value the server returns goes
 * back to the caller under SUCCESSED_VALUE with result code EDIT_SUCCESSED. On failure, the error
 * code is shown as a message.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.JsonUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：编辑客户信息
 */

public class ConsumerEditActivity extends BaseActivity {

    /**
     * 编辑客户信息
     */
    public static final String EDIT_CONSUMER = "Customer/editCustomerInfo";

    /**
     * 编辑成功
     */
    public static final int EDIT_SUCCESSED = 1000;
    /**
     * Not read anywhere in this class; results are returned with EDIT_SUCCESSED as the result code
     * and SUCCESSED_VALUE as the extra key.
     */
    public static final String EDIT_RESULT = "edit_result";

    /**
     * 客户uid
     */
    public static final String CONSUMER_UID = "consumer_uid";

    /**
     * 修改的值
     */
    public static final String SUCCESSED_VALUE = "value";

    private TextView mLabelTv;
    private EditText mContentEt;
    /**
     * Field type taken from the intent's "type" extra, or -1 when that extra is absent. It selects
     * both the label and the request parameter names.
     */
    private int mKey;
    private String mOldValue;
    private String mConsumerUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_edit);
    }

    @Override
    public void onInitViews() {
        mLabelTv = (TextView) findViewById(R.id.consumer_edit_label_tv);
        mContentEt = (EditText) findViewById(R.id.consumer_edit_content_et);

        mLabelTv.setTextSize(15);
        mContentEt.setTextSize(15);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        setTitle("修改信息");
        setRightText("完成", this);

        Intent intent = getIntent();
        // -1 matches no case in getLabel or getParams, so a missing extra gives an empty label and
        // an empty "type" parameter.
        mKey = intent.getIntExtra("type",-1);
        String label = getLabel(mKey);
        mLabelTv.setText(String.format("%s：",label));

        mOldValue = intent.getStringExtra("value");
        mContentEt.setText(mOldValue);
        // Puts the cursor after the old text so the user can type on from its end.
        mContentEt.setSelection(mContentEt.length());
        mConsumerUid = intent.getStringExtra(CONSUMER_UID);
    }

    /**
     * Maps a field type to its Chinese label. Any type not listed, including -1, returns the empty
     * string, so the label shows only the full-width colon.
     */
    private String getLabel(int key) {

        String label = "";
        switch (key) {
            case ConsumerInfoActivity.TYPE_ICON:
                label = "头像";
                break;

            case ConsumerInfoActivity.TYPE_NAME:
                label = "名字";
                break;

            case ConsumerInfoActivity.TYPE_PHONE:
                label = "电话";
                break;

            case ConsumerInfoActivity.TYPE_CARD_TYPE:
                label = "证件类型";
                break;

            case ConsumerInfoActivity.TYPE_CARD_NUMBER:
                label = "证件号码";
                break;

            case ConsumerInfoActivity.TYPE_ADDRESS:
                label = "详细地址";
                break;

            case ConsumerInfoActivity.TYPE_EMAIL:
                label = "电子邮箱";
                break;

            case ConsumerInfoActivity.TYPE_REMARK:
                label = "备注";
                break;
        }

        return label;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_right_text:
                commit();
                break;
        }
    }

    private void commit() {
        // The uid is added after getParams, so it sits beside the shared parameters and the
        // field-specific ones under the key "Cuid".
        Map<String, Object> params = getParams(mKey);
        params.put("Cuid",mConsumerUid);
        new BrokerJsonRequest(this).setUrl(EDIT_CONSUMER).setParams(params).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {

                try {
                    JSONObject object = new JSONObject(string);
                    JSONObject data = JsonUtil.getObject(object, "data");
                    //取返回数据中最后一个字段的值
                    Iterator<String> keys = data.keys();
                    String key = "";
                    while (keys.hasNext()) {
                        key = keys.next();
                    }
                    String value = JsonUtil.getValue(data, key);
                    Intent intent = new Intent();
                    intent.putExtra(SUCCESSED_VALUE,value);
                    setResult(EDIT_SUCCESSED,intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // These run outside the try, so the toast and finish happen even when parsing
                // throws; in that case no result is set.
                t("修改成功");
                finish();
            }

            @Override
            public void onFailed(int errorCode) {
                String errorMsg = null;

                // Codes not listed leave errorMsg null, and that null is passed to t as is.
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

                    case 10014:
                        errorMsg = "参数错误";
                        break;

                    case 10015:
                        errorMsg = "头像上传失败";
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

                    case 20001:
                        errorMsg = "无权限修改";
                        break;

                    case 20002:
                        errorMsg = "修改失败";
                        break;
                }

                t(errorMsg);

            }
        }).request();

    }

    /**
     * Starts from the shared request parameters and adds a "type" name plus the edited text under
     * a field-specific key. For example, TYPE_PHONE gives type "Mobile" and puts the text under
     * "Mobile". TYPE_NAME gives type "name" and key "CName".
     */
    private Map<String, Object> getParams(int key) {

        Map<String, Object> params = BrokerBaseRequest.buildCommonRequestParams();
        String type = "";
        String valueKey = null;
        switch (key) {

            case ConsumerInfoActivity.TYPE_ICON:
                type = "";
                break;
            case ConsumerInfoActivity.TYPE_NAME:
                type = "name";
                valueKey = "CName";
                break;
            case ConsumerInfoActivity.TYPE_PHONE:
                type = "Mobile";
                valueKey = "Mobile";
                break;
            case ConsumerInfoActivity.TYPE_CARD_NUMBER:
                type = "card";
                valueKey = "cardNum";
                break;
            case ConsumerInfoActivity.TYPE_ADDRESS:
                type = "address";
                valueKey = "Address";
                break;
            case ConsumerInfoActivity.TYPE_EMAIL:
                type = "Email";
                valueKey = "Email";
                break;
            case ConsumerInfoActivity.TYPE_REMARK:
                type = "comment";
                valueKey = "comment";
                break;

        }
        params.put("type", type);
        params.put(valueKey, mContentEt.getText().toString());
        return params;
    }
}
