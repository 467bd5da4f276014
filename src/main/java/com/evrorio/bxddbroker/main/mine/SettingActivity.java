/*
 * Settings screen with entries for the user protocol, rating the app in a store, the about page,
 * and logging out. Logging out clears the login flag, the push alias and the cached personal info.
 * It then opens LoginActivity and asks ActivityStack to exit.
 */
package com.evrorio.bxddbroker.main.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.login.LoginActivity;
import com.evrorio.bxddbroker.message.PushManager;
import com.evrorio.bxddbroker.utils.ActivityStack;
import com.evrorio.bxddbroker.utils.CacheUtils;

public class SettingActivity extends BaseActivity {

    //用户协议
    private LinearLayout llUserProtocol;
    //去评分
    private LinearLayout llScoreLayout;
    //关于我们
    private LinearLayout llAboutUs;
    //退出按钮
    private TextView tvExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void onInitViews() {
        llUserProtocol = (LinearLayout) findViewById(R.id.ll_user_protocol);
        llScoreLayout = (LinearLayout) findViewById(R.id.ll_score_layout);
        llAboutUs = (LinearLayout) findViewById(R.id.ll_about_us);
        tvExit = (TextView) findViewById(R.id.tv_exit);
    }

    @Override
    public void onInitListeners() {
        llUserProtocol.setOnClickListener(this);
        llScoreLayout.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        tvExit.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("设置", this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.ll_user_protocol:
                intent = new Intent(this, UserProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_score_layout:
                // Adding this app's own package name makes the store open this app's page.
                String marketUrl = "market://details?id=" + getPackageName();
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(marketUrl));
                // A device with no app store has nothing to open the market link.
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_about_us:
                intent = new Intent(this, AboutDaidaiActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_exit:
                // The login flag, the push alias and the cached personal info are cleared before
                // the login screen is started. ActivityStack.exit(false) is called only after
                // LoginActivity has been launched.
                BrokerApplication.IS_LOGIN = false;
                //退出时清除别名
                PushManager.getManager().registerAliasWhenExit();
                CacheUtils.clearPersonalInfo();
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                ActivityStack.getStack().exit(false);
                break;
            default:
                break;
        }
    }
}
