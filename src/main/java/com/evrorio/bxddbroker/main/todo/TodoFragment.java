/*
 * Shows the to-do tab: the current city, a short list of business-development reminders with their
 * unfinished count, and the count of unfinished personal to-dos. The city is read from CacheUtils,
 * and the two lists are read as JSON from LruCacheHelper and parsed with one shared Gson. loadData
 * refreshes all three sections and runs on init, on resume and when the tab is shown again. The
 * version-check callbacks refresh only the matching section when new data arrives. Picking a city
 * goes through SwitchAddressActivity for a result, which is saved to the cache before the label is
 * redrawn.
 */
package com.evrorio.bxddbroker.main.todo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.bean.AcquisitionBean;
import com.evrorio.bxddbroker.bean.PersonalSchedule;
import com.evrorio.bxddbroker.bean.PersonalScheduleBean;
import com.evrorio.bxddbroker.main.todo.acquisition.AcquisitionActivity;
import com.evrorio.bxddbroker.main.todo.personalschedule.PersonalScheduleActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Constans;
import com.evrorio.bxddbroker.version.CheckVersion;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.version.interfaces.OnCheckCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 待办：当前城市、展业提醒摘要和个人待办事项入口
 */
public class TodoFragment extends BaseFragment {

    /** 切换城市请求码 */
    public static final int SWITCH_CITY = 100;

    private TextView mCityTv;
    private ListView mAcquiLv;
    private TextView mAcquiCountTv;
    private TextView mPerScheCountTv;

