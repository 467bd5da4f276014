/*
 * Test screen that hosts a SearchLayout and listens to its search events. Only doSearch acts,
 * passing the entered keyword on to t; the enter and quit callbacks are empty, as are onInitData
 * and onClick.
 */
package com.evrorio.bxddbroker.test;

import android.os.Bundle;
import android.view.View;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.view.SearchLayout;

public class SearchLayoutTest extends BaseActivity {
    private SearchLayout mSearchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_layout);
    }

    @Override
    public void onInitViews() {
        mSearchLayout = (SearchLayout) findViewById(R.id.test_search_layout);
    }

    @Override
    public void onInitListeners() {
        // The listener is registered on the layout found in onInitViews, so that lookup must
        // already have happened.
        mSearchLayout.setOnSearchListener(new SearchLayout.OnSearchListener(){

            @Override
            public void doSearch(String keyword) {
                t(keyword);
            }

            @Override
            public void enterSearch() {

            }

            @Override
            public void quitSearch() {

            }
        });
    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onClick(View v) {

    }
}
