package com.evrorio.bxddbroker.main.todo.personalschedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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

public class PersonalScheduleHistoryActivity extends BaseActivity {

    private SlideListView mListView;

    private PersonalScheduleHistoryAdapter mAdapter;

    private Gson mGson;

    /**
     * In-memory copy of the cached schedules; readSchedules always assigns it, and deletes and
     * returned results change it before it is saved back to the cache.
     */
    private PersonalScheduleBean mPersonalScheduleBean;

    /**
     * 编辑标志
     */
    private boolean mIsEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_schedule_history);
    }

    @Override
    public void onInitViews() {
        mListView = (SlideListView) findViewById(R.id.personal_schedule_history_lv);
        mListView.setEmptyView(findViewById(R.id.personal_schedule_history_empty_view));
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        setTitle("历史记录");
        setRightText("编辑", this);

        mAdapter = new PersonalScheduleHistoryAdapter(this);
        mListView.setAdapter(mAdapter);

        // 回调
        mAdapter.setOnAdapterCallback(new PersonalScheduleHistoryAdapter.OnAdapterCallback() {
            @Override
            public void onItemClick(int position) {
                // The adapter's items are PersonalSchedule objects; the chosen one is sent as a
                // serializable extra under the same key the result handler reads back.
                PersonalSchedule personalSchedule = (PersonalSchedule) mAdapter.getItem(position);
                Intent intent = new Intent(PersonalScheduleHistoryActivity.this, AddPersonalScheduleActivity.class);
                intent.putExtra("personalSchedule", personalSchedule);
                startActivityForResult(intent, AddPersonalScheduleActivity.TYPE_REQUEST_OPERATE);
            }

            @Override
            public void onItemDelete(int position) {
                // Deletion goes to the server first; the list changes only after success.
                PersonalSchedule personalSchedule = (PersonalSchedule) mAdapter.getItem(position);
                delete(personalSchedule);
            }
        });

        // Must run after mAdapter is created, since a non-empty cache is pushed into it.
        readSchedules();

        // The edit button is shown only when there is at least one schedule.
        if (mPersonalScheduleBean.data.isEmpty()) {
            findViewById(R.id.header_right_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.header_right_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the header's right text is handled; it alternates between entering and leaving edit
     * mode according to mIsEdit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_text:
                if (mIsEdit) {
                    cancelEdit();
                } else {
                    editMessage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 取消编辑
     */
    private void cancelEdit() {
        // Flag, label and adapter mode change together, so the next tap takes the other branch.
        mIsEdit = false;
        mRightTv.setText("编辑");
        mAdapter.setEditable(mIsEdit);
    }

    /**
     * 编辑
     */
    private void editMessage() {
        mIsEdit = true;
        mRightTv.setText("取消");
        mAdapter.setEditable(mIsEdit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the detail screen. Result 101 means it returned an edited schedule; the
        // version and cache are saved for any result that carries a schedule. After a complete or
        // delete there, it has saved the cache itself, so the list is read again from it.
        if (requestCode == AddPersonalScheduleActivity.TYPE_REQUEST_OPERATE && data != null && data.hasExtra("personalSchedule")) {
            // 日程对象
            PersonalSchedule personalSchedule = (PersonalSchedule) data.getSerializableExtra("personalSchedule");

            // The returned schedule replaces the entry with the same id before the list is written
            // back, so the cache then holds the edited copy.
            if (resultCode == AddPersonalScheduleActivity.TYPE_EDIT) {
                updatePersonalSchedule(personalSchedule);
            }

            // 版本号
            String version = data.getStringExtra("personalScheduleVersion");
            CacheUtils.putPersonalStr("todoServer", version);
            LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
        } else if (requestCode == AddPersonalScheduleActivity.TYPE_REQUEST_OPERATE) {
            // Also covers a missing result intent; the list is rebuilt from whatever the cache now
            // holds.
            readSchedules();
        }

    }

    private void readSchedules() {
        // 读取缓存的日程数据
        String schedulesStr = LruCacheHelper.getInstance().get("todo");
        // An empty or missing cache gives a new empty bean and leaves the adapter as it was.
        if (!TextUtils.isEmpty(schedulesStr)) {
            mPersonalScheduleBean = mGson.fromJson(schedulesStr, PersonalScheduleBean.class);

            // 填充数据
            mAdapter.setData(mPersonalScheduleBean.data);
        } else {
            mPersonalScheduleBean = new PersonalScheduleBean();
        }
    }

    /**
     * 用返回的日程替换列表中同id的日程
     *
     * @param personalSchedule 日程对象
     */
    public void updatePersonalSchedule(PersonalSchedule personalSchedule) {
        // Replaces the first entry with an equal id at the same index, keeping the order; with no
        // match the list is unchanged. The break matters because the iterator must not be advanced
        // after data.add changes the list.
        List<PersonalSchedule> data = mPersonalScheduleBean.data;
        Iterator<PersonalSchedule> iterator = data.iterator();
        while (iterator.hasNext()) {
            PersonalSchedule next = iterator.next();
            if (TextUtils.equals(next.id, personalSchedule.id)) {
                int index = data.indexOf(next);
                iterator.remove();
                data.add(index, personalSchedule);
                break;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private void delete(final PersonalSchedule personalSchedule) {
        // 请求删除日程
        new BrokerJsonRequest(this)
                .setUrl("todo/delTodo")
                .addParams("id", personalSchedule.id)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String string) {
                        // On success the schedule leaves the in-memory list and the adapter is
                        // given that list again, before the version is stored.
                        t("删除成功");
                        mPersonalScheduleBean.data.remove(personalSchedule);

                        // 刷新
                        mAdapter.setData(mPersonalScheduleBean.data);

                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            String serverVersion = JsonUtil.getValue(jsonObject, "version");
                            CacheUtils.putPersonalStr("todoServer", serverVersion);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LruCacheHelper.getInstance().save("todo", mGson.toJson(mPersonalScheduleBean));
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Four known codes map to messages; any other code leaves errorMsg null,
                        // which is still passed to t.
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
                            case 50002:
                                errorMsg = "事项不存在";
                                break;
                            default:
                                break;
                        }
                        t(errorMsg);
                    }
                })
                .request();
    }
}
