/*
 * Wraps an AlertDialog whose window shows the tips_dialog layout. The dialog is built on the first
 * show() and reused after that. The OK view dismisses it, and every dismissal, by OK or any other
 * way, calls the listener set with setOnTipsListener, if there is one.
 */
package com.evrorio.bxddbroker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evrorio.bxddbroker.R;

/**
 * 提示对话框：点 "确定" 或以其他方式关闭后回调 OnTipsListener.onTips。
 */
public class TipsDialog implements View.OnClickListener {
    private Activity mActivity;
    private AlertDialog mDialog;
    private OnTipsListener mListener;

    public TipsDialog(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        // The layout and listeners are wired only once; later calls just show the same dialog
        // again.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mActivity).create();
            // 先 show 再设置内容，窗口内容在显示后才装好
            mDialog.show();
            mDialog.getWindow().setContentView(R.layout.tips_dialog);
            mDialog.getWindow().findViewById(R.id.tips_dialog_ok_tv).setOnClickListener(this);
            // mListener is read when the dialog is dismissed, so a listener set after show() still
            // gets the callback.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mListener != null) {
                        mListener.onTips();
                    }
                }
            });
        } else {
            mDialog.show();
        }
    }

    public void setOnTipsListener(OnTipsListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click that arrives when the dialog is already closed does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface OnTipsListener {
        void onTips();
    }
}
