/*
 * Reuses the web screen and adds a right-hand header text that opens a second web screen with the
 * points rules. Every other click goes to the parent, so its own handling is kept.
 */
package com.evrorio.bxddbroker.main.mine;

import android.content.Intent;
import android.view.View;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.web.WebActivity;

/**
 * 积分界面
 */
public class IntegrationActivity extends WebActivity {

    private String URL = "http://points.example/index.php/IntegralRecord/integralRule";

    @Override
    public void onInitData() {
        super.onInitData();
        setRightText("积分规则", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_text:
                Intent intent = new Intent(IntegrationActivity.this, WebActivity.class);
                // Targets WebActivity itself rather than this subclass, so the rules page does not
                // get the rules header text again.
                intent.putExtra("url", URL);
                intent.putExtra("title", "积分规则");
                intent.putExtra("hideActionBar", false);
                startActivity(intent);
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
