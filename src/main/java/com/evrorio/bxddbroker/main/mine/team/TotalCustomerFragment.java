package com.evrorio.bxddbroker.main.mine.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.bean.TeamMemberBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.version.LruCacheHelper;

import java.util.List;

/**
 * 团队成员的客户列表: 本月新增客户和全部客户
 */
public class TotalCustomerFragment extends BaseFragment {

    /**
     * Relative endpoint for one member's customers; the member goes in the "memberAid"
     * parameter. The reply has the same form as Customer/allCustomers ("data" maps ids to
     * customers), which parseConsumerList reads.
     */
    public static final String QUERY_CUSTOMER = "team/getMemberCustomers";
    private TeamMemberBean.TeamMember mTeamMember;

    private MemberDetailConsumerAdapter mConsumerAdapter;
    private ExpandableListView mMemberConsumerExpanLv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // BaseFragment.findViewById reads mView, so it must be set here. With a null parent, the
        // layout_* attributes on the layout's root are not applied.
        mView = inflater.inflate(R.layout.fragment_total_customer, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mMemberConsumerExpanLv = (ExpandableListView) findViewById(R.id.member_detail_consumer_expan_lv);
    }

    @Override
    public void onInitListeners() {
        // The rows open policy analysis and customer detail from the adapter's own click
        // listeners, so the list needs none here.
    }

    /**
     * Shows the cached customers at once, then asks the server for the member's current list.
     */
    @Override
    public void onInitData() {
        // 配置适配器
        mConsumerAdapter = new MemberDetailConsumerAdapter(getActivity());
        // The adapter is attached before the first showConsumers call needs it.
        mMemberConsumerExpanLv.setAdapter(mConsumerAdapter);

        // 获取成员信息
        mTeamMember = (TeamMemberBean.TeamMember) getArguments().getSerializable("team_member");

        // 从缓存中读取客户信息
        List<ConsumerBean> consumerList = ConsumerBean.parseConsumerList(
                LruCacheHelper.getInstance().get("member_consumer" + mTeamMember.Aid));
        showConsumers(consumerList);

        queryConsumer();
    }

    private void showConsumers(List<ConsumerBean> consumerList) {
        mConsumerAdapter.setData(consumerList);
        // 全部展开
        int groupCount = mConsumerAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            // Every refresh expands all groups again, including any the user collapsed.
            mMemberConsumerExpanLv.expandGroup(i);
        }
    }

    /**
     * The raw reply is cached under "member_consumer" + Aid, where TotalPolicyFragment reads the
     * customers' ids and policy versions.
     */
    private void queryConsumer() {
        // The activity is read when the request is built.
        new BrokerJsonRequest(getActivity())
                .setUrl(QUERY_CUSTOMER)
                .addParams("memberAid", mTeamMember.Aid)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String string) {
                        // The raw reply is saved before parsing, so the cache is updated even if
                        // nothing is shown.
                        LruCacheHelper.getInstance().save("member_consumer" + mTeamMember.Aid, string);
                        showConsumers(ConsumerBean.parseConsumerList(string));
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg = null;
                        switch (errorCode) {
                            case 10001: {
                                errorMsg = "客户端校验失败";
                                break;
                            }
                            case 10002: {
                                errorMsg = "登录校验失败";
                                break;
                            }
                            case 10003: {
                                errorMsg = "用户未注册经纪人";
                                break;
                            }
                        }
                        // Codes other than these three show nothing here, unlike TeamActivity,
                        // which falls back to a generic message.
                        if (errorMsg != null) {
                            t(errorMsg);
                        }
                    }
                }).request();
    }

    @Override
    public void onClick(View v) {

    }
}
