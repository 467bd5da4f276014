/*
 * Backs a two-group expandable list of customers: group 0 holds the customers flagged as new,
 * filtered out of the full list, and group 1 holds every customer. setData replaces the full list,
 * rebuilds the new-customer subset from it and refreshes the list. Group rows show a label and a
 * head count, and switch backgrounds, divider and bottom padding so that a header and its children
 * draw as one rounded card. Child rows show one customer, rebuild a set of policy-count tags and
 * wire two buttons that open other screens with that customer as an extra. Both row kinds reuse
 * recycled views through holder objects stored in the view tag.
 */
package com.evrorio.bxddbroker.main.mine.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.main.consumer.ConsumerDetailActivityNew;
import com.evrorio.bxddbroker.main.consumer.InsuranceAnalyzeActivity;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.IDCardUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.view.FlowTagLayout;

import java.util.ArrayList;
import java.util.List;

public class MemberDetailConsumerAdapter extends BaseExpandableListAdapter{
    /**
     * Group positions double as group types, because getGroupType returns the position unchanged;
     * getGroup maps 0 to the new-customer list and 1 to the full list.
     */
    private static final int GROUP_NEW = 0;
    private static final int GROUP_TOTAL = 1;
    private static final int CHILD_NORMAL = 0;
    private static final int CHILD_EMPTY = 1;
    private LayoutInflater inflater;
    /**
     * Holds the same ConsumerBean objects as mTotalConsumerList, only those whose isNew() is true,
     * in the same order.
     */
    private List<ConsumerBean> mNewConsumerList;
    private List<ConsumerBean> mTotalConsumerList;
    private Context mContext;
    /**
     * Both lists start empty so the counts and group views work before setData is called; each
     * group then reports zero children.
     */
    public MemberDetailConsumerAdapter(Context context){
        mContext = context;
        inflater = LayoutInflater.from(context);
        mNewConsumerList = new ArrayList<ConsumerBean>(1);
        mTotalConsumerList = new ArrayList<ConsumerBean>(1);
    }

    /**
     * The caller's list is stored as is, and the subset is recomputed from it; for example, 5
     * customers of which 2 are new give group 0 two rows and group 1 five. A null list fails with
     * a NullPointerException in parseNewConsumers, so the argument must not be null.
     */
    public void setData(List<ConsumerBean> consumerList){
        mTotalConsumerList = consumerList;
        mNewConsumerList = parseNewConsumers(mTotalConsumerList);
        notifyDataSetChanged();
    }

    /**
     * Walks the list once and keeps the input order, so new customers appear in the same relative
     * order as in the full list.
     */
    private List<ConsumerBean> parseNewConsumers(List<ConsumerBean> totalConsumerList){
        List<ConsumerBean> consumerList = new ArrayList<ConsumerBean>();
        for (ConsumerBean consumerBean : totalConsumerList){
            if (consumerBean.isNew()){
                consumerList.add(consumerBean);
            }
        }
        return consumerList;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Valid only for positions 0 and 1, which is all getGroupCount ever exposes.
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Both groups are always shown, even when their lists are empty; empty groups get their
        // own styling in getGroupView.
        return 2;
    }

