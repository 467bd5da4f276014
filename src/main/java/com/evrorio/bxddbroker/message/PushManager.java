/*
 * Keeps one shared instance that binds this device's push alias in JPush and also posts the same
 * alias to the broker server. init must be given a Context before either register method runs,
 * since both pass mContext to JPush. A logged-in user gets an alias built from the uid, and a
 * logged-out device gets one built from the device ID. The shared callback marks success, caches
 * the alias and starts a message check, or, on any nonzero code, retries the same alias a minute
 * later. A server-side failure only clears the flag.
 */
package com.evrorio.bxddbroker.message;

import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.CheckVersion;

import java.util.Set;

public class PushManager {
	
	private static PushManager mManager;
	private Context mContext;
	/**
	 * True only after JPush reports code 0 for an alias; any JPush or server failure sets it back
	 * to false.
	 */
	private boolean mRegistComplete = false;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the manager, so delayed
	 * retries run on that thread.
	 */
	private Handler mHandler = new Handler();
	
	private static final String ADD_ALIAS = "http://push.example/index.php?c=Broker&a=addAlias";
	
	private PushManager(){
		
	}
	
	/**
	 * Builds the instance on the first call; every later call returns that same object.
	 */
	public static PushManager getManager(){
		
		if(mManager == null){
			synchronized (PushManager.class) {
				mManager = new PushManager();
			}
		}
		
		return mManager;
	}
	
	public void init(Context context){
		mContext = context;
	}
	
	/**
	 * 注册别名
	 * @param uid 用户ID
	 */
	public void registerAlias(final String uid) {
		// For example, uid "123" gives the alias "03_123".
		final String alias = String.format("03_%s", uid);
		JPushInterface.setAlias(mContext, alias, mAliasCallback);
		// 向服务器注册别名
		
		new BrokerJsonRequest(null){

			@Override
			protected CharSequence getSuccessedCode() {
				return "0";
			}}
			.setUrl(ADD_ALIAS)
			.addParams("alias", alias)
			.setListener(new BrokerBaseRequest.OnRequestListener() {
				
				@Override
				public void onSuccessed(String string) {
					v("别名注册成功" + alias);
				}
				
				@Override
				public void onFailed(int errorCode) {
					mRegistComplete = false;
					v(""+errorCode);
				}
				
			})
			.request();
	}
	
	/**
	 * 退出时以设备ID注册别名
	 */
	public void registerAliasWhenExit(){

		String id = AndroidUtils.getDeviceId(mContext);

		// Same flow as registerAlias, but the alias is the device ID with an "04_" prefix, so it
		// does not depend on a logged-in user.
		final String alias = String.format("04_%s", id);
		JPushInterface.setAlias(mContext, alias, mAliasCallback);

		new BrokerJsonRequest(null){

			@Override
			protected CharSequence getSuccessedCode() {
				return "0";
			}}
			.setUrl(ADD_ALIAS)
			.addParams("alias", alias)
			.setListener(new BrokerBaseRequest.OnRequestListener() {

				@Override
				public void onSuccessed(String string) {
					v("别名注册成功" + alias);
				}

				@Override
				public void onFailed(int errorCode) {
					mRegistComplete = false;
					v(""+errorCode);
				}

			})
			.request();
	}
	
	/**
	 * Shared by both register methods and by its own retries, so every JPush alias result lands
	 * here.
	 */
	private TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, final String alias, Set<String> tags) {
			switch (code) {
			case 0:
				mRegistComplete = true;
				// The confirmed alias is cached under "current_alias" before the message check
				// starts.
				CacheUtils.putString("current_alias", alias);
				CheckVersion.getInstance().getCheckMessage().startCheck();
				v("alias 注册成功");
				break;

			default:
				v("alias 注册失败，错误码：" + code);
				mRegistComplete = false;
				// 延迟注册
				retry(new Runnable() {


					@Override
					public void run() {
						// Re-sends the alias from the result, so a retry that fails again
						// schedules another one, each 60 seconds apart, until code 0 arrives.
						JPushInterface.setAlias(mContext, alias, mAliasCallback);
					}
				});
				break;
			}
			
		}
	};
	
	public boolean getRigisterCompelete(){
		return mRegistComplete;
	}
	
	private void retry(Runnable runnable){
		// 1000 * 60 ms is a one-minute delay.
		mHandler.postDelayed(runnable, 1000 * 60);
	}

	
	private void v(String msg){
	}
}
