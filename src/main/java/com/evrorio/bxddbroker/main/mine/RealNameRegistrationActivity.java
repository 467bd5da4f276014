/*
 * Collects a broker's name, ID card number and two photos (a qualification certificate and a work
 * ID), then sends them together in one upload request to "auth/uploadFile". Each photo slot has
 * its own popup, its own camera and gallery request codes, its own path fields and its own File
 * field. onActivityResult fills a slot's File and swaps that slot from the add prompt to the
 * preview. The login JSON cached under "login_info" prefills the name, ID and head images, and on
 * success the same bean is saved back with revise set to "1". onInitListeners uses the views found
 * in onInitViews, so those two must run in that order.
 */
package com.evrorio.bxddbroker.main.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerImageUploadRequest;
import com.evrorio.bxddbroker.http.FileWrpper;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.SelectPicWindow;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.utils.fileutils.FileUtils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.CircleImageView;
import com.evrorio.bxddbroker.view.ClearableEditText;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;

public class RealNameRegistrationActivity extends BaseActivity {

    //请求相机
    private static final int GETPICFROM_CAMERA = 111;
    //请求相册
    private static final int GETPICFROM_GALLERY = 112;
    //请求相机
    private static final int GETPICFROM_CAMERA_IMG = 113;
    //请求相册
    private static final int GETPICFROM_GALLERY_IMG = 114;

    //上传图片
    private static final String UPLOAD_IMG = "auth/uploadFile";

    //头像
    private CircleImageView userHeadImg1;
    /**
     * Both head image views show the same HeadImg value, or the same default picture.
     */
    private CircleImageView userHeadImg2;
    //姓名
    private ClearableEditText etUserName;
    //身份证号
    private ClearableEditText etIdCard;
    //资格证照片
    private ImageView imgCard1;
    //取消照片1
    private ImageView imgDelete1;
    //工作证照片
    private ImageView imgCard2;
    //取消照片2
    private ImageView imgDelete2;
    //添加图片布局
    private LinearLayout llTipLayout1;
    //图片布局
    private LinearLayout llImgLayout1;
    //添加图片布局
    private LinearLayout llTipLayout2;
    //图片布局
    private LinearLayout llImgLayout2;
    //确定提交
    private TextView tvOk;

    //添加资格证照片
    private TextView tvCardIcon1;
    //添加工作证照片
    private TextView tvCardIcon2;

    //选择拍照弹窗1
    private SelectPicWindow menuWindow1;
    //选择拍照弹窗2
    private SelectPicWindow menuWindow2;

    //拍摄的照片
    private String cameraImagePath1;
    //选取的照片
    private String mImageFilePath1;
    //拍摄的照片
    private String cameraImagePath2;
    //选取的照片
    private String mImageFilePath2;

    //选取的照片1
    private File file1;
    //选取的照片2
    private File file2;

    //登录bean
    private LoginBean loginBean;

