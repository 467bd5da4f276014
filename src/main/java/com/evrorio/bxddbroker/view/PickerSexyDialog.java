/*
 * Shows a non-looping two-entry wheel in an AlertDialog and hands the chosen entry to a listener
 * when confirm is tapped. The dialog is built on the first show(). On later calls the same dialog
 * is shown again, keeping the wheel position and the last scrolled value. Setup runs views, then
 * listeners, then data, because each step uses the wheel looked up in the step before.
 */
package com.evrorio.bxddbroker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.view.datepicker.LoopView;
import com.evrorio.bxddbroker.view.datepicker.OnLoopScrollListener;

import java.util.ArrayList;

public class PickerSexyDialog implements View.OnClickListener {
    private static final int TEXT_SIZE = 18;
    private Activity mActivity;
    private AlertDialog mDialog;
    private LoopView mLoopView;
    /**
     * The value reported on confirm; it starts as the first entry and is refreshed from the wheel
     * on every scroll.
     */
    private String currentSexy;

    private OnSexyPickedListener mListener;

    public PickerSexyDialog(Activity context) {
        mActivity = context;
    }

    private void init() {
        mDialog = new AlertDialog.Builder(mActivity).create();
        // The custom layout is set on the window only after show(), and the views below are then
        // looked up from its decor view.
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.sexy_picker_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        View view = mDialog.getWindow().getDecorView();
        onInitViews(view);
        onInitListeners(view);
        onInitData();
    }

    public void onInitViews(View view) {
        mLoopView = (LoopView) view.findViewById(R.id.loopview_select_sexy);
        mLoopView.setNotLoop();
        mLoopView.setTextSize(TEXT_SIZE);
    }

    public void onInitListeners(View view) {
        view.findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.dialog_ok_tv).setOnClickListener(this);
        mLoopView.setOnLoopScrollListener(new OnLoopScrollListener() {
            @Override
            public void onScroll(int item) {
                currentSexy = mLoopView.getSelectedString();
            }
        });
    }

    public void onInitData() {
        // The start position 0 matches the first list entry, which is also stored in currentSexy,
        // so confirming without scrolling reports that entry.
        mLoopView.setInitPosition(0);
        currentSexy = "男";
        mLoopView.setDataList(getSexyList());
    }

    private ArrayList<String> getSexyList() {
        ArrayList<String> sexyList = new ArrayList<>();
        sexyList.add("男");
        sexyList.add("女");
        return sexyList;
    }

    // 显示滚轮
    public void show() {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }
    }

    // 隐藏滚轮
    public void dismiss() {
        // Calling this before show(), or while the dialog is hidden, does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons end in dismiss(); only the confirm button reports the value.
        switch (view.getId()) {
            case R.id.dialog_ok_tv:
                mListener.onSexyPicked(currentSexy);
                break;
            default:
                break;
        }
        dismiss();
    }

    public void setOnSexyPickedListener(OnSexyPickedListener listener) {
        mListener = listener;
    }

    public interface OnSexyPickedListener {
        void onSexyPicked(String sexy);
    }
}
