/*
 * Wires three views from the layout into a click-driven screen, with the activity itself as the
 * one listener that branches on the view id. The listener hook uses fields filled by the view
 * hook, and the data hook writes to tvVersion, so onInitViews has to run before onInitListeners
 * and onInitData, or they hit a null view. The dial row only pre-fills the phone app, so no call
 * permission is involved.
 */
package com.evrorio.bxddbroker.main.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.utils.AndroidUtils;

/**
 * About screen showing the app version, a link to the user agreement and a dial shortcut; the
 * layout is set in onCreate before the base class runs the view, listener and data hooks.
 */
public class AboutDaidaiActivity extends BaseActivity {

    private LinearLayout llUserProtocol;
    private LinearLayout llTelLayout;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_daidai);

    }

    @Override
    public void onInitViews() {
        llUserProtocol = (LinearLayout) findViewById(R.id.user_protocol);
        llTelLayout = (LinearLayout) findViewById(R.id.tel);
        tvVersion = (TextView) findViewById(R.id.broker_version);
    }


    @Override
    public void onInitListeners() {
        llUserProtocol.setOnClickListener(this);
        llTelLayout.setOnClickListener(this);

    }

    @Override
    public void onInitData() {
        setTitle("关于袋袋", this);
        tvVersion.setText(AndroidUtils.getVersion(this));
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here fall to default and do nothing, including any view that is later
        // given this listener without a case here.
        switch (v.getId()) {
            case R.id.user_protocol:
                Intent intent = new Intent(this, UserProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.tel:
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and
                // leaves placing the call to the user.
                Uri uri = Uri.parse(String.format("tel:%s", "4000000000"));
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
                break;
            case R.id.header_back_ib:
                finish();
                break;
            default:
                break;
        }
    }

}
