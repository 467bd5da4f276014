/*
 * Asks the user to confirm marking an item done. The AlertDialog with its custom layout is built
 * on the first show() and reused afterwards. The OK and cancel buttons each dismiss the dialog and
 * then call onSureDone or onCancel. The dismiss listener also calls onCancel whenever the dialog
 * closes, so a button press can be followed by a second callback.
 */
package com.evrorio.bxddbroker.main.todo.acquisition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.evrorio.bxddbroker.R;

public class AcquitionSureDoneDialog implements View.OnClickListener {

    private Activity mActivity;

    private AlertDialog mDialog;

    private OnSureDoneCallback mCallback;

    public AcquitionSureDoneDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Runs once. The dialog is shown before its window gets the layout, the cleared flags let the
     * window take focus and the soft keyboard, and the decor view is where the buttons are found.
     */
    private void init() {
        mDialog  = new AlertDialog.Builder(mActivity).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.acquisition_sure_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View view = mDialog.getWindow().getDecorView();
        onInitViews(view);
        onInitListeners(view);
        onInitData();
    }

    private void onInitViews(View view) {

    }

    private void onInitListeners(View view) {
        view.findViewById(R.id.acquition_sure_done_ok_tv).setOnClickListener(this);
        view.findViewById(R.id.acquition_sure_done_cancel_tv).setOnClickListener(this);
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

    /**
     * The first call builds and shows the dialog; later calls show the same dialog again with its
     * listeners unchanged.
     */
    public void show() {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }
    }

    public void dismiss() {
        // Does nothing if the dialog was never built, is already hidden, or the activity is
        // finishing.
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
            case R.id.acquition_sure_done_cancel_tv:
                dismiss();
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                break;
            case R.id.acquition_sure_done_ok_tv:
                dismiss();
                if (mCallback != null) {
                    mCallback.onSureDone();
                }
                break;
        }
    }

    public interface OnSureDoneCallback {
        void onSureDone();
        void onCancel();
    }
}
