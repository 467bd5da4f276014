/*
 * Shows the user data agreement page in a WebView, loaded from the bundled asset protocol.html.
 * The only action is the header back button, which closes the screen.
 */
package com.evrorio.bxddbroker.main.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;

/**
 * 用户数据协议
 */
public class UserProtocolActivity extends BaseActivity {

    private WebView show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
    }

    @Override
    public void onInitViews() {
        show = (WebView) findViewById(R.id.webView1);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        setTitle("用户数据协议",this);

        // The page is loaded once, during data setup, and is not reloaded when the screen resumes.
        loadForFile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            default:
                break;
        }
    }


    private void loadForFile() {
        show.loadUrl("file:///android_asset/" + "protocol.html");
    }
}
