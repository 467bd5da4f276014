/*
 * Base class for fragments. The subclass inflates its layout into mView in onCreateView, and
 * onActivityCreated then runs the three init hooks against that view. findViewById searches only
 * mView, so the header helpers act on the fragment's own header. Status-bar colour goes through
 * the host activity's window and follows BaseActivity's colour rule.
 */
package com.evrorio.bxddbroker.appcommon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;

/**
 * 所有Fragment的基类：子类在onCreateView里给mView赋值，之后由基类依次调用
 * onInitViews、onInitListeners、onInitData；并提供标题栏和提示的辅助方法。
 */
public class BaseFragment extends Fragment implements InitializationInterface {

    protected View mView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // There is no once-only guard as in BaseActivity: the hooks run on every
        // onActivityCreated.
        onInitViews();
        onInitListeners();
        onInitData();
    }

    @Override
    public void onInitViews() {
    }

    @Override
    public void onInitListeners() {
    }

    @Override
    public void onInitData() {
    }

    @Override
    public void onClick(View v) {
    }

    public View findViewById(int id) {
        // Needs mView to be set first; views of the host activity that lie outside mView are not
        // found.
        return mView.findViewById(id);
    }

    public void setTitle(String title) {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public void setTitle(String title, View.OnClickListener backListener) {
        setTitle(title);
        View back = findViewById(R.id.header_back_ib);
        if (back != null) {
            back.setOnClickListener(backListener);
        }
    }

    /**
     * 作为主界面的标签页时没有返回键
     */
    public void disableBack() {
        View back = findViewById(R.id.header_back_ib);
        if (back != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
            // shift.
            back.setVisibility(View.INVISIBLE);
        }
    }

    public void setRightImg(int resId, View.OnClickListener listener) {
        ImageView imageView = (ImageView) findViewById(R.id.header_right_iv);
        if (imageView != null) {
            imageView.setImageResource(resId);
            imageView.setOnClickListener(listener);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void setStatusBarTintColor(int color) {
        // Needs the fragment to be attached, since getActivity supplies the window.
        getActivity().getWindow().setStatusBarColor(color);
    }

    public void setStatusBarTintResource(int resId) {
        setStatusBarTintColor(BaseActivity.getResourceColor(getActivity(), resId));
    }

    public void setViewGone(View view) {
        view.setVisibility(View.GONE);
    }

    public void setViewVisibility(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void t(String msg) {
        if (msg == null) {
            return;
        }
        // Uses the host activity as the toast context.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void v(String msg) {
        Log.v(getClass().getSimpleName(), String.valueOf(msg));
    }
}
