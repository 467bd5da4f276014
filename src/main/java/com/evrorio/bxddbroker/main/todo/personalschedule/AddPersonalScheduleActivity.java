package com.evrorio.bxddbroker.main.todo.personalschedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.AddPersonalScheduleBean;
import com.evrorio.bxddbroker.bean.PersonalSchedule;
import com.evrorio.bxddbroker.bean.PersonalScheduleBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPersonalScheduleActivity extends BaseActivity {

    private EditText mContentEt;
    private TextView mWarningTv;
    /**
     * TYPE_ADD and TYPE_EDIT are the result codes passed to setResult, so the caller can tell a
     * new item from a changed one.
     */
    public static final int TYPE_ADD = 100;
    public static final int TYPE_EDIT = 101;
    /**
     * The same key carries the item into this screen and carries the server's copy back out in the
     * result intent.
     */
    public static final String PERSONAL_SCHEDULE = "personalSchedule";
    public static final String PERSONAL_SCHEDULE_VERSION = "personalScheduleVersion";
    public static final int TYPE_REQUEST_OPERATE = 1000;
    /**
     * Relative paths handed to BrokerJsonRequest.setUrl for the edit and add calls.
     */
    private static final String EDIT_PERSONAL_SCHEDULE = "todo/editTodo";
    private static final String ADD_PERSONAL_SCHEDULE = "todo/addTodo";
    /**
     * Starts true and is cleared once by enterEditMode; together with a non-null mPersonalSchedule
     * it decides whether a header tap enters edit mode or commits.
     */
    private boolean mEditable = true;
    private DatePickerDialog mDateDialog;
    private static final String DATE_FORMATE = "yyyy年MM月dd日 E HH:mm";
    private SimpleDateFormat mSimpleDateFormate;
    /**
     * The reminder time in whole seconds. It stays 0 until a date is picked or a stored item is
     * loaded, and commit refuses to send while it is 0.
     */
    private long mWarningTime;
    private TextView rightText;
    /**
     * Null in add mode. When set, commit takes the edit path, and delete and done act on this
     * item's id.
     */
    private PersonalSchedule mPersonalSchedule;
    private LinearLayout mOperateLayout; // 查看详情/编辑时的底部操作布局

    private Gson mGson;
    private PersonalScheduleBean mPersonalScheduleBean; // 整个Bean

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_personal_schedule);
    }

    @Override
    public void onInitViews() {
        mContentEt = (EditText) findViewById(R.id.add_personal_schedule_content_et);
        mWarningTv = (TextView) findViewById(R.id.add_personal_schedule_warning_time_tv);
        rightText = (TextView) findViewById(R.id.header_right_text);
        mOperateLayout = (LinearLayout) findViewById(R.id.add_personal_schedule_operate_layout);
    }

    @Override
    public void onInitListeners() {
        mWarningTv.setOnClickListener(this);
        findViewById(R.id.add_personal_schedule_delete_tv).setOnClickListener(this);
        findViewById(R.id.add_personal_schedule_sure_done_tv).setOnClickListener(this);
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文字非空时设为白色
                if (TextUtils.isEmpty(mContentEt.getText().toString())) {

                } else {
                    rightText.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mContentEt.getText().toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.dark_text_color));
                } else {
                    rightText.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Add-mode title, button text and colour are set first, and the detail branch below overrides
     * them.
     */
    @Override
    public void onInitData() {
        setTitle("添加事项");
        setRightText("添加", this);
        // Starts the header text colour in step with the content field, dark while the field is
        // empty, the same rule the text watcher applies after each change.
        if (TextUtils.isEmpty(mContentEt.getText().toString())) {
            rightText.setTextColor(getResources().getColor(R.color.dark_text_color));
        } else {
            rightText.setTextColor(getResources().getColor(R.color.white));
        }
        // The formatter has to exist before enterReadMode runs in the branch below, because that
        // method formats the stored reminder time with it.
        mSimpleDateFormate = new SimpleDateFormat(DATE_FORMATE);

        Intent intent = getIntent();
        if (intent.hasExtra(PERSONAL_SCHEDULE)) { // 有值，那么是查看详情
            setViewVisibility(mOperateLayout); // 显示操作布局
            mWarningTv.setTextColor(AndroidUtils.getColor(this, R.color.color_666));
            mWarningTv.setCompoundDrawablesWithIntrinsicBounds(AndroidUtils.getDrawable(this, R.mipmap.things_icon_calendar_gery), null, null, null); // 提醒icon
            mPersonalSchedule = (PersonalSchedule) intent.getSerializableExtra(PERSONAL_SCHEDULE);
            setTitle("事项详情");
            enterReadMode();
        }

        // 提醒时间选择
        mDateDialog = new DatePickerDialog(this);
        mDateDialog.setOnDatePickedListener(new DatePickerDialog.OnDatePickedListener() {
            @Override
            public void onDatePicked(Calendar calendar) {
                // Integer division drops the milliseconds, for example 1,500,000,000,123 ms
                // becomes 1,500,000,000 s, which is the unit sent as warnTime.
                mWarningTime = calendar.getTimeInMillis() / 1000; // 毫秒->秒
                Date date = calendar.getTime();
                mWarningTv.setText(mSimpleDateFormate.format(date));
            }
        });

        mGson = new Gson();
        String todo = LruCacheHelper.getInstance().get("todo");
        if (!TextUtils.isEmpty(todo)) {
            mPersonalScheduleBean = mGson.fromJson(todo, PersonalScheduleBean.class);
        } else {
            mPersonalScheduleBean = new PersonalScheduleBean();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_personal_schedule_warning_time_tv:
                mDateDialog.show();
                break;
            case R.id.add_personal_schedule_delete_tv:
                onDelete();
                break;
            case R.id.add_personal_schedule_sure_done_tv:
                onDone();
                break;
            case R.id.header_right_text:
                // In detail mode the first tap only unlocks editing and returns. After that, and
                // always in add mode where mPersonalSchedule is null, the tap submits.
                if (mPersonalSchedule != null && mEditable) {
                    enterEditMode();
                    return;
                }
                commit();
                break;
        }
    }

    /**
     * 进入查看模式
     */
    private void enterReadMode() {
        setRightText("编辑", this);

        mContentEt.setText(mPersonalSchedule.contents);
        // Read mode disables the text field and removes the reminder click listener, so the date
        // dialog cannot open until enterEditMode puts the listener back.
        mContentEt.setEnabled(false);
        mWarningTv.setOnClickListener(null);

        // 设置提醒时间
        mWarningTime = Utils.parseLong(mPersonalSchedule.warnTime);
        mWarningTv.setText(mSimpleDateFormate.format(new Date(mWarningTime * 1000)));
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        setRightText("提交", this);
        // Clearing the flag makes every later header tap go to commit instead of running
        // enterEditMode again.
        mEditable = false;

        mWarningTv.setOnClickListener(this);
        mContentEt.setEnabled(true);
        AndroidUtils.showInputMethodManager(this, mContentEt);
    }

    /**
     * Validates both fields, hides the keyboard, then sends an edit request if an item was loaded
     * or an add request otherwise.
     */
    private void commit() {
        // 内容不能为空、提醒时间不能为空
        if (TextUtils.isEmpty(mContentEt.getText().toString())) {
            t("请输入提醒内容");
            return;
        }
        if (0 == mWarningTime) {
            t("请选择提醒时间");
            return;
        }

        AndroidUtils.hideInputMethodManager(this, mContentEt);
        if (mPersonalSchedule == null) {
            addPersonalSchedule();
        } else {
            editPersonalSchedule();
        }
    }

    /**
     * 编辑事项
     */
    private void editPersonalSchedule() {
        // Sends the existing id with the new contents and warnTime in seconds. On success the
        // screen closes with TYPE_EDIT.
        new BrokerJsonRequest(this).setUrl(EDIT_PERSONAL_SCHEDULE)
                .addParams("id", mPersonalSchedule.id)
                .addParams("contents", mContentEt.getText().toString())
                .addParams("warnTime", mWarningTime)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String string) {
                        t("编辑成功");

                        AddPersonalScheduleBean addPersonalScheduleBean = new Gson().fromJson(string, AddPersonalScheduleBean.class);
                        // Copies the server's returned data into the same object that came in, so
                        // the result carries the updated fields under the original id.
                        mPersonalSchedule.set(addPersonalScheduleBean.data); // 将修改后的替换进去
                        // The launching intent is reused as the result data, so the returned
                        // extras overwrite the PERSONAL_SCHEDULE value it arrived with.
                        Intent intent = getIntent();
                        intent.putExtra(PERSONAL_SCHEDULE, mPersonalSchedule);
                        intent.putExtra(PERSONAL_SCHEDULE_VERSION, addPersonalScheduleBean.version);
                        setResult(TYPE_EDIT, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Only the listed codes get a message; any other code leaves str null, and
                        // that null is passed to t.
                        String str = null;
                        switch (errorCode) {
                            case 10001: // 客户端校验失败
                                str = "客户端校验失败";
                                break;
                            case 10002: // 登录校验失败
                                str = "登录校验失败";
                                break;
                            case 10003: // 无效经纪人
                                str = "无效经纪人";
                                break;
                            case 50002: // 事项不存在
                                str = "事项不存在";
                                break;
                            case 51001: // 提醒时间有误
                                str = "提醒时间有误";
                                break;
                            case 51002: // 添加失败
                                str = "添加失败";
                                break;
                        }
                        t(str);
                    }
                }).request();
    }

    /**
     * 添加个人事项
     */
    private void addPersonalSchedule() {
        // Sends no id, because the server creates the item and returns it, with its version, as
        // the result under TYPE_ADD.
        new BrokerJsonRequest(this).setUrl(ADD_PERSONAL_SCHEDULE)
                .addParams("contents", mContentEt.getText().toString())
                .addParams("warnTime", mWarningTime)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String string) {
                        // 此时返回的内容里面也包含version
                        t("添加成功");

                        AddPersonalScheduleBean addPersonalScheduleBean = new Gson().fromJson(string, AddPersonalScheduleBean.class);
                        Intent intent = getIntent();
                        intent.putExtra(PERSONAL_SCHEDULE, addPersonalScheduleBean.data);
                        intent.putExtra(PERSONAL_SCHEDULE_VERSION, addPersonalScheduleBean.version);
                        setResult(TYPE_ADD, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String str = null;
                        // Same mapping as the edit path except 50002, which has no case here and
                        // so falls through to a null message.
                        switch (errorCode) {
                            case 10001: // 客户端校验失败
                                str = "客户端校验失败";
                                break;
                            case 10002: // 登录校验失败
                                str = "登录校验失败";
                                break;
                            case 10003: // 无效经纪人
                                str = "无效经纪人";
                                break;
                            case 51001: // 提醒时间有误
                                str = "提醒时间有误";
                                break;
                            case 51002: // 添加失败
                                str = "添加失败";
                                break;
                        }
                        t(str);
                    }
                }).request();
    }

    @Override
    protected void onStop() {
        AndroidUtils.hideInputMethodManager(this, mContentEt);
        super.onStop();
    }

    /**
     * 删除个人事项
     */
    public void onDelete() {
        // Copied into a final local so the anonymous listener can use it. The request reads its id
        // at once, so mPersonalSchedule must be set, which holds only in detail mode.
        final PersonalSchedule personalSchedule = mPersonalSchedule;
        new BrokerJsonRequest(this).setUrl("todo/delTodo")
                .addParams("id", personalSchedule.id)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String string) {
                        t("删除成功");

                        // 直接更新本地json
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            String version = JsonUtil.getValue(jsonObject, "version");
                            CacheUtils.putPersonalStr("todoServer", version);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Removal relies on PersonalSchedule.equals matching the cached entry; the
                        // item came through Serializable, so a plain reference match would never
                        // be equal. If the cache was empty at start, there is nothing to remove.
                        mPersonalScheduleBean.data.remove(personalSchedule);
                        LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));

                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String error = null;
                        switch (errorCode) {
                            case 50002:
                                error = "事项不存在";
                                break;
                            case 10002:
                                error = "登录校验失败";
                                break;
                            case 10003:
                                error = "无效经纪人";
                                break;
                            case 10001:
                                error = "客户端校验失败";
                                break;

                        }
                        t(error);
                    }
                }).request();
    }

    /**
     * 确认完成个人事项
     */
    public void onDone() {
        // Opens the confirmation dialog; only onSureDone continues to the request, and onCancel
        // leaves everything unchanged.
        final PersonalSchedule personalSchedule = mPersonalSchedule;
        PerScheSureDoneDialog doneDialog = new PerScheSureDoneDialog(this);
        doneDialog.setCallback(new PerScheSureDoneDialog.OnSureDoneCallback() {
            @Override
            public void onSureDone(final String remark) {

                sureDone(personalSchedule, remark);
            }

            @Override
            public void onCancel() {

            }
        });
        doneDialog.show();
    }

    /**
     * 确认完成
     */
    private void sureDone(final PersonalSchedule personalSchedule, final String remark) {
        new BrokerJsonRequest(this).setUrl("todo/doneTodo")
                .addParams("id", personalSchedule.id)
                .addParams("remark", remark)
                .addParams("version", CacheUtils.getPeronalStr("todo"))
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String string) {
                        t("确认完成");

                        // 直接更新本地json
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            String version = JsonUtil.getValue(jsonObject, "version");
                            CacheUtils.putPersonalStr("todoServer", version);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The completed state is applied to the local copy only after the server
                        // accepts it, and updatePersonalSchedule then swaps that copy into the
                        // cached list before it is saved.
                        personalSchedule.remark = remark;
                        personalSchedule.setFinish(); // 完成

                        updatePersonalSchedule(personalSchedule);
                        LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));

                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Unlisted codes leave error null, which is passed to t as it is.
                        String error = null;
                        switch (errorCode) {
                            case 50002:
                                error = "事项不存在";
                                break;
                            case 10002:
                                error = "登录校验失败";
                                break;
                            case 10003:
                                error = "无效经纪人";
                                break;
                            case 10001:
                                error = "客户端校验失败";
                                break;
                        }
                        t(error);
                    }
                }).request();
    }

    /**
     * 更新本地数据
     */
    public void updatePersonalSchedule(PersonalSchedule personalSchedule) {
        // Replaces in place the list entry whose id matches, keeping its position. For [A, B, C]
        // with B matching, indexOf gives 1, removal leaves [A, C], and the insert gives [A, B',
        // C]. If no id matches, the list is left unchanged and the item is not added.
        List<PersonalSchedule> data = mPersonalScheduleBean.data;
        Iterator<PersonalSchedule> iterator = data.iterator();
        while (iterator.hasNext()) {
            PersonalSchedule next = iterator.next();
            // TextUtils.equals treats two null ids as equal and a null against a non-null id as
            // different.
            if (TextUtils.equals(next.id, personalSchedule.id)) {
                int indexOf = data.indexOf(next); // 找到旧的下标
                iterator.remove(); // 删除
                data.add(indexOf, personalSchedule);
                // Stopping right after the insert matters because the list was changed by add
                // outside the iterator, and advancing that iterator again would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }
}
