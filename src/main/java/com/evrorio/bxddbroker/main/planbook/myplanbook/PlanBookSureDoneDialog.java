/*
 * Wraps a confirmation dialog built on an AlertDialog that is created on the first show() and
 * reused afterwards. The OK and cancel labels dismiss the dialog and report onSureDone or onCancel
 * to the callback. Any dismissal, including back or an outside touch, also reports onCancel
 * through the dismiss listener, so a confirm can report both calls.
 */
package com.evrorio.bxddbroker.main.planbook.myplanbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.evrorio.bxddbroker.R;

public class PlanBookSureDoneDialog implements View.OnClickListener {

	private AlertDialog mDialog;
	private Activity mActivity;
	private OnSureDoneCallback mCallback;

	public PlanBookSureDoneDialog(Activity activity) {
		mActivity = activity;
	}

	private void init() {
		mDialog = new AlertDialog.Builder(mActivity).create();
		// The custom layout is set after show(), because an AlertDialog installs its own content
		// when first shown and would replace a layout set earlier.
		mDialog.show();
		mDialog.getWindow().setContentView(R.layout.planbook_sure_delete_dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		// Clearing these flags lets the dialog window take focus and work with the soft keyboard,
		// which the next line asks to show.
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		View view = mDialog.getWindow().getDecorView();
		onInitViews(view);
		onInitListeners(view);
		onInitData();
	}

	private void onInitViews(View view) {

	}

	private void onInitListeners(View view) {
		view.findViewById(R.id.planbook_sure_done_ok_tv).setOnClickListener(this);
		view.findViewById(R.id.planbook_sure_done_cancel_tv).setOnClickListener(this);

		// Runs on every dismissal, whether from a button, back or an outside touch.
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
		// Does nothing when the dialog was never created, is already hidden, or the activity is
		// finishing, so repeated calls have no effect.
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
		case R.id.planbook_sure_done_ok_tv:
			dismiss();
			if (mCallback != null) {
                mCallback.onSureDone();
            }
			break;

		case R.id.planbook_sure_done_cancel_tv:
			dismiss();
			if (mCallback != null) {
                mCallback.onCancel();
            }
			break;

		default:
			break;
		}
	}

	public interface OnSureDoneCallback {
		void onSureDone();
		void onCancel();
	}
}
