/*
 * Shows and edits a broker's business-card profile, using the JSON of a LoginBean cached under
 * "login_info" as the shared record. loadData rebuilds loginBean and userInfo from that cache and
 * fills the rows. Each editable row starts an editor screen for a result; onActivityResult rereads
 * the cache, applies the returned value to the view and to userInfo, then writes the whole bean
 * back as JSON. Sex and the head image go straight to the "user/editInfo" endpoint, the image only
 * after a camera or gallery pick and a crop step. Share and preview open further screens.
 */
package com.evrorio.bxddbroker.main.mine;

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
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerImageUploadRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.http.FileWrpper;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Constans;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.SelectPicWindow;
import com.evrorio.bxddbroker.utils.ShareCardWindow;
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

public class MyBusinessCardActivity extends BaseActivity {

    /**
     * Both server edits post to this one path and tell apart what they change by the "type"
     * parameter: "sexy" in editUserInfo and "img" in uploadImage.
     */
    private final static String EDIT_INFO = "user/editInfo";
    private LinearLayout llHeadImg, llName, llSex, llPhone, llRealNameRegistration, llCompancyAddress, llPersonalProfile, llQQ, llWeixin;
    private CircleImageView headImg;
    private TextView tvName, tvSex, tvRealNameRegistration, tvPhone, tvCompancyAddress, tvIntroduce, tvTips, tvQQ, tvWeixin;
    private TextView tvPreview;
    private TextView tvShare;
    /**
     * Request codes let onActivityResult route each returned result, so they must stay distinct
     * from each other and from the picture codes below.
     */
    private static final int REQUEST_MODIFY_NAME = 101; // 姓名
    private static final int REQUEST_MODIFY_PHONE = 102; // 手机号
    private static final int REQUEST_MODIFY_ADDERSS = 105; // 公司地址
    private static final int REQUEST_MODIFY_INTRODUCE = 106; // 个人简介
    private static final int REQUEST_MODIFY_REGISTRATION = 107; // 实名认证
    private static final int REQUEST_MODIFY_QQ = 108; // qq
    private static final int REQUEST_MODIFY_WX = 109; // weixin
    private ImageButton imgBack;
    private PickerSexyDialog mDialog;
    /**
     * userInfo is reassigned to loginBean.data each time loginBean is replaced (from the intent,
     * from the cache, in result handling), so changes made through it land in the JSON that
     * getJsonData builds from loginBean.
     */
    private LoginBean.UserInfo userInfo;
    private SelectPicWindow menuWindow;
    /**
     * Picture flow: a camera or gallery result leads to a crop request, and the crop result
     * triggers the upload.
     */
    private static final int GETPICFROM_CAMERA = 111; // 相机
    private static final int GETPICFROM_GALLERY = 112; // 相册
    private static final int IMAGE_CROP = 113; // 图片裁剪
    /**
     * Output path handed to the camera; it has to survive until the camera returns, which is why
     * it is saved with the instance state.
     */
    private String cameraImagePath;
    /**
     * Source image of the pending crop, set when the camera or gallery returns; the cropped result
     * is uploaded only while this is non-null and exists on disk.
     */
    private File file;
    /**
     * Holds the last cropped picture decoded in onActivityResult.
     */
    private Bitmap bitmap;
    private LoginBean loginBean;
    /**
     * Pending sex code, "1" or "2", set by the picker listener and read both when building the
     * request and again in its success callback.
     */
    private String value;
    private ShareCardWindow shareCardWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybusinesscard);
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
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
        imgBack = (ImageButton) findViewById(R.id.header_back_ib);
        tvPreview = (TextView) findViewById(R.id.header_right_text);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvRealNameRegistration = (TextView) findViewById(R.id.tv_real_name_registration);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvCompancyAddress = (TextView) findViewById(R.id.tv_compancy_address);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvQQ = (TextView) findViewById(R.id.tv_qq);
        tvWeixin = (TextView) findViewById(R.id.tv_weixin);
        tvShare = (TextView) findViewById(R.id.tv_share_mybusiness_card);
        headImg = (CircleImageView) findViewById(R.id.user_head_img);

        llHeadImg = (LinearLayout) findViewById(R.id.ll_head_img);
        llName = (LinearLayout) findViewById(R.id.ll_name);
        llSex = (LinearLayout) findViewById(R.id.ll_sex);
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        llRealNameRegistration = (LinearLayout) findViewById(R.id.ll_real_name_registraton);
        llCompancyAddress = (LinearLayout) findViewById(R.id.ll_compancy_address);
        llPersonalProfile = (LinearLayout) findViewById(R.id.ll_personal_profile);
        llQQ = (LinearLayout) findViewById(R.id.ll_qq_layout);
        llWeixin = (LinearLayout) findViewById(R.id.ll_weixin_layout);

    }

    @Override
    public void onInitListeners() {
        // The activity itself receives all these clicks; onClick dispatches on the view id.
        tvShare.setOnClickListener(this);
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
        // The caller must pass a LoginBean under "userInfo"; its head image URL draws the avatar
        // before loadData swaps loginBean for the cached copy.
        loginBean = (LoginBean) getIntent().getSerializableExtra("userInfo");
        userInfo = loginBean.data;

        if (!TextUtils.isEmpty(userInfo.HeadImg)) {
            ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, headImg);
        } else {
            headImg.setImageResource(R.mipmap.head_default);
        }
        // loadData replaces loginBean and userInfo with the cached record, or with a new LoginBean
        // when nothing is cached; after this the intent bean is not referenced again.
        loadData();

        // 调用拍照/相册的dialog
        menuWindow = new SelectPicWindow(this);
        menuWindow.setOnItemClickListener(new SelectPicWindow.OnItemClickListener() {
            @Override
            public void takePhoto() {
                cameraImagePath = FileUtils.getImagePath();
                Uri pathUri = Uri.fromFile(new File(cameraImagePath));
                Intent intent = Utils.openCamera(pathUri);
                startActivityForResult(intent, GETPICFROM_CAMERA);
            }

            @Override
            public void selectPhoto() {
                // The gallery returns the picked Uri in the result intent, which the
                // GETPICFROM_GALLERY branch turns into a file path.
                Intent intent = Utils.openGallery();
                startActivityForResult(intent, GETPICFROM_GALLERY);
            }
        });

        // 选择性别
        mDialog = new PickerSexyDialog(this);
        mDialog.setOnSexyPickedListener(new PickerSexyDialog.OnSexyPickedListener() {
            @Override
            public void onSexyPicked(String sexy) {
                // Only the exact string "男" maps to "1"; any other picked string maps to "2", and
                // TextUtils.equals also treats null that way. The value is sent at once, with no
                // confirm step.
                if (TextUtils.equals("男", sexy)) {
                    value = "1";
                } else {
                    value = "2";
                }
                editUserInfo();
            }
        });
        // Built after loadData, so the window receives the cache-derived bean current at this
        // point; Java passes the reference, so later reassignments of the loginBean field do not
        // reach the window.
        shareCardWindow = new ShareCardWindow(this, loginBean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_img:
                // The picker is anchored to the decor view; its takePhoto or selectPhoto callback
                // starts the picture flow.
                menuWindow.show(getWindow().getDecorView());
                break;
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.header_right_text: // 预览
                // Started without a request code, so nothing comes back to onActivityResult from
                // the preview.
                Intent intent = new Intent(MyBusinessCardActivity.this, PreviewMyCardActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_share_mybusiness_card: // 分享名片
                shareCardWindow.show(tvShare);
                break;
            case R.id.ll_name:
                // Each EditUserInfoActivity launch passes a mode constant under "intent_modify"
                // and the row's current text under "intent_params"; the edited value returns as
                // "modify_response" and is routed by request code.
                Intent editName = new Intent(MyBusinessCardActivity.this, EditUserInfoActivity.class);
                editName.putExtra("intent_modify", Constans.INTENT_MODIFY_USER_NAME);
                editName.putExtra("intent_params", tvName.getText().toString());
                startActivityForResult(editName, REQUEST_MODIFY_NAME);
                break;
            case R.id.ll_sex:
                // Picking a value fires onSexyPicked, which sends it to the server immediately.
                mDialog.show();
                break;
            case R.id.ll_real_name_registraton:
                // Started without a request code, so no result returns; loadData makes this row
                // unclickable while verification is pending (revise "1").
                Intent registrationIntent = new Intent(MyBusinessCardActivity.this, RealNameRegistrationActivity.class);
                startActivity(registrationIntent);
                break;
            case R.id.ll_phone:
                Intent editPhone = new Intent(MyBusinessCardActivity.this, EditUserInfoActivity.class);
                editPhone.putExtra("intent_modify", Constans.INTENT_MODIFY_USER_PHONE);
                editPhone.putExtra("intent_params", tvPhone.getText().toString());
                startActivityForResult(editPhone, REQUEST_MODIFY_PHONE);
                break;
            case R.id.ll_qq_layout:
                Intent qqIntent = new Intent(MyBusinessCardActivity.this, EditUserInfoActivity.class);
                qqIntent.putExtra("intent_modify", Constans.INTENT_MODIFY_QQ);
                qqIntent.putExtra("intent_params", tvQQ.getText().toString());
                startActivityForResult(qqIntent, REQUEST_MODIFY_QQ);
                break;
            case R.id.ll_weixin_layout:
                Intent wxIntent = new Intent(MyBusinessCardActivity.this, EditUserInfoActivity.class);
                wxIntent.putExtra("intent_modify", Constans.INTENT_MODIFY_WX);
                wxIntent.putExtra("intent_params", tvWeixin.getText().toString());
                startActivityForResult(wxIntent, REQUEST_MODIFY_WX);
                break;
            case R.id.ll_compancy_address:
                Intent editAddress = new Intent(MyBusinessCardActivity.this, EditUserInfoActivity.class);
                editAddress.putExtra("intent_modify", Constans.INTENT_MODIFY_COMPANCY_LOCATION);
                editAddress.putExtra("intent_params", tvCompancyAddress.getText().toString());
                startActivityForResult(editAddress, REQUEST_MODIFY_ADDERSS);
                break;
            case R.id.ll_personal_profile:
                Intent editIntroduce = new Intent(MyBusinessCardActivity.this, DescribeYourselfActivity.class);
                String describe = tvIntroduce.getText().toString();
                // When the profile text is empty the extra is left out rather than sent as an
                // empty string.
                if (!TextUtils.isEmpty(describe)) {
                    editIntroduce.putExtra("describe", describe);
                }
                startActivityForResult(editIntroduce, REQUEST_MODIFY_INTRODUCE);
                break;
            default:
                break;
        }
    }

    /**
     * 上传经纪人头像
     *
     * @param file
     * @throws FileNotFoundException
     */
    private void uploadImage(File file) throws FileNotFoundException {
        // Files that fail FileUtils.isEnableFile are refused with a size message, and no request
        // is made; the message states the limit as 5M.
        if (!FileUtils.isEnableFile(file)) {
            v("文件大于5M，请重新选择");
        } else {
            // Multipart request carrying "type" = "img" and the wrapped file, posted to the shared
            // edit path.
            BrokerImageUploadRequest request = new BrokerImageUploadRequest(MyBusinessCardActivity.this);
            request.addParams("type", "img");
            request.addImage(new FileWrpper(file));
            request.setUrl(EDIT_INFO);
            request.setListener(new BrokerBaseRequest.OnRequestListener() {
                @Override
                public void onSuccessed(String response) {
                    v("修改成功");
                    // parseValue reads data.HeadImg from the response and yields "" if it is
                    // absent; the new URL is displayed and stored in the bean before the bean is
                    // saved. Example: {"data":{"HeadImg":"x.jpg","H_VERSION":"3"}} sets HeadImg to
                    // "x.jpg" and "h_version" to "3".
                    userInfo.HeadImg = parseValue(response, "HeadImg");
                    ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, headImg);

                    String editInfo = getJsonData(loginBean);
                    LruCacheHelper.getInstance().save("login_info", editInfo);
                    // H_VERSION from the same response is stored through CacheUtils under
                    // "h_version", apart from the login record.
                    CacheUtils.putString("h_version", parseValue(response,"H_VERSION"));
                }

                @Override
                public void onFailed(int errorCode) {
                    // Known server codes map to fixed messages; any other code leaves errorMsg
                    // null when it reaches t.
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
                        default:
                            break;
                    }
                    t(errorMsg);
                }
            });
            request.request();
        }
    }

    /**
     * 修改用户信息
     */
    public void editUserInfo() {
        // Sends the pending value with type "sexy"; the chained setters return the request, and
        // request() at the end sends it.
        BrokerJsonRequest request = new BrokerJsonRequest(MyBusinessCardActivity.this);
        request.setUrl(EDIT_INFO)
                .addParams("type", "sexy")
                .addParams("value", value)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String response) {
                        v("修改成功");
                        // Both branches store value in userInfo.Sexy; "1" shows 男 and any other
                        // code 女. The bean is then saved, so the next loadData shows the same
                        // choice.
                        if (TextUtils.equals("1", value)) {
                            userInfo.Sexy = value;
                            tvSex.setText("男");
                            tvSex.setTextColor(getResources().getColor(R.color.color_333));
                        } else {
                            userInfo.Sexy = value;
                            tvSex.setText("女");
                            tvSex.setTextColor(getResources().getColor(R.color.color_333));
                        }
                        String sexInfo = getJsonData(loginBean);
                        LruCacheHelper.getInstance().save("login_info", sexInfo);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Same code-to-message table as the upload failure handler in uploadImage.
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
                            default:
                                break;
                        }
                        t(errorMsg);
                    }
                })
                .request();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, including right after onActivityResult, so the rows show
        // whatever JSON is in the cache at that moment.
        loadData();
    }
    /**
     * 填充 用户信息
     */
    public void loadData() {
        //从缓存中读取数据
        String userInfoStr = LruCacheHelper.getInstance().get("login_info");
        // An empty or missing cache entry falls back to a new LoginBean instead of parsing.
        if(!TextUtils.isEmpty(userInfoStr)) {
            loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
        }else{
            loginBean = new LoginBean();
        }

        //对用户信息进行处理

        userInfo = loginBean.data;
        if (!TextUtils.isEmpty(userInfo.CName)) {
            tvName.setText(userInfo.CName);
            tvName.setTextColor(getResources().getColor(R.color.color_333));
        }
        // Sexy "1" and "2" pick the labels, and any other value shows the prompt; Sexy,
        // authentication and revise must be non-null here, because equals is called on them.
        if (userInfo.Sexy.equals("1")) {
            tvSex.setText("男");
            tvSex.setTextColor(getResources().getColor(R.color.color_333));
        } else if (userInfo.Sexy.equals("2")) {
            tvSex.setText("女");
            tvSex.setTextColor(getResources().getColor(R.color.color_333));
        }else {
            tvSex.setText("请选择性别");
        }
        // A verified status (authentication "1") wins over revise. revise "1" hides the arrow and
        // disables the row while review is pending, revise "2" enables it again, and any other
        // combination leaves the row as it was.
        if (userInfo.authentication.equals("1")) {
            tvRealNameRegistration.setText("已认证");
            tvRealNameRegistration.setTextColor(getResources().getColor(R.color.theme_color));
            findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
            llRealNameRegistration.setClickable(true);
        } else if (userInfo.revise.equals("1")) {
            tvRealNameRegistration.setText("认证中");
            findViewById(R.id.img_arrow).setVisibility(View.INVISIBLE);
            llRealNameRegistration.setClickable(false);
            tvRealNameRegistration.setTextColor(getResources().getColor(R.color.color_333));
        } else if (userInfo.revise.equals("2")) {
            tvRealNameRegistration.setText("未认证");
            findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
            llRealNameRegistration.setClickable(true);

        }
        // A set showTel takes precedence over Mobile for display.
        if (!TextUtils.isEmpty(userInfo.showTel)) {
            tvPhone.setText(userInfo.showTel);
            tvPhone.setTextColor(getResources().getColor(R.color.color_333));
        } else {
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
        if (!TextUtils.isEmpty(userInfo.companyAddress)) {
            tvCompancyAddress.setText(userInfo.companyAddress);
            tvCompancyAddress.setTextColor(getResources().getColor(R.color.color_333));
        }
        // With a profile, the text row shows and the hint is cleared; without one, the hint takes
        // its place and the text row is removed from the layout.
        if (!TextUtils.isEmpty(userInfo.describe)) {
            tvIntroduce.setVisibility(View.VISIBLE);
            tvIntroduce.setText(userInfo.describe);
            tvIntroduce.setTextColor(getResources().getColor(R.color.color_333));
            tvTips.setText("");
        } else {
            tvTips.setText("请输入个人简介");
            tvIntroduce.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Umeng share SDK first, so share flows started from this
        // activity can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Results with no data skip every branch below, except a camera capture, which writes to
        // the given Uri and returns no data.
        if (data != null || requestCode == GETPICFROM_CAMERA && resultCode == RESULT_OK) {

            //从缓存中读取数据
            String userInfoStr = LruCacheHelper.getInstance().get("login_info");
            // The bean is reread from the cache before any branch runs, so the change is applied
            // to the latest saved record; the whole bean is written back after the switch, and the
            // early returns in the edit branches skip that save.
            loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);

            //对用户信息进行处理

            userInfo = loginBean.data;
            switch (requestCode) {
                case REQUEST_MODIFY_NAME: // 姓名
                    // The same pattern holds for name, phone, address, WeChat and QQ: a present
                    // "modify_response" updates the row and the matching userInfo field, and a
                    // missing one returns before the save.
                    if (data != null && data.getStringExtra("modify_response") != null) {
                        tvName.setText(data.getStringExtra("modify_response"));
                        userInfo.CName = data.getStringExtra("modify_response");
                    } else {
                        return;
                    }
                    break;
                case REQUEST_MODIFY_PHONE: //手机号
                    if (data != null && data.getStringExtra("modify_response") != null) {
                        tvPhone.setText(data.getStringExtra("modify_response"));
                        // Phone edits are stored in showTel, which loadData prefers over Mobile.
                        userInfo.showTel = data.getStringExtra("modify_response");
                    } else {
                        return;
                    }
                    break;
                case REQUEST_MODIFY_INTRODUCE: // 个人简介
                    // Only RESULT_OK shows the returned "info" text; it updates the views but sets
                    // no userInfo field, so the save below writes the cached describe unchanged.
                    switch (resultCode) {
                        case RESULT_OK:
                            tvIntroduce.setVisibility(View.VISIBLE);
                            tvTips.setText("");
                            String info = data.getExtras().getString("info");
                            tvIntroduce.setText(info);
                            break;
                        default:
                            break;
                    }
                    break;
                case REQUEST_MODIFY_ADDERSS: //公司地址
                    if (data != null && data.getStringExtra("modify_response") != null) {
                        tvCompancyAddress.setText(data.getStringExtra("modify_response"));
                        userInfo.companyAddress = data.getStringExtra("modify_response");
                    } else {
                        return;
                    }
                    break;

                case REQUEST_MODIFY_WX:
                    if (data != null && data.getStringExtra("modify_response") != null) {
                        tvWeixin.setText(data.getStringExtra("modify_response"));
                        userInfo.wx = data.getStringExtra("modify_response");
                    } else {
                        return;
                    }
                    break;

                case REQUEST_MODIFY_QQ:
                    if (data != null && data.getStringExtra("modify_response") != null) {
                        tvQQ.setText(data.getStringExtra("modify_response"));
                        userInfo.qq = data.getStringExtra("modify_response");
                    } else {
                        return;
                    }
                    break;

                // cameraImagePath was set in takePhoto before the camera started, and is restored
                // in onCreate if the activity was recreated while the camera was open.
                case GETPICFROM_CAMERA: // 相机
                    // Both pickers hand the image path to CropActivtiy under "FilePath" and keep
                    // it in file for the crop branch's existence check.
                    Intent cameraIntent = new Intent(MyBusinessCardActivity.this, CropActivtiy.class);
                    cameraIntent.putExtra("FilePath", cameraImagePath);
                    file = new File(cameraImagePath);
                    startActivityForResult(cameraIntent, IMAGE_CROP);
                    break;
                case GETPICFROM_GALLERY: // 相册
                    Uri uri = data.getData();
                    // FileUtils.getRealFilePath turns the gallery Uri into a file path for the
                    // crop screen.
                    String filePth = FileUtils.getRealFilePath(this, uri);
                    // 跳到裁剪页面
                    Intent galleryIntent = new Intent(MyBusinessCardActivity.this, CropActivtiy.class);
                    galleryIntent.putExtra("FilePath", filePth);
                    file = new File(filePth);
                    startActivityForResult(galleryIntent, IMAGE_CROP);
                    break;
                case IMAGE_CROP: // 裁剪
                    // The crop screen returns the image as bytes under "bitmap". Decoding only
                    // checks that they form an image; the same bytes, not the decoded bitmap, are
                    // written to a file at FileUtils.getImagePath() and uploaded.
                    byte[] bpic = data.getByteArrayExtra("bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bpic, 0, bpic.length);

                    if (bitmap != null) {
                        this.bitmap = bitmap;
                        try {
                            // file is the picked source image, while the upload sends the cropped
                            // copy written on the next line.
                            if (file != null && file.exists()) {
                                File imageFile = FileUtils.getFileFromBytes(bpic, FileUtils.getImagePath());
                                uploadImage(imageFile);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            // Serializes the whole bean, with any field changed above, back under "login_info";
            // onResume's loadData then redraws from it.
            String editInfo = getJsonData(loginBean);
            LruCacheHelper.getInstance().save("login_info", editInfo);
        }
    }

    /**
     * 解析数值
     * @param json
     * @param key
     * @return
     */
    public String parseValue(String json, String key){
        // Returns "" when the JSON can't be parsed, has no "data" object, or data lacks the key.
        // Example: {"data":{"HeadImg":"a.png"}} with key "HeadImg" gives "a.png".
        String str = "";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            JSONObject data = jsonObject.getJSONObject("data");
            str = data.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
       return str;
    }

    public String getJsonData(LoginBean loginBean) {
        // Every cache write in this activity goes through here, and loadData reads the result back
        // with Gson into the same LoginBean type.
        return new Gson().toJson(loginBean);
    }
}
