package com.evrorio.bxddbroker.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.umengshare.UmengHelper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享经纪人名片：底部弹出的平台选择窗口
 */
public class ShareCardWindow {

    private Activity mActivity;

    private PopupWindow mWindow;

    private GridView gridView;

    private TextView tvCancel;

    private int[] resIds = {R.drawable.weixin_selector, R.drawable.weixin_circle_selector,
            R.drawable.qq_selector, R.drawable.qzone_selector, R.drawable.sina_selector};

    private String[] name = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博"};

    private SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

    private LoginBean.UserInfo mUserInfo;

    private String mTitle;

    private String mContent;

    private String mCardUrl;

    private UMImage mImage;

    public ShareCardWindow(Activity activity, LoginBean loginBean) {
        this.mActivity = activity;
        mUserInfo = (loginBean != null && loginBean.data != null) ? loginBean.data : new LoginBean.UserInfo();
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        View menuView = LayoutInflater.from(mActivity).inflate(R.layout.share_card_window, null);
        tvCancel = (TextView) menuView.findViewById(R.id.tv_cancel);
        gridView = (GridView) menuView.findViewById(R.id.gridView);

        ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < resIds.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", resIds[i]);
            map.put("itemName", name[i]);
            item.add(map);
        }
        gridView.setAdapter(new SimpleAdapter(mActivity, item, R.layout.gridview_item,
                new String[]{"itemImage", "itemName"}, new int[]{R.id.itemImage, R.id.itemName}));

        mWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setAnimationStyle(R.style.AnimBottom);
        mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //消失时恢复背景透明度
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
    }

    private void initListener() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new UmengHelper(mActivity).share(platforms[position], mTitle, mContent, mImage, mCardUrl, umShareListener);
                dismiss();
            }
        });
    }

    private void initData() {
        mImage = new UMImage(mActivity, R.mipmap.share_daidai_logo);

        String userName = TextUtils.isEmpty(mUserInfo.CName) ? "保险顾问" : mUserInfo.CName;
        mTitle = userName + "的名片";

        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(mUserInfo.company)) {
            content.append(mUserInfo.company);
        }
        if (!TextUtils.isEmpty(mUserInfo.position)) {
            if (content.length() > 0) {
                content.append(" ");
            }
            content.append(mUserInfo.position);
        }
        if (content.length() == 0) {
            content.append("有保险问题，随时找我咨询");
        }
        mContent = content.toString();

        String uid = TextUtils.isEmpty(mUserInfo.Uid) ? CacheUtils.getString(Constans.CURRENT_UID) : mUserInfo.Uid;
        // 分享链接的签名，与ShareAppWindow相同
        String sign = MD5Utils.MD5(uid + "SIGN_KEY_PLACEHOLDER");
        mCardUrl = "http://share.example/product/brokercard.html" + "?uid=" + uid + "&sign=" + sign;
    }

    /**
     * 在屏幕底部弹出
     */
    public void show(View parent) {
        backgroundAlpha(0.7f);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
