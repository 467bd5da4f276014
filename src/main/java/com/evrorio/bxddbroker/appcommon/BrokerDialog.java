/*
 * Collects the dialog texts and a callback through chained setters; show then builds a platform
 * AlertDialog from whatever has been set at that moment. The positive button calls the callback's
 * ok and the negative button calls cancel. With no callback set, the buttons only close the
 * dialog.
 */
package com.evrorio.bxddbroker.appcommon;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 网页请求的确认框：标题、内容、确定和取消按钮，结果通过OnBrokerDialogCallback返回
 */
public class BrokerDialog {

    private BaseActivity mActivity;
    private String mTitle;
    private String mMessage;
    private String mOkTitle;
    private String mCancelTitle;
    private OnBrokerDialogCallback mCallback;

    public BrokerDialog(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Each setter returns this for chaining; values left unset stay null and are passed to the
     * builder as they are.
     */
    public BrokerDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BrokerDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public BrokerDialog setOkTitle(String okTitle) {
        mOkTitle = okTitle;
        return this;
    }

    public BrokerDialog setCancelTitle(String cancelTitle) {
        mCancelTitle = cancelTitle;
        return this;
    }

    public BrokerDialog setOnBrokerDialogCallback(OnBrokerDialogCallback callback) {
        mCallback = callback;
        return this;
    }

    public void show() {
        // The dialog is not cancelable, so the back key cannot close it and the user has to choose
        // one of the buttons.
        new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setCancelable(false)
                .setPositiveButton(mOkTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback field is read at click time, so a callback set after show
                        // still receives the answer.
                        if (mCallback != null) {
                            mCallback.ok();
                        }
                    }
                })
                .setNegativeButton(mCancelTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallback != null) {
                            mCallback.cancel();
                        }
                    }
                })
                .show();
    }

    public interface OnBrokerDialogCallback {
        void ok();

        void cancel();
    }
}
