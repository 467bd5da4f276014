/*
 * Confirms a phone number before opening the dialer. show() builds the dialog on first use, stores
 * the number and displays it grouped as 3-4-4 digits. Tapping call starts an ACTION_DIAL intent
 * with a tel: URI, which opens the dialer without placing the call; a click on either button
 * closes the dialog.
 */
package com.evrorio.bxddbroker.main.todo.acquisition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;

public class CallDialog implements View.OnClickListener {

    private Activity mActivity;

    private AlertDialog mDialog;

    private TextView mPhoneTv;

    private String mPhoneNumber;

    public CallDialog(Activity activity) {
        mActivity = activity;
    }

    private void init() {
        mDialog = new AlertDialog.Builder(mActivity).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.call_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        View view = mDialog.getWindow().getDecorView();
        view.findViewById(R.id.call_dialog_cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.call_dialog_call_tv).setOnClickListener(this);
        mPhoneTv = (TextView) view.findViewById(R.id.call_dialog_phone_tv);
    }

    /**
     * The number is stored after the dialog exists, so a later call tap dials the most recently
     * shown number.
     */
    public void show(String phone) {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }
        mPhoneNumber = phone;
        mPhoneTv.setText(convertPhoneNumber(phone));
    }

    /**
     * Needs at least 11 characters or substring throws; characters after the 11th are dropped,
     * e.g. 12345678901 becomes 123-4567-8901.
     */
    private String convertPhoneNumber(String phoneNumber) {
        String start = phoneNumber.substring(0, 3);
        String middle = phoneNumber.substring(3, 7);
        String end = phoneNumber.substring(7, 11);
        return String.format("%s-%s-%s", start, middle, end);
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_dialog_call_tv:
                Uri uri = Uri.parse(String.format("tel:%s", mPhoneNumber));
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                mActivity.startActivity(it);
                break;
        }
        // Runs for both buttons, so cancel and call alike close the dialog.
        dismiss();
    }
}
