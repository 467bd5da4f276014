/*
 * Shows the broker's profile screen and lets the broker change the avatar. loadData reads the
 * cached login JSON stored under "login_info" and fills in the avatar, invite code, name, rating,
 * verification label and grade badge. It runs once from onInitData and again on every onResume, so
 * changes made in other screens show up on return. Taps open detail activities, each passed the
 * parsed LoginBean under USER_INFO. The avatar flow goes from SelectPicWindow to the camera or
 * gallery, then to CropActivtiy, then uploadImage, which writes the new HeadImg back into the
 * cached JSON; cameraImagePath and file carry state between these onActivityResult steps.
 */
package com.evrorio.bxddbroker.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.bean.IntegrationBean;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerImageUploadRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.http.FileWrpper;
import com.evrorio.bxddbroker.main.mine.team.TeamActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.SelectPicWindow;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.utils.fileutils.FileUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.CircleImageView;
import com.evrorio.bxddbroker.view.crop.CropActivtiy;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    /**
     * Relative path given to setUrl for the multipart avatar upload in uploadImage.
     */
    private static final String EDIT_INFO = "user/editInfo";
    /**
     * Sign-on path used by getIntegration to fetch the URL of the points page.
     */
    public static final String USER_SIGNON = "user/signOn";
    private LinearLayout llRegistration;
    private LinearLayout llMyBusinessCard;
    private LinearLayout llMyBusinessInfo;
    private LinearLayout llShareApp;
    private LinearLayout llMyTeam;
    private LinearLayout llMyIntegration;
    private LinearLayout llFeedBack;
    private LinearLayout llAboutUsLayout;
    private TextView tvMyCode;
    private TextView tvUserName;
    private TextView tvRegistration;
    private RatingBar ratingBar;
    /**
     * Rebuilt from the cache on each loadData call. uploadImage changes userInfo, which is this
     * object's data field, and then saves this whole object, so the new avatar reaches the cache.
     */
    private LoginBean loginBean;
    private CircleImageView myHeadImg;
    private Gson mGson;
    private SelectPicWindow menuWindow;
    private LoginBean.UserInfo userInfo;
    private LinearLayout llUserInfo;
    private ImageView imgGrade;
    public static final String USER_INFO = "userInfo";
    /**
     * Last avatar URL handed to the image loader, so that repeated loadData calls do not reload an
     * unchanged image. uploadImage does not set it, so the next loadData loads the new URL once
     * more.
     */
    private String mHeadImg;
    /**
     * Both arrays are indexed by level minus one. Blue is used for vip "1", and yellow for any
     * other vip value except "0".
     */
    int[] blueCertification = new int[]{R.mipmap.mine_icon_certification_blue1, R.mipmap.mine_icon_certification_blue2, R.mipmap.mine_icon_certification_blue3, R.mipmap.mine_icon_certification_blue4, R.mipmap.mine_icon_certification_blue5};
    int[] yellowCertification = new int[]{R.mipmap.mine_icon_certification_yellow1, R.mipmap.mine_icon_certification_yellow2, R.mipmap.mine_icon_certification_yellow3, R.mipmap.mine_icon_certification_yellow4, R.mipmap.mine_icon_certification_yellow5};
    /**
     * The three request codes are consecutive (111, 112, 113), so onActivityResult can tell the
     * camera, gallery and crop results apart.
     */
    private static final int GETPICFROM_CAMERA = 111;
    // 通过相册获取照片
    private static final int GETPICFROM_GALLERY = GETPICFROM_CAMERA + 1;
    // 图片裁剪
    private static final int IMAGE_CROP = GETPICFROM_GALLERY + 1;

    // 拍照生成图片
    private String cameraImagePath;
    /**
     * The photo chosen in the camera or gallery step. At the crop step it is only checked for
     * existence; the upload sends a new file written from the cropped bytes. It is not saved in
     * instance state, so after recreation it is null and the crop result is dropped.
     */
    private File file;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_mine, null);
        setStatusBarTintResource(R.mipmap.mine_statusbar);
        // Restores the camera target path, because the camera result may reach a newly created
        // instance of this fragment.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a camera result that reaches a fragment recreated while the camera was open.
        outState.putString("cameraImagePath", cameraImagePath);
    }

    @Override
    public void onInitViews() {
        imgGrade = (ImageView) findViewById(R.id.img_grade);
        tvMyCode = (TextView) findViewById(R.id.tv_my_code);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvRegistration = (TextView) findViewById(R.id.tv_registration);
        myHeadImg = (CircleImageView) findViewById(R.id.my_header_img);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        llRegistration = (LinearLayout) findViewById(R.id.ll_registration);
        llMyBusinessCard = (LinearLayout) findViewById(R.id.ll_my_business_card);
        llMyBusinessInfo = (LinearLayout) findViewById(R.id.ll_my_business_info);
        llShareApp = (LinearLayout) findViewById(R.id.ll_share_app);
        llMyTeam = (LinearLayout) findViewById(R.id.ll_my_team);
        llMyIntegration = (LinearLayout) findViewById(R.id.ll_my_integration);
        llFeedBack = (LinearLayout) findViewById(R.id.ll_feed_back);
        llAboutUsLayout = (LinearLayout) findViewById(R.id.ll_about_us);
        llUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
    }

    @Override
    public void onInitListeners() {
        llRegistration.setOnClickListener(this);
        llMyBusinessCard.setOnClickListener(this);
        tvMyCode.setOnClickListener(this);
        llMyBusinessInfo.setOnClickListener(this);
        llMyTeam.setOnClickListener(this);
        llMyIntegration.setOnClickListener(this);
        llShareApp.setOnClickListener(this);
        llFeedBack.setOnClickListener(this);
        llAboutUsLayout.setOnClickListener(this);
        llUserInfo.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // Must be created before loadData runs, because loadData parses the cache with it.
        mGson = new Gson();
        menuWindow = new SelectPicWindow(getActivity());
        menuWindow.setOnItemClickListener(new SelectPicWindow.OnItemClickListener() {
            @Override
            public void takePhoto() {
                // Each photo gets a new path. It is stored in a field because the camera writes to
                // this Uri, and onActivityResult reads the path back from the field.
                cameraImagePath = FileUtils.getImagePath();
                Uri pathUri = Uri.fromFile(new File(cameraImagePath));
                // 调用系统拍照
                Intent intent = Utils.openCamera(pathUri);
                startActivityForResult(intent, GETPICFROM_CAMERA);
            }

            @Override
            public void selectPhoto() {
                // 打开系统相册选择图片
                Intent intent = Utils.openGallery();
                startActivityForResult(intent, GETPICFROM_GALLERY);
            }
        });
        // Fills the views for the first time, once the views and listeners are ready.
        loadData();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Applies this screen's status bar tint again each time the fragment is shown after being
        // hidden; setUserVisibleHint below does the same when a pager makes it visible.
        if(!hidden){
            setStatusBarTintResource(R.mipmap.mine_statusbar);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reads the cache again so that edits saved by the launched activities appear when the
        // user comes back.
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            setStatusBarTintResource(R.mipmap.mine_statusbar);
        }
    }

    public void  loadData() {
        // An empty or missing cache entry falls back to a blank LoginBean instead of parsing.
        String userInfoStr = LruCacheHelper.getInstance().get("login_info");
        if (!TextUtils.isEmpty(userInfoStr)) {
            loginBean = mGson.fromJson(userInfoStr, LoginBean.class);
        } else {
            loginBean = new LoginBean();
        }
        userInfo = loginBean.data;
        if (!TextUtils.isEmpty(userInfo.HeadImg)) {
            // The image is loaded only when the URL differs from the one last shown.
            if (!TextUtils.equals(mHeadImg, userInfo.HeadImg)) {
            mHeadImg = userInfo.HeadImg;
            ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, myHeadImg);
            }
        } else {
            myHeadImg.setImageResource(R.mipmap.head_default);
        }

        // The invite code replaces the layout's default text and colour only when the code is
        // present.
        if (!TextUtils.isEmpty(userInfo.pKey)) {
            tvMyCode.setText(userInfo.pKey);
            tvMyCode.setTextColor(getResources().getColor(R.color.color_333));
        }

        // An unverified user sees the mobile number and the registration label. A verified user
        // sees CName and the rating bar instead.
        if (!userInfo.isAuthentication()) {
            tvUserName.setText(userInfo.Mobile);
            findViewById(R.id.tv_registration).setVisibility(View.VISIBLE);
            findViewById(R.id.ratingbar).setVisibility(View.GONE);
        } else {
            tvUserName.setText(userInfo.CName);
            findViewById(R.id.tv_registration).setVisibility(View.GONE);
            findViewById(R.id.ratingbar).setVisibility(View.VISIBLE);
            // score is counted in units of ten per half star, rounded up. For example, "73" gives
            // 7.3, which rounds up to 8 half stars and a rating of 4.0; "70" gives 7 half stars
            // and a rating of 3.5.
            double halfStars = Math.ceil(Double.valueOf(userInfo.score) / 10);
            ratingBar.setRating((float) halfStars / 2f);
        }
        // Only revise "2" (label "not verified") makes the registration row clickable. Revise "1"
        // (label "verifying"), an empty value or any other value leaves it unclickable.
        if (TextUtils.isEmpty(userInfo.revise)) {
            llRegistration.setClickable(false);
        } else if (userInfo.revise.equals("1")) {//审核中

            tvRegistration.setText("认证中");
            llRegistration.setClickable(false);
        } else if (userInfo.revise.equals("2")) {

            tvRegistration.setText("未认证");
            llRegistration.setClickable(true);
        } else {
            llRegistration.setClickable(false);
        }
        // level is a one-based index into the five-entry badge arrays below; a level outside 1 to
        // 5 shows no badge, as vip "0" does.
        int level = Utils.parseInteger(userInfo.level);
        // For example, vip "1" with level "3" shows blueCertification[2], and vip "2" with level
        // "5" shows yellowCertification[4].
        if (userInfo.vip.equals("0") || level < 1 || level > blueCertification.length) {
            imgGrade.setVisibility(View.GONE);
        }else if (userInfo.vip.equals("1")) {
            imgGrade.setVisibility(View.VISIBLE);
            imgGrade.setImageResource(blueCertification[level - 1]);
        }else {
            imgGrade.setVisibility(View.VISIBLE);
            imgGrade.setImageResource(yellowCertification[level - 1]);
        }

    }

    @Override
    public void onClick(View v) {
        // Each row opens its activity with the current loginBean under USER_INFO. The points row
        // first makes a network request instead.
        switch (v.getId()) {
            case R.id.ll_about_us:
                Intent intentAbout = new Intent(getActivity(), AboutDaidaiActivity.class);
                intentAbout.putExtra(USER_INFO, loginBean);
                startActivity(intentAbout);
                break;

            case R.id.ll_user_info:
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra(USER_INFO, loginBean);
                startActivity(intent);
                break;
            case R.id.ll_registration:
                Intent intentReg = new Intent(getActivity(), RealNameRegistrationActivity.class);
                intentReg.putExtra(USER_INFO, loginBean);
                startActivity(intentReg);
                break;
            case R.id.ll_my_business_card:
                Intent intentCard = new Intent(getActivity(), MyBusinessCardActivity.class);
                intentCard.putExtra(USER_INFO, loginBean);
                startActivity(intentCard);
                break;
            case R.id.ll_my_team:
                Intent intentTeam = new Intent(getActivity(), TeamActivity.class);
                intentTeam.putExtra(USER_INFO, loginBean);
                startActivity(intentTeam);
                break;
            case R.id.ll_my_integration:
                getIntegration();
                break;
            case R.id.ll_my_business_info:
                Intent intentCompancy = new Intent(getActivity(), MyCompancyActivity.class);
                intentCompancy.putExtra(USER_INFO, loginBean);
                startActivity(intentCompancy);
                break;
            case R.id.ll_share_app:
                Intent intentShare = new Intent(getActivity(), ShareAppActivity.class);
                intentShare.putExtra(USER_INFO, loginBean);
                startActivity(intentShare);
                break;
            case R.id.ll_feed_back:
                Intent intentFeed = new Intent(getActivity(), FeedBackActivity.class);
                intentFeed.putExtra(USER_INFO, loginBean);
                startActivity(intentFeed);
                break;
        }
    }

    /**
     * Sends the sign-on request with back set to "Broker/show". On success it reads url from the
     * response and opens IntegrationActivity with that URL, the title "my points" and the action
     * bar shown.
     */
    public void getIntegration() {
        new BrokerJsonRequest(getActivity()) {
            @Override
            protected CharSequence getSuccessedCode() {
                return "borker";
            }
        }.setUrl(USER_SIGNON).addParams("back", "Broker/show").setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {
                IntegrationBean integrationBean = new Gson().fromJson(string, IntegrationBean.class);
                Intent intentIn = new Intent(getActivity(), IntegrationActivity.class);
                intentIn.putExtra("url", integrationBean.url);
                intentIn.putExtra("title", "我的积分");
                intentIn.putExtra("hideActionBar", false);
                startActivity(intentIn);
            }

            @Override
            public void onFailed(int errorCode) {
                // Each listed code shows its own toast; any other failure code shows nothing.
                switch (errorCode) {
                    case 10021:
                        t("自动登陆请求失败");
                        break;
                    case 404:
                        t("请求404");
                        break;
                    case 10002:
                        t("客户端校验失败");
                        break;
                    case 10003:
                        t("登录校验失败");
                        break;
                    case 10001:
                        t("uid为空");
                        break;
                }
            }
        }).request();
    }

    private void uploadImage(File file) throws FileNotFoundException {
        // isEnableFile decides whether the upload goes ahead. When it returns false, the message
        // tells the user the file is larger than 10M and nothing is sent.
        if (!FileUtils.isEnableFile(file)) {
            t("文件大于10M，请重新选择");
        } else {
            BrokerImageUploadRequest request = new BrokerImageUploadRequest(getActivity());
            request.addParams("type", "img");
            request.addImage(new FileWrpper(file));
            request.setUrl(EDIT_INFO);
            request.setListener(new BrokerBaseRequest.OnRequestListener() {
                @Override
                public void onSuccessed(String string) {
                    // parseValue returns "" when the response has no data.HeadImg. The next
                    // loadData then shows the default avatar.
                    userInfo.HeadImg = parseValue(string, "HeadImg");
                    ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, myHeadImg);
                    // Serialises the whole loginBean so that the cached login JSON, which loadData
                    // reads, holds the new avatar URL.
                    String editInfo = getJsonData(loginBean);
                    LruCacheHelper.getInstance().save("login_info", editInfo);
                    // Saves the H_VERSION value from the same response under "h_version"; it is ""
                    // if the field is absent.
                    CacheUtils.putString("h_version", parseValue(string, "H_VERSION"));
                }

                @Override
                public void onFailed(int errorCode) {
                    // For codes not listed below, errorMsg is still null when t is called.
                    String errorMsg = null;
                    switch (errorCode) {
                        case 10003:
                            errorMsg = "该用户非经纪人";
                            break;
                        case 10002:
                            errorMsg = "登录校验失败";
                            break;
                        case 10001:
                            errorMsg = "客户端校验失败";
                            break;
                        case 10016:
                            errorMsg = "身份证号码错误";
                            break;
                        case 10017:
                            errorMsg = "身份证已被绑定";
                            break;
                        case 10015:
                            errorMsg = "图片上传失败";
                            break;
                        case 10014:
                            errorMsg = "参数错误（type错误）";
                            break;
                        case 10018:
                            errorMsg = "姓名错误，须2到7位汉字";
                            break;
                        case 10005:
                            errorMsg = "type为空";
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so file and cameraImagePath keep their earlier values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera has already written the photo to cameraImagePath, so the crop screen
                // is given that path directly.
                case GETPICFROM_CAMERA:
                    // 调用裁剪功能
                    Intent cameraIntent = new Intent(getActivity(), CropActivtiy.class);
                    cameraIntent.putExtra("FilePath", cameraImagePath);
                    file = new File(cameraImagePath);
                    startActivityForResult(cameraIntent, IMAGE_CROP);
                    break;
                case GETPICFROM_GALLERY:
                    // The gallery returns a Uri. FileUtils turns it into a file path, because
                    // CropActivtiy is given a path rather than a Uri.
                    Uri uri = data.getData();
                    String path = FileUtils.getRealFilePath(getActivity(), uri);

                    // 调用裁剪功能
                    Intent galleryIntent = new Intent(getActivity(), CropActivtiy.class);
                    galleryIntent.putExtra("FilePath", path);
                    file = new File(path);
                    startActivityForResult(galleryIntent, IMAGE_CROP);
                    break;
                case IMAGE_CROP:
                    // The crop screen returns encoded image bytes under "bitmap". They are decoded
                    // here only to check that they form an image; the raw bytes are what get
                    // written and uploaded.
                    byte[] bytes = data.getByteArrayExtra("bitmap");

                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    if (bitmap != null) {
                        try {
                            // Uploads only if the source picked in the earlier step is still set
                            // and still exists.
                            if (file != null && file.exists()) {
                                // Writes the cropped bytes to a new image path instead of
                                // overwriting the source file.
                                File photo = FileUtils.getFileFromBytes(bytes, FileUtils.getImagePath());
                                uploadImage(photo);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads the string at data.key from a response. For example, {"data":{"HeadImg":"a.jpg"}} with
     * key "HeadImg" gives "a.jpg". Any parse error or missing key prints the stack trace and
     * returns "".
     */
    public String parseValue(String json, String key) {
        String value = "";
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            value = data.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Uses the same Gson mapping as loadData, so the saved string can be parsed back into a
     * LoginBean.
     */
    public String getJsonData(LoginBean loginBean) {
        return new Gson().toJson(loginBean);
    }
}
