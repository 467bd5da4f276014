/*
 * Test screen that opens a share board listing five platforms when its text view is tapped, then
 * shares a fixed text, title, link and logo image to the platform picked. It extends plain
 * Activity, so onCreate both wires the tap and decodes the logo into image. The board callback
 * builds a second ShareAction for the chosen platform, with umShareListener showing the result
 * toasts. onActivityResult passes results on to UMShareAPI.
 */
package com.evrorio.bxddbroker.umengshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class TestShareActivity extends Activity {
    private TextView tvShare;
    private UMImage image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_umengshare);

        tvShare = (TextView) findViewById(R.id.tv_share);

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This first ShareAction only opens the board; setShareboardclickCallback hands
                // the user's pick to shareBoardlistener, which does the actual sharing.
                new ShareAction(TestShareActivity.this).setDisplayList(
                        SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
                ).setShareboardclickCallback(shareBoardlistener).open();


            }
        });

        // Decoding happens after the click listener is set, but image is only read inside the
        // board callback, so it is ready by the time a platform is picked.
        Bitmap  img = BitmapFactory.decodeResource(getResources(),R.mipmap.daidai_logo);
        image = new UMImage(this, img);

    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

            // share_media is the platform chosen on the board, so each pick leads to one share
            // aimed at that platform alone.
            new ShareAction(TestShareActivity.this).setPlatform(share_media)
                    .setCallback(umShareListener)
                    .withText("text")
                    .withTitle("title")
                    .withTargetUrl("http://www.baidu.com")
                    .withMedia(image)
                    .setListenerList(umShareListener, umShareListener)
                    .setShareboardclickCallback(shareBoardlistener)
                    .share();

        }
    };

    /**
     * Like shareBoardlistener, this field is set when the activity is constructed, so it exists
     * before any board pick reaches the callback that reads it.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(TestShareActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(TestShareActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(TestShareActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }
}
