/*
 * Splash screen. It starts BrokerService to copy asset files and clears both caches when
 * compareVersion on the cached "current_version" and BrokerApplication.VERSION_INFO returns a
 * positive value. After a two-second delay it routes the user onward. The first launch goes to the
 * guide page, and later launches go to LoginActivity or MainActivity depending on whether a uid is
 * cached.
 */
package com.evrorio.bxddbroker.startup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.login.LoginActivity;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.updateapp.UpdateHelper;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;

public class LaunchActivity extends BaseActivity {
	
	/**
	 * Delay in milliseconds before routing away from the splash.
	 */
	private final static int INTERVAL = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
	}

	@Override
	public void onInitViews() {
	}

	@Override
	public void onInitListeners() {
		
	}

	@Override
	public void onInitData() {
		setStatusBarTintColor(Color.WHITE);

		/** 开启Service加载Assets里面的资源文件 */
		Intent loadResourceIntent = new Intent(LaunchActivity.this,BrokerService.class);
		loadResourceIntent.setAction(BrokerService.ACTION_NAME);
		loadResourceIntent.putExtra(BrokerService.TYPE, BrokerService.TYPE_LOAD_RESOURCE_FOR_INIT);
		// The copy runs in the service in the background; the routing below does not wait for it
		// to finish.
		startService(loadResourceIntent);

		// 清除应用新版本更新前的缓存
		String version = CacheUtils.getString("current_version");
		int result = UpdateHelper.getHelper().compareVersion(version, BrokerApplication.VERSION_INFO);
		if(result > 0){
			CacheUtils.update();
			LruCacheHelper.getInstance().update();
		}

		jump2Login();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private void jump2Login(){
		// The Handler is created on the main thread, so the routing runs there after INTERVAL.
		// finish() follows each startActivity so Back does not return to the splash.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				boolean guidePageShowed = CacheUtils.getBoolean("guidePageShowed");
				if (!guidePageShowed) {
					// The flag is set before the guide opens, so the guide appears only once even
					// if the user leaves it early.
					CacheUtils.putBoolean("guidePageShowed", true);
					Intent intent = new Intent(LaunchActivity.this, GuidePageActivity.class);
					startActivity(intent);
					finish();
				} else {
					String currentAlias = CacheUtils.getString("current_uid");
					// An empty or missing cached "current_uid" sends the user to login.
					Class<?> targetClass = TextUtils.isEmpty(currentAlias) ? LoginActivity.class : MainActivity.class;
					Intent intent = new Intent(LaunchActivity.this, targetClass);
					startActivity(intent);
					finish();
				}
			}
		}, INTERVAL);
	}
}
