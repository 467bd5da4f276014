/*
 * Test screen that fires a string request when its text view is tapped and shows the outcome.
 * onClick calls request, which builds a BrokerStringRequest with one parameter, a target URL and a
 * listener, then calls request on it. A successful response string replaces the text view's text,
 * and a failure code is passed to t.
 */
package com.evrorio.bxddbroker.test.volley;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerStringRequest;

public class TimeOutTestActivity extends BaseActivity {
    private TextView mTimeOutTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_timeout);
    }

    @Override
    public void onInitViews() {
        mTimeOutTv = (TextView) findViewById(R.id.test_timeout_tv);
    }

    @Override
    public void onInitListeners() {
        mTimeOutTv.setOnClickListener(this);
    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onClick(View v) {
        request();
    }

    private void request() {
        // A new request object is built on every tap, and nothing from an earlier tap is kept in
        // the activity.
        new BrokerStringRequest(this)
                .addParams("test", "test")
                .setUrl("http://www.google.com/")
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String string) {
                        mTimeOutTv.setText(string);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        t("" + errorCode);
                    }
                }).request();
    }
}
