/*
 * Test screen with four buttons, each sharing a fixed title, text, image and link through
 * UmengHelper to a different platform. onInitViews builds the helper and finds the buttons,
 * onInitListeners routes all four to onClick, and onInitData creates the logo image. onClick picks
 * the platform by view id and passes the shared listener, which shows a toast for success, error
 * or cancel. onActivityResult forwards every result to UMShareAPI.
 */
package com.evrorio.bxddbroker.umengshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class TestActivity extends BaseActivity {
    private UmengHelper umengHelper;
    private Button qqBtn;
    private Button qzoneBtn;
    private Button weixinBtn;
    private Button weixinCircleBtn;
    private UMImage image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_umengshare);
    }

    @Override
    public void onInitViews() {
        umengHelper = new UmengHelper(this);
        qqBtn = (Button) findViewById(R.id.qq);
        qzoneBtn = (Button) findViewById(R.id.qzone);
        weixinBtn = (Button) findViewById(R.id.weixin);
        weixinCircleBtn = (Button) findViewById(R.id.weixin_circle);
    }

    @Override
    public void onInitListeners() {
        qqBtn.setOnClickListener(this);
        qzoneBtn.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);
        weixinCircleBtn.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // The image is created only here, so share receives it only for taps that come after
        // onInitData has run.
        image = new UMImage(this, R.mipmap.daidai_logo);
    }

    @Override
    public void onClick(View v) {
        // The cases differ only in the SHARE_MEDIA value passed on; an id that matches no case
        // leaves the switch without sharing anything.
        switch (v.getId()) {
            case R.id.qq:
                umengHelper.share(SHARE_MEDIA.QQ, "title", "content", image, "http://www.baidu.com", umShareListener);
                break;
            case R.id.qzone:
                umengHelper.share(SHARE_MEDIA.QZONE, "title", "content", image, "http://www.baidu.com", umShareListener);
                break;
            case R.id.weixin:
                umengHelper.share(SHARE_MEDIA.WEIXIN, "title", "cont ent", image, "http://www.baidu.com", umShareListener);
                break;
            case R.id.weixin_circle:
                umengHelper.share(SHARE_MEDIA.WEIXIN_CIRCLE, "title", "content", image, "http://www.baidu.com", umShareListener);
                break;
        }
    }

    /**
     * Field initializers run when the activity object is constructed, so this listener exists
     * before onClick can use it even though it is declared below.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(TestActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();



        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(TestActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(TestActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is passed on without checking requestCode, so UMShareAPI sees every result
        // this activity receives.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }
}