    @Override
    public int getChildTypeCount() {
        return super.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return super.getChildType(groupPosition, childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The null check covers a null list handed to setData only if parseNewConsumers did not
        // already fail on it, so in practice the result is the list size.
        List<ConsumerBean> consumerList = (List<ConsumerBean>) getGroup(groupPosition);
        return consumerList == null ? 0 : consumerList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0; hasStableIds returns false, so the list does not rely on them to track
        // rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        int type = getGroupType(groupPosition);
        List<ConsumerBean> consumerList;
        switch (type){
            case GROUP_NEW:
                consumerList = mNewConsumerList;
                break;
            case GROUP_TOTAL:
                consumerList = mTotalConsumerList;
                break;
            default:
                // Any position other than 0 or 1 yields a fresh empty list, so callers get zero
                // children instead of an exception.
                consumerList = new ArrayList<ConsumerBean>();
                break;
        }
        return consumerList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<ConsumerBean> consumerList = (List<ConsumerBean>) getGroup(groupPosition);
        // childPosition must be below the group's list size, or List.get throws
        // IndexOutOfBoundsException.
        return consumerList.get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupHolder holder;
        // A recycled header already carries its GroupHolder in the tag; only a new view is
        // inflated and has its children looked up.
        if (null == view) {
            view = inflater.inflate(R.layout.member_detail_consumer_item_group, null);
            holder = new GroupHolder();
            holder.labelTv = (TextView) view.findViewById(R.id.member_detail_consumer_group_label_tv);
            holder.countTv = (TextView) view.findViewById(R.id.member_detail_consumer_group_count_tv);
            holder.diverSmall = view.findViewById(R.id.member_detail_consumer_group_diver_small);
            holder.topLayout = (RelativeLayout) view.findViewById(R.id.member_detail_consumer_group_top_layout);
            holder.imageTip = (ImageView) view.findViewById(R.id.img_tip);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        String label;
        int count;
        int type = getGroupType(groupPosition);
        // The count comes from the list size of the matching group; for example, 3 new customers
        // give the text "共3人".
        if (type == GROUP_NEW) {
            label = "本月新增客户";
            count = mNewConsumerList.size();
        } else {
            label = "全部客户";
            count = mTotalConsumerList.size();
        }
        holder.labelTv.setText(label);
        holder.countTv.setText(String.format("共%s人", count));
        // An empty group gets 10dp bottom padding, a fully rounded background and no small
        // divider, so it stands alone as a card; a group with children uses a top-rounded
        // background that the last child's bottom-rounded background closes.
        int bottom = 0;
        if (getChildrenCount(groupPosition) == 0){
            bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
            setViewGone(holder.diverSmall);
            holder.topLayout.setBackgroundResource(R.drawable.corner_bg_no_stroke);
        } else {
            holder.topLayout.setBackgroundResource(R.drawable.corner_top_radius);
            setViewVisibility(holder.diverSmall);
        }
        // Resets padding to 0 in the non-empty case too, since a recycled header may still carry
        // the 10dp padding from an empty group.
        view.setPadding(0, 0, 0, bottom);

        // A collapsed group repeats the empty-group styling, so it closes its own card whether or
        // not it has children; only an expanded non-empty group keeps the top-rounded style.
        if (isExpanded){
            holder.imageTip.setImageResource(R.mipmap.members_icon_arrow_down);
        } else {
            holder.imageTip.setImageResource(R.mipmap.members_icon_arrow_up);
            bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
            setViewGone(holder.diverSmall);
            holder.topLayout.setBackgroundResource(R.drawable.corner_bg_no_stroke);
            view.setPadding(0, 0, 0, bottom);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View tView = convertView;
        final ChildHolder viewHolder;
        if (null == tView) {
            tView = inflater.inflate(R.layout.member_detail_consumer_item_child, null);
            viewHolder = new ChildHolder();
            viewHolder.tvCustomerName = (TextView) tView.findViewById(R.id.tv_customer_name);
            viewHolder.tvCustomerSex = (TextView) tView.findViewById(R.id.tv_customer_sex);
            viewHolder.tvCustomerAge = (TextView) tView.findViewById(R.id.tv_customer_age);
            viewHolder.tvCustomerPhone = (TextView) tView.findViewById(R.id.tv_customer_phone);
            viewHolder.policyInfoGroup = (FlowTagLayout) tView.findViewById(R.id.consumer_item_policyinfo_ftl);
            viewHolder.tvCustomerPolicyAnalysis = (TextView) tView.findViewById(R.id.tv_policy_analysis);
            viewHolder.tvCustomerDetail = (TextView) tView.findViewById(R.id.tv_customer_detail);
            viewHolder.line = tView.findViewById(R.id.member_detail_consumer_child_diver_line);
            viewHolder.diver = tView.findViewById(R.id.member_detail_consumer_child_diver);
            viewHolder.bottomLayout = (LinearLayout) tView.findViewById(R.id.member_detail_consumer_child_bottom_layout);
            tView.setTag(viewHolder);
        } else {
            viewHolder = (ChildHolder) tView.getTag();
        }

        // Looked up after the holder is ready; the same bean is captured by both click listeners
        // below.
        final ConsumerBean consumerBean = (ConsumerBean) getChild(groupPosition, childPosition);

        viewHolder.tvCustomerName.setText(consumerBean.CName);
        // When Sexy is empty, the sex is derived from the ID card number instead.
        if (TextUtils.isEmpty(consumerBean.Sexy)) {
            String sex = IDCardUtils.getSexByIdCard(consumerBean.cardNum);
            viewHolder.tvCustomerSex.setText(sex);
        } else {
            viewHolder.tvCustomerSex.setText(consumerBean.Sexy);
        }

        // Age likewise falls back to the ID card number, and the result is shown with the "岁"
        // (years) suffix in both branches.
        if (TextUtils.isEmpty(consumerBean.Age)) {
            String age = Integer.toString(IDCardUtils.getAgeByIdCard(consumerBean.cardNum));
            viewHolder.tvCustomerAge.setText(age + "岁");
        } else {
            viewHolder.tvCustomerAge.setText(consumerBean.Age + "岁");
        }
        viewHolder.tvCustomerPhone.setText(consumerBean.Mobile);
        // Listeners are reassigned on every bind, so a recycled row always opens the customer it
        // currently shows.
        viewHolder.tvCustomerPolicyAnalysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InsuranceAnalyzeActivity.class);
                intent.putExtra("consumer", consumerBean);
                // The "insurance_all" value under "insurance_name" is passed along with the
                // customer to the analysis screen.
                intent.putExtra("insurance_name", "insurance_all");
                mContext.startActivity(intent);
            }
        });
        viewHolder.tvCustomerDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConsumerDetailActivityNew.class);
                intent.putExtra("consumer", consumerBean);
                mContext.startActivity(intent);
            }
        });
        // The last child hides its separator line, shows the gap divider and takes a
        // bottom-rounded background to close the card; every other child gets a separator and a
        // plain white background.
        if (childPosition == (getChildrenCount(groupPosition) - 1)) {
            setViewGone(viewHolder.line);
            setViewVisibility(viewHolder.diver);
            Drawable drawable = AndroidUtils.getDrawable(mContext, R.drawable.corner_bottom_radius);
            AndroidUtils.setBackground(viewHolder.bottomLayout, drawable);
        } else {
            setViewVisibility(viewHolder.line);
            setViewGone(viewHolder.diver);
            viewHolder.bottomLayout.setBackgroundColor(Color.WHITE);
        }
        // Tags are rebuilt here on every bind, because a recycled row still holds the previous
        // customer's tags.
        parsePolicyInfo(consumerBean, viewHolder);
        // parsePolicyInfo always leaves at least one tag, the placeholder when there are no policies
        if (TextUtils.equals("暂无保单", ((TextView)viewHolder.policyInfoGroup.getChildAt(0)).getText().toString())) {
            // The analysis button is disabled when the only tag is the "暂无保单" (no policies)
            // placeholder.
            viewHolder.tvCustomerPolicyAnalysis.setEnabled(false);
        } else {
            viewHolder.tvCustomerPolicyAnalysis.setEnabled(true);
        }
        return tView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable themselves; interaction goes through the two text buttons.
        return false;
    }

    /**
     * Clears the layout, then adds one tag per policy category in a fixed order of seven;
     * consumerBean.policyInfo must not be null. If no category added a tag, a single "暂无保单"
     * placeholder with the same 15dp right margin is added.
     */
    private void parsePolicyInfo(ConsumerBean consumerBean, ChildHolder holder) {
        FlowTagLayout layout = holder.policyInfoGroup;
        layout.removeAllViews();
        final ConsumerBean.PolicyInfo policyInfo = consumerBean.policyInfo;
        parseInfo(layout, policyInfo.SpecilType_0, "普通保单");
        parseInfo(layout, policyInfo.SpecilType_1, "个人车险");
        parseInfo(layout, policyInfo.SpecilType_2, "企业车险");
        parseInfo(layout, policyInfo.SpecilType_3, "寿险保单");
        parseInfo(layout, policyInfo.SpecilType_4, "个人交强险");
        parseInfo(layout, policyInfo.SpecilType_5, "企业交强险");
        parseInfo(layout, policyInfo.SpecilType_mfb, "活动保单");
        if (layout.getChildCount() == 0) {
            TextView textView = (TextView) inflater.inflate(R.layout.consumer_list_policy_cout_item, null, false);
            textView.setText("暂无保单");
            LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
            childParam.setMargins(0, 0, px, 0);
            layout.addView(textView, childParam);
        }
    }

    /**
     * Adds a tag only when specilType is present and the amount parsed by Utils.parseInteger is
     * above zero; for example, an amount of "3" with the name "普通保单" gives "普通保单：3张". Each tag
     * gets a 15dp right margin to separate it from the next.
     */
    private void parseInfo(FlowTagLayout layout, ConsumerBean.SpecilType specilType, String name) {
        if (specilType != null) {
            int size = Utils.parseInteger(specilType.amount);
            if (size > 0) {
                TextView textView = (TextView) inflater.inflate(R.layout.consumer_list_policy_cout_item, null, false);
                textView.setText(String.format("%s：%s张", name, size));
                LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
                childParam.setMargins(0, 0, px, 0);
                layout.addView(textView, childParam);
            }
        }
    }

    private class GroupHolder {
        RelativeLayout topLayout;
        View diverSmall;
        TextView labelTv;
        TextView countTv;
        ImageView imageTip;
    }

    private class ChildHolder {
        TextView tvCustomerName;
        TextView tvCustomerSex;
        TextView tvCustomerAge;
        TextView tvCustomerPhone;
        FlowTagLayout policyInfoGroup;
        TextView tvCustomerPolicyAnalysis;
        TextView tvCustomerDetail;
        View line;
        View diver;
        LinearLayout bottomLayout;
    }

    /**
     * Calls setVisibility only when the visibility actually differs; setViewVisibility below does
     * the same for VISIBLE.
     */
    public void setViewGone(View view) {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public void setViewVisibility(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
