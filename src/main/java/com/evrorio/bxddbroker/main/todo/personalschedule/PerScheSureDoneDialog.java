/*
 * Asks the user to confirm that an item is done, with an optional remark. Tapping the add area
 * reveals the remark field and opens the keyboard. OK passes the field's text to onSureDone and
 * cancel calls onCancel. The dialog is built lazily on the first show() and reused after that. A
 * dismiss listener also reports onCancel, so back presses and touches outside count as a cancel.
 */
package com.evrorio.bxddbroker.main.todo.personalschedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.utils.AndroidUtils;

public class PerScheSureDoneDialog implements View.OnClickListener {

    public interface OnSureDoneCallback {
        void onSureDone(String remark);
        void onCancel();
    }

    private AlertDialog mDialog;
    private Activity mActivity;
    private OnSureDoneCallback mCallback;

    private EditText mEdittext;
    private FrameLayout mAddLayout;

    public PerScheSureDoneDialog(Activity activity) {
        mActivity = activity;
    }

    private void init() {
        mDialog = new AlertDialog.Builder(mActivity).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.per_sche_sure_done);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Clearing these window flags and asking for a visible soft input state let the EditText
        // in the custom content take focus and receive keyboard input.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // 弹出键盘
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        View view = mDialog.getWindow().getDecorView();
        onInitViews(view);
        onInitListeners(view);
        onInitData();
    }

    private void onInitViews(View view) {
        mEdittext = (EditText) view.findViewById(R.id.per_sche_sure_done_et);
        mAddLayout = (FrameLayout) view.findViewById(R.id.per_sche_sure_done_add_layout);
    }

    private void onInitListeners(View view) {
        view.findViewById(R.id.per_sche_sure_done_ok_tv).setOnClickListener(this);
        view.findViewById(R.id.per_sche_sure_done_cancel_tv).setOnClickListener(this);
        mAddLayout.setOnClickListener(this);

        // Fires on every dismissal, including the dismiss() calls in onClick. On the cancel
        // button, onCancel therefore arrives both from here and from the direct call, and callers
        // must tolerate that.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }
        });
    }

    private void onInitData() {

    }

    public void show() {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }
    }

    public void dismiss() {
        // Skips the dismiss while the host activity is finishing, as well as when the dialog was
        // never built or is already hidden.
        if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.dismiss();
        }
    }

    public void setCallback(OnSureDoneCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.per_sche_sure_done_ok_tv:// 确认完成
                AndroidUtils.hideInputMethodManager(mActivity, mEdittext);
                // dismiss() comes first, but the dismiss listener's onCancel() is posted and runs
                // after onSureDone(). The remark is read after the dismiss, from the still-existing
                // EditText.
                dismiss();
                if (mCallback != null) {
                    mCallback.onSureDone(mEdittext.getText().toString());
                }
                break;
            case R.id.per_sche_sure_done_cancel_tv:
                AndroidUtils.hideInputMethodManager(mActivity, mEdittext);
                dismiss();
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                break;
            case R.id.per_sche_sure_done_add_layout: // 添加备注
                // Swaps the add placeholder for the edit field; if this is never tapped, the
                // remark read on OK is whatever the hidden field holds.
                mEdittext.setVisibility(View.VISIBLE);
                mAddLayout.setVisibility(View.GONE);
                AndroidUtils.showInputMethodManager(mActivity, mEdittext);
                break;
        }
    }
}
