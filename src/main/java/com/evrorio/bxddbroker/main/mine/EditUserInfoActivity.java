/*
 * Single-field editor for several profile fields. The int extra "intent_modify" picks which field
 * is edited (name, shown phone, company address, QQ, WeChat or position) and sets the label, hint,
 * input type and the type key sent to user/editInfo. The string extra "intent_params" prefills the
 * field unless it is placeholder text. After a successful post, dealResult reads the stored value
 * back from the response's data object under a field-specific key and returns it as
 * "modify_response" with RESULT_OK. The cached login info is not touched here.
 */
package com.evrorio.bxddbroker.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.Constans;
import com.evrorio.bxddbroker.view.ClearableEditText;

import org.json.JSONObject;

/**
 * 修改个人信息
 */
public class EditUserInfoActivity extends BaseActivity {

    private TextView mUpdate;
    private TextView tvTitle;
    private TextView tvTips;

    private ClearableEditText edit;

    private int uid;
    /**
     * Read again in dealResult to choose the response key, so it has to keep the value set in
     * initIntent.
     */
    private int type;
    private String params;
    private String modifyType;

    private static final String EDIT_USERINFO = "user/editInfo";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
    }

    @Override
    public void onInitViews() {
        tvTitle = (TextView) findViewById(R.id.modify_title);
        edit = (ClearableEditText) findViewById(R.id.et_modify);
        tvTips = (TextView) findViewById(R.id.tishi);
        mUpdate = (TextView) findViewById(R.id.update_userinfo);

        // Called from the view hook because it writes to the views found just above; it must come
        // after those findViewById calls.
        initIntent();
    }


    @Override
    public void onInitListeners() {
        mUpdate.setOnClickListener(this);

    }

    @Override
    public void onInitData() {
        setTitle("修改信息", this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent; a type that matches no case keeps the
            // layout's labels and leaves modifyType null, and the request is still built with it.
            type = intent.getIntExtra("intent_modify", 0);
            params = intent.getStringExtra("intent_params");
            switch (type) {
                case Constans.INTENT_MODIFY_USER_NAME:
                    tvTitle.setText("姓名：");
                    modifyType = "name";
                    edit.setHint("请输入姓名");
                    // Same rule in every case below: the not-filled marker and any text containing
                    // the input prompt are not put into the field, so placeholder wording is never
                    // offered as a value to resend.
                    if (!"未填写".equals(params) && !params.contains("请输入")) {
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_USER_PHONE:
                    tvTitle.setText("手机号：");
                    modifyType = "showTel";
                    edit.setHint("请输入手机号");
                    // Numeric keyboard only; no length limit is set for the phone number.
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    if (!"未填写".equals(params) && !params.contains("请输入")) {
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_COMPANCY_LOCATION:
                    tvTitle.setText("地址：");
                    edit.setHint("请输入地址");
                    modifyType = "companyAddress";
                    // The address case is the only one that reveals the tips line.
                    tvTips.setVisibility(View.VISIBLE);
                    if (!"未填写".equals(params) && !params.contains("请输入")) {
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_QQ:
                    tvTitle.setText("QQ：");
                    edit.setHint("请输入QQ号");
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    modifyType = "qq";
                    if (!"未填写".equals(params) && !params.contains("请输入")) {
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_WX:
                    tvTitle.setText("微信：");
                    edit.setHint("请输入微信号");
                    modifyType = "wx";
                    if (!"未填写".equals(params) && !params.contains("请输入")) {
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_MY_POSITION:
                    tvTitle.setText("我的职位：");
                    edit.setHint("请输入职位");
                    modifyType = "position";
                    if (!"未填写".equals(params) && !params.contains("请输入")) {
                        edit.setText(params);
                    }
                    break;
            }
            // Cursor goes to the end of the trimmed text, so trailing spaces sit after it: "abc  "
            // puts it at 3. The trimmed length never exceeds the full length, so the index stays
            // in range.
            edit.setSelection(edit.getText().toString().trim().length());

        }

    }

    /**
     * header_back_ib only closes the screen; every other click sends the update.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                return;
            default:
                break;
        }
        editUserInfo();
    }

    /**
     * No local empty check is made here, so an empty field is posted as value "" and the server
     * decides.
     */
    public void editUserInfo() {
        new BrokerJsonRequest(this)
                .setUrl(EDIT_USERINFO)
                .addParams("type", modifyType)
                .addParams("value", edit.getText().toString())
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String response) {
                        v("修改成功");

                        // dealResult sets RESULT_OK with the parsed value; setResult has to happen
                        // before the activity finishes, or the caller does not receive it.
                        dealResult(response);

                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Any code not listed leaves error null for t.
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

    /**
     * Maps the edited field to the response key that holds its stored value. Name is sent as type
     * "name" but read back as "CName". If type matches no case, the intent gets no extra and the
     * caller still receives RESULT_OK.
     */
    private void dealResult(String result) {
        Intent intent = new Intent();
        switch (type) {
            case Constans.INTENT_MODIFY_USER_NAME:
                intent.putExtra("modify_response", parseValue(result, "CName"));
                break;
            case Constans.INTENT_MODIFY_USER_PHONE:
                intent.putExtra("modify_response", parseValue(result, "showTel"));
                break;
            case Constans.INTENT_MODIFY_COMPANCY_LOCATION:
                intent.putExtra("modify_response", parseValue(result, "companyAddress"));
                break;
            case Constans.INTENT_MODIFY_QQ:
                intent.putExtra("modify_response", parseValue(result, "qq"));
                break;
            case Constans.INTENT_MODIFY_WX:
                intent.putExtra("modify_response", parseValue(result, "wx"));
                break;
            case Constans.INTENT_MODIFY_MY_POSITION:
                intent.putExtra("modify_response", parseValue(result, "position"));
                break;
        }
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Returns data.<key> from the response, or "" when the JSON is malformed, has no data object
     * or lacks the key, because each of these throws and is caught. Example:
     * {"data":{"qq":"12345"}} with key "qq" gives "12345".
     */
    public String parseValue(String json, String key) {
        String value = "";
        try {
            JSONObject jb = new JSONObject(json);
            jb = jb.getJSONObject("data");
            value = jb.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
