/*
 * Builds a preview of the user's business card from the login JSON cached under "login_info":
 * avatar, name, company, position, introduction, verification state, score stars and membership
 * badge. onInitData fills the views found by onInitViews and stores the contact number in mobile,
 * which the message and call buttons later use. The share button opens a ShareCardWindow built
 * from the same LoginBean. onActivityResult hands results to UMShareAPI so the share library can
 * finish its flow.
 */
package com.evrorio.bxddbroker.main.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.ShareCardWindow;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.CircleImageView;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;

public class PreviewMyCardActivity extends BaseActivity {

    private TextView  tvUserName, tvCompany, tvPosition, tvIntroduce,tvRegistration,tvShare;
    private CircleImageView headImg;
    private LinearLayout llSendSms, llCallPhone;
    private String mobile;
    private RatingBar ratingBar;
    private ImageView imgGrade,imgBack;
    private ShareCardWindow shareCardWindow;
    /**
     * Five badge images per colour; the entry is picked by level minus one, blue for vip "1" and
     * yellow for any other non-zero vip value.
     */
    int[] blueCertification = {R.mipmap.mine_icon_certification_blue1, R.mipmap.mine_icon_certification_blue2,
            R.mipmap.mine_icon_certification_blue3, R.mipmap.mine_icon_certification_blue4, R.mipmap.mine_icon_certification_blue5};
    int[] yellowCertification = {R.mipmap.mine_icon_certification_yellow1, R.mipmap.mine_icon_certification_yellow2,
            R.mipmap.mine_icon_certification_yellow3, R.mipmap.mine_icon_certification_yellow4, R.mipmap.mine_icon_certification_yellow5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTintResource(R.mipmap.card_bg_head);
        setContentView(R.layout.activity_preview_mycard);

    }

    @Override
    public void onInitViews() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgGrade = (ImageView) findViewById(R.id.img_grade);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        llSendSms = (LinearLayout) findViewById(R.id.ll_send_message);
        llCallPhone = (LinearLayout) findViewById(R.id.ll_call_phone);
        headImg = (CircleImageView) findViewById(R.id.my_header_img);
        tvCompany = (TextView) findViewById(R.id.company_name_tv);
        tvRegistration = (TextView) findViewById(R.id.tv_registration);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        tvShare = (TextView) findViewById(R.id.tv_share_mycard);

    }

    @Override
    public void onInitListeners() {
        tvShare.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        llSendSms.setOnClickListener(this);
        llCallPhone.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // Reads the cached login, so edits that other screens saved there show up here.
        String json = LruCacheHelper.getInstance().get("login_info");
        LoginBean loginBean = new Gson().fromJson(json, LoginBean.class);
        LoginBean.UserInfo userInfo = loginBean.data;
        // An empty avatar URL falls back to the bundled default head image.
        if (!TextUtils.isEmpty(userInfo.HeadImg)) {
            ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, headImg);
        } else {
            headImg.setImageResource(R.mipmap.head_default);
        }
        // showTel, when set, takes precedence over the account Mobile for the message and call
        // actions and for the name fallback below.
        if (!TextUtils.isEmpty(userInfo.showTel)) {
            mobile = userInfo.showTel;
        } else {
            mobile = userInfo.Mobile;
        }

        // An empty company or position hides its view, whereas an empty introduction shows the
        // 暂无简介 text.
        if (!TextUtils.isEmpty(userInfo.company)) {
            tvCompany.setText(userInfo.company);
        } else {
            tvCompany.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(userInfo.position)) {
            tvPosition.setText(userInfo.position);
        } else {
            tvPosition.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(userInfo.describe)) {
            tvIntroduce.setText(userInfo.describe);
        } else {
            tvIntroduce.setText("暂无简介");
        }
        // authentication, revise and vip are dereferenced directly, so the cached login must
        // contain them.
        if (userInfo.authentication.equals("0")) {
            // Authentication "0" shows the registration label in place of the stars; any other
            // value shows the stars.
            findViewById(R.id.tv_registration).setVisibility(View.VISIBLE);
            findViewById(R.id.ratingbar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_registration).setVisibility(View.GONE);
            findViewById(R.id.ratingbar).setVisibility(View.VISIBLE);
            // score is parsed as a double, divided by ten, rounded up, then halved into the
            // rating: score 73 gives ceil(7.3) = 8 and 4.0 stars, and score 45 gives ceil(4.5) = 5
            // and 2.5 stars.
            double ceilScore = Math.ceil(Double.valueOf(userInfo.score) / 10);
            ratingBar.setRating((float) ceilScore / 2);
        }

        // Without a CName, the chosen contact number is shown as the name.
        if (!TextUtils.isEmpty(userInfo.CName)) {
            tvUserName.setText(userInfo.CName);
        } else {
            tvUserName.setText(mobile);
        }
        // revise "1" labels the registration text 认证中 and "2" labels it 未认证; any other value keeps
        // the layout's text.
        if (userInfo.revise.equals("1")) {
            tvRegistration.setText("认证中");

        } else if (userInfo.revise.equals("2"))  {
            tvRegistration.setText("未认证");
        }
        // level is 1-based for the badge arrays; a level outside 1..5 shows no badge, as vip "0"
        // does.
        int levelIndex = Utils.parseInteger(userInfo.level);
        if (userInfo.vip.equals("0") || levelIndex < 1 || levelIndex > blueCertification.length) {
            imgGrade.setVisibility(View.GONE);
        } else if (userInfo.vip.equals("1")) {
            imgGrade.setVisibility(View.VISIBLE);
            imgGrade.setImageResource(blueCertification[levelIndex - 1]);
        } else {
            imgGrade.setVisibility(View.VISIBLE);
            imgGrade.setImageResource(yellowCertification[levelIndex - 1]);
        }
        // Built once, after the views are filled, from the same cached bean, so the share popup
        // carries the data loaded above.
        shareCardWindow = new ShareCardWindow(PreviewMyCardActivity.this, loginBean);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_send_message:
                // smsto: opens a messaging app addressed to mobile, with a preset consultation
                // text as sms_body.
                Uri smsUri = Uri.parse("smsto:" + mobile);
                Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
                it.putExtra("sms_body", "您好，我有保险问题要咨询，方便时请回个电话。");
                startActivity(it);
                break;
            case R.id.ll_call_phone:
                // ACTION_DIAL only fills the dialer with the number; the user still places the
                // call.
                Uri uri = Uri.parse(String.format("tel:%s", mobile));
                Intent itCall = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(itCall);
                break;
            case R.id.tv_share_mycard:
                // The popup is anchored to the share text view.
                shareCardWindow.show(tvShare);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding every result to UMShareAPI lets the share library complete a share started
        // from the popup.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
