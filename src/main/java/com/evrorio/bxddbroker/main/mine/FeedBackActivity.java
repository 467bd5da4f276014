/*
 * Sends free-text feedback to user/feedback. Once the server accepts it, a TipsDialog is shown,
 * and its confirm callback closes the screen. The dialog is built in onInitData, so that hook has
 * to run before a send can succeed. Empty input is rejected locally, and server error codes are
 * mapped to messages for t.
 */
package com.evrorio.bxddbroker.main.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.view.TipsDialog;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private TextView tvSendIdea;
    private EditText etContents;

    /**
     * Built once per screen and reused; it is shown only after a successful send.
     */
    private TipsDialog tipsDialog;

    private static final String FEED_BACK = "user/feedback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
    }

    @Override
    public void onInitViews() {
        tvSendIdea = (TextView) findViewById(R.id.tv_send_idea);
        etContents = (EditText) findViewById(R.id.et_contents);
    }


    @Override
    public void onInitListeners() {
        tvSendIdea.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("意见反馈", this);

        // Built here with this activity as context, so the success callback can show it without
        // creating a new one.
        tipsDialog = new TipsDialog(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_idea:
                sendIdea();
                break;
            case R.id.header_back_ib:
                finish();
            default:
                break;
        }
    }

    public void sendIdea() {
        // Only the empty string is blocked; spaces-only feedback is still sent.
        if (TextUtils.isEmpty(etContents.getText().toString())) {
            t("内容不能为空");
        } else {
            new BrokerJsonRequest(this)
                    .setUrl(FEED_BACK)
                    .addParams("contents", etContents.getText().toString())
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSuccessed(String response) {
                            // The screen stays open until the dialog reports onTips; finish
                            // happens only in that callback.
                            v("发送成功");
                            tipsDialog.show();
                            tipsDialog.setOnTipsListener(new TipsDialog.OnTipsListener() {
                                @Override
                                public void onTips() {
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // Any code other than the five listed leaves error null, so t is
                            // called with null.
                            String error = null;
                            switch (errorCode) {
                                case 10001:
                                    error = "客户端校验失败";
                                    break;
                                case 10002:
                                    error = "登录校验失败";
                                    break;
                                case 10003:
                                    error = "该用户非经纪人";
                                    break;
                                case 10021:
                                    error = "内容为空";
                                    break;
                                case 10022:
                                    error = "反馈失败";
                            }

                            t(error);
                        }
                    })
                    .request();
        }
    }
}
