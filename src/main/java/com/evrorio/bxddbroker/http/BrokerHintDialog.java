/*
 * Shows a non-cancelable alert with a message and an OK button that closes it. The dialog is built
 * on the first show and reused afterwards, and nothing is shown while the Activity is finishing.
 */
package com.evrorio.bxddbroker.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;

public class BrokerHintDialog {
    public static final String NO_NETWORK_ERR = "联网失败，请检查设置后重试";
    public static final String TIME_OUT_ERR = "请求超时，请稍后重试";

    private Activity mActivity;
    private TextView mMsgTv;
    private AlertDialog mDialog;

    public BrokerHintDialog(Activity activity) {
        mActivity = activity;
    }

    private void init() {
        // The dialog is shown before its window content is replaced with the custom layout, so the
        // layout is applied after show has set up the window.
        mDialog = new AlertDialog.Builder(mActivity).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.broker_request_dialog_error);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        final View view = mDialog.getWindow().getDecorView();
        mMsgTv = (TextView) view.findViewById(R.id.request_error_msg_tv);

        // The OK button only dismisses the dialog; nothing is reported back to the caller.
        view.findViewById(R.id.request_error_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        show(null);
    }

    public void show(String msg) {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mDialog == null) {
                init();
            } else {
                mDialog.show();
            }
            // A null message keeps the earlier text, so show() with no argument redisplays the
            // last message.
            if (msg != null) {
                mMsgTv.setText(msg);
            }
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
