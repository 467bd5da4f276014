/*
 * Shows a bottom popup with take-photo, choose-photo and cancel options, and hands the choice to a
 * listener set by the host activity. show dims the activity by lowering its window alpha, any
 * option click dismisses the popup, and the dismiss callback restores full alpha. The popup itself
 * does no camera or gallery work.
 */
package com.evrorio.bxddbroker.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;

/**
 * 拍照 选取照片工具
 */
public class SelectPicWindow implements View.OnClickListener {

    private Activity mActivity;

    private PopupWindow mWindow;

    private TextView mTakePhotoTv;
    private TextView mChoosePhotoTv;
    private TextView mCancelTv;

    private OnItemClickListener mListener;

    /**
     * The steps must run in this order, because the listener setup needs the views that initViews
     * finds.
     */
    public SelectPicWindow(Activity activity){
        mActivity = activity;
        initViews();
        initListener();
        initData();
    }

    /**
     * 根据layout初始化控件
     */
    private void initViews(){
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.selected_picture_window,null);
        mTakePhotoTv = (TextView) layout.findViewById(R.id.selected_picture_take_photo_tv);
        mChoosePhotoTv = (TextView) layout.findViewById(R.id.selected_picture_choose_photo_tv);
        mCancelTv = (TextView) layout.findViewById(R.id.selected_picture_cancel_tv);

        // Full screen width, and only as tall as its content.
        mWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        // A background together with focusable lets the popup close on the back key and on outside
        // touches.
        mWindow.setBackgroundDrawable(new ColorDrawable());
        //消失时恢复背景透明度
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including the back key and outside touches, so the
                // dimming is undone each time.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 给控件添加监听 不做任何事
     * 交由获取所在activity来做 避免业务的差异性
     */
    private void initListener(){
        mTakePhotoTv.setOnClickListener(this);
        mChoosePhotoTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    private void initData(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selected_picture_take_photo_tv://相机
                // With no listener set, the photo options only close the popup.
                if (mListener != null){
                    mListener.takePhoto();
                }
                break;
            case R.id.selected_picture_choose_photo_tv://相册
                if (mListener != null){
                    mListener.selectPhoto();
                }
                break;
            case R.id.selected_picture_cancel_tv://取消
                break;
        }
        // Reached for all three options, so cancel needs no work of its own.
        dismiss();
    }

    /**
     * 在屏幕底部居中弹出窗口
     */
    public void show(View parent){
        // 0.7 makes the activity content 70% opaque while the popup is shown; the dismiss callback
        // sets it back to 1.
        backgroundAlpha(0.7f);
        mWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 窗口消失
     */
    public void dismiss(){
        if (mWindow != null && mWindow.isShowing()) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mWindow.dismiss();
        }
    }

    /**
     * Writes the alpha into the activity window's attributes and sets the dim-behind flag;
     * setAttributes is the call that applies the change.
     */
    public void backgroundAlpha(float bgAlpha) {
        // 得到本Activity的LayoutParams的引用
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // 改变LayParams里的透明度
        lp.alpha = bgAlpha;
        // 开启背景变暗
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
    }

    public interface OnItemClickListener{
        public void takePhoto();
        public void selectPhoto();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }


}
