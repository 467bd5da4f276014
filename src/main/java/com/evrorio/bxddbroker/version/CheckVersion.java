package com.evrorio.bxddbroker.version;

import com.evrorio.bxddbroker.bean.CheckVersionBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.message.PushManager;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.version.module.CheckAssets;
import com.evrorio.bxddbroker.version.module.CheckBase;
import com.evrorio.bxddbroker.version.module.CheckConsumer;
import com.evrorio.bxddbroker.version.module.CheckHeadImage;
import com.evrorio.bxddbroker.version.module.CheckMessage;
import com.evrorio.bxddbroker.version.module.CheckOpen;
import com.evrorio.bxddbroker.version.module.CheckPlanBook;
import com.evrorio.bxddbroker.version.module.CheckTodo;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion 
{
	private final static String CHECK_VERSION = "user/checkVersion";
	
	private static CheckVersion mInstance;
	/**
	 * Set to true before the first assets check starts, so later calls skip it even if that check
	 * fails.
	 */
	private boolean mCheckAssetsCompelete = false;
	
	private Gson mGson;
	
	// 版本检测接口;
	private CheckBase mCheckMessage;
	private CheckBase mCheckConsumer;
	private CheckBase mCheckTodo;
	private CheckBase mCheckOpen;
	private CheckBase mCheckHeadImg;
	private CheckBase mCheckAssets;
	private CheckBase mCheckPlanbook;
	
	public CheckVersion()
	{
		mGson = new Gson();
		mCheckMessage = new CheckMessage();
		mCheckConsumer = new CheckConsumer();
		mCheckTodo = new CheckTodo();
		mCheckOpen = new CheckOpen();
		mCheckHeadImg = new CheckHeadImage();
		mCheckAssets = new CheckAssets();
		mCheckPlanbook = new CheckPlanBook();
	}

	public static CheckVersion getInstance()
	{
		if (mInstance == null)
		{
			synchronized (CheckVersion.class)
			{
				if (mInstance == null)
				{
					mInstance = new CheckVersion();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 检查版本
	 */
	public void checkVersion()
	{	
		mCheckPlanbook.startCheck();
		if(!mCheckAssetsCompelete){
			mCheckAssetsCompelete = true;
			mCheckAssets.startCheck();
		}
		
		// 检测消息接口
		if(PushManager.getManager().getRigisterCompelete())
		{
			mCheckMessage.startCheck();
		}
		
		// 检测版本接口
		BrokerJsonRequest jsonRequest = new BrokerJsonRequest(null);
		jsonRequest.setUrl(CHECK_VERSION).setMsg("检查版本中，请稍候...").setListener(new BrokerBaseRequest.OnRequestListener() 
		{
			@Override
			public void onSuccessed(String result)
			{
				showMessage(result);
				
				JSONObject json;
				try {
					json = new JSONObject(result);
					// The response is first parsed with org.json to test that a data object
					// exists, then parsed again with Gson into CheckVersionBean to read the
					// version fields.
					json = JsonUtil.getObject(json, "data");
					
					if(json != null){
						
						CheckVersionBean checkVersionBean = mGson.fromJson(result, CheckVersionBean.class);
						CheckVersionBean.Version version = checkVersionBean.data;
						// Each checker receives its own version field from the response's data
						// object.
						mCheckHeadImg.startCheck(version.H_version);
						mCheckTodo.startCheck(version.B_todo_version);
						mCheckOpen.startCheck(version.B_open_version);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		
			}

			@Override
			public void onFailed(int errorCode)
			{
				String errorStr = null;

				// Codes 10001 to 10003 map to fixed messages; any other code leaves the message
				// null.
				switch (errorCode)
				{
				case 10001:
					errorStr = "客户端校验失败";
					break;

				case 10002:
					errorStr = "登录校验失败";
					break;
				case 10003:
					errorStr = "无效经纪人";
					break;
				default:
					break;
				}

				showMessage(errorStr);
			}
		}).request();
		
	}

	private void showMessage(String result)
	{
		
	}
	
	public CheckBase getCheckMessage(){
		return mCheckMessage;
	}
	
	public CheckBase getCheckConsumer(){
		return mCheckConsumer;
	}
	
	public CheckBase getCheckTodo(){
		return mCheckTodo;
	}
	
	public CheckBase getCheckOpen(){
		return mCheckOpen;
	}
}
