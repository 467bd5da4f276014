/*
 * onInitData prefills the phone field from the "higherlevel" extra and takes one Gson snapshot of
 * the cached login info. Confirming posts the phone number to team/joinTeam. On success, Fid, Fids
 * and fCName from the response's data object overwrite the snapshot, the whole snapshot is saved
 * back, and the screen ends with RESULT_OK. The result carries no data intent, so the new values
 * reach other screens only through the cache. Server error codes are turned into messages for t.
 */
package com.evrorio.bxddbroker.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.ClearableEditText;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改上级
 *
 * Edits the superior broker by phone number through the join-team endpoint and refreshes the
 * cached team fields.
 */
public class EditHigherLevelActivity extends BaseActivity {

    private ClearableEditText editText;
    private TextView tvUpdate;

    private static final String EDIT_HIGHERLEVEL = "team/joinTeam";
    public static final String NEW_HIGHER_LEVEL = "higherLevel";

    private Gson mGson;
    /**
     * Read once in onInitData and edited on success, so any cache write made elsewhere after this
     * screen opened is overwritten by the save.
     */
    private LoginBean loginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_higherlevel);
    }

    @Override
    public void onInitViews() {
        editText = (ClearableEditText) findViewById(R.id.et_modify);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
    }

    @Override
    public void onInitListeners() {
        tvUpdate.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("修改信息", this);

        Intent intent = getIntent();
        editText.setText(intent.getStringExtra("higherlevel"));
        // Cursor goes after the prefilled number; a missing extra leaves the field empty with the
        // cursor at 0.
        editText.setSelection(editText.length());

        mGson = new Gson();
        String data = LruCacheHelper.getInstance().get("login_info");
        loginBean = mGson.fromJson(data, LoginBean.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update:
                editUserInfo();
                break;
            case R.id.header_back_ib:
                finish();
            default:
                break;
        }
    }

    public void editUserInfo() {
        // Only emptiness is checked here; the number's format is left to the server, which answers
        // 30002 when no user has that number.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            t("手机号不能为空");
        } else {
            new BrokerJsonRequest(this)
                    .setUrl(EDIT_HIGHERLEVEL)
                    .addParams("phone", editText.getText().toString())
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSuccessed(String response) {
                            v("修改成功");

                            // If parsing throws a JSONException, the cache save is skipped, but
                            // setResult and finish below still run, so the caller gets RESULT_OK
                            // while the cached team fields stay as before.
                            try {
                                JSONObject result = new JSONObject(response);
                                JSONObject object = JsonUtil.getObject(result, "data");
                                // Only these three team fields are replaced; the rest of the
                                // snapshot is saved exactly as it was loaded.
                                loginBean.data.Fid = JsonUtil.getValue(object, "Fid");
                                loginBean.data.Fids = JsonUtil.getValue(object, "Fids");
                                loginBean.data.fCName = JsonUtil.getValue(object, "fCName");

                                LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // Any code not listed, such as 10005, leaves error null, so t is
                            // called with null.
                            String error = null;
                            switch (errorCode) {
                                case 10001:
                                    error = "客户端校验失败";
                                    break;
                                case 10002:
                                    error = "登录校验失败";
                                    break;
                                case 10003:
                                    error = "无效经纪人";
                                    break;
                                case 30000:
                                    error = "添加失败（已存在直系组织关系";
                                    break;
                                case 30002:
                                    error = "手机号错误，无此手机号关联用户";
                                    break;
                                case 30003:
                                    error = "手机号关联用户非经纪人";
                                    break;
                                case 30004:
                                    error = "加入组织失败";
                                    break;
                                case 30010:
                                    error = "已在其团队中";
                                    break;
                            }

                            t(error);
                        }
                    })
                    .request();
        }
    }
}