    /**
     * This is the same object as loginBean.data, so changing a field here also changes what
     * getJsonData writes back to the cache.
     */
    private LoginBean.UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_registration);
        // The camera output path is picked before the camera starts, and the result Intent does
        // not carry it back. Restoring it here lets a recreated screen still find the captured
        // file. file1 and file2 are not restored.
        if (savedInstanceState != null) {
            cameraImagePath1 = savedInstanceState.getString("cameraImagePath1");
            cameraImagePath2 = savedInstanceState.getString("cameraImagePath2");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a camera result that reaches a screen recreated while the camera was open.
        outState.putString("cameraImagePath1", cameraImagePath1);
        outState.putString("cameraImagePath2", cameraImagePath2);
    }

    @Override
    public void onInitViews() {
        userHeadImg1 = (CircleImageView) findViewById(R.id.user_head_img1);
        userHeadImg2 = (CircleImageView) findViewById(R.id.user_head_img2);
        etUserName = (ClearableEditText) findViewById(R.id.et_username);
        etIdCard = (ClearableEditText) findViewById(R.id.et_idcard);
        imgCard1 = (ImageView) findViewById(R.id.img_card1);
        imgDelete1 = (ImageView) findViewById(R.id.img_delete1);
        imgCard2 = (ImageView) findViewById(R.id.img_card2);
        imgDelete2 = (ImageView) findViewById(R.id.img_delete2);
        // The first photo slot uses the plain ll_tip_layout and ll_img_layout ids, and the second
        // slot uses the "card" ids.
        llTipLayout1 = (LinearLayout) findViewById(R.id.ll_tip_layout);
        llImgLayout1 = (LinearLayout) findViewById(R.id.ll_img_layout);
        llTipLayout2 = (LinearLayout) findViewById(R.id.ll_tipcard_layout);
        llImgLayout2 = (LinearLayout) findViewById(R.id.ll_imgcard_layout);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvCardIcon1 = (TextView) findViewById(R.id.tv_card_icon1);
        tvCardIcon2 = (TextView) findViewById(R.id.tv_card_icon2);
    }

    @Override
    public void onInitListeners() {
        tvCardIcon1.setOnClickListener(this);
        tvCardIcon2.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        imgDelete1.setOnClickListener(this);
        imgCard1.setOnClickListener(this);
        imgDelete2.setOnClickListener(this);
        imgCard2.setOnClickListener(this);

        // There are two separate popups so that each slot's callbacks start activities with that
        // slot's own request codes.
        menuWindow1 = new SelectPicWindow(this);
        menuWindow2 = new SelectPicWindow(this);

        //设置监听器
        menuWindow1.setOnItemClickListener(new SelectPicWindow.OnItemClickListener() {
            @Override
            public void takePhoto() {
                // 新建一个文件保存拍摄的原图
                cameraImagePath1 = FileUtils.getImagePath();
                // The path is kept in the field before launching, because onActivityResult reads
                // cameraImagePath1 to find the captured photo.
                Uri pathUri = Uri.fromFile(new File(cameraImagePath1));
                Intent intent = Utils.openCamera(pathUri);
                startActivityForResult(intent, GETPICFROM_CAMERA);
            }

            @Override
            public void selectPhoto() {
                // The gallery returns the picked item's URI in the result Intent, and
                // onActivityResult turns it into a file path.
                Intent intent = Utils.openGallery();
                startActivityForResult(intent, GETPICFROM_GALLERY);
            }
        });

        menuWindow2.setOnItemClickListener(new SelectPicWindow.OnItemClickListener() {
            @Override
            public void takePhoto() {
                // 新建一个文件保存拍摄的原图
                cameraImagePath2 = FileUtils.getImagePath();
                Uri pathUri = Uri.fromFile(new File(cameraImagePath2));
                Intent intent = Utils.openCamera(pathUri);
                // This works the same as slot 1, but with request codes 113 and 114 and the slot 2
                // fields.
                startActivityForResult(intent, GETPICFROM_CAMERA_IMG);
            }

            @Override
            public void selectPhoto() {
                Intent intent = Utils.openGallery();
                startActivityForResult(intent, GETPICFROM_GALLERY_IMG);
            }
        });
    }

    @Override
    public void onInitData() {
        setTitle("实名认证", this);

        // When the cache holds nothing, an empty LoginBean is used instead. If its data field is
        // null, the HeadImg check below will throw.
        String userInfoStr = LruCacheHelper.getInstance().get("login_info");
        if(!TextUtils.isEmpty(userInfoStr)) {
            loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
        }else {
            loginBean = new LoginBean();
        }
        // If the cached JSON has no data object, userInfo is null here.
        userInfo = loginBean.data;

        if(!TextUtils.isEmpty(userInfo.HeadImg)) {
            ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, userHeadImg1);
            ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, userHeadImg2);
        }else {
            userHeadImg1.setImageResource(R.mipmap.head_default);
            userHeadImg2.setImageResource(R.mipmap.head_default);
        }


        // setSelection puts the cursor after the prefilled text. It is only applied when the
        // cached value is non-empty.
        if(!TextUtils.isEmpty(userInfo.CName)){
            etUserName.setText(userInfo.CName);
            etUserName.setSelection(etUserName.length());
        }

        if(!TextUtils.isEmpty(userInfo.IDCard)){
            etIdCard.setText(userInfo.IDCard);
            etIdCard.setSelection(etIdCard.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.tv_card_icon1:
                // Both popups are anchored to the window's decor view.
                menuWindow1.show(getWindow().getDecorView());
                break;
            case R.id.tv_ok:
                sendRegistrationInfo();
                break;
            case R.id.tv_card_icon2:
                menuWindow2.show(getWindow().getDecorView());
                break;
            case R.id.img_delete1:
                // Only file1 is cleared, and that is what makes uploadImage reject the slot.
                // mImageFilePath1 keeps the old path, so tapping the preview still passes it.
                file1 = null;
                llImgLayout1.setVisibility(View.GONE);
                llTipLayout1.setVisibility(View.VISIBLE);
                break;
            case R.id.img_card1:
                // The preview screen gets the path of whatever was last picked or captured for
                // slot 1.
                Intent intent1 = new Intent(this, PictureShowActivity.class);
                intent1.putExtra("filePath", mImageFilePath1);
                startActivity(intent1);
                break;
            case R.id.img_delete2:
                file2 = null;
                llImgLayout2.setVisibility(View.GONE);
                llTipLayout2.setVisibility(View.VISIBLE);
                break;
            case R.id.img_card2:
                Intent intent2 = new Intent(this, PictureShowActivity.class);
                intent2.putExtra("filePath", mImageFilePath2);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * This checks only for empty text. " " counts as non-empty, so whitespace passes through.
     * Format problems come back as server error codes 10016 and 20002.
     */
    public void sendRegistrationInfo() {
        //检测有无姓名
        if (TextUtils.isEmpty(etUserName.getText().toString()) ||
                TextUtils.isEmpty(etIdCard.getText().toString())) {
            t("姓名为空或身份证为空");
        } else {
            try {
                uploadImage(file1, file2);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The checks run in order, and the first one that fails shows its message and stops. For
     * example, if file1 is valid and file2 is null, the user sees only the work ID message. A
     * false result from FileUtils.isEnableFile is reported as the file being over 10 MB.
     */
    private void uploadImage(File file1, File file2) throws FileNotFoundException {
        if(file1 == null) {
            t("代理人资格证照片不存在");
        }else if(!FileUtils.isEnableFile(file1)){
            t("代理人资格证照片文件大于10M，请重新选择");
        }else if(file2 == null) {
            t("工作证照片不存在");
        }else if(!FileUtils.isEnableFile(file2)){
            t("工作证照片文件大于10M，请重新选择");
        }else {
            BrokerImageUploadRequest request = new BrokerImageUploadRequest(this);
            request.addParams("type", 2);
            // file1 is added before file2, so the certificate photo comes before the work ID photo
            // in the request.
            request.addImage(new FileWrpper(file1));
            request.addImage(new FileWrpper(file2));
            request.addParams("name", etUserName.getText().toString());
            request.addParams("idcard", etIdCard.getText().toString());
            request.setUrl(UPLOAD_IMG);
            request.setListener(new BrokerBaseRequest.OnRequestListener() {
                @Override
                public void onSuccessed(String string) {
                    v("修改成功");
                    userInfo.revise = "1";
                    String info = getJsonData(loginBean);
                    LruCacheHelper.getInstance().save("login_info", info);
                    finish();
                }

                @Override
                public void onFailed(int errorCode) {
                    // Codes that are not listed leave errorMsg null, and it is still passed to t.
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
                        case 10010:
                            errorMsg = "已上传或已审核，参数错误";
                            break;
                        case 10015:
                            errorMsg = "图片上传错误信息";
                            break;
                        case 10016:
                            errorMsg = "身份证号格式错误";
                            break;
                        case 20002:
                            errorMsg = "姓名格式错误";
                            break;
                    }
                    t(errorMsg);
                }
            });
            request.request();
        }
    }

    public String getJsonData(LoginBean loginBean){
        return new Gson().toJson(loginBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the slot keeps its previous photo.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GETPICFROM_CAMERA:
                case GETPICFROM_GALLERY:
                    // The path is reset and then set by whichever branch matches the request code.
                    mImageFilePath1 = "";
                    if (requestCode == GETPICFROM_CAMERA) {
                        // 拍摄的原图
                        mImageFilePath1 = cameraImagePath1;
                        file1 = new File(mImageFilePath1);
                        AndroidUtils.loadBitmap(imgCard1, mImageFilePath1);
                    } else if (requestCode == GETPICFROM_GALLERY) {
                        // 选取的图片
                        Uri uri = data.getData();
                        // FileUtils.getRealFilePath turns the gallery URI into a filesystem path
                        // for File and the bitmap loader.
                        mImageFilePath1 = FileUtils.getRealFilePath(this, uri);
                        file1 = new File(mImageFilePath1);
                        AndroidUtils.loadBitmap(imgCard1, mImageFilePath1);
                    }

                    // After either branch, slot 1 switches from the add prompt to the preview.
                    llImgLayout1.setVisibility(View.VISIBLE);
                    llTipLayout1.setVisibility(View.GONE);

                    break;
                case GETPICFROM_CAMERA_IMG:
                case GETPICFROM_GALLERY_IMG:
                    // Slot 2 follows the same steps, using cameraImagePath2, file2 and imgCard2.
                    mImageFilePath2 = "";
                    if (requestCode == GETPICFROM_CAMERA_IMG) {
                        // 拍摄的原图
                        mImageFilePath2 = cameraImagePath2;
                        file2 = new File(mImageFilePath2);
                        AndroidUtils.loadBitmap(imgCard2, mImageFilePath2);
                    } else if (requestCode == GETPICFROM_GALLERY_IMG) {
                        // 选取的图片
                        Uri uri = data.getData();
                        mImageFilePath2 = FileUtils.getRealFilePath(this, uri);
                        file2 = new File(mImageFilePath2);
                        AndroidUtils.loadBitmap(imgCard2, mImageFilePath2);
                    }

                    llImgLayout2.setVisibility(View.VISIBLE);
                    llTipLayout2.setVisibility(View.GONE);

                    break;
            }
        }
    }
}
