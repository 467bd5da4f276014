/*
 * Builds a bottom share panel that lists five social platforms in a grid. On a tap, it shares a
 * recommendation of the app through the Umeng ShareAction API, with the broker's name, a fixed
 * description, a logo image and a signed link. The constructor inflates the views, wires the touch
 * and grid handlers, and then loads the sharing data from the cached login record and the decoded
 * uid; the caller supplies the cancel handler. Share results all come back to one listener, which
 * shows a toast.
 */
package com.evrorio.bxddbroker.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareAppWindow extends PopupWindow {

    private Activity mActivity;

    private PopupWindow mWindow;

    private View mMenuView;

    private GridView gridView;

    /**
     * Icons and names are parallel arrays: index i of each makes grid cell i, and the click switch
     * relies on positions 0 to 4 in this same order, so name must be at least as long as resIds.
     */
    private int[] resIds = {R.drawable.weixin_selector, R.drawable.weixin_circle_selector,
            R.drawable.qq_selector, R.drawable.qzone_selector, R.drawable.sina_selector};

    private String[] name = {"微信好友","朋友圈", "QQ好友", "QQ空间", "新浪微博"};

    /**
     * Body text sent with every share, whatever the platform.
     */
    private String content = "最好用的保单管理工具，保单自动解析并按场景化归类，保障内容一目了然，百万家庭的共同选择";

    private String userName;

    private String brokerUid;
    private String brokerSign;

    private String mDaidaiUrl;

    private TextView tvCancel;

    private UMImage imageDaidai;

    /**
     * initViews must run before initListener, which uses mMenuView and gridView; the cancel
     * listener is attached last, so the caller decides what cancel does.
     */
    public ShareAppWindow(Activity activity, View.OnClickListener itemClickListener) {
        this.mActivity = activity;
        initViews();
        initListener();
        initData();
        tvCancel.setOnClickListener(itemClickListener);
    }

    private void initViews() {
        mMenuView = LayoutInflater.from(mActivity).inflate(R.layout.share_app_window, null);
        tvCancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        // This object is itself the popup shown to the user, holding the inflated layout at full
        // width and content height.
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A fully transparent background; having one set lets the popup close on outside touches
        // and the back key.
        this.setBackgroundDrawable(dw);

        gridView = (GridView) mMenuView.findViewById(R.id.gridView);
        // Each map is one cell, mapping "itemImage" to a drawable id and "itemName" to a label,
        // which SimpleAdapter binds to the matching views of gridview_item.
        ArrayList<HashMap<String, Object>> item = new ArrayList();
        for (int i = 0; i < resIds.length; i++) {
            final HashMap<String, Object> map = new HashMap();
            map.put("itemImage", resIds[i]);
            map.put("itemName", name[i]);
            item.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity, item, R.layout.gridview_item, new String[]{"itemImage", "itemName"}, new int[]{R.id.itemImage, R.id.itemName}) {
        };
        gridView.setAdapter(simpleAdapter);

        mWindow = new PopupWindow(mMenuView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable());
    }

    public void initListener() {
        mMenuView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // The top of pop_layout marks where the visible panel starts inside the root view;
                // a release above it lands on the empty area and closes the window.
                int height = mMenuView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including those that do
                // not dismiss.
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://微信好友
                        // The cases differ only in the platform; the title is the user name plus a
                        // fixed phrase, so with the fallback name it reads 您的好友推荐您使用保险袋袋.
                        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                                .withTitle(userName+"推荐您使用保险袋袋")
                                .withText(content)
                                .withTargetUrl(mDaidaiUrl)
                                .withMedia(imageDaidai)
                                .share();
                        break;
                    case 1://朋友圈
                        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                                .withTitle(userName+"推荐您使用保险袋袋")
                                .withText(content)
                                .withTargetUrl(mDaidaiUrl)
                                .withMedia(imageDaidai)
                                .share();
                        break;
                    case 2://QQ好友
                        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                                .withTitle(userName+"推荐您使用保险袋袋")
                                .withText(content)
                                .withTargetUrl(mDaidaiUrl)
                                .withMedia(imageDaidai)
                                .share();
                        break;
                    case 3://QQ空间
                        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                                .withTitle(userName+"推荐您使用保险袋袋")
                                .withText(content)
                                .withTargetUrl(mDaidaiUrl)
                                .withMedia(imageDaidai)
                                .share();
                        break;
                    case 4://新浪微博
                        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
                                .withTitle(userName+"推荐您使用保险袋袋")
                                .withText(content)
                                .withTargetUrl(mDaidaiUrl)
                                .withMedia(imageDaidai)
                                .share();
                        break;
                }
            }
        });
    }

    private void initData() {
        Bitmap bDaidai = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.share_daidai_logo);
        imageDaidai = new UMImage(mActivity, bDaidai);
        // Requires a login record cached under LOGIN_INFO with its data section present, since
        // these fields are read without a null check.
        String user = LruCacheHelper.getInstance().get(Constans.LOGIN_INFO);
        LoginBean loginBean =new Gson().fromJson(user, LoginBean.class);
        LoginBean.UserInfo userInfo = loginBean.data;
        // A missing or empty CName falls back to the fixed label 您的好友.
        if (!TextUtils.isEmpty(userInfo.CName)) {
            userName = userInfo.CName;
        }else {
            userName="您的好友";
        }

        // The uid is read through CacheUtils, so it arrives already decoded.
        brokerUid = CacheUtils.getString(Constans.CURRENT_UID);
        // 分享链接的签名
        brokerSign = MD5Utils.MD5(brokerUid+ "SIGN_KEY_PLACEHOLDER");

        // Example: with uid 42, the link is the fixed share page address followed by ?uid=42&sign=
        // and the MD5Utils.MD5 result for 42 plus the fixed suffix.
        mDaidaiUrl = "http://share.example/product/bxddshare.html"+"?uid="+brokerUid+"&sign="+brokerSign;


    }


    /**
     * Field initializers run before the constructor body, so this listener exists before any grid
     * click uses it; each callback shows a short toast with the platform value and a success,
     * failure or cancel message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

}
