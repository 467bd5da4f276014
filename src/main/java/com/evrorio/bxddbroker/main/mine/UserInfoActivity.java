/*
 * Shows and edits the signed-in broker's profile: name, sex, phone, QQ, WeChat, company address,
 * self-introduction, real-name status and avatar. The stored copy of the login bean, held as JSON
 * under "login_info" in LruCacheHelper, is the source of truth. loadData re-reads it on every
 * resume, and each edit result is applied to that bean and saved back. Text fields are edited in
 * other screens and come back through onActivityResult. Sex is sent straight to the server by
 * editUserInfo. The avatar goes from camera or gallery to the crop screen and is then uploaded by
 * uploadImage.
 */
package com.evrorio.bxddbroker.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerImageUploadRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.http.FileWrpper;
import com.evrorio.bxddbroker.login.LoginActivity;
import com.evrorio.bxddbroker.message.PushManager;
import com.evrorio.bxddbroker.utils.ActivityStack;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Constans;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.SelectPicWindow;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.utils.fileutils.FileUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.CircleImageView;
import com.evrorio.bxddbroker.view.PickerSexyDialog;
import com.evrorio.bxddbroker.view.crop.CropActivtiy;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private TextView  tvExit;
	private LinearLayout llHeadImg,llName,llSex,llPhone,llRealNameRegistration,llCompancyAddress,llPersonalProfile,llQQ,llWeixin;
	private TextView tvName,tvPhone,tvRealNameRegistration,tvIntroduce,tvTips,tvSex,tvCompancyAddress,tvQQ,tvWeixin;
	private SelectPicWindow menuWindow;
	private ImageButton imgBack;
	private TextView tvPreview;
	private CircleImageView headImg;

	/**
	 * Request codes for the avatar pipeline: a camera or gallery result leads to a crop request,
	 * and a crop result leads to an upload.
	 */
	private static final int GETPICFROM_CAMERA=111;
	private static final int GETPICFROM_GALLERY=112;
	private static final int IMAGE_CROP=113;
	
	/**
	 * Server path shared by the avatar upload and the sex edit; the "type" parameter tells the two
	 * apart.
	 */
	private static final String EDIT_INFO="user/editInfo";
	
	/**
	 * Last decoded crop result; it is only assigned here, and the upload uses the raw bytes
	 * instead.
	 */
	private Bitmap bitmap;
	
	/**
	 * Request codes for the edit screens, matched in onActivityResult to choose which field a
	 * "modify_response" string updates.
	 */
	private static final int REQUEST_MODIFY_NAME = 101;
	private static final int REQUEST_MODIFY_PHONE = 102;
	private static final int REQUEST_MODIFY_ADDERSS = 105;
	private static final int REQUEST_MODIFY_INTRODUCE = 106;
	private static final int REQUEST_MODIFY_REGISTRATION=107;
	private static final int REQUEST_MODIFY_QQ=108;
	private static final int REQUEST_MODIFY_WX=109;
	/**
	 * cameraImagePath is where the camera is told to write the photo. value holds the sex code,
	 * "1" or "2", which is sent to the server and read again in the success callback.
	 */
	private String cameraImagePath,value;
	private LoginBean loginBean;
	private LoginBean.UserInfo userInfo;
	private PickerSexyDialog mDialog;
	/**
	 * Source image picked by camera or gallery; the crop result is uploaded only while this file
	 * exists.
	 */
	private File file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// Restores the capture path so that a camera result arriving after recreation can still be
		// passed to the crop screen.
		if(savedInstanceState!=null){
			cameraImagePath=savedInstanceState.getString("cameraImagePath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept for a camera result that reaches a screen recreated while the camera was open.
		outState.putString("cameraImagePath", cameraImagePath);
	}

	@Override
	public void onInitViews() {
		imgBack=(ImageButton) findViewById(R.id.header_back_ib);
		tvPreview=(TextView) findViewById(R.id.header_right_text);
		tvName=(TextView) findViewById(R.id.tv_name);
		tvSex=(TextView) findViewById(R.id.tv_sex);
		tvRealNameRegistration=(TextView) findViewById(R.id.tv_real_name_registration);
		tvPhone=(TextView) findViewById(R.id.tv_phone);
		tvCompancyAddress=(TextView) findViewById(R.id.tv_compancy_address);
		tvIntroduce=(TextView) findViewById(R.id.tv_introduce);
		tvTips=(TextView) findViewById(R.id.tv_tips);
		tvQQ=(TextView) findViewById(R.id.tv_qq);
		tvWeixin=(TextView) findViewById(R.id.tv_weixin);
		tvExit=(TextView) findViewById(R.id.tv_exit);
		headImg=(CircleImageView) findViewById(R.id.user_head_img);
		llHeadImg=(LinearLayout) findViewById(R.id.ll_head_img);
		llName=(LinearLayout) findViewById(R.id.ll_name);
		llSex=(LinearLayout) findViewById(R.id.ll_sex);
		llPhone=(LinearLayout) findViewById(R.id.ll_phone);
		llRealNameRegistration=(LinearLayout)findViewById( R.id.ll_real_name_registraton);
		llCompancyAddress=(LinearLayout) findViewById(R.id.ll_compancy_address);
		llPersonalProfile=(LinearLayout) findViewById(R.id.ll_personal_profile);
		llQQ=(LinearLayout) findViewById(R.id.ll_qq_layout);
		llWeixin=(LinearLayout) findViewById(R.id.ll_weixin_layout);
	}

	@Override
	public void onInitListeners() {
		tvExit.setOnClickListener(this);
		llHeadImg.setOnClickListener(this);
		llName.setOnClickListener(this);
		llSex.setOnClickListener(this);
		llPhone.setOnClickListener(this);
		llRealNameRegistration.setOnClickListener(this);
		llCompancyAddress.setOnClickListener(this);
		llPersonalProfile.setOnClickListener(this);
		llQQ.setOnClickListener(this);
		llWeixin.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		tvPreview.setOnClickListener(this);
	}

	@Override
	public void onInitData() {
		// The avatar comes from the bean passed in the intent, but loadData below replaces
		// loginBean and userInfo with the cached copy.
		loginBean=(LoginBean) getIntent().getSerializableExtra("userInfo");
		userInfo=loginBean.data;
		if(!TextUtils.isEmpty(userInfo.HeadImg)){
			 ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, headImg);
		}else{
			 headImg.setImageResource(R.mipmap.head_default);
		}
		
		loadData();
		
		menuWindow=new SelectPicWindow(this);
		menuWindow.setOnItemClickListener(new SelectPicWindow.OnItemClickListener() {
			
			@Override
			public void takePhoto() {
				
				// The path is stored in a field before the camera starts, because the camera
				// result carries no data and onActivityResult needs this path to find the photo.
				cameraImagePath = FileUtils.getImagePath();
				Uri pathUri = Uri.fromFile(new File(cameraImagePath));
				Intent intent = Utils.openCamera(pathUri);
				startActivityForResult(intent, GETPICFROM_CAMERA);
			}
			
			@Override
			public void selectPhoto() {
					Intent intent = Utils.openGallery();
					startActivityForResult(intent, GETPICFROM_GALLERY);
			}
		});
		
		mDialog = new PickerSexyDialog(this);
		mDialog.setOnSexyPickedListener(new PickerSexyDialog.OnSexyPickedListener() {
			@Override
			public void onSexyPicked(String sexy) {
				// The picker's label "男" maps to code "1" and any other label to "2". The server
				// call then uses this field.
				if(TextUtils.equals("男", sexy)){
					value="1";
				}else{
					value="2";
				}
				
				editUserInfo();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_head_img:
			menuWindow.show(getWindow().getDecorView());
			break;
		case R.id.header_back_ib:
			finish();
			break;
		// Each edit screen gets the current display text as "intent_params" and is expected to
		// return the new text as "modify_response".
		case R.id.ll_name:
			intent=new Intent(this, EditUserInfoActivity.class);
			intent.putExtra("intent_modify",Constans.INTENT_MODIFY_USER_NAME);
			intent.putExtra("intent_params", tvName.getText().toString());
			startActivityForResult(intent,REQUEST_MODIFY_NAME);
			break;
		case R.id.ll_sex:
			mDialog.show();
			break;
		case R.id.ll_real_name_registraton:
			intent=new Intent(this,RealNameRegistrationActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_phone:
			intent=new Intent(this, EditUserInfoActivity.class);
			intent.putExtra("intent_modify",Constans.INTENT_MODIFY_USER_PHONE);
			intent.putExtra("intent_params", tvPhone.getText().toString());
			startActivityForResult(intent,REQUEST_MODIFY_PHONE);
			break;
		case R.id.ll_qq_layout:
			intent=new Intent(this, EditUserInfoActivity.class);
			intent.putExtra("intent_modify",Constans.INTENT_MODIFY_QQ);
			intent.putExtra("intent_params", tvQQ.getText().toString());
			startActivityForResult(intent,REQUEST_MODIFY_QQ);
			break;
		case R.id.ll_weixin_layout:
			intent=new Intent(this, EditUserInfoActivity.class);
			intent.putExtra("intent_modify",Constans.INTENT_MODIFY_WX);
			intent.putExtra("intent_params", tvWeixin.getText().toString());
			startActivityForResult(intent,REQUEST_MODIFY_WX);
			break;
		case R.id.ll_compancy_address:
			intent=new Intent(this, EditUserInfoActivity.class);
			intent.putExtra("intent_modify",Constans.INTENT_MODIFY_COMPANCY_LOCATION);
			intent.putExtra("intent_params", tvCompancyAddress.getText().toString());
			startActivityForResult(intent,REQUEST_MODIFY_ADDERSS);
			break;
		// The introduction is passed only when non-empty, so the describe screen gets no extra for
		// a blank profile.
		case R.id.ll_personal_profile:
			intent=new Intent(this, DescribeYourselfActivity.class);
			String describe=tvIntroduce.getText().toString();
			if(!TextUtils.isEmpty(describe)){
				intent.putExtra("describe", describe);
			}
			startActivityForResult(intent,REQUEST_MODIFY_INTRODUCE);
			break;
		// Logout clears the login flag, re-registers the push alias and wipes personal cache
		// before opening login. exit(false) is called last so that the stacked screens close
		// behind the login screen.
		case R.id.tv_exit:
			BrokerApplication.IS_LOGIN = false;
			PushManager.getManager().registerAliasWhenExit();
			CacheUtils.clearPersonalInfo();
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			ActivityStack.getStack().exit(false);
			break;
		default:
			break;
		}
		
	}

	//把图片文件上传服务器
	private void uploadImage(File file) throws FileNotFoundException {
		// Files that FileUtils rejects are not sent; the user only sees a prompt.
		if (!FileUtils.isEnableFile(file)) {
			v("文件大于5M，请重新选择");
			return;
		}
		BrokerImageUploadRequest request = new BrokerImageUploadRequest(this);
		request.addParams("type", "img");
		request.addImage(new FileWrpper(file));
		request.setUrl(UserInfoActivity.EDIT_INFO);
		request.setListener(new BrokerBaseRequest.OnRequestListener() {

			@Override
			public void onSuccessed(String response) {
				
				v("修改成功");
				// Takes the new image URL from the response's data.HeadImg. A parse failure yields
				// "", which is stored and displayed as is.
				userInfo.HeadImg = parseValue(response, "HeadImg");
				ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg,headImg);
				//更改头像之后，写到缓存中，更新缓存
				String editInfo=getJsonData(loginBean);
				LruCacheHelper.getInstance().save("login_info", editInfo);
				//更改头像之后保存版本号
				CacheUtils.putString("h_version", parseValue(response, "H_VERSION"));
				
			}
			
			@Override
			public void onFailed(int errorCode) {
				String errorMsg = null;
				// Maps server error codes to messages. A code not listed leaves errorMsg null, and
				// that null is passed to t.
				switch (errorCode) {
				case 10001:
					errorMsg = "客户端校验失败";
					break;
				case 10002:
					errorMsg = "登录校验失败";
					break;
				case 10003:
					errorMsg = "该用户非经纪人";
					break;
				case 10005:
					errorMsg = "type为空";
					break;
				case 10014:
					errorMsg = "参数错误（type错误）";
					break;
				case 10015:
					errorMsg = "图片上传失败";
					break;
				case 10016:
					errorMsg = "身份证号码错误";
					break;
				case 10017:
					errorMsg = "身份证已被绑定";
					break;
				case 10018:
					errorMsg = "姓名错误，须2到7位汉字";
					break;
				case 10020:
					errorMsg = "个人简介太长";
					break;
				}
				t(errorMsg);
			}
		});
		request.request();
	}
	
	
	/**
	 * 修改性别
	 */
	public void editUserInfo() {
		// Sends the current value field as the new sex; the picker listener must set value before
		// calling this.
		BrokerJsonRequest request = new BrokerJsonRequest(this);
		request.setUrl(EDIT_INFO)
				.addParams("type", "sexy")
				.addParams("value", value)
				.setListener(new BrokerBaseRequest.OnRequestListener() {
					
					@Override
					public void onSuccessed(String response) {
						v("修改成功");
						
							// The success branch reads value again, so a second pick made before
							// this response returns decides the label shown.
							if(TextUtils.equals("1", value)){
								//更改性别之后，写到缓存中，更新缓存
								userInfo.Sexy=value;
								tvSex.setText("男");
								tvSex.setTextColor(getResources().getColor(R.color.color_333));
							}else{
								//更改性别之后，写到缓存中，更新缓存
								userInfo.Sexy=value;
								tvSex.setText("女");
								tvSex.setTextColor(getResources().getColor(R.color.color_333));
							}
							// Saves the whole bean, with the new Sexy, back to the cache that
							// loadData reads on resume.
							String sexInfo=getJsonData(loginBean);
							LruCacheHelper.getInstance().save("login_info", sexInfo);
							
					}
					
					@Override
					public void onFailed(int errorCode) {
						String errorMsg = null;
						switch (errorCode) {
						case 10001:
							errorMsg = "客户端校验失败";
							break;
						case 10002:
							errorMsg = "登录校验失败";
							break;
						case 10003:
							errorMsg = "该用户非经纪人";
							break;
						case 10005:
							errorMsg = "type为空";
							break;
						case 10014:
							errorMsg = "参数错误（type错误）";
							break;
						case 10015:
							errorMsg = "图片上传失败";
							break;
						case 10016:
							errorMsg = "身份证号码错误";
							break;
						case 10017:
							errorMsg = "身份证已被绑定";
							break;
						case 10018:
							errorMsg = "姓名错误，须2到7位汉字";
							break;
						case 10020:
							errorMsg = "个人简介太长";
							break;
						}
						t(errorMsg);
					}
				}).request();

	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * Rebuilds loginBean from the cached JSON and refreshes every row. Text fields are only
	 * overwritten when the cache has a non-empty value, so an empty cached field keeps the
	 * layout's placeholder.
	 */
	public void loadData() {
		String userInfoStr = LruCacheHelper.getInstance().get("login_info");
		if(!TextUtils.isEmpty(userInfoStr)){
			loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
		}else{
			// With nothing cached, an empty bean is created, and the code below relies on its data
			// fields.
			loginBean = new LoginBean();
		}
		userInfo=loginBean.data;
		
		// authentication "1" means verified and the row opens the registration screen. Otherwise
		// revise "1" shows pending and disables the row, and revise "2" shows unverified and
		// enables it. Any other revise value leaves the row as it was.
		if(userInfo.authentication.equals("1")){
			tvRealNameRegistration.setText("已认证");
			tvRealNameRegistration.setTextColor(getResources().getColor(R.color.theme_color));
			findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
			llRealNameRegistration.setClickable(true);
		}else{
			if(userInfo.revise.equals("1")){
				tvRealNameRegistration.setText("认证中");
				findViewById(R.id.img_arrow).setVisibility(View.INVISIBLE);
				llRealNameRegistration.setClickable(false);
				tvRealNameRegistration.setTextColor(getResources().getColor(R.color.color_333));
			}else if(userInfo.revise.equals("2")){
				tvRealNameRegistration.setText("未认证");
				findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
				llRealNameRegistration.setClickable(true);
			}
		}
		if(!TextUtils.isEmpty(userInfo.CName)){
			tvName.setText(userInfo.CName);
			tvName.setTextColor(getResources().getColor(R.color.color_333));
		}
		// Sexy codes match the picker mapping: "1" shows the male label, "2" the female label,
		// anything else the prompt.
		if(userInfo.Sexy.equals("1")){
			tvSex.setText("男");
			tvSex.setTextColor(getResources().getColor(R.color.color_333));
		}else if(userInfo.Sexy.equals("2")){
			tvSex.setText("女");
			tvSex.setTextColor(getResources().getColor(R.color.color_333));
		}else{
			tvSex.setText("请选择性别");
		}
		// A display phone (showTel) is preferred. When it is empty, the raw Mobile value is shown
		// instead.
		if(!TextUtils.isEmpty(userInfo.showTel)){
			tvPhone.setText(userInfo.showTel);
			tvPhone.setTextColor(getResources().getColor(R.color.color_333));
		}else{
			tvPhone.setText(userInfo.Mobile);
			tvPhone.setTextColor(getResources().getColor(R.color.color_333));
		}
		if(!TextUtils.isEmpty(userInfo.qq)){
			tvQQ.setText(userInfo.qq);
			tvQQ.setTextColor(getResources().getColor(R.color.color_333));
		}
		if(!TextUtils.isEmpty(userInfo.wx)){
			tvWeixin.setText(userInfo.wx);
			tvWeixin.setTextColor(getResources().getColor(R.color.color_333));
		}
		if(!TextUtils.isEmpty(userInfo.companyAddress)){
			tvCompancyAddress.setText(userInfo.companyAddress);
			tvCompancyAddress.setTextColor(getResources().getColor(R.color.color_333));
		}
		
		// With an introduction, its text is shown and the tip is cleared. With none, the text view
		// is hidden and the tip asks for input.
		if(!TextUtils.isEmpty(userInfo.describe)){
			tvIntroduce.setVisibility(View.VISIBLE);
			tvIntroduce.setText(userInfo.describe);
			tvIntroduce.setTextColor(getResources().getColor(R.color.color_333));
			tvTips.setText("");
		}else{
			tvTips.setText("请输入个人简介");
			tvIntroduce.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also forwarded to the UMeng share API, whatever its request code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// Every result with data, and a camera capture (written to its EXTRA_OUTPUT, so no data),
		// re-reads the cache first, so edits are applied to the latest stored bean and not to a stale one.
		if(data!=null||requestCode==GETPICFROM_CAMERA&&resultCode==RESULT_OK){
			
			String userInfoStr = LruCacheHelper.getInstance().get("login_info");
			loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
			userInfo=loginBean.data;
			
			switch (requestCode) {
			case REQUEST_MODIFY_NAME:
				// A missing "modify_response" returns early, so nothing is written back to the
				// cache.
				if(data!=null&&data.getStringExtra("modify_response")!=null){
					tvName.setText(data.getStringExtra("modify_response"));
					userInfo.CName=data.getStringExtra("modify_response");
				}else{
					return;
				}
				
				break;
			case REQUEST_MODIFY_PHONE:
				if(data!=null&&data.getStringExtra("modify_response")!=null){
					tvPhone.setText(data.getStringExtra("modify_response"));
					userInfo.showTel=data.getStringExtra("modify_response");
				}else{
					return;
				}
				break;
			case REQUEST_MODIFY_QQ:
				if(data!=null&&data.getStringExtra("modify_response")!=null){
					tvQQ.setText(data.getStringExtra("modify_response"));
					userInfo.qq=data.getStringExtra("modify_response");
				}else{
					return;
				}
				break;
			case REQUEST_MODIFY_WX:
				if(data!=null&&data.getStringExtra("modify_response")!=null){
					tvWeixin.setText(data.getStringExtra("modify_response"));
					userInfo.wx=data.getStringExtra("modify_response");
				}else{
					return;
				}
				break;
			case REQUEST_MODIFY_ADDERSS:
				if(data!=null&&data.getStringExtra("modify_response")!=null){
					tvCompancyAddress.setText(data.getStringExtra("modify_response"));
					userInfo.companyAddress=data.getStringExtra("modify_response");
				}else{
					return;
				}
				break;
			// Only the view is updated here, from the "info" extra; userInfo.describe keeps the
			// value just read from the cache.
			case REQUEST_MODIFY_INTRODUCE:
				switch (resultCode) {
				case Activity.RESULT_OK:
					tvIntroduce.setVisibility(View.VISIBLE);
					tvTips.setText("");
					Bundle bundle = data.getExtras();
					String info = bundle.getString("info");
					tvIntroduce.setText(info);
					break;
				
				default:
					break;
				}
				break;
			// The camera photo at cameraImagePath is handed to the crop screen, and file is set so
			// the crop result can check it.
			case GETPICFROM_CAMERA:
					Intent intent = new Intent(this, CropActivtiy.class);
					intent.putExtra("FilePath", cameraImagePath);
					file=new File(cameraImagePath);
					startActivityForResult(intent, IMAGE_CROP);
				break;
			case IMAGE_CROP:
					// The crop screen returns image bytes under "bitmap". They are decoded only to
					// check that they form a valid image, and the same bytes are written to a new
					// file at a fresh path for upload.
					byte[] bytes = data.getByteArrayExtra("bitmap");
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bitmap != null) {
						this.bitmap = bitmap;
						try {

							if(file!=null&&file.exists()){
								// 把bitmap转换成图片文件
								File imageFile = FileUtils.getFileFromBytes(bytes, FileUtils.getImagePath());
								uploadImage(imageFile);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}
				
				break;
			// The gallery Uri is turned into a file path by FileUtils, and that path goes to the
			// same crop flow as a camera photo.
			case GETPICFROM_GALLERY:
					Uri uri = data.getData();
					String path = FileUtils.getRealFilePath(this, uri);
					Intent galleryIntent = new Intent(this, CropActivtiy.class);
					galleryIntent.putExtra("FilePath", path);
					file=new File(path);
					startActivityForResult(galleryIntent, IMAGE_CROP);
				break;
			
			}
			//更改名字，地址，电话，简介等信息之后，写到缓存中，更新缓存
			String editInfo=getJsonData(loginBean);
			// This runs after every handled request code, including the camera, gallery and crop
			// cases that leave the bean unchanged.
			LruCacheHelper.getInstance().save("login_info", editInfo);
		}
	}

	/**
	 * Expects a body shaped like {"data":{...}} and returns the named string from data. For
	 * example, {"data":{"HeadImg":"a.jpg"}} with node "HeadImg" returns "a.jpg". On any exception,
	 * such as a missing key, it returns "".
	 */
	public String parseValue(String json, String node) {
		String value = "";
		try {
			JSONObject dataTotal = new JSONObject(json);
			JSONObject data = dataTotal.getJSONObject("data");
			value = data.getString(node);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	
	//获取bean的json格式的
		public String getJsonData(LoginBean loginBean){
			// Serializes with Gson in the same form that loadData and onActivityResult parse back
			// with fromJson.
			return new Gson().toJson(loginBean);
	}
}
