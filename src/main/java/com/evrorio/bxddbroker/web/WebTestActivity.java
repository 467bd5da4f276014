/*
 * Test screen: the checkbox calls t for both its click and its checked-change events, and the
 * button opens WebActivity with the action bar shown, the title "test" and the fixed url below.
 */
package com.evrorio.bxddbroker.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;

public class WebTestActivity extends BaseActivity {
    /**
     * This is not one of the app's hosts, so WebActivity loads it with the bxdd_android interface
     * removed.
     */
    public static final String url = "http://www.google.com/";
    private CheckBox mCheckBox;

    private DatePickerWindow mDatePickerWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_webview);
    }

    @Override
    public void onInitViews() {
        mCheckBox = (CheckBox) findViewById(R.id.test_webview_cb);
    }

    @Override
    public void onInitListeners() {
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t("onClick");
            }
        });

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                t("onCheckedChanged");
            }
        });
        findViewById(R.id.test_webview_btn).setOnClickListener(this);
    }

    @Override
    public void onInitData() {
    }

    @Override
    public void onClick(View v) {
        // Only the test button registers this activity as its listener, so any click that arrives
        // here opens the page.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.WEB_TITLE, "test");
        intent.putExtra(WebActivity.WEB_URL, WebTestActivity.url);
        intent.putExtra(WebActivity.HIDE_ACTION_BAR, false);
        startActivity(intent);
    }
}
