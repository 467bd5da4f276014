/*
 * Wraps the share SDK for one activity. The constructor stores the activity and decodes the logo
 * into a default image, and share sends a given title, text, link and image to one platform with
 * the caller's listener. The helper's own board listener shares a fixed title, text and link with
 * that default image. It reports through an internal listener that shows success, error and cancel
 * toasts on the stored activity.
 */
package com.evrorio.bxddbroker.umengshare;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class UmengHelper {
    private UMImage image;
    private Activity mActivity;

    private int state;

    //构造函数
    public UmengHelper(Activity activity) {
        // The stored activity is used to build every ShareAction and to show toasts, so the helper
        // is tied to that activity's lifetime.
        init(activity);
    }

    private void init(Activity activity){
        mActivity = activity;
        image = new UMImage(mActivity, BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.daidai_logo));
    }

    /**
     * The image and umShareListener parameters shadow the fields of the same name, so share uses
     * the caller's image and listener rather than the logo decoded in init or the internal toast
     * listener.
     */
    public void share(SHARE_MEDIA shareMedia, String title, String content, UMImage image, String targetUrl, final UMShareListener umShareListener) {



        ShareAction action = new ShareAction(mActivity);
        action
                .setPlatform(shareMedia)
            .setShareboardclickCallback(shareBoardlistener)
                .setCallback(umShareListener)
                .withTitle(title)
                .withText(content)//设置分享内容
                .withTargetUrl(targetUrl)//设置点击分享内容的跳转链接
                .withMedia(image)//可以设置缩略图、音乐、视频、图片分享。
                .share();//调用分享

    }

    /**
     * Inside this callback, image and umShareListener refer to the fields, giving the default logo
     * and the toast listener. umShareListener is read when a click arrives, after all field
     * initializers have run, so its later declaration does not matter.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

            new ShareAction(mActivity).setPlatform(share_media)
                    .setCallback(umShareListener)
                    .withTitle("袋袋经纪人")
                    .withText("保险袋袋经纪人名片")
                    .withTargetUrl("http://www.baidu.com")
                    .withMedia(image)
                    .share();

        }
    };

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
