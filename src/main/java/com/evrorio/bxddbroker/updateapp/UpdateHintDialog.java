/*
 * Shows the server's update title and text with OK and cancel buttons, and reports the user's
 * choice to an OnUpdateActionListener. show() builds the dialog on first use in this order: set
 * the layout, find the views, wire the clicks, fill in the data. The order matters because each
 * step uses the result of the one before. For a forced update the dialog cannot be cancelled and
 * the cancel button is hidden, so OK is the only way to close it.
 */
package com.evrorio.bxddbroker.updateapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.InitializationInterface;

public class UpdateHintDialog implements InitializationInterface, View.OnClickListener {

    private Activity mActivity;
    private UpdateInfoBean mUpdateInfo;

    private AlertDialog mDialog;
    private TextView mTitleTv;
    private TextView mContentTv;
    private Button mOkBtn;
    private Button mCancelBtn;

    private OnUpdateActionListener mListener;

    private void initDialog() {
        // A missing or finishing activity leaves mDialog null, and show() then displays nothing.
        if (null == mActivity || mActivity.isFinishing()) {
            return;
        }

        mDialog = new AlertDialog.Builder(mActivity).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.update_hint_dialog);
        onInitViews();
        onInitListeners();
        onInitData();
    }

    @Override
    public void onInitViews() {
        View view = mDialog.getWindow().getDecorView();
        mTitleTv = (TextView) view.findViewById(R.id.update_hint_title_tv);
        mContentTv = (TextView) view.findViewById(R.id.update_hint_content_tv);
        mOkBtn = (Button) view.findViewById(R.id.update_hint_ok_btn);
        mCancelBtn = (Button) view.findViewById(R.id.update_hint_cancel_btn);
    }

    @Override
    public void onInitListeners() {
        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // Reads upTitle and upContent from the bean passed to the constructor, so onInitViews must
        // already have run.
        mTitleTv.setText(mUpdateInfo.upTitle);
        mContentTv.setText(mUpdateInfo.upContent);

        // 处于强制更新时，不可取消
        if (mUpdateInfo.isForceUpdate()) {
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mCancelBtn.setVisibility(View.GONE);
        }
    }

    public UpdateHintDialog(Activity activity, UpdateInfoBean updateInfoBean) {
        mActivity = activity;
        mUpdateInfo = updateInfoBean;
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first and then calls the listener according to the button
        // id. Without a listener, a click only closes the dialog.
        mDialog.dismiss();

        switch (v.getId()) {
            case R.id.update_hint_ok_btn:
                if (mListener != null) {
                    mListener.doUpdate();
                }
                break;
            case R.id.update_hint_cancel_btn:
                if (mListener != null) {
                    mListener.cancelUpdate();
                }
                break;
        }
    }

    public void show() {
        if (mDialog == null) {
            initDialog();
        }
        // Re-shows an existing dialog only if it is hidden and the activity is still running.
        // initDialog has already shown it on the first call, so the isShowing check prevents a
        // second show.
        if (mDialog != null && !mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        // Requires the dialog to have been built by show().
        mDialog.dismiss();
    }

    public void setListener(OnUpdateActionListener listener) {
        mListener = listener;
    }

    public interface OnUpdateActionListener {
        void doUpdate();

        void cancelUpdate();
    }
}
