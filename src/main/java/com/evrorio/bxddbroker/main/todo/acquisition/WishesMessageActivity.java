/*
 * Lists the greetings from the cached wishesMsg.json asset and returns the tapped one to its
 * caller. onInitData parses the asset into AcquisitionMessageActivity.WishesBean and hands its
 * strings to the adapter. A tap puts the string under WISHES in the result intent, sets
 * SELECT_RESULT and finishes.
 */
package com.evrorio.bxddbroker.main.todo.acquisition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.version.module.CheckAssets;
import com.google.gson.Gson;

public class WishesMessageActivity extends BaseActivity {

    private ListView mListView;

    private WishesMessageAdapter mAdapter;

    /**
     * Extra key that the caller reads in onActivityResult.
     */
    public static final String WISHES = "wishes";

    /**
     * Result code sent with a pick; it is not RESULT_OK, and the caller only checks for non-null
     * data.
     */
    public static final int SELECT_RESULT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishes_message);
    }

    @Override
    public void onInitViews() {
        mListView = (ListView) findViewById(R.id.wishes_message_lv);
    }

    @Override
    public void onInitListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped greeting, read back through the adapter.
                String result = (String) parent.getItemAtPosition(position);
                intent.putExtra(WISHES, result);
                setResult(SELECT_RESULT, intent);
                finish();
            }
        });
    }

    @Override
    public void onInitData() {
        setTitle("选择祝福");
        mAdapter = new WishesMessageAdapter(this);
        mListView.setAdapter(mAdapter);
        String name = CheckAssets.getFilePath("acquisition", "wishesMsg.json");
        // Same cached asset the message screen draws its random greetings from, so both screens
        // offer the same list.
        String result = LruCacheHelper.getInstance().get(name, false);
        AcquisitionMessageActivity.WishesBean wishesBean = new Gson().fromJson(result, AcquisitionMessageActivity.WishesBean.class);
        mAdapter.setData(wishesBean.data);
    }

    @Override
    public void onClick(View v) {

    }
}
