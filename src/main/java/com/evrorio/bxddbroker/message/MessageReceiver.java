package com.evrorio.bxddbroker.message;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.main.todo.acquisition.AcquisitionActivity;
import com.evrorio.bxddbroker.main.todo.personalschedule.PersonalScheduleActivity;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.version.CheckVersion;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MessageReceiver extends BroadcastReceiver {
	/**
	 * Log tag; the v() helper below does not use it.
	 */
	private static final String TAG = "MyReceiver";

	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The manager is fetched lazily on the first broadcast and then reused for this receiver
		// instance.
		if (nm == null) {
			nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		Bundle bundle = intent.getExtras();
		v("onReceive - " + intent.getAction() + ", extras: " );
		
		// Exactly one branch runs per broadcast, chosen by the JPush action string; other actions
		// only reach the final log call.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {//用户注册
	
			v("JPush用户注册成功");
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {//消息体
	
			v("接受到推送下来的自定义消息");
	
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {//通知
	
			v("接受到推送下来的通知");
	
			// A delivered notification triggers a message check but starts no screen; navigation
			// happens only when the user taps it.
			receivingNotification(context,bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {//打开通知
	
			v("用户点击打开了通知");
	
			// The tap is handled only when the user is logged in, see openNotification.
			openNotification(context,bundle);

		} else {
			v("Unhandled intent - " + intent.getAction());
		}
	}
	
	
	/**
	 * 接受消息通知
	 * @param context
	 * @param bundle
	 */
	private void receivingNotification(Context context , Bundle bundle){
		// Title, alert and extras are read only for logging; only the startCheck call has an
		// effect.
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		v(" title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		v("message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		v("extras : " + extras);
		// 检查消息
		CheckVersion.getInstance().getCheckMessage().startCheck();
	}

	/**
	 * 打开通知
	 * @param context
	 * @param bundle
	 */
	private void openNotification(Context context , Bundle bundle){
		// When not logged in, the tap is ignored and nothing opens.
		if(BrokerApplication.IS_LOGIN){
			try {
				// If the extra is missing (read as "") or not valid JSON, the JSONException is
				// caught and nothing opens.
				JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, ""));
				// ["-1" 系统消息、"1" 获客邀请、"2" 个人日程]
				int op = JsonUtil.getInt(jsonObject, "op");
				
				
				// MainActivity's codes MESSAGE, ACQUISITION and TODO go to it as "targetActivity",
				// which picks the screen; any other op is ignored.
				switch (op) {
				case -1:
					jump2Activity(context,MessageActivity.class,MainActivity.MESSAGE);
					break;
				case 1:
					jump2Activity(context,AcquisitionActivity.class,MainActivity.ACQUISITION);
					break;
				case 2:
					jump2Activity(context,PersonalScheduleActivity.class,MainActivity.TODO);
					break;

				default:
					break;
				}

				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 判断目标Activity是不是在前台，如果是则不处理。
	 * 如果不在前台，通过开启MainActivity，然后MainActivity中判断意图然后再跳转。
	 * @param context
	 * @param cls 需要跳转的Activity
	 * @param type 传给MainActivity的跳转类型
	 */
	private void jump2Activity(Context context,Class<?> cls,int type){
		String aimActivityName = cls.getName();
		// If the target screen is already on top, nothing starts, so the screen is not stacked
		// twice.
		if(!isForeground(context,aimActivityName)){
			Intent intent = new Intent(context,MainActivity.class);
			// NEW_TASK is needed because a receiver context has no task; CLEAR_TOP removes
			// activities above an existing MainActivity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("targetActivity", type);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 判断指定的 Activity 是否在前台
	 * 
	 * @param context
	 * @param className 你想要跳转的Activity
	 * @return
	 */
	private boolean isForeground(Context context, String className) {  
		if (context == null || TextUtils.isEmpty(className)) {  
			return false;  
		}

		ActivityManager am = (ActivityManager) context  
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked, so only the top activity counts as foreground.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {  
			ComponentName cpn = list.get(0).topActivity;  
			// Matches the full class name, for example as returned by Class.getName().
			if (className.equals(cpn.getClassName())) {  
				return true;  
			}  
		}  

		return false;  
    }
	
	/**
	 * Logging hook with an empty body, so every v() call has no effect.
	 */
	public void v(String msg){
	}
}