    /**
     * Created in onInitData. loadAcquisition pushes rows into it, so it must exist before any load
     * runs.
     */
    private TodoAcquiAdapter mAcquiAdapter;
    /**
     * Both load methods parse with this instance, so it must be created before they run.
     */
    private Gson mGson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout params of the root are not resolved against
        // container.
        mView = inflater.inflate(R.layout.fragment_todo, null);
        setStatusBarTintColor(getThemeColor());
        return mView;
    }

    @Override
    public void onInitViews() {
        mCityTv = (TextView) findViewById(R.id.todo_city_tv);
        mAcquiLv = (ListView) findViewById(R.id.todo_acqui_lv);
        // When the reminders list is empty, the list view hides itself and shows the empty-text
        // view instead.
        mAcquiLv.setEmptyView(findViewById(R.id.todo_acqui_empty_tv));
        mAcquiCountTv = (TextView) findViewById(R.id.todo_acqui_count_tv);
        mPerScheCountTv = (TextView) findViewById(R.id.todo_per_sche_count_tv);
    }

    @Override
    public void onInitListeners() {
        findViewById(R.id.todo_city_layout).setOnClickListener(this);
        findViewById(R.id.todo_acquisition_layout).setOnClickListener(this);
        findViewById(R.id.todo_personal_schedule_layout).setOnClickListener(this);
        // Every reminder row opens the same reminders screen, and the clicked position is not
        // passed on.
        mAcquiLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), AcquisitionActivity.class));
            }
        });
    }

    @Override
    public void onInitData() {
        disableBack();
        setTitle("待办");
        mGson = new Gson();
        mAcquiAdapter = new TodoAcquiAdapter(getActivity());
        mAcquiLv.setAdapter(mAcquiAdapter);

        // 版本检测拉取到新的展业和待办数据后刷新
        CheckVersion.getInstance().getCheckOpen().setOnCheckCallback(new OnCheckCallback() {
            // A failed check leaves the reminders currently shown unchanged.
            @Override
            public void onCheckVersionFailed(int error) {

            }

            @Override
            public void onCheckVersionSuccessed(String json) {
                // The section is rebuilt from the cache under Constans.OPEN, not from this json
                // argument.
                loadAcquisition();
            }
        });
        CheckVersion.getInstance().getCheckTodo().setOnCheckCallback(new OnCheckCallback() {
            @Override
            public void onCheckVersionFailed(int error) {

            }

            @Override
            public void onCheckVersionSuccessed(String json) {
                // The count is recomputed from the cache under Constans.TO_DO, not from this json
                // argument.
                loadPersonalSchedule();
            }
        });

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by show and hide do not get onResume, so a tab shown again repaints
        // its status bar and reloads here.
        if (!hidden) {
            setStatusBarTintColor(getThemeColor());
            loadData();
        }
    }

    private int getThemeColor() {
        int color;
        // The getColor overload that takes a theme exists from API 23. Older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.theme_color, null);
        } else {
            color = getResources().getColor(R.color.theme_color);
        }
        return color;
    }

    private void loadData() {
        loadCity();
        loadAcquisition();
        loadPersonalSchedule();
    }

    private void loadCity() {
        String city = CacheUtils.getString(Constans.CURRENT_CITY);
        // When no city has been stored, the label shows the prompt 选择城市.
        mCityTv.setText(TextUtils.isEmpty(city) ? "选择城市" : city);
    }

    /**
     * 展业提醒：显示最多三条，另显示未完成的总条数
     */
    private void loadAcquisition() {
        AcquisitionBean bean = null;
        String result = LruCacheHelper.getInstance().get(Constans.OPEN);
        if (!TextUtils.isEmpty(result)) {
            try {
                bean = mGson.fromJson(result, AcquisitionBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // A missing cache entry, bad JSON or a null parse all end with an empty bean, so setData
        // and the count update run on every path.
        if (bean == null) {
            bean = new AcquisitionBean();
        }
        mAcquiAdapter.setData(bean.data);
        // The label uses the adapter's getExactlyCount. For example, 5 gives 5条.
        mAcquiCountTv.setText(String.format("%d条", mAcquiAdapter.getExactlyCount()));
    }

    /**
     * 个人待办事项：显示未完成的条数
     */
    private void loadPersonalSchedule() {
        int count = 0;
        String result = LruCacheHelper.getInstance().get(Constans.TO_DO);
        if (!TextUtils.isEmpty(result)) {
            try {
                PersonalScheduleBean bean = mGson.fromJson(result, PersonalScheduleBean.class);
                // A null bean or a null data list counts as zero.
                if (bean != null && bean.data != null) {
                    for (PersonalSchedule personalSchedule : bean.data) {
                        // Only items whose hasFinish is false are counted. With 4 items of which 1
                        // is finished, the label reads 3项未完成.
                        if (!personalSchedule.hasFinish()) count++;
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // A parse error also leaves count at 0, so the label still shows 0项未完成.
        mPerScheCountTv.setText(String.format("%d项未完成", count));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.todo_city_layout: {
                Intent intent = new Intent(getActivity(), SwitchAddressActivity.class);
                // Passes the cached city so the picker receives the current selection.
                intent.putExtra(SwitchAddressActivity.FLAG_CURRENT_CITY, CacheUtils.getString(Constans.CURRENT_CITY));
                startActivityForResult(intent, SWITCH_CITY);
                break;
            }
            case R.id.todo_acquisition_layout:
                startActivity(new Intent(getActivity(), AcquisitionActivity.class));
                break;
            case R.id.todo_personal_schedule_layout:
                startActivity(new Intent(getActivity(), PersonalScheduleActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is applied only for a completed pick on this request code with a non-null
        // Intent. A cancel or any other code leaves the city unchanged.
        if (SWITCH_CITY == requestCode && SwitchAddressActivity.FLAG_SELECT_COMPELETED == resultCode && data != null) {
            String city = data.getStringExtra(SwitchAddressActivity.FLAG_SELECTED_RESULT);
            // An empty result is ignored, so the stored city is never overwritten with a blank.
            if (!TextUtils.isEmpty(city)) {
                CacheUtils.putString(Constans.CURRENT_CITY, city);
                loadCity();
            }
        }
    }
}
