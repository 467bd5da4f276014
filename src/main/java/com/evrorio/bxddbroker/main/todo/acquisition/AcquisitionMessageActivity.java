/*
 * Composes a message to the recipient of one acquisition, which is passed in the "acquisition"
 * intent extra. The text starts as a random greeting from the cached wishesMsg.json asset, and the
 * user can draw another one or pick one in WishesMessageActivity. commit() posts the text and the
 * chosen channels to open/sendMsg. The channel checkboxes are disabled when the item's appMsg or
 * telMsg flag is not "1". A successful send closes the screen, and known failure codes are mapped
 * to messages passed to t().
 */
package com.evrorio.bxddbroker.main.todo.acquisition;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.AcquisitionBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.version.module.CheckAssets;
import com.google.gson.Gson;

import java.util.List;

public class AcquisitionMessageActivity extends BaseActivity {

    /**
     * Endpoint path handed to setUrl when sending.
     */
    public static final String SEND_MSG = "open/sendMsg";

    /**
     * Request code for the greeting picker; onActivityResult matches on it.
     */
    private static final int SELECT_WISHES = 100;

    private TextView mMessageReceiverTv;

    private CheckBox mAppMsgCb;

    private CheckBox mTelMsgCb;

    private EditText mMessageEt;

    private AcquisitionBean.Acquisition mAcquisition;

    /**
     * Greetings parsed from the cached asset; data must be non-empty for the random picks to find
     * an item.
     */
    private WishesBean mWishesBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquisition_message);
    }

    @Override
    public void onInitViews() {
        mMessageReceiverTv = (TextView) findViewById(R.id.acquisition_message_receiver_tv);
        mAppMsgCb = (CheckBox) findViewById(R.id.acquisition_message_app_msg_cb);
        mTelMsgCb = (CheckBox) findViewById(R.id.acquisition_message_tel_msg_cb);
        mMessageEt = (EditText) findViewById(R.id.acquisition_message_content_et);
    }

    @Override
    public void onInitListeners() {
        findViewById(R.id.acquisition_message_change_tv).setOnClickListener(this);
        findViewById(R.id.acquisition_message_select_tv).setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("发送消息", this);
        setRightText("发送", this);
        // The extra must be present, because every following line reads fields of it.
        mAcquisition = (AcquisitionBean.Acquisition) getIntent().getSerializableExtra("acquisition");
        mMessageReceiverTv.setText(String.format("收件人：%s", mAcquisition.tName));
        // Channels the item does not allow (flag not "1") cannot be toggled by the user.
        if (!TextUtils.equals(mAcquisition.appMsg, "1")) mAppMsgCb.setEnabled(false);
        if (!TextUtils.equals(mAcquisition.telMsg, "1")) mTelMsgCb.setEnabled(false);
        String name = CheckAssets.getFilePath("acquisition", "wishesMsg.json");
        String result = LruCacheHelper.getInstance().get(name, false);
        mWishesBean = new Gson().fromJson(result, WishesBean.class);
        // Math.random() lies in [0,1), so the index runs from 0 to size-1; with 5 greetings, 0.93
        // gives index 4.
        int one = (int)(Math.random() * mWishesBean.data.size());
        mMessageEt.setText(mWishesBean.data.get(one));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acquisition_message_change_tv:
                // Draws a fresh greeting the same way onInitData does, so the same text can come
                // up again.
                int one = (int)(Math.random() * mWishesBean.data.size());
                mMessageEt.setText(mWishesBean.data.get(one));
                break;
            case R.id.acquisition_message_select_tv:
                Intent intent = new Intent(this, WishesMessageActivity.class);
                // The picked text comes back in onActivityResult under SELECT_WISHES.
                startActivityForResult(intent, SELECT_WISHES);
                break;
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.header_right_text:
                commit();
                break;
        }
    }

    /**
     * Maps the checkboxes to the type parameter: both checked gives "both", app only gives "a",
     * and every other case, including neither checked, gives "m". The request sends the item id,
     * the edited text and that type.
     */
    private void commit() {
        boolean appMsg = mAppMsgCb.isChecked();
        boolean telMsg = mTelMsgCb.isChecked();
        String type;
        if (appMsg && telMsg) {
            type = "both";
        } else if (appMsg) {
            type = "a";
        } else {
            type = "m";
        }
        new BrokerJsonRequest(this)
                .setUrl(SEND_MSG)
                .addParams("id", mAcquisition.id)
                .addParams("msg", mMessageEt.getText().toString())
                .addParams("type", type)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String string) {
                        t("发送成功");
                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Codes not listed below leave errorMsg null.
                        String errorMsg = null;
                        switch (errorCode) {
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "无效经纪人";
                                break;
                            case 51002:
                                errorMsg = "不存在的扩展事项";
                                break;
                            case 51003:
                                errorMsg = "消息不能为空";
                                break;
                            case 51004:
                                errorMsg = "消息发送失败";
                                break;
                        }
                        t(errorMsg);
                    }
                })
                .request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the picker without choosing delivers null data, which keeps the current text.
        if (data == null) return;
        // Only the request code is checked; the picker's result code is not.
        switch (requestCode) {
            case SELECT_WISHES: {
                String result = data.getStringExtra(WishesMessageActivity.WISHES);
                mMessageEt.setText(result);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Gson target for the asset, whose data array holds the greeting strings;
     * WishesMessageActivity parses into it too.
     */
    public class WishesBean {
        public List<String> data;
    }
}
