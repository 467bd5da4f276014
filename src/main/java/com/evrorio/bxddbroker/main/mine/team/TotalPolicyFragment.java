/*
 * Shows one team member's insurance policies, pooled across that member's customers, in an
 * expandable list whose groups are all expanded after every refresh. onInitData builds the list
 * from the LRU cache. A customer whose cached policy record is missing, or whose P_version
 * differs, is queued for the server; the others are shown at once. queryPolicy then fetches the
 * queued customers and appends their policies to the same mInsuranceInfoList. On a network error
 * it falls back to whatever is cached for them. A child click opens the policy's detail screen
 * along with its company, matched in mCompanyList.
 */
package com.evrorio.bxddbroker.main.mine.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.bean.TeamMemberBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.main.consumer.InsuranceDetailActivity;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队成员列表界面, 汇总
 */
public class TotalPolicyFragment extends BaseFragment {

    /**
     * Relative endpoint given to setUrl; queryPolicy sends the queued customer ids with it under
     * "customers".
     */
    public static final String QUERY_POLICY = "policy/userPolicyInfo";
    /**
     * Member whose policies are shown, read from the "team_member" argument; its Aid is part of
     * the cache key for that member's customer list.
     */
    private TeamMemberBean.TeamMember mTeamMember;

    private MemberListPolicyAdapter mPolicyAdapter;
    private ExpandableListView mMemberPolicyExpanLv;

