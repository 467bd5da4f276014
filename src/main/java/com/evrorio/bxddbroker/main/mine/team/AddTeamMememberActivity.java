/*
 * Lets the user add a team member by phone number. Tapping the header's right-hand "添加" text posts
 * the typed number to the team/joinTeam endpoint and reports the outcome. On success the server's
 * result string is shown. On failure the returned error code is mapped to a Chinese message before
 * it is shown.
 */
package com.evrorio.bxddbroker.main.mine.team;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;

/**
 * 添加成员
 */
public class AddTeamMememberActivity extends BaseActivity {

    /**
     * Relative path handed to setUrl for the join request. It is the only endpoint this screen
     * calls.
     */
    private static final String JOIN_TEAM = "team/joinTeam";

    private EditText mPhoneEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_team_member);
    }

    @Override
    public void onInitViews() {
        mPhoneEt = (EditText) findViewById(R.id.add_team_member_phone_et);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        setTitle("添加成员");
        // Passes this activity along with the right header text, and onClick matches that view's
        // id header_right_text to call commit.
        setRightText("添加", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_right_text:
                commit();
                break;
        }
    }

    /**
     * Builds and fires a new request on every tap. The phone field's text goes out exactly as
     * typed, even when empty, under the "phone" parameter.
     */
    private void commit() {
        new BrokerJsonRequest(this)
                .setUrl(JOIN_TEAM)
                .addParams("phone", mPhoneEt.getText().toString())
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String result) {
                        showSuccessMsg(result);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Starts as null, so any error code the switch does not list, for example
                        // 500, reaches showErrorMsg as null.
                        String errorMsg = null;
                        // 30002 to 30004 describe the join itself: no user for the number, the
                        // user is not a broker, or the join failed. 10001 to 10003 are client,
                        // login and broker checks.
                        switch (errorCode){
                            case 30002:
                            {
                                errorMsg = "手机号错误，无此手机号关联用户";
                            }
                                break;
                            case 30003:
                            {
                                errorMsg = "手机号关联用户非经纪人";
                            }
                                break;
                            case 30004:
                            {
                                errorMsg = "加入组织失败";
                            }
                                break;
                            case 10003:
                            {
                                errorMsg = "无效经纪人";
                            }
                                break;
                            case 10001:
                            {
                                errorMsg = "客户端校验失败";
                            }
                                break;
                            case 10002:
                            {
                                errorMsg = "登录校验失败";
                            }
                                break;
                        }
                        showErrorMsg(errorMsg);
                    }
                })
                .request();
    }
}
