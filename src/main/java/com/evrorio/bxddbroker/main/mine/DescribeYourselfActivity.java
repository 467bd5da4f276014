/*
 * Edits the broker's free-text self-description. The current text arrives in the "describe" extra
 * and is capped for typing at 100 characters; on confirm it is posted to user/editInfo with type
 * "describe". On success, the cached login JSON under "login_info" is parsed with Gson, its
 * describe field is replaced, and it is written back. The new text then goes back to the caller as
 * the "info" extra with RESULT_OK. On failure, known server codes are mapped to a message that is
 * passed to t.
 */
package com.evrorio.bxddbroker.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;

public class DescribeYourselfActivity extends BaseActivity {

    private EditText editText;
    private TextView tvOk;

    /**
     * EditUserInfoActivity posts to the same path string with other type values.
     */
    private static final String EDIT_INFO = "user/editInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_describe_yourself);
    }

    @Override
    public void onInitViews() {
        editText = (EditText) findViewById(R.id.et_contents);
        tvOk = (TextView) findViewById(R.id.tv_ok);
    }


    @Override
    public void onInitListeners() {
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("修改简介", this);

        Intent intent = getIntent();
        editText.setText(intent.getStringExtra("describe"));
        // Puts the cursor after the prefilled text; if the extra was missing, setText(null) leaves
        // the field empty and the position is 0.
        editText.setSelection(editText.length());
        // TextView runs its filters when text is set, so installing the filter after setText
        // limits later input to 100 characters but leaves a longer prefilled text as it is.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100),
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                editUserInfo();
                break;
            case R.id.header_back_ib:
                finish();
            default:
                break;
        }
    }

    public void editUserInfo() {
        // Only an empty string is rejected; whitespace-only text passes and is sent as typed.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            t("简介内容不能为空");
        } else {
            new BrokerJsonRequest(this)
                    .setUrl(EDIT_INFO)
                    .addParams("type", "describe")
                    .addParams("value", editText.getText().toString())
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSuccessed(String response) {
                            v("修改成功");

                            // The login snapshot is read when the response arrives, so every field
                            // except describe keeps whatever the cache holds at that moment.
                            String data = LruCacheHelper.getInstance().get("login_info");
                            Gson gson = new Gson();
                            LoginBean loginBean = gson.fromJson(data, LoginBean.class);

                            LoginBean.UserInfo userInfo = loginBean.data;
                            // The text is read from the field again, so any edit made while the
                            // request was in flight is what gets cached and returned, which may
                            // differ from what was sent.
                            userInfo.describe = editText.getText().toString();

                            String userData = getJsonData(loginBean);

                            // Saving under the same key is what lets other screens that read
                            // login_info, such as the higher-level editor, see the new
                            // description.
                            LruCacheHelper.getInstance().save("login_info", userData);

                            Intent intent = new Intent();
                            intent.putExtra("info", userInfo.describe);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // Any code not listed leaves error null, and null is what t receives;
                            // for example, 10004 has no case.
                            String error = null;
                            switch (errorCode) {
                                case 10001:
                                    error = "客户端校验失败";
                                    break;
                                case 10002:
                                    error = "登录校验失败";
                                    break;
                                case 10003:
                                    error = "该用户非经纪人";
                                    break;
                                case 10005:
                                    error = "type为空";
                                    break;
                                case 10014:
                                    error = "参数错误（type错误）";
                                    break;
                                case 10015:
                                    error = "图片上传失败";
                                    break;
                                case 10016:
                                    error = "身份证号码错误";
                                    break;
                                case 10017:
                                    error = "身份证已被绑定";
                                    break;
                                case 10018:
                                    error = "姓名错误，须2到7位汉字";
                                    break;
                                case 10020:
                                    error = "个人简介太长";
                                    break;
                            }

                            t(error);
                        }
                    })
                    .request();
        }
    }
    /**
     * Serializes the whole bean with a fresh default Gson, including the fields this screen never
     * touched.
     */
    public String getJsonData(LoginBean loginBean) {
        return new Gson().toJson(loginBean);
    }
}
