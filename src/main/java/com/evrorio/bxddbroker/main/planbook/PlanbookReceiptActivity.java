/*
 * Shows the policy-book receipt screen: one list view filled by a PlanBookReceiptAdapter, under
 * the title "回执".
 */
package com.evrorio.bxddbroker.main.planbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;

/**
 * 投保书回执界面
 */
public class PlanbookReceiptActivity extends BaseActivity {
    private PlanBookReceiptAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planbook_receipt);
    }

    private ListView mListView;

    @Override
    public void onInitViews() {
        mListView = (ListView) findViewById(R.id.listview_receipt);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        setTitle("回执");
        // The adapter is created with this activity and attached straight away; the screen handles
        // no clicks.
        mAdapter = new PlanBookReceiptAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {

    }
}
