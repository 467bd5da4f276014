/*
 * Hosts the customer tab: a pull-to-refresh expandable list of customers whose groups are always
 * expanded. onInitData first fills the list from the cached CONSUMER string so it shows at once,
 * then asks the server for the full list, and each success replaces both the list and the cache.
 * Customers added through AddConsumerActivity are appended locally and the cache is rewritten from
 * the list. Row actions from ConsumerListAdapter come back through the OnConsumerOperateCallback
 * methods, which open detail, analysis, SMS or the call dialog.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.main.todo.acquisition.CallDialog;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConsumerFragment extends BaseFragment implements ConsumerListAdapter.OnConsumerOperateCallback {


    public static final String REQUEST_CONSUMER_LIST = "Customer/allCustomers";
    public static final String CONSUMER = "consumer";

    /**
     * Request code for AddConsumerActivity, used by both the header add icon and the popup
     * window's add action. It is the only request code onActivityResult handles.
     */
    public static final int TYPE_ADD_CONSUMER = 1000;
    public static final int TYPE_EDIT_CONSUMER = 1001;
    private PullToRefreshExpandableListView mRefreshListView;
    /**
     * Shared by the cache load, each server refresh and local adds; it is what the adapter is
     * given each time.
     */
    private List<ConsumerBean> mConsumserList;
    private ExpandableListView mExpandableListView;
    private ConsumerListAdapter mAdapter;
    private CallDialog mCallDialog;
    private AddConsumerWindow mWindow;
    private Gson mGson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The status bar tint is set on creation and again whenever the fragment is shown, because
        // onHiddenChanged repeats it when hidden becomes false.
        mView = inflater.inflate(R.layout.fragment_consumer, null);
        int color;
        // The two-argument getColor exists from API 23 (M); older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.theme_color, null);
        } else {
            color = getResources().getColor(R.color.theme_color);
        }
        setStatusBarTintColor(color);
        return mView;
    }

    @Override
    public void onInitViews() {
        mRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.consumer_lv);
        mExpandableListView = mRefreshListView.getRefreshableView();
        // Only pull-down is enabled, so onPullUpToRefresh below is never reached through this
        // mode.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshListView.setEmptyView(findViewById(R.id.consumer_empty_view));
    }

    @Override
    public void onInitListeners() {
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups cannot be collapsed by tapping
                // and stay expanded after each expandGroup loop.
                return true;
            }
        });

        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                requestConsumers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            }
        });
    }

    @Override
    public void onInitData() {
        disableBack();
        setTitle("客户");
        setRightImg(R.mipmap.customer_icon_add, this);
        mCallDialog = new CallDialog(getActivity());
        mGson = new Gson();

        mWindow = new AddConsumerWindow(getActivity());
        mWindow.setOnConsumerWindowClickListener(new AddConsumerWindow.OnConsumerWindowClickListener() {
            @Override
            public void onAdd() {
                Intent intent = new Intent(getActivity(), AddConsumerActivity.class);
                startActivityForResult(intent, TYPE_ADD_CONSUMER);
            }

            @Override
            public void onImport() {

            }
        });

        mAdapter = new ConsumerListAdapter(getActivity());
        mAdapter.setOnConsumerOperateCallback(this);
        mExpandableListView.setAdapter(mAdapter);
        String value = LruCacheHelper.getInstance().get(CONSUMER);

        if (TextUtils.isEmpty(value)) {
            // With no cached string the list starts empty with capacity 1, and the empty view
            // shows until the request returns.
            this.mConsumserList = new ArrayList<>(1);
        } else {
            this.mConsumserList = ConsumerBean.parseConsumerList(value);
        }

        mAdapter.setData(mConsumserList);
        int groupCount = mAdapter.getGroupCount();
        // Every group is expanded after each data change, since a new adapter or new data starts
        // with groups collapsed.
        for (int i = 0; i < groupCount; i++) {
            mExpandableListView.expandGroup(i);
        }

        requestConsumers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            int color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.theme_color, null);
            } else {
                color = getResources().getColor(R.color.theme_color);
            }
            setStatusBarTintColor(color);
        }
    }

    /**
     * 请求客户列表
     */
    private void requestConsumers() {
        new BrokerJsonRequest(getActivity()) {
            @Override
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                mRefreshListView.onRefreshComplete();
            }
        }.setUrl(REQUEST_CONSUMER_LIST).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {
                // Caches the raw response under CONSUMER, the form parseConsumerList reads.
                LruCacheHelper.getInstance().save(CONSUMER, string);
                mConsumserList = ConsumerBean.parseConsumerList(string);

                mAdapter.setData(mConsumserList);
                mExpandableListView.setAdapter(mAdapter);
                int groupCount = mAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    mExpandableListView.expandGroup(i);
                }

                mRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailed(int errorCode) {
                String errorMsg = null;

                // Only the three login and validation codes have messages. Any other code passes
                // null to t.
                switch (errorCode) {
                    case 10001:
                        errorMsg = "客户端校验失败";
                        break;

                    case 10002:
                        errorMsg = "登录校验失败";
                        break;

                    case 10003:
                        errorMsg = "用户未注册经纪人";
                        break;

                }
                t(errorMsg);
                mRefreshListView.onRefreshComplete();
            }
        }).request();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, such as after the user backs out of the add screen, skips all handling.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case TYPE_ADD_CONSUMER://新增客户
                ConsumerBean consumer = (ConsumerBean) data.getSerializableExtra(CONSUMER);
                mConsumserList.add(consumer);

                mAdapter.setData(mConsumserList);
                mExpandableListView.setAdapter(mAdapter);
                int groupCount = mAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    mExpandableListView.expandGroup(i);
                }

                // Rebuilds the cache from the whole list as a data object whose members are index
                // strings in list order. For example, three customers give keys "0", "1" and "2".
                // LinkedHashMap keeps that order when Gson writes it.
                Map<String, ConsumerBean> cached = new LinkedHashMap<>();
                for (ConsumerBean bean : mConsumserList) {
                    cached.put(String.valueOf(cached.size()), bean);
                }
                LruCacheHelper.getInstance().save(CONSUMER, "{\"data\":" + mGson.toJson(cached) + "}");
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.header_right_iv:
                Intent intent = new Intent(getActivity(), AddConsumerActivity.class);
                startActivityForResult(intent, TYPE_ADD_CONSUMER);
                break;

        }
    }

    /**
     * 客户详情
     *
     * @param consumerBean 客户信息
     */
    @Override
    public void onDetail(ConsumerBean consumerBean) {

        // Customers with a positive amount size open ConsumerDetailActivityNew. Those with zero or
        // less open the empty-data screen. Both screens receive the bean under the same "consumer"
        // key.
        if (consumerBean.policyInfo.getAmountSize() > 0) {
            Intent intent = new Intent(getActivity(), ConsumerDetailActivityNew.class);
            intent.putExtra(CONSUMER, consumerBean);
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ConsumerEmptyDateDetailActivity.class);
            intent.putExtra(ConsumerEmptyDateDetailActivity.COMSUMER, consumerBean);
            getActivity().startActivity(intent);

        }
    }

    /**
     * 保单分析
     *
     * @param consumerBean 客户信息
     */
    @Override
    public void onPolicyAnalyze(ConsumerBean consumerBean) {
        Intent intent = new Intent(getActivity(), InsuranceAnalyzeActivity.class);
        intent.putExtra("consumer", consumerBean);
        // Asks the analysis screen for all insurance types through the "insurance_all" value.
        intent.putExtra("insurance_name", "insurance_all");
        startActivity(intent);
    }

    /**
     * 短信
     *
     * @param consumerBean 客户信息
     */
    @Override
    public void onMessage(ConsumerBean consumerBean) {
        // Opens the system SMS composer addressed to the customer's mobile number through an
        // smsto: URI.
        Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse( "smsto:" + consumerBean.Mobile) );
        startActivity( intent );
    }

    /**
     * 电话
     *
     * @param consumerBean 客户信息
     */
    @Override
    public void onCall(ConsumerBean consumerBean) {
        mCallDialog.show(consumerBean.Mobile);
    }

}
