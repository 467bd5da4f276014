/*
 * Wraps a platform Dialog that uses the broker_request_dialog layout and has one message line.
 * show and dismiss check the dialog's state first, so repeated calls do nothing extra.
 */
package com.evrorio.bxddbroker.http;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;

/**
 * 请求进行中的加载框
 */
public class BrokerRequestDialog {

    private Activity mActivity;
    private Dialog mDialog;
    private TextView mMsgTv;

    public BrokerRequestDialog(Activity activity) {
        mActivity = activity;
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.broker_request_dialog);
        // Taps outside the dialog do not close it.
        mDialog.setCanceledOnTouchOutside(false);
        mMsgTv = (TextView) mDialog.findViewById(R.id.broker_request_dialog_msg_tv);
    }

    public void setMsg(String msg) {
        mMsgTv.setText(msg);
    }

    public void show() {
        // Not shown for an activity that is finishing, and not shown twice.
        if (!mActivity.isFinishing() && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
