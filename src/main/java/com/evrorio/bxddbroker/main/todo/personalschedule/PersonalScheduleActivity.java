package com.evrorio.bxddbroker.main.todo.personalschedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.PersonalSchedule;
import com.evrorio.bxddbroker.bean.PersonalScheduleBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;
import com.roamer.slidelistview.SlideListView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalScheduleActivity extends BaseActivity implements PersonalScheduleAdapter.OnOperateCallback {

    /**
     * Relative endpoint paths passed to BrokerJsonRequest.setUrl.
     */
    public static final String QUERY_ALL = "todo/getAll";
    public static final String DELETE = "todo/delTodo"; // 删除接口
    public static final String DONE = "todo/doneTodo"; // 操作完成接口

    private PersonalScheduleAdapter mAdapter;
    private SlideListView mSwipeListView;

    /**
     * In-memory copy of the cached list; it is replaced from the cache on every onResume, so any
     * change must be saved to the cache to survive.
     */
    private PersonalScheduleBean mPersonalScheduleBean;
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_schedule);
    }

    @Override
    public void onInitViews() {
        mSwipeListView = (SlideListView) findViewById(R.id.personal_schedule_lv);
        mSwipeListView.setEmptyView(findViewById(R.id.personal_schedule_empty_view));
    }

    @Override
    public void onInitListeners() {
        findViewById(R.id.personal_schedule_empty_add_btn).setOnClickListener(this);
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose bean holds no schedule are ignored; others open the edit screen with
                // the item as a serializable extra.
                PersonalScheduleAdapter.Bean bean =
                        (PersonalScheduleAdapter.Bean) mAdapter.getItem(position);
                PersonalSchedule personalSchedule = bean.personalSchedule;
                if (personalSchedule != null) {
                    Intent intent = new Intent(PersonalScheduleActivity.this, AddPersonalScheduleActivity.class);
                    intent.putExtra("personalSchedule", personalSchedule);
                    startActivityForResult(intent, AddPersonalScheduleActivity.TYPE_REQUEST_OPERATE);
                }
            }
        });

    }

    @Override
    public void onInitData() {
        setTitle("个人待办事项");
        setRightImg(R.mipmap.customer_icon_add, this, R.mipmap.acquisition_icon_history, this);

        mGson = new Gson();

        mAdapter = new PersonalScheduleAdapter(this);
        mSwipeListView.setAdapter(mAdapter);

        mAdapter.setOnOperateCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取数据
        String result = LruCacheHelper.getInstance().get("todo");
        if (!TextUtils.isEmpty(result)) {
            mPersonalScheduleBean = mGson.fromJson(result, PersonalScheduleBean.class);
            mAdapter.setData(mPersonalScheduleBean.data);
        } else {
            mPersonalScheduleBean = new PersonalScheduleBean();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_iv: // 点击历史记录
                Intent intent = new Intent(this, PersonalScheduleHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.header_right_iv_2: // 点击添加
            case R.id.personal_schedule_empty_add_btn:  // 点击添加
                Intent intent2 = new Intent(this, AddPersonalScheduleActivity.class);
                startActivityForResult(intent2, AddPersonalScheduleActivity.TYPE_REQUEST_OPERATE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying a schedule are handled. The result code chooses add or edit, and
        // any other code still refreshes the version and cache.
        if (requestCode == AddPersonalScheduleActivity.TYPE_REQUEST_OPERATE && data != null && data.hasExtra("personalSchedule")) {
            PersonalSchedule personalSchedule = (PersonalSchedule) data.getSerializableExtra("personalSchedule");
            switch (resultCode) {
                case AddPersonalScheduleActivity.TYPE_ADD: // 添加
                    mPersonalScheduleBean.data.add(personalSchedule);
                    mAdapter.setData(mPersonalScheduleBean.data);
                    break;
                case AddPersonalScheduleActivity.TYPE_EDIT: // 编辑
                    updatePersonalSchedule(personalSchedule);
                    break;
            }

            // 缓存
            String version = data.getStringExtra("personalScheduleVersion");
            CacheUtils.putPersonalStr("todoServer", version);
            // Must be saved here, since the onResume that follows reloads from this cache and
            // would discard an unsaved list.
            LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
        }
    }

    /**
     * 实现编辑
     */
    public void updatePersonalSchedule(PersonalSchedule personalSchedule) {
        // Replaces the first item with the same id at its original index, keeping list order; with
        // no match the list is unchanged. For example, [A,B,C] with an edited B' gives index 1,
        // then [A,C], then [A,B',C].
        List<PersonalSchedule> personalScheduleList = mPersonalScheduleBean.data;
        Iterator<PersonalSchedule> iterator = personalScheduleList.iterator();
        while (iterator.hasNext()) {
            PersonalSchedule schedule = iterator.next();
            if (TextUtils.equals(schedule.id, personalSchedule.id)) {
                int index = personalScheduleList.indexOf(schedule);
                iterator.remove();
                personalScheduleList.add(index, personalSchedule);
                // The list is changed outside the iterator, so the loop must stop at once;
                // continuing would make the iterator throw ConcurrentModificationException.
                break;
            }
        }
        mAdapter.setData(mPersonalScheduleBean.data);
    }

    @Override
    public void onDelete(final PersonalSchedule personalSchedule) {
        // The local item is removed only after the server confirms the delete; a failure leaves
        // the list as it was.
        new BrokerJsonRequest(this).setUrl(DELETE).addParams("id", personalSchedule.id).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {
                t("删除成功");
                // 更新服务端版本
                try {
                    // A version that cannot be read is only logged, and the local removal still
                    // goes ahead.
                    String version = JsonUtil.getValue(new JSONObject(string), "version");
                    CacheUtils.putPersonalStr("todoServer", version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Removes the first list element equal to the passed item, then refreshes and
                // saves the whole list.
                mPersonalScheduleBean.data.remove(personalSchedule);
                mAdapter.setData(mPersonalScheduleBean.data);
                LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
            }

            @Override
            public void onFailed(int errorCode) {
                String errorMsg = null;
                switch (errorCode) {
                    case 10001:
                        errorMsg = "客户端校验失败";
                        break;
                    case 10002:
                        errorMsg = "登录校验失败";
                        break;
                    case 10003:
                        errorMsg = "无效经纪人";
                        break;
                    case 50002: // 事项不存在
                        errorMsg = "事项不存在";
                        break;
                }

                // Codes not listed leave errorMsg null, and t shows nothing for null.
                t(errorMsg);
            }
        }).request();
    }

    @Override
    public void onDone(final PersonalSchedule personalSchedule, final CheckBox checkbox) {
        // A new dialog for each tap. onCancel unchecks the row's checkbox so its state returns to
        // not done, and onSureDone sends the completion to the server.
        PerScheSureDoneDialog doneDialog = new PerScheSureDoneDialog(this);
        doneDialog.setCallback(new PerScheSureDoneDialog.OnSureDoneCallback() {
            @Override
            public void onSureDone(String remark) {
                sureDone(personalSchedule, remark);
            }

            @Override
            public void onCancel() {
                checkbox.setChecked(false);
            }
        });
        doneDialog.show();
    }

    private void sureDone(final PersonalSchedule personalSchedule, final String remark) {
        new BrokerJsonRequest(this).setUrl(DONE)
                .addParams("id", personalSchedule.id)
                .addParams("remark", remark)
                .addParams("version", CacheUtils.getPeronalStr("todo")).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {
                t("确认完成");
                // 更新服务端版本
                try {
                    String version = JsonUtil.getValue(new JSONObject(string), "version");
                    CacheUtils.putPersonalStr("todoServer", version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Updates the passed object in place rather than looking it up by id; the refresh
                // and save then take the whole list from mPersonalScheduleBean.data.
                personalSchedule.remark = remark;
                personalSchedule.setFinish();
                mAdapter.setData(mPersonalScheduleBean.data);
                LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
            }

            @Override
            public void onFailed(int errorCode) {
                // Codes outside the four listed leave errorMsg null, as in onDelete.
                String errorMsg = null;
                switch (errorCode) {
                    case 10001:
                        errorMsg = "客户端校验失败";
                        break;
                    case 10002:
                        errorMsg = "登录校验失败";
                        break;
                    case 10003:
                        errorMsg = "无效经纪人";
                        break;
                    case 50002: // 事项不存在
                        errorMsg = "事项不存在";
                        break;
                }
                t(errorMsg);
            }
        }).request();
    }


}
