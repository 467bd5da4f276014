/*
 * Lists the user's client plan books, grouped by PlanBookBean.parsePlanBookMap, from the JSON
 * cached under "planbook"; it reloads on init and on every resume. The header's right text toggles
 * edit mode, which animates a bottom bar open to 45dp holding a select-all box and a delete
 * button. The mCheckArr flags, one per group, are shared with the adapter and drive deletePlan.
 * deletePlan posts id/type pairs and, on status 0, trims the cache and saves it again. Search
 * copies the groups whose key contains the query into a second adapter, and tapping any group
 * opens UserPlanBookActivity with its plans. The parent PlanbookFragment is told whenever this
 * page is shown or hidden.
 */
package com.evrorio.bxddbroker.main.planbook.myplanbook;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.bean.PlanBookBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.main.planbook.PlanbookFragment;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.SearchLayout;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的客户计划书
 */
public class MyPlanBookFragment extends BaseFragment implements SearchLayout.OnSearchListener, PlanBookAdapter.OnItemClickListener {

    public static final String PLAN_BOOK = "PlanBook/newMyListApi";
    /**
     * Receives the "ids" JSON array and the cached "version".
     */
    private static final String PLAN_BOOK_DELETE = "PlanBook/removeApi";

    /**
     * Groups from PlanBookBean.parsePlanBookMap, read by adapter position together with mCheckArr.
     * It stays null until some cached JSON has been parsed.
     */
    private Map<String, List<PlanBookBean.Plan>> mPlanBookMap;
    /**
     * Subset of mPlanBookMap whose keys contain the current query; doSearch clears and refills it.
     */
    private Map<String, List<PlanBookBean.Plan>> mSearchMap;
    private PlanBookBean mPlanBookBean;
    private Gson mGson;
    /**
     * Changed only by editPlanBook and cancelEdit, so the adapter's edit state and the bottom
     * bar's height stay in step with it.
     */
    private boolean mIsEdit = false;

    /**
     * Feeds the SearchLayout's own list, separate from mAdapter.
     */
    private PlanBookAdapter mSearchAdapter;
    private ListView mPlanBookLv;
    private SearchLayout mSearLayout;

    private RelativeLayout mBottomLayout;
    private CheckBox mSelectAllCb;
    private ImageView mDeleteIv;
    private PlanBookAdapter mAdapter;
    /**
     * One flag per client group in mPlanBookMap, by adapter position; every rebuild of the map
     * must reallocate it to the new group count or indices fall out of step. Empty until data is shown.
     */
    private boolean[] mCheckArr = new boolean[0];


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_my_planbook, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mPlanBookLv = (ListView) findViewById(R.id.plan_book_list_lv);
        mPlanBookLv.setEmptyView(findViewById(R.id.plan_book_empty_view));

        mSearLayout = (SearchLayout) findViewById(R.id.plan_book_search_layout);

