/*
 * Shows the first-run guide pages. onInitData tints the status bar white and attaches a
 * GuidePageAdapter to the ViewPager, so onInitViews must run first to set mViewPager.
 */
package com.evrorio.bxddbroker.startup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;

public class GuidePageActivity extends BaseActivity {

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
	}

	@Override
	public void onInitViews() {
		mViewPager = (ViewPager) findViewById(R.id.guide_page_vp);
	}

	@Override
	public void onInitListeners() {
	}

	@Override
	public void onInitData() {
		setStatusBarTintColor(Color.WHITE);
		GuidePageAdapter adapter = new GuidePageAdapter(this);
		mViewPager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		
	}

}
