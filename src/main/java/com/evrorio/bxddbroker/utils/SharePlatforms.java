/*
 * Shared platform grid and link builder for the two share popups. bind fills a GridView with five
 * platform cells. A tap shares the given title, text, image and link through UmengHelper to the
 * platform at that position, then dismisses the popup. shareUrl builds the signed page link that
 * both popups pass in.
 */
package com.evrorio.bxddbroker.utils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.umengshare.UmengHelper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ShareBrokerWindow和ShareCardWindow共用的平台网格：点中一项即分享给定的内容并关闭窗口，结果以Toast提示
 */
final class SharePlatforms {

    /**
     * The three arrays are parallel: grid position i uses RES_IDS[i], NAMES[i] and PLATFORMS[i].
     * They must keep the same length and order, since only RES_IDS's length drives the loop.
     */
    private static final int[] RES_IDS = {R.drawable.weixin_selector, R.drawable.weixin_circle_selector,
            R.drawable.qq_selector, R.drawable.qzone_selector, R.drawable.sina_selector};

    private static final String[] NAMES = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博"};

    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

    private SharePlatforms() {
    }

    /**
     * 分享页面的链接，签名与ShareAppWindow相同
     */
    static String shareUrl(String page, String uid) {
        // The sign is the MD5 of the uid followed by a fixed key. A null uid becomes the text
        // "null" in both the query and the signed input.
        return "http://share.example/product/" + page + "?uid=" + uid + "&sign=" + MD5Utils.MD5(uid + "SIGN_KEY_PLACEHOLDER");
    }

    static void bind(final Activity activity, GridView gridView, final PopupWindow window, final String title,
                     final String content, final UMImage image, final String url) {
        // These map keys must match the from-array given to SimpleAdapter below.
        ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < RES_IDS.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", RES_IDS[i]);
            map.put("itemName", NAMES[i]);
            item.add(map);
        }
        gridView.setAdapter(new SimpleAdapter(activity, item, R.layout.gridview_item,
                new String[]{"itemImage", "itemName"}, new int[]{R.id.itemImage, R.id.itemName}));

        // One listener serves every cell; each callback toasts the platform name with the outcome.
        final UMShareListener listener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            }
        };
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes PLATFORMS directly, so grid order must match the arrays' order.
                new UmengHelper(activity).share(PLATFORMS[position], title, content, image, url, listener);
                // The popup is dismissed as soon as the share call returns. The toasts use the
                // activity, not the window, so they do not depend on the popup.
                window.dismiss();
            }
        });
    }
}
