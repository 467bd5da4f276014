/*
 * Wraps a picture-code AlertDialog that is built lazily on its first show() and reused afterwards.
 * Tapping the image or the OK text first dismisses the dialog and then forwards to the listener:
 * the image asks for a refresh, and OK passes the typed text. The ImageView is exposed so the
 * caller can load a picture into it after showing.
 */
package com.evrorio.bxddbroker.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrorio.bxddbroker.R;

public class PicVerifyCodeDialog implements View.OnClickListener {
    private AlertDialog mDialog;
    private EditText mVerifyCodeEt;
    private ImageView mVerifyCodeIv;
    private OnPicVerifyCodeListener mListener;

    private Activity mActivity;

    public PicVerifyCodeDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * show() is called before setContentView because AlertDialog builds its own content when first
     * shown, which would replace a layout set earlier; the views are then looked up on the decor
     * view.
     */
    private void init() {
        mDialog = new AlertDialog.Builder(mActivity).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.pic_verify_code_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Allow the soft keyboard for the EditText inside the dialog
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        View windowDecorView = mDialog.getWindow().getDecorView();
        windowDecorView.findViewById(R.id.pic_verify_code_ok_tv).setOnClickListener(PicVerifyCodeDialog.this);
        mVerifyCodeEt = (EditText)windowDecorView.findViewById(R.id.pic_verify_code_et);
        mVerifyCodeIv = (ImageView)windowDecorView.findViewById(R.id.pic_verify_code_iv);
        mVerifyCodeIv.setOnClickListener(PicVerifyCodeDialog.this);
    }

    /**
     * The first call builds and shows the dialog. Later calls re-show the same instance, so text
     * typed earlier stays in the field.
     */
    public void show() {
        if (null == mDialog) {
            init();
        } else {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    /**
     * Call only after show(), since mDialog is created there and is null before.
     */
    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_verify_code_iv:
                dismiss();
                if (null != mListener) {
                    mListener.onRefreshPicVerifyCode();
                }
                break;
            case R.id.pic_verify_code_ok_tv:
                dismiss();
                if (null != mListener) {
                    mListener.onVerify(mVerifyCodeEt.getText().toString());
                }
                break;
        }
    }
    /**
     * Both callbacks arrive after the dialog has already been dismissed.
     */
    public interface OnPicVerifyCodeListener {
        void onRefreshPicVerifyCode();
        void onVerify(String picVerifyCode);
    }

    public void setOnPicVerifyCodeListener(OnPicVerifyCodeListener listener) {
        mListener = listener;
    }

    /**
     * Returns null until the first show().
     */
    public ImageView getVerifyCodeImageView() {
        return mVerifyCodeIv;
    }
}
