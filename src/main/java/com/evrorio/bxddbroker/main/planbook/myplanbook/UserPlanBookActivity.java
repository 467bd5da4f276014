/*
 * Shows a user's plan books, passed in through the intent, as a list where each row opens the plan
 * in a web page and an edit mode allows bulk deletion. Tapping the header's right text switches
 * edit mode on or off: the adapter becomes editable and a 45dp bottom bar with select-all and
 * delete controls slides in or out. Check state lives in mCheckArr, which the item callback, the
 * select-all box, cancelEdit and the delete path all read and write. A delete asks for
 * confirmation first, then posts the checked ids; on success it prunes both the shown list and the
 * cached plan-book JSON.
 */
package com.evrorio.bxddbroker.main.planbook.myplanbook;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.PlanBookBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.web.WebActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPlanBookActivity extends BaseActivity {

    private ListView listView;
    private RelativeLayout mBottomLayout;
    private CheckBox mSelectAllCb;
    private ImageView mDeleteIv;
    private PlanBookListAdapter mAdapter;
    private List<PlanBookBean.Plan> mPlanList;
    private Gson mGson;
    /**
     * True while edit mode is shown; onClick reads it to choose between entering and leaving edit
     * mode.
     */
    private boolean mIsEdit = false;
    /**
     * One flag per row, in the same order as the list given to the adapter. The same array is
     * handed to the adapter, so writes here show after a redraw. It is replaced by a fresh
     * all-false array whenever the list is set.
     */
    private boolean[] mCheckArr;

    /**
     * The whole cached plan book parsed from the LRU cache; null when nothing is cached.
     */
    private PlanBookBean mPlanBookBean;

    public static final String PLAN_USER_NAME = "planUserName";
    public static final String PLAN_LIST = "planList";
    /**
     * Base URLs of the plan detail page; the plan id is appended, and the group variant serves
     * multi-plan entries.
     */
    private static final String PLAN_BOOK_INFO = "http://api.example/PlanBookScan/showApi?tid=";
    private static final String PLAN_BOOK_INFO_GROUP = "http://api.example/GroupPlanBook/showApi?tid=";
    /**
     * Relative path of the delete endpoint, passed to setUrl.
     */
    private static final String PLAN_BOOK_DELETE = "PlanBook/newRemoveApi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_planbook);
    }

    @Override
    public void onInitViews() {
        listView = (ListView) findViewById(R.id.listview);
        mBottomLayout = (RelativeLayout) findViewById(R.id.plan_bottom_layout);
        mSelectAllCb = (CheckBox) findViewById(R.id.plan_select_all_cb);
        mDeleteIv = (ImageView) findViewById(R.id.plan_delete_iv);
    }

    @Override
    public void onInitListeners() {
        mDeleteIv.setOnClickListener(this);
        mSelectAllCb.setOnClickListener(this);
    }


    @Override
    public void onInitData() {
        setRightText("编辑", this);
        // The bottom bar starts at height 0, so it stays hidden until editPlanBook animates it
        // open.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
        mBottomLayout.setLayoutParams(params);
        mGson = new Gson();

        // The cached plan-book JSON is read; a delete reads it again, as a sync may have refreshed
        // it meanwhile, and removes the plans from it. If the cache is empty, mPlanBookBean is null.
        String planStr = LruCacheHelper.getInstance().get("planbook");
        if (!TextUtils.isEmpty(planStr)) {
            mPlanBookBean = mGson.fromJson(planStr, PlanBookBean.class);
        }

        mAdapter = new PlanBookListAdapter(this);
        mAdapter.setOnItemClickListener(new PlanBookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PlanBookBean.Plan plan = (PlanBookBean.Plan) mAdapter.getItem(position);

                // Multi-plan entries use the group page and a fixed title; single plans use the
                // single page and their p_name as title.
                String planInfo = PLAN_BOOK_INFO;
                if (plan.isMultiPlan()) {
                    planInfo = PLAN_BOOK_INFO_GROUP;
                }
                String name = "组合产品计划书";
                if (!plan.isMultiPlan()) {
                    name = plan.p_name;
                }

                Intent i = new Intent(UserPlanBookActivity.this, WebActivity.class);
                i.putExtra("url", planInfo + plan.id);
                i.putExtra("title", name);

                // hideActionBar is set to true only when Utils.compareVersion returns a negative
                // value for "1.1.0" against BrokerApplication.VERSION_INFO.
                int compareVersion = Utils.compareVersion("1.1.0", BrokerApplication.VERSION_INFO);
                if (compareVersion >= 0) {
                    i.putExtra("hideActionBar", false);
                    startActivity(i);
                } else {
                    i.putExtra("hideActionBar", true);
                    startActivity(i);
                }
            }

            @Override
            public void checkItem(int position, boolean isChecked) {
                // The flag is stored first, then the select-all box is kept in line with it:
                // checked only when every flag is set. setChecked is called only when the box's
                // state differs from the target.
                mCheckArr[position] = isChecked;
                boolean needSelectAll = true;
                for (boolean check : mCheckArr) {
                    if (!check) {
                        needSelectAll = false;
                        break;
                    }
                }

                if (needSelectAll) {
                    if (!mSelectAllCb.isChecked()) {
                        mSelectAllCb.setChecked(true);
                    }
                } else {
                    if (mSelectAllCb.isChecked()) {
                        mSelectAllCb.setChecked(false);
                    }
                }
            }
        });
        mAdapter.setOnPlanBookActionCallback(new PlanBookListAdapter.OnPlanBookActionCallback() {
            @Override
            public void delete(PlanBookBean.Plan plan) {

            }
        });
        listView.setAdapter(mAdapter);

        // The title uses the passed name when there is one, otherwise a fixed text.
        String name = getIntent().getStringExtra(PLAN_USER_NAME);
        String tip = "其他计划书";
        if (!TextUtils.isEmpty(name)) {
            tip = name + "的计划书";
        }
        setTitle(tip);

        // If the extra is missing, the list is null, the flag array has length 0 and the adapter
        // is given null.
        mPlanList = (List<PlanBookBean.Plan>) getIntent().getSerializableExtra(PLAN_LIST);

        int len = mPlanList != null ? mPlanList.size() : 0;
        mCheckArr = new boolean[len];
        mAdapter.setData(mPlanList, mCheckArr);

    }

    /**
     * Collects the checked rows by adapter position, so mCheckArr must be index-aligned with the
     * adapter's data. Each checked plan becomes one {"id","type"} object; for example, two checked
     * plans give a JSON array of two objects. The array is sent as "ids" together with the
     * personal "planbook" version string.
     */
    private void deletePlan() {
        final List<PlanBookBean.Plan> planList = new ArrayList<>();

        for (int i = 0; i < mCheckArr.length; i++) {
            if (mCheckArr[i]) {
                PlanBookBean.Plan plan = (PlanBookBean.Plan) mAdapter.getItem(i);
                planList.add(plan);
            }
        }

        JSONArray array = new JSONArray();
        for (PlanBookBean.Plan plan : planList) {
            Map<String, Object> map = new HashMap<>(1);
            map.put("id", plan.id);
            map.put("type", plan.getType());
            JSONObject object = new JSONObject(map);
            array.put(object);
        }

        new BrokerJsonRequest(this) {
            @Override
            protected CharSequence getSuccessedCode() {
                return "borker";
            }

        }.setUrl(PLAN_BOOK_DELETE).addParams("ids", array.toString())
                .addParams("version", CacheUtils.getPeronalStr("planbook"))
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int status = JsonUtil.getInt(object, "status");
                            // A status of 0 marks success. The deleted plans are then dropped from
                            // the shown list by removeAll, which matches entries with equals.
                            if (status == 0) {
                                t("删除成功");
                                mPlanList.removeAll(planList);

                                // If no plans remain, the screen closes. Otherwise a new all-false
                                // flag array of the remaining size is built and edit mode ends;
                                // for example, deleting 2 of 5 plans leaves 3 rows and a 3-flag
                                // array.
                                int size = mPlanList == null ? 0 : mPlanList.size();
                                if (size == 0) {
                                    finish();
                                } else {
                                    mCheckArr = new boolean[size];
                                    mAdapter.setData(mPlanList, mCheckArr);
                                    mAdapter.notifyDataSetChanged();
                                    cancelEdit();
                                }

                                // The cached bean, as it is now, is updated and saved again with the
                                // server's new version, under "planbookServer", so later loads see
                                // the deletion without refetching; with no cache there is none to
                                // update. This step runs after finish() too.
                                mPlanBookBean = mGson.fromJson(LruCacheHelper.getInstance().get("planbook"), PlanBookBean.class);
                                if (mPlanBookBean != null) {
                                    mPlanBookBean.data.removeAll(planList);
                                    int version = JsonUtil.getInt(object, "version");
                                    CacheUtils.putPersonalStr("planbookServer", version + "");
                                    LruCacheHelper.getInstance().save("planbook", mGson.toJson(mPlanBookBean));
                                }
                            } else {
                                t("删除失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {

                    }
                }).request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_text:
                if (mIsEdit) {
                    cancelEdit();
                } else {
                    editPlanBook();
                }
                break;
            case R.id.plan_select_all_cb:
                // The box has already toggled, so its new state is copied onto every flag before
                // the adapter redraws the rows.
                boolean isChecked = mSelectAllCb.isChecked();
                for (int i = 0; i < mCheckArr.length; i++) {
                    mCheckArr[i] = isChecked;
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.plan_delete_iv:
                deletePlanBook();
                break;
        }
    }

    /**
     * Deletion runs only from the dialog's confirm callback; cancelling does nothing.
     */
    public void deletePlanBook() {
        PlanBookSureDoneDialog doneDialog = new PlanBookSureDoneDialog(this);
        doneDialog.setCallback(new PlanBookSureDoneDialog.OnSureDoneCallback() {
            @Override
            public void onSureDone() {
                deletePlan();
            }

            @Override
            public void onCancel() {

            }
        });
        doneDialog.show();
    }

    /**
     * Flags and the select-all box are cleared before the adapter leaves edit mode, so the next
     * edit session starts with no rows checked.
     */
    private void cancelEdit() {
        mIsEdit = false;
        mRightTv.setText("编辑");
        mSelectAllCb.setChecked(false);
        for (int i = 0; i < mCheckArr.length; i++) {
            mCheckArr[i] = false;
        }

        mAdapter.setEditable(mIsEdit);
        showAnimation(mBottomLayout, mIsEdit);
    }

    private void editPlanBook() {
        mIsEdit = true;
        mRightTv.setText("取消");
        mAdapter.setEditable(mIsEdit);
        showAnimation(mBottomLayout, mIsEdit);
    }

    /**
     * Animates the bar's height between 0 and 45dp, in pixels, over 150 ms, replacing its layout
     * params on every frame. When hiding, each value is mirrored: on a density of 2.0 the total
     * height is 90, so an animated 30 gives a height of 60 and the bar shrinks from 90 to 0.
     */
    private void showAnimation(final RelativeLayout layout, final boolean isShow) {

        final int totalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
                getResources().getDisplayMetrics());

        ValueAnimator animator = ValueAnimator.ofInt(0, totalHeight);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated Integer goes through its string form to get an int.
                int value = Utils.String2Int(valueAnimator.getAnimatedValue().toString());
                if (!isShow) {
                    value = totalHeight - value;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, value);
                layout.setLayoutParams(params);
            }
        });

        animator.start();

    }
}
