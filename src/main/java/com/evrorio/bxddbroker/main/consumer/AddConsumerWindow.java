/*
 * Shows a small drop-down popup with two actions, adding a customer or importing customers, and
 * passes the chosen one to a registered listener. The popup is built once in the constructor and
 * can then be shown and dismissed repeatedly.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evrorio.bxddbroker.R;

public class AddConsumerWindow implements View.OnClickListener {

    private PopupWindow mWindow;
    private Activity mActivity;

    public AddConsumerWindow(Activity activity) {
        mActivity = activity;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.consumer_add_window, null);
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The wrap-content size fits the popup to its layout, and making it focusable lets it take
        // touches and the back key.
        mWindow = new PopupWindow(view, width, height);
        mWindow.setContentView(view);
        mWindow.setFocusable(true);
        // 添加一个透明的背景，方便点击Window以外区域时，可以自动消失
        mWindow.setBackgroundDrawable(new ColorDrawable());
        view.findViewById(R.id.consumer_add_tv).setOnClickListener(this);
        view.findViewById(R.id.consumer_import_tv).setOnClickListener(this);

    }


    public void show(View view) {
        // Opens just below the anchor view with no offset.
        mWindow.showAsDropDown(view, 0, 0);
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    @Override
    public void onClick(View v) {

        // The popup closes before the callback runs; with no listener set, a click only closes it.
        dismiss();
        switch (v.getId()) {
            case R.id.consumer_add_tv:
                if (mListener != null) {
                    mListener.onAdd();
                }
                break;
            case R.id.consumer_import_tv:
                if (mListener != null) {
                    mListener.onImport();
                }
                break;
        }
    }

    /**
     * Converts density-independent pixels with the activity's display metrics; for example, 10 dp
     * at density 2.0 gives 20 px.
     */
    private int dp2px(int dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mActivity.getResources().getDisplayMetrics());
    }

    private OnConsumerWindowClickListener mListener;

    public void setOnConsumerWindowClickListener(OnConsumerWindowClickListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public interface OnConsumerWindowClickListener {

        void onAdd();

        void onImport();
    }
}
