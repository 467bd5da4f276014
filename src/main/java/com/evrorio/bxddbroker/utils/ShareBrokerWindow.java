package com.evrorio.bxddbroker.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.umengshare.UmengHelper;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享经纪人版APP：底部弹出的平台选择窗口，取消按钮交给调用方处理
 */
public class ShareBrokerWindow extends PopupWindow {

    private Activity mActivity;

    private View mMenuView;

    private GridView gridView;

    private TextView tvCancel;

    private int[] resIds = {R.drawable.weixin_selector, R.drawable.weixin_circle_selector,
            R.drawable.qq_selector, R.drawable.qzone_selector, R.drawable.sina_selector};

    private String[] name = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博"};

    private SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

    private String content = "保险经纪人的展业工具，客户保单一键管理，计划书随时制作分享";

    private String mTitle;

    private String mBrokerUrl;

    private UMImage mImage;

    public ShareBrokerWindow(Activity activity, View.OnClickListener itemClickListener) {
        this.mActivity = activity;
        initViews();
        initListener();
        initData();
        tvCancel.setOnClickListener(itemClickListener);
    }

    private void initViews() {
        mMenuView = LayoutInflater.from(mActivity).inflate(R.layout.share_broker_window, null);
        tvCancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        gridView = (GridView) mMenuView.findViewById(R.id.gridView);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < resIds.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", resIds[i]);
            map.put("itemName", name[i]);
            item.add(map);
        }
        gridView.setAdapter(new SimpleAdapter(mActivity, item, R.layout.gridview_item,
                new String[]{"itemImage", "itemName"}, new int[]{R.id.itemImage, R.id.itemName}));
    }

    private void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new UmengHelper(mActivity).share(platforms[position], mTitle, content, mImage, mBrokerUrl, umShareListener);
                dismiss();
            }
        });
    }

    private void initData() {
        mImage = new UMImage(mActivity, R.mipmap.daidai_logo);

        String userName = "您的好友";
        String user = LruCacheHelper.getInstance().get(Constans.LOGIN_INFO);
        if (!TextUtils.isEmpty(user)) {
            LoginBean loginBean = new Gson().fromJson(user, LoginBean.class);
            if (loginBean != null && loginBean.data != null && !TextUtils.isEmpty(loginBean.data.CName)) {
                userName = loginBean.data.CName;
            }
        }
        mTitle = userName + "邀请您使用保险经纪人";

        String brokerUid = CacheUtils.getString(Constans.CURRENT_UID);
        // 分享链接的签名，与ShareAppWindow相同
        String brokerSign = MD5Utils.MD5(brokerUid + "SIGN_KEY_PLACEHOLDER");
        mBrokerUrl = "http://share.example/product/brokershare.html" + "?uid=" + brokerUid + "&sign=" + brokerSign;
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
