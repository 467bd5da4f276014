/*
 * Logs a broker in by phone number and SMS code. The get-code button checks the number and, when
 * no countdown is running, asks the server to send an SMS. A confirmed send starts a 60-second
 * countdown on mHandler that blocks further requests until it ends. If the server answers 10105, a
 * picture-code dialog opens, and its text is checked against the server; each failure reloads a
 * new picture. A successful login parses the reply into LoginBean, caches the session and profile
 * fields, registers the push alias, and opens MainActivity with uid, aid and skey while closing
 * this screen.
 */
package com.evrorio.bxddbroker.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.message.PushManager;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.ClearableEditText;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements PicVerifyCodeDialog.OnPicVerifyCodeListener{
    /**
     * Length of the resend countdown in seconds. mTimingNumber equals it exactly when no countdown
     * is running, and both the label update and requestVerifyCode use that equality to tell idle
     * from counting.
     */
    public static final int VERIFY_CODE_INTERVAL = 60;
    public static final String PIC_VERIFY_CODE = "https://broker.app.example/util/image/";
    public static final String PIC_VERIFY_CODE_VERIFY = "https://broker.app.example/user/verifyCode/";
    /**
     * Relative paths handed to BrokerJsonRequest.setUrl, unlike the two absolute picture-code URLs
     * above.
     */
    public static final String SMS_VERIFY_CODE = "util/sms/";
    public static final String SMS_LOGIN = "user/loginByMsg";

    /**
     * Seconds left before another SMS may be requested; the tick sets it back to
     * VERIFY_CODE_INTERVAL when the countdown ends.
     */
    private int mTimingNumber = VERIFY_CODE_INTERVAL;

    private ClearableEditText etPhone;
    private ClearableEditText etCheckCode;
    private EditText etOrganizationCode;

    private TextView tvGetCode;
    private TextView tvLogin;
    private TextView tvLoginQuestion;

    private Handler mHandler;

    /**
     * Created once in onInitData and reused for every picture-code prompt, with this activity as
     * its listener.
     */
    private PicVerifyCodeDialog mPicVerifyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onInitViews() {
        setStatusBarTintColor(Color.parseColor("#3d78c7"));
        etPhone = (ClearableEditText)findViewById(R.id.et_phone);
        etCheckCode = (ClearableEditText)findViewById(R.id.et_checkcode);
        etOrganizationCode = (EditText)findViewById(R.id.et_organization_code);

        tvGetCode = (TextView)findViewById(R.id.tv_getcode);
        tvLogin = (TextView)findViewById(R.id.tv_login);
        tvLoginQuestion = (TextView)findViewById(R.id.tv_login_question);
    }

    @Override
    public void onInitListeners() {
        tvGetCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvLoginQuestion.setOnClickListener(this);

        etCheckCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        // DONE from the code field's keyboard logs in; login() sends nothing while
                        // the phone or the code is empty.
                        login();
                        result = true;
                        break;
                }
                return result;
            }
        });
    }

    @Override
    public void onInitData() {
        mPicVerifyDialog = new PicVerifyCodeDialog(this);
        mPicVerifyDialog.setOnPicVerifyCodeListener(this);

        mHandler = new Handler();
        // Counts down once per second until the verify code may be requested again
        mUpdateVerifyCodeTiming = new Runnable() {
            @Override
            public void run() {
                // Trace from 60: each run lowers the count and schedules the next, so the label
                // reads 59s, 58s and so on down to 0s. The run after 0 resets to 60, stops the
                // chain and restores the idle label, about 61 seconds after the first post.
                if (mTimingNumber > 0) {
                    mTimingNumber--;
                    mHandler.postDelayed(this, 1000);
                } else {
                    mTimingNumber = VERIFY_CODE_INTERVAL;
                    mHandler.removeCallbacks(this);
                }

                if (VERIFY_CODE_INTERVAL == mTimingNumber) {
                    tvGetCode.setText("获取验证码");
                } else {
                    tvGetCode.setText(String.format("%ss后重新获取", mTimingNumber));
                }
            }
        };
    }
    /**
     * Self-rescheduling tick built in onInitData; only the SMS-send success handler starts it.
     */
    private Runnable mUpdateVerifyCodeTiming;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getcode:
                String phone = etPhone.getText().toString();
                // The format check comes first, so an invalid number never reaches
                // requestVerifyCode or the server; requestSmsVerifyCode later re-checks only for
                // emptiness.
                if (Utils.isMobileNO(phone)) {
                    requestVerifyCode();
                } else {
                    t("手机号码为空或者格式有误，请重新检查");
                }
                break;
            case R.id.tv_login:
                // The button path checks only the code here; an empty phone is caught inside
                // login(), which then sends nothing and shows no message.
                if (TextUtils.isEmpty(etCheckCode.getText().toString())) {
                    t("请输入验证码");
                } else {
                    login();
                }
                break;
        }
    }

    /**
     * Reads both fields at call time and sends nothing if either is empty. The organization code
     * goes out as pKey even when empty, and device is always "1".
     */
    private void login() {
        String phone = etPhone.getText().toString();
        String verifyCode = etCheckCode.getText().toString();
        if (isNotEmpty(phone, verifyCode)) {
            Map<String, Object> params = new HashMap<>();
            params.put("Mobile", phone);
            params.put("device", "1");
            params.put("verifyCode", verifyCode);
            params.put("pKey", etOrganizationCode.getText().toString());
            new BrokerJsonRequest(this)
                    .setUrl(SMS_LOGIN)
                    .setParams(params)
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSuccessed(String result) {
                            t("登录成功");
                            BrokerApplication.IS_LOGIN = true;
                            Gson gson = new Gson();
                            LoginBean bean = gson.fromJson(result, LoginBean.class);
                            // bean.data holds the user fields; its uid, aid and skey are cached,
                            // used for the push alias and passed on to MainActivity.
                            LoginBean.UserInfo userInfo = bean.data;

                            CacheUtils.putString("current_uid", userInfo.Uid);
                            CacheUtils.putString("current_aid", userInfo.Aid);
                            CacheUtils.putString("current_skey", userInfo.sKey);
                            // The push alias is the user's Uid; it is registered after the new
                            // session is cached, since addAlias sends the cached session fields.
                            PushManager.getManager().registerAlias(userInfo.Uid);
                            CacheUtils.putString("current_idcard", userInfo.IDCard);
                            CacheUtils.putString("current_company", userInfo.company);
                            CacheUtils.putString("current_mobile", userInfo.Mobile);

                            // head_img goes to the personal store through putPersonalStr, unlike
                            // the session fields above, and the raw reply is also kept under
                            // login_info.
                            CacheUtils.putPersonalStr("head_img", userInfo.HeadImg);
                            LruCacheHelper.getInstance().save("login_info", result);

                            jump2MainActivity(userInfo);
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // Only 10100, a wrong SMS code, gets a message; any other failure code
                            // leaves the screen unchanged and shows no feedback.
                            switch (errorCode) {
                                case 10100:
                                    t("短信验证码错误");
                                    break;
                            }
                        }
                    }).request();
        }
    }

    /**
     * Calling finish() after startActivity removes the login screen, so Back from the main screen
     * does not return here.
     */
    private void jump2MainActivity(LoginBean.UserInfo userInfo) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("current_uid", userInfo.Uid);
        mainIntent.putExtra("current_aid", userInfo.Aid);
        mainIntent.putExtra("current_skey", userInfo.sKey);
        startActivity(mainIntent);
        finish();
    }

    private void requestVerifyCode() {
        // Only request when no countdown is running
        if (VERIFY_CODE_INTERVAL == mTimingNumber) {
            requestSmsVerifyCode();
        }
    }

    /**
     * show() must run before getVerifyCodeImageView, because the dialog creates its ImageView on
     * first show and the getter returns null until then. The phone number goes in the username
     * query parameter, so each load asks for a picture for the number currently typed.
     */
    private void requestPicVerifyCode() {
        mPicVerifyDialog.show();
        String url = String.format("%s?username=%s", PIC_VERIFY_CODE, etPhone.getText().toString());
        ImageLoaderHelper.getInstance().displayImage(url, mPicVerifyDialog.getVerifyCodeImageView(), new ImageLoadingListener() {

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // A load failure only toasts the reason; the dialog stays open with whatever image
                // it already held.
                t(failReason.toString());
            }
            @Override
            public void onLoadingStarted(String s, View view) {}
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {}
            @Override
            public void onLoadingCancelled(String s, View view) {}
        });
    }

    /**
     * Sends the phone with action loginMsg, the same action value that onVerify sends with the
     * picture code.
     */
    private void requestSmsVerifyCode() {
        String phone = etPhone.getText().toString();
        if (isNotEmpty(phone)) {
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("action", "loginMsg");
            new BrokerJsonRequest(this)
                    .setUrl(SMS_VERIFY_CODE)
                    .setParams(params)
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSuccessed(String result) {
                            t("验证码已发送至该手机，请注意查收");
                            // The countdown starts only after the server confirms the SMS was
                            // sent, so a failed send leaves the button usable at once. A second
                            // confirmation restarts the one chain rather than adding another.
                            mHandler.removeCallbacks(mUpdateVerifyCodeTiming);
                            mHandler.post(mUpdateVerifyCodeTiming);
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // Codes not listed below, and 10105, leave errorMsg null when it
                            // reaches t().
                            String errorMsg = null;
                            // Server error codes
                            switch (errorCode) {
                                case 1:
                                    errorMsg = "成功";
                                    break;
                                case 10001:
                                    errorMsg = "手机号为空";
                                    break;
                                case 10005:
                                    errorMsg = "频繁发送";
                                    break;
                                case 10006:
                                    errorMsg = "发送失败";
                                    break;
                                case 10013:
                                    errorMsg = "用户不存在";
                                    break;
                                case 10205:
                                    errorMsg = "该操作短信发送次数超限（今天）";
                                    break;
                                case 10105:
                                    // A picture verification code is required first
                                    requestPicVerifyCode();
                                    break;
                            }
                            t(errorMsg);
                        }
                    }).request();
        }
    }

    @Override
    public void onRefreshPicVerifyCode() {
        requestPicVerifyCode();
    }

    @Override
    public void onVerify(String picVerifyCode) {
        String phone = etPhone.getText().toString();
        if (isNotEmpty(phone, picVerifyCode)) {
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("action", "loginMsg");
            params.put("verifyCode", picVerifyCode);
            new BrokerJsonRequest(this)
                    .setUrl(PIC_VERIFY_CODE_VERIFY)
                    .setParams(params)
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSuccessed(String result) {
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            String errorMsg = "";
                            switch (errorCode) {
                                case 10101:
                                    errorMsg = "验证码错误";
                                    break;
                                case 10102:
                                    errorMsg = "操作码错误";
                                    break;
                            }
                            t(errorMsg);
                            requestPicVerifyCode();
                        }
                    }).request();
        }
    }

    /**
     * Returns false at the first null or empty argument and true otherwise, including when called
     * with no arguments; for example ("abc", "") stops at the second argument and returns false.
     */
    public boolean isNotEmpty(String... strings) {
        boolean result = false;
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                return result;
            }
        }
        result = true;
        return result;
    }
}
