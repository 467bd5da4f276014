/*
 * Bottom popup that shares a broker's business card; it wraps a PopupWindow instead of extending
 * it. The constructor builds the title, description and signed link from the given login data and
 * binds the platform grid through SharePlatforms. show dims the activity. The dismiss listener
 * undoes the dimming however the popup closes: cancel, an outside touch, back, or a platform pick.
 */
package com.evrorio.bxddbroker.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.umeng.socialize.media.UMImage;

/**
 * 分享经纪人名片：底部弹出的平台选择窗口
 */
public class ShareCardWindow {

    /**
     * The activity's window attributes are changed to dim and undim the screen behind the popup.
     */
    private Activity mActivity;

    private PopupWindow mWindow;

    public ShareCardWindow(Activity activity, LoginBean loginBean) {
        this.mActivity = activity;
        // A null bean or a bean without data falls back to an empty UserInfo. The field checks
        // below then pick their default texts instead of throwing.
        LoginBean.UserInfo userInfo = (loginBean != null && loginBean.data != null) ? loginBean.data : new LoginBean.UserInfo();

        View menuView = LayoutInflater.from(mActivity).inflate(R.layout.share_card_window, null);
        mWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setAnimationStyle(R.style.AnimBottom);
        // A background drawable is needed so outside touches and back dismiss the popup.
        mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //消失时恢复背景透明度
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                // Must mirror show: alpha returns to 1 and the dim flag is cleared.
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
        menuView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The description is company and position joined by one space. Either one stands alone if
        // the other is empty, and a default advice line is used when both are missing. Example: a
        // company with no position gives just the company.
        String userName = TextUtils.isEmpty(userInfo.CName) ? "保险顾问" : userInfo.CName;
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(userInfo.company)) {
            content.append(userInfo.company);
        }
        if (!TextUtils.isEmpty(userInfo.position)) {
            if (content.length() > 0) {
                content.append(" ");
            }
            content.append(userInfo.position);
        }
        if (content.length() == 0) {
            content.append("有保险问题，随时找我咨询");
        }
        // The card link prefers the uid in the login data and falls back to the current uid from
        // CacheUtils.
        String uid = TextUtils.isEmpty(userInfo.Uid) ? CacheUtils.getString(Constans.CURRENT_UID) : userInfo.Uid;
        SharePlatforms.bind(mActivity, (GridView) menuView.findViewById(R.id.gridView), mWindow, userName + "的名片",
                content.toString(), new UMImage(mActivity, R.mipmap.share_daidai_logo),
                SharePlatforms.shareUrl("brokercard.html", uid));
    }

    /**
     * 在屏幕底部弹出
     */
    public void show(View parent) {
        // An alpha of 0.7 plus FLAG_DIM_BEHIND darkens the activity while the popup is up. The
        // parent view only supplies the window token that showAtLocation needs.
        backgroundAlpha(0.7f);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        // The guard makes dismiss harmless when the popup is not showing, for example when it is
        // called twice.
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    private void backgroundAlpha(float bgAlpha) {
        // Window alpha applies to the whole activity window. setAttributes must be called for the
        // change to take effect.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
    }
}