        mBottomLayout = (RelativeLayout) findViewById(R.id.plan_bottom_layout);
        mSelectAllCb = (CheckBox) findViewById(R.id.plan_select_all_cb);
        mDeleteIv = (ImageView) findViewById(R.id.plan_delete_iv);
    }

    @Override
    public void onInitListeners() {
        mSearLayout.setOnSearchListener(this);
        mDeleteIv.setOnClickListener(this);

        // The header text toggles edit mode through onClick.
        findViewById(R.id.header_right_text).setOnClickListener(this);

        mSelectAllCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all overwrites every group's flag; with no data there is none.
                for (int i = 0; i < mCheckArr.length; i++) {
                    mCheckArr[i] = mSelectAllCb.isChecked();
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        // The parent must be a PlanbookFragment, or this cast throws.
        PlanbookFragment fragment = (PlanbookFragment) getParentFragment();
        fragment.userPlanbookShowed();

        // The bottom bar starts at zero height; showAnimation grows it when editing starts.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        mBottomLayout.setLayoutParams(params);

        mAdapter = new PlanBookAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        mSearchAdapter = new PlanBookAdapter(getActivity());
        mSearchAdapter.setOnItemClickListener(this);

        mSearchMap = new HashMap<>();

        mSearLayout.getListView().setAdapter(mSearchAdapter);

        mPlanBookLv.setAdapter(mAdapter);
        // 先显示缓存的
        String result = LruCacheHelper.getInstance().get("planbook");
        if (!TextUtils.isEmpty(result)) {
            mPlanBookBean = mGson.fromJson(result, PlanBookBean.class);
            List<PlanBookBean.Plan> planListInfo = mPlanBookBean.data;
            mPlanBookMap = PlanBookBean.parsePlanBookMap(planListInfo);
            // Sized to the group count, so each group gets one unchecked flag.
            mCheckArr = new boolean[mPlanBookMap != null ? mPlanBookMap.size() : 0];
            mAdapter.setData(mPlanBookMap, mCheckArr);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page timing, paired with onPageStart in onResume under the same "PlanPage" name.
        MobclickAgent.onPageEnd("PlanPage");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PlanPage");
        // Reloads from cache on every resume so edits made in other screens show here and later
        // deletes start from them; this also resets all check flags.
        String result = LruCacheHelper.getInstance().get("planbook");
        if (!TextUtils.isEmpty(result)) {
            mPlanBookBean = mGson.fromJson(result, PlanBookBean.class);
            List<PlanBookBean.Plan> planListInfo = mPlanBookBean.data;
            mPlanBookMap = PlanBookBean.parsePlanBookMap(planListInfo);
            mCheckArr = new boolean[mPlanBookMap == null ? 0 : mPlanBookMap.size()];
            mAdapter.setData(mPlanBookMap,mCheckArr);
        }

        // The search box is hidden when there are no groups to search.
        if (mPlanBookMap == null || mPlanBookMap.isEmpty()) {
            setViewGone(mSearLayout);
        } else {
            setViewVisibility(mSearLayout);
        }

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        PlanbookFragment fragment = (PlanbookFragment) getParentFragment();
        // Keeps the parent informed of whether this page is visible.
        if (hidden)
            fragment.userPlanbookHidden();
        else
            fragment.userPlanbookShowed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                getActivity().finish();
                break;
            case R.id.header_right_text:
                // The same header button enters edit mode or leaves it, depending on the current
                // state.
                if (mIsEdit) {
                    cancelEdit();
                } else {
                    editPlanBook();
                }
                break;
            case R.id.plan_delete_iv:
                deletePlan();
        }
    }

    /**
     * 删除计划书
     */
    private void deletePlan() {
        // Gathers every plan of every checked group; flag i matches adapter row i because both
        // come from the same map.
        final List<PlanBookBean.Plan> planList = new ArrayList<>();
        for (int i = 0; i < mCheckArr.length; i++) {
            if (mCheckArr[i]) {
                List<PlanBookBean.Plan> list = (List<PlanBookBean.Plan>) mAdapter.getItem(i);
                planList.addAll(list);
            }
        }
        JSONArray array = new JSONArray();
        for (PlanBookBean.Plan plan : planList) {
            // Each plan becomes a one-key object from id to type. For example, id "12" with type 2
            // gives {"12":2}, and two checked plans give [{"12":2},{"15":1}].
            Map<String, Integer> map = new HashMap<>(1);
            map.put(plan.id, plan.getType());
            JSONObject object = new JSONObject(map);
            array.put(object);
        }
        String value = Utils.moveSingleQuotes(array.toString());

        BrokerBaseRequest request = new BrokerJsonRequest(getActivity()) {
            @Override
            protected CharSequence getSuccessedCode() {
                // The anonymous subclass sets "borker" as the code this request counts as success.
                return "borker";
            }
        };
        // The version is read from the personal cache under "planbook".
        request.setUrl(PLAN_BOOK_DELETE).addParams("ids",value).addParams("version", CacheUtils.getPeronalStr("planbook"))
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String string) {
                        try {
                            JSONObject object = new JSONObject(string);
                            int status = JsonUtil.getInt(object, "status");
                            // Status 0 means deleted; the cached list as it is now (a sync may
                            // have refreshed it since it was shown) is trimmed by equality with
                            // the sent plans, regrouped, and given fresh unchecked flags.
                            if(status == 0) {
                                mPlanBookBean = mGson.fromJson(LruCacheHelper.getInstance().get("planbook"), PlanBookBean.class);
                                mPlanBookBean.data.removeAll(planList);
                                mPlanBookMap = PlanBookBean.parsePlanBookMap(mPlanBookBean.data);
                                mCheckArr = new boolean[mPlanBookMap == null ? 0 : mPlanBookMap.size()];
                                mAdapter.setData(mPlanBookMap, mCheckArr);
                                mAdapter.notifyDataSetChanged();

                                // Leaves edit mode, which unchecks select-all and collapses the
                                // bottom bar.
                                cancelEdit();

                                int version = JsonUtil.getInt(object, "version");
                                // The server's new version is stored under "planbookServer", a
                                // different key from the "planbook" value sent with the request.
                                CacheUtils.putPersonalStr("planbookServer", version + "");

                                // 保存数据到缓存
                                LruCacheHelper.getInstance().save("planbook", mGson.toJson(mPlanBookBean));

                                // Hides the search box once the last group is deleted.
                                if (mPlanBookMap == null || mPlanBookMap.isEmpty()) {
                                    setViewGone(mSearLayout);
                                } else {
                                    setViewVisibility(mSearLayout);
                                }
                            } else {
                                // A nonzero status leaves the list, the flags and the cache as
                                // they were.
                                t("删除失败");
                            }
                        } catch (JSONException e) {
                            // An unparsable response is only logged, and the screen stays in edit
                            // mode.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {

                    }
                }).request();
    }

    /**
     * 退出编辑
     */
    private void cancelEdit() {
        // Does nothing outside edit mode, so enterSearch and repeated calls are harmless.
        if (mIsEdit) {
            mIsEdit = false;
            mSelectAllCb.setChecked(false);
            for(int i = 0; i < mCheckArr.length; i++) {
                // Clears the flags in place instead of allocating a new array.
                mCheckArr[i] = false;
            }
            mAdapter.setEditable(mIsEdit);
            showAnimation(mBottomLayout, false);
        }

    }

    /**
     * 进入编辑
     */
    private void editPlanBook() {
        if (!mIsEdit) {
            // Leaves search mode first, so editing applies to the main list.
            mSearLayout.quiteSearchMode();
            mIsEdit = true;
            mAdapter.setEditable(mIsEdit);
            showAnimation(mBottomLayout, true);
        }

    }

    /**
     * Turns each plan's id into an Integer, keeping list order.
     */
    public List<Integer> planId(List<PlanBookBean.Plan> planList) {
        List<Integer> idList = new ArrayList<>();
        for (int i = 0, len = planList.size(); i < len; i++) {
            PlanBookBean.Plan plan = planList.get(i);
            // Integer.parseInt throws on a non-numeric id.
            idList.add(Integer.parseInt(plan.id));
        }
        return idList;
    }

    @Override
    public void doSearch(String queryStr) {
        mSearchMap.clear();
        // A case-sensitive substring test on group keys; an empty query keeps every group.
        Set<String> keys = mPlanBookMap.keySet();
        for(String key : keys) {
            if (key.contains(queryStr)) {
                mSearchMap.put(key, mPlanBookMap.get(key));
            }
        }
        // The search adapter is handed the same flag array as the main list.
        mSearchAdapter.setData(mSearchMap, mCheckArr);
    }

    @Override
    public void enterSearch() {
        // Starting a search leaves edit mode.
        cancelEdit();
    }

    @Override
    public void quitSearch() {

    }


    private void showAnimation(final RelativeLayout layout, final boolean isShow) {
        // The height runs from 0 to 45dp in 150ms. When hiding, it is mirrored: with a total of
        // 90px, an animated value of 30 sets the height to 60.
        final int totalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        ValueAnimator animator = ValueAnimator.ofInt(0, totalHeight);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated Integer is converted through its string form.
                int height = Utils.String2Int(valueAnimator.getAnimatedValue() + "");
                if (!isShow) height = totalHeight - height;
                // Fresh LinearLayout params are applied each frame, so the bar's parent must be a
                // LinearLayout.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                layout.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    @Override
    public void onItemClick(PlanBookAdapter adapter, int position) {
        // Leaves search mode before opening the client's plans.
        mSearLayout.quiteSearchMode();
        List<PlanBookBean.Plan> planList = (List<PlanBookBean.Plan>) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), UserPlanBookActivity.class);
        intent.putExtra("planList", (Serializable) planList);
        // The client name comes from the group's first plan, so the group must not be empty.
        intent.putExtra("planUserName", planList.get(0).cli_name);
        startActivity(intent);
    }

    @Override
    public void isSelectAll(boolean isSelected) {
        // Any change the adapter reports clears the select-all box whatever the argument; the
        // rows' flags stay as they are.
        mSelectAllCb.setChecked(false);
    }
}