    private Gson mGson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_total_policy, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mMemberPolicyExpanLv = (ExpandableListView) findViewById(R.id.member_detail_policy_expan_lv);

    }

    @Override
    public void onInitListeners() {
        // The listener relies on onInitData having already assigned mPolicyAdapter and
        // mCompanyList, since it reads both.
        mMemberPolicyExpanLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // 跳转保单详情
                ConsumerInsuranceBean.InsuranceInfo insuranceInfo = (ConsumerInsuranceBean.InsuranceInfo) mPolicyAdapter.getChild(groupPosition, childPosition);
                // 查找保单所对应的公司
                CompanyBean.Company company = CompanyBean.findCompany(insuranceInfo.Company, mCompanyList);
                Intent intent = new Intent(getActivity(), InsuranceDetailActivity.class);
                intent.putExtra("insurance", insuranceInfo);
                intent.putExtra("company", company);
                startActivity(intent);
                // Returning true marks the child click as handled here.
                return true;
            }
        });
    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        // 配置适配器
        mPolicyAdapter = new MemberListPolicyAdapter(getActivity());
        // The adapter is attached while still empty; each later setData call is followed by
        // expanding every group it reports.
        mMemberPolicyExpanLv.setAdapter(mPolicyAdapter);

        // 初始化公司信息
        String result = CompanyBean.getAllCompaniesInfo();
        // Company list kept only for the child-click lookup that pairs a policy with its company.
        mCompanyList = new Gson().fromJson(result, CompanyBean.class).companies;

        // Fresh lists on each onInitData call, so a rerun does not append policies to those of an
        // earlier run.
        mConsumerInsuranceList = new ArrayList<>();
        mInsuranceInfoList = new ArrayList<>();

        // 获取成员信息, 解析成员保单信息, 设置adapter并展开
        mTeamMember = (TeamMemberBean.TeamMember) getArguments().getSerializable("team_member");

        // 从缓存中读取保单信息
        List<ConsumerBean> consumerList = ConsumerBean.parseConsumerList(
                LruCacheHelper.getInstance().get("member_consumer" + mTeamMember.Aid));

        // 如果版本号不同, 则说明保单发生了更改, 重新从服务器获取数据
        List<Integer> idList = new ArrayList<>();
        // Splits customers in two. If a customer's Uid parses to 17, the record cached under
        // "member_insurance17" is reused only when it exists and its P_version matches the
        // customer's, e.g. "3" and "3". A mismatch such as "3" against "2" queues id 17 for the
        // server.
        for (ConsumerBean consumerBean : consumerList) {
            int id = Utils.parseInteger(consumerBean.Uid);
            // 在缓存中找出该id对应的保单信息
            result = LruCacheHelper.getInstance().get("member_insurance" + id);
            // A missing cache entry parses to null, and the null check runs first, so
            // insuranceBean is never read from a missing record.
            ConsumerInsuranceBean consumerInsurance = mGson.fromJson(result,
                    ConsumerInsuranceBean.class);
            // 如果版本号不同, 则从服务器重新读取保单信息
            if (consumerInsurance == null || !TextUtils.equals(consumerBean.P_version, consumerInsurance.insuranceBean.P_version)) {
                idList.add(id);
            } else {
                mConsumerInsuranceList.add(consumerInsurance);
            }
        }
        // Flattens the current customers' policy lists into one list, in customer order.
        for (ConsumerInsuranceBean consumerInsuranceBean : mConsumerInsuranceList) {
            mInsuranceInfoList.addAll(consumerInsuranceBean.insuranceBean.info);
        }

        // Cached, up-to-date policies appear immediately; queued ones are appended once
        // queryPolicy gets a response.
        mPolicyAdapter.setData(mInsuranceInfoList);
        // 全部展开
        int groupCount = mPolicyAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mMemberPolicyExpanLv.expandGroup(i);
        }

        // 若有保单版本过期，获取所有过期保单信息
        queryPolicy(idList);
    }

    /**
     * Single list behind the adapter; onInitData, the network-error fallback and the success
     * handler all append to it.
     */
    private List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceInfoList;
    private List<CompanyBean.Company> mCompanyList;
    /**
     * Cached records whose version matched their customer's.
     */
    private List<ConsumerInsuranceBean> mConsumerInsuranceList;

    /**
     * Sends no request when the list is empty, i.e. when every cached record was current.
     * Otherwise the ids are copied into a final int array, e.g. [5, 9], that JsonUtil turns into
     * the "customers" parameter and that the error callback can still read.
     */
    private void queryPolicy(List<Integer> idList) {
        if (idList.size() > 0) {
            final int[] customerIds = new int[idList.size()];
            for (int i = 0; i < idList.size(); i++) {
                customerIds[i] = idList.get(i);
            }
            new BrokerJsonRequest(getActivity()) {
                @Override
                protected void networkErrorCallback() {
                    // On a network error the queued customers are shown from cache anyway, even
                    // though their records were judged stale; a customer with nothing cached is
                    // skipped.
                    super.networkErrorCallback();

                    List<ConsumerInsuranceBean> consumerInsuranceBeanList = new ArrayList<>(1);
                    for (int id : customerIds) {
                        String result = LruCacheHelper.getInstance().get("member_insurance" + id);
                        ConsumerInsuranceBean consumerInsurance = mGson.fromJson(result,
                                ConsumerInsuranceBean.class);
                        if (consumerInsurance != null) {
                            consumerInsuranceBeanList.add(consumerInsurance);
                        }
                    }
                    for (ConsumerInsuranceBean consumerInsuranceBean : consumerInsuranceBeanList) {
                        mInsuranceInfoList.addAll(consumerInsuranceBean.insuranceBean.info);
                    }

                    mPolicyAdapter.setData(mInsuranceInfoList);
                    // 全部展开
                    int groupCount = mPolicyAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        mMemberPolicyExpanLv.expandGroup(i);
                    }
                }
            }.setUrl(QUERY_POLICY)
                    .addParams("customers", JsonUtil.toJsonArr(customerIds))
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSuccessed(String string) {
                            // Server policies are added after the cached ones already shown, and
                            // the adapter receives the whole combined list again.
                            List<ConsumerInsuranceBean> consumerInsuranceList = ConsumerInsuranceBean.parseConsumerInsurance(string);
                            List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfos = new ArrayList<>();
                            for (ConsumerInsuranceBean insuranceBean : consumerInsuranceList) {
                                insuranceInfos.addAll(insuranceBean.insuranceBean.info);
                            }
                            mInsuranceInfoList.addAll(insuranceInfos);
                            mPolicyAdapter.setData(mInsuranceInfoList);

                            // 全部展开
                            int groupCount = mPolicyAdapter.getGroupCount();
                            for (int i = 0; i < groupCount; i++) {
                                mMemberPolicyExpanLv.expandGroup(i);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // Maps the known server codes to user messages; any other code leaves
                            // errorMsg null when it is passed to t.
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
                                case 40001: {
                                    errorMsg = "未指定客户（如非本经纪人的客户不能查询）";
                                    break;
                                }
                            }
                            t(errorMsg);
                        }
                    }).request();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
