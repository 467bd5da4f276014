/*
 * Bottom popup that shares an invitation to the broker app. It builds a title from the cached
 * login's name, a fixed description, the app logo and a signed per-user link, then hands them to
 * SharePlatforms. SharePlatforms fills the platform grid and dismisses this window after a pick.
 * Only the cancel view is wired to the caller's listener, so closing on cancel depends on that
 * listener.
 */
package com.evrorio.bxddbroker.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;
import com.umeng.socialize.media.UMImage;

/**
 * 分享经纪人版APP：底部弹出的平台选择窗口，取消按钮交给调用方处理
 */
public class ShareBrokerWindow extends PopupWindow {

    private static final String CONTENT = "保险经纪人的展业工具，客户保单一键管理，计划书随时制作分享";

    public ShareBrokerWindow(Activity activity, View.OnClickListener itemClickListener) {
        View menuView = LayoutInflater.from(activity).inflate(R.layout.share_broker_window, null);
        this.setContentView(menuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // A background drawable, even a transparent one, is what lets outside touches and the back
        // key dismiss the popup.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // This fallback name stays when there is no cached login JSON or the parsed LoginBean has
        // no name.
        String userName = "您的好友";
        String user = LruCacheHelper.getInstance().get(Constans.LOGIN_INFO);
        if (!TextUtils.isEmpty(user)) {
            LoginBean loginBean = new Gson().fromJson(user, LoginBean.class);
            if (loginBean != null && loginBean.data != null && !TextUtils.isEmpty(loginBean.data.CName)) {
                userName = loginBean.data.CName;
            }
        }
        // The link uses the current uid from CacheUtils, not any uid inside the cached login.
        String brokerUrl = SharePlatforms.shareUrl("brokershare.html", CacheUtils.getString(Constans.CURRENT_UID));
        SharePlatforms.bind(activity, (GridView) menuView.findViewById(R.id.gridView), this,
                userName + "邀请您使用保险经纪人", CONTENT, new UMImage(activity, R.mipmap.daidai_logo), brokerUrl);
        menuView.findViewById(R.id.tv_cancel).setOnClickListener(itemClickListener);
    }
}
