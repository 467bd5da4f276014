/*
 * Shows one button that, when tapped, sends a JSON request with a phone number and an action to
 * the SMS endpoint and passes the outcome text to v. The activity is both the click listener and
 * the request listener.
 */
package com.evrorio.bxddbroker.http;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class TestActivity extends BaseActivity implements BrokerBaseRequest.OnRequestListener {
    public static final String url = "http://broker.example/util/sms";

    private Button mBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broker_request);
    }

    @Override
    public void onInitViews() {
        // Must run before onInitListeners, which dereferences mBtn.
        mBtn = (Button) findViewById(R.id.broker_request_btn);
    }

    @Override
    public void onInitListeners() {
        mBtn.setOnClickListener(this);
    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onClick(View v) {
        request();
    }

    private void request() {
        // This is a HashMap, so the order of "phone" and "action" in the JSON body is not fixed.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "13800000000");
        params.put("action", "registerMsg");
        // The chained calls set the URL, parameters and listener before request() sends it.
        new BrokerJsonRequest(this)
                .setUrl(url)
                .setParams(params)
                .setListener(this)
                .request();
    }

    @Override
    public void onSuccessed(String result) {
        v(result);
    }

    @Override
    public void onFailed(int errorCode) {
        // Failures show only the numeric code, prefixed with "error:".
        v("error:" + errorCode);
    }
}
