/*
 * Screen for the broker's team. setContentView in onCreate starts BaseActivity's hooks, which find
 * the four summary views and the member list, wire row taps to MemberDetailActivity, and set up
 * the header and the adapter. Data arrives in two steps. First the last reply cached in
 * LruCacheHelper under Constans.TEAM_MEMBER is drawn at once. Then requestTeam fetches TEAM_LIST,
 * caches the raw reply and redraws through the same showTeam. Returning to the screen after it has
 * stopped asks the server again. The header back and "添加" buttons use the activity itself as their
 * listener.
 */
package com.evrorio.bxddbroker.main.mine.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.TeamMemberBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.Constans;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.CircleImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的团队: 团队汇总和成员列表
 */
public class TeamActivity extends BaseActivity {

    /**
     * 团队成员列表. The reply is read as TeamMemberBean (info holds the totals, data the
     * members).
     */
    public static final String TEAM_LIST = "team/getTeamList";

    //团队累计客户
    private TextView mCustomerTotalTv;
    //团队累计保单
    private TextView mAmountTotalTv;
    //本月新增客户
    private TextView mCustomerUpTv;
    //本月新增保单
    private TextView mAmountUpTv;

    private ListView mMemberLv;
    private TeamMemberAdapter mAdapter;
    /**
     * Created in onInitData before the first showTeam; both the cache path and the reply path use
     * it to parse.
     */
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs onInitViews, onInitListeners and onInitData through BaseActivity, so every field
        // below is set once this returns.
        setContentView(R.layout.activity_team);
    }

    @Override
    public void onInitViews() {
        mCustomerTotalTv = (TextView) findViewById(R.id.team_customer_total_tv);
        mAmountTotalTv = (TextView) findViewById(R.id.team_amount_total_tv);
        mCustomerUpTv = (TextView) findViewById(R.id.team_customer_up_tv);
        mAmountUpTv = (TextView) findViewById(R.id.team_amount_up_tv);
        mMemberLv = (ListView) findViewById(R.id.team_member_lv);
        // While the adapter is empty, the list shows team_empty_tv in its place.
        mMemberLv.setEmptyView(findViewById(R.id.team_empty_tv));
    }

    @Override
    public void onInitListeners() {
        mMemberLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MemberDetailActivity reads the member from its extras under "team_member" and
                // hands the same bundle to its two tab fragments.
                TeamMemberBean.TeamMember teamMember = (TeamMemberBean.TeamMember) mAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("team_member", teamMember);
                Intent intent = new Intent(TeamActivity.this, MemberDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onInitData() {
        // Passing this sends back-button taps to onClick below instead of to the default finish
        // listener.
        setTitle("我的团队", this);
        setRightText("添加", this);
        mGson = new Gson();

        // Must be set before showTeam, which fills it through setData.
        mAdapter = new TeamMemberAdapter(this);
        mMemberLv.setAdapter(mAdapter);

        // The cached team shows at once; requestTeam then replaces it with server data.
        String value = LruCacheHelper.getInstance().get(Constans.TEAM_MEMBER);
        // An empty or missing cache skips straight to the request.
        if (!TextUtils.isEmpty(value)) {
            showTeam(mGson.fromJson(value, TeamMemberBean.class));
        }

        requestTeam();
    }

    @Override
    protected void onRestart() {
        // onRestart runs only when returning after onStop, so this does not repeat onInitData's
        // request on first launch.
        super.onRestart();
        // Back from AddTeamMememberActivity (or a member's screens): a member may have been added.
        requestTeam();
    }

    private void showTeam(TeamMemberBean teamMemberBean) {
        // Without info the summary texts keep their old values, but the member list is still
        // replaced.
        TeamMemberBean.Info info = teamMemberBean.info;
        if (info != null) {
            mCustomerTotalTv.setText(info.customerTotal);
            mAmountTotalTv.setText(info.amountTotal);
            mCustomerUpTv.setText(String.format("本月新增客户：%s", info.customerUp));
            mAmountUpTv.setText(String.format("本月新增保单：%s", info.amountUp));
        }
        // setData swaps a null list for an empty one.
        mAdapter.setData(teamMemberBean.data);
    }

    /**
     * 请求团队成员列表
     */
    private void requestTeam() {
        new BrokerJsonRequest(this).setUrl(TEAM_LIST).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {
                // Saved before parsing, so the next launch shows this reply first.
                LruCacheHelper.getInstance().save(Constans.TEAM_MEMBER, string);
                showTeam(mGson.fromJson(string, TeamMemberBean.class));
            }

            @Override
            public void onFailed(int errorCode) {
                // Codes not listed leave errorMsg null, which showErrorMsg turns into "操作失败". For
                // example, 10003 shows "无效经纪人" and 500 shows the generic text.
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
                }
                showErrorMsg(errorMsg);
            }
        }).request();
    }

    @Override
    public void onClick(View v) {
        // Only the header views get this activity as their listener, so these are the ids that
        // arrive here.
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.header_right_text:
                Intent intent = new Intent(this, AddTeamMememberActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 团队成员列表的适配器
     */
    private class TeamMemberAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<TeamMemberBean.TeamMember> mMemberList;

        public TeamMemberAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mMemberList = new ArrayList<TeamMemberBean.TeamMember>(1);
        }

        /**
         * A null list is kept out, so getCount never sees one.
         */
        public void setData(List<TeamMemberBean.TeamMember> memberList) {
            mMemberList = memberList == null ? new ArrayList<TeamMemberBean.TeamMember>(1) : memberList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMemberList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMemberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // New rows are inflated and their child views are cached in a ViewHolder on the row's
            // tag; recycled rows reuse them.
            if (view == null) {
                view = mInflater.inflate(R.layout.team_member_item, parent, false);
                holder = new ViewHolder();
                holder.headImg = (CircleImageView) view.findViewById(R.id.team_member_head_img);
                holder.nameTv = (TextView) view.findViewById(R.id.team_member_name_tv);
                holder.labelTv = (TextView) view.findViewById(R.id.team_member_label_tv);
                holder.phoneTv = (TextView) view.findViewById(R.id.team_member_phone_tv);
                holder.customerTv = (TextView) view.findViewById(R.id.team_member_customer_tv);
                holder.amountTv = (TextView) view.findViewById(R.id.team_member_amount_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            TeamMemberBean.TeamMember teamMember = mMemberList.get(position);
            // Same fallbacks as MemberDetailActivity: default picture, "未填写", "保险人".
            if (!TextUtils.isEmpty(teamMember.HeadImg)) {
                ImageLoaderHelper.getInstance().displayImage(teamMember.HeadImg, holder.headImg);
            } else {
                // The default picture is set explicitly because a recycled row may still show the
                // previous member's head image.
                holder.headImg.setImageResource(R.mipmap.img_default);
            }
            holder.nameTv.setText(TextUtils.isEmpty(teamMember.CName) ? "未填写" : teamMember.CName);
            holder.labelTv.setText(TextUtils.isEmpty(teamMember.position) ? "保险人" : teamMember.position);
            // Mobile is shown as given, with no fallback text.
            holder.phoneTv.setText(teamMember.Mobile);
            holder.customerTv.setText(String.format("客户：%s人", teamMember.customer));
            holder.amountTv.setText(String.format("保单：%s张", teamMember.amount));
            return view;
        }

        private class ViewHolder {
            CircleImageView headImg;
            TextView nameTv;
            TextView labelTv;
            TextView phoneTv;
            TextView customerTv;
            TextView amountTv;
        }
    }
}
