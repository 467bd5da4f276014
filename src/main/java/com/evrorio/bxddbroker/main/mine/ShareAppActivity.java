/*
 * Shows two share entries, and each one opens its own bottom popup. While a popup is showing, the
 * window alpha drops to 0.7 with FLAG_DIM_BEHIND set, and the entry's icon switches to the chosen
 * picture. The popup's OnDismissListener puts back alpha 1, clears the flag and resets the icon.
 * onActivityResult passes results to UMShareAPI so the share SDK gets the results of activities it
 * launched.
 */
package com.evrorio.bxddbroker.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.utils.ShareAppWindow;
import com.evrorio.bxddbroker.utils.ShareBrokerWindow;
import com.umeng.socialize.UMShareAPI;

/**
 * 分享APP
 */
public class ShareAppActivity extends BaseActivity {
    private RelativeLayout relDaiDaiLayout;//呆呆分享
    private ImageView imageDaiDai;
    private RelativeLayout relBrokerLayout;//经纪人分享
    private ImageView imageBroker;

    //分享窗口
    private ShareAppWindow mDaiDaiWindow;

    //分享窗口
    private ShareBrokerWindow mBrokerWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
    }

    @Override
    public void onInitViews() {
        relDaiDaiLayout = (RelativeLayout) findViewById(R.id.rel_daidai_layout);
        imageDaiDai = (ImageView) findViewById(R.id.image_daidai);
        relBrokerLayout = (RelativeLayout) findViewById(R.id.rel_broker_layout);
        imageBroker = (ImageView) findViewById(R.id.image_broker);
    }

    @Override
    public void onInitData() {
        setTitle("分享APP",this);
        // Both entry icons start with the default picture, and each popup switches only its own
        // entry's icon.
        imageDaiDai.setImageResource(R.mipmap.shareapp_icon_default);
        imageBroker.setImageResource(R.mipmap.shareapp_icon_default);
    }

    @Override
    public void onInitListeners() {
        relDaiDaiLayout.setOnClickListener(this);
        relBrokerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.rel_daidai_layout://呆呆分享

                showDaidaiWindow();
                break;
            case R.id.rel_broker_layout://经纪人分享
                showBrokerWindow();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出呆呆分享
     */
    public void showDaidaiWindow() {
        imageDaiDai.setImageResource(R.mipmap.shareapp_icon_choose);
        // The screen is dimmed by lowering the window alpha and adding FLAG_DIM_BEHIND. Both
        // changes are undone in onDismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Builds a new window on every tap, and the field keeps only the latest one.
        // daiDaiClickListener dismisses whichever window that field refers to.
        mDaiDaiWindow = new ShareAppWindow(ShareAppActivity.this, daiDaiClickListener);
        mDaiDaiWindow.showAtLocation((View) findViewById(R.id.rel_daidai_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // The listener is attached right after showing, so every later dismissal, including the
        // one from daiDaiClickListener, restores the window and the icon.
        mDaiDaiWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                imageDaiDai.setImageResource(R.mipmap.shareapp_icon_default);
            }
        });
    }

    /**
     * 弹出经纪人分享
     */
    public void showBrokerWindow() {
        imageBroker.setImageResource(R.mipmap.shareapp_icon_choose);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // This follows the same steps as showDaidaiWindow, but with ShareBrokerWindow,
        // brokerClickListener and imageBroker.
        mBrokerWindow = new ShareBrokerWindow(ShareAppActivity.this, brokerClickListener);
        mBrokerWindow.showAtLocation((View) findViewById(R.id.rel_broker_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        mBrokerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                imageBroker.setImageResource(R.mipmap.shareapp_icon_default);
            }
        });
    }

    //为弹窗定义监听器
    private View.OnClickListener daiDaiClickListener = new View.OnClickListener() {
        Intent intent;

        @Override
        public void onClick(View v) {
            // Any tap closes the popup first, which runs the OnDismissListener. tv_cancel then
            // also sets the icon back to the default.
            mDaiDaiWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_cancel:
                    imageDaiDai.setImageResource(R.mipmap.shareapp_icon_default);
                    break;
                default:
                    break;
            }
        }
    };

    //为弹窗定义监听器
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        Intent intent;

        @Override
        public void onClick(View v) {
            // Same flow as daiDaiClickListener, but applied to the broker window and its icon.
            mBrokerWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_cancel:
                    imageBroker.setImageResource(R.mipmap.shareapp_icon_default);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so the share SDK can finish flows that went through
        // other apps.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
