/*
 * Feeds an expandable list with two fixed groups of insurance policies: the ones flagged as new,
 * and all of them. setData stores and sorts the full list, filters the new ones into a second list
 * and refreshes the view. getGroup maps group position 0 to the new list and 1 to the full list,
 * and every count and child lookup goes through it. Each child row gets a type from the policy's
 * SpecilType code, and that type picks one of six loaders to fill up to six detail lines; the
 * status stamp, tags and rounded-corner backgrounds are then applied. The mHolder field is set in
 * getChildView before loadTags reads it, so that order must be kept.
 */
package com.evrorio.bxddbroker.main.mine.team;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.main.consumer.InsuranceLabelHelper;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.view.FlowTagLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MemberListPolicyAdapter extends BaseExpandableListAdapter {

    private static final int CHILD_NORMAL = 0;
    private static final int CHILD_EMPTY = 1;
    /**
     * Group view types double as group positions: getGroupType returns the position unchanged, so
     * position 0 is the new-policy group and 1 the full group.
     */
    private static final int GROUP_NEW = 0;
    private static final int GROUP_TOTAL = 1;

    /**
     * Child view types; the adapter framework needs each value to be below getChildTypeCount,
     * which is 6, so these must stay in the range 0 to 5.
     */
    public static final int TYPE_COMMON = 0;                //普通险种
    public static final int TYPE_LONG_TERM = 1;             //长险
    public static final int TYPE_PERSONAL_CAR = 2;          //私家车
    public static final int TYPE_PERSONAL_TRANS_PRO = 3;    //私家车运输工具
    public static final int TYPE_COMPANY_CAR = 4;           //营业车
    public static final int TYPE_COMPANY_TRANS_PRO = 5;     //营业车运输工具

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Holds only the entries of mInsuranceInfoList whose isNew() is true; it is rebuilt on every
     * setData call.
     */
    private List<ConsumerInsuranceBean.InsuranceInfo> mNewInsuranceInfoList;
    private List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceInfoList;

    public MemberListPolicyAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // Both lists start empty, so before setData both groups report 0 children and show a count
        // of 0.
        mNewInsuranceInfoList = new ArrayList<>(1);
        mInsuranceInfoList = new ArrayList<>(1);
    }

    /**
     * A null argument is ignored, and the previous lists and display are kept. The given list is
     * kept by reference and sorted in place, so the caller's list order changes too; the element
     * type must be Comparable for Collections.sort to work.
     */
    public void setData(List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfo) {
        if (insuranceInfo != null) {
            mInsuranceInfoList = insuranceInfo;
            Collections.sort(mInsuranceInfoList);
            // The new-policy list is derived from the sorted full list, so both groups share the
            // same InsuranceInfo objects.
            mNewInsuranceInfoList = parseNewInsurance(mInsuranceInfoList);
            Collections.sort(mNewInsuranceInfoList);
            notifyDataSetChanged();
        }
    }

    /**
     * 解析出新增保单
     */
    private List<ConsumerInsuranceBean.InsuranceInfo> parseNewInsurance(List<ConsumerInsuranceBean.InsuranceInfo> totalConsumerList) {
        //本月新增保单
        List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfos = new ArrayList<>();
        // Keeps the input order, so the result comes out in the full list's sorted order.
        for (ConsumerInsuranceBean.InsuranceInfo insuranceInfo : totalConsumerList) {
            if (insuranceInfo.isNew()) {
                insuranceInfos.add(insuranceInfo);
            }
        }
        return insuranceInfos;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Valid only because getGroupCount and getGroupTypeCount are both 2, so positions 0 and 1
        // are also legal type values.
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are all 0; hasStableIds returns false, so the list does not rely on
        // them.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Every count and child lookup comes through here: type 0 selects the new-policy list and
        // type 1 the full list.
        int type = getGroupType(groupPosition);
        List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfoList;
        switch (type) {
            case GROUP_NEW:
                insuranceInfoList = mNewInsuranceInfoList;
                break;
            case GROUP_TOTAL:
                insuranceInfoList = mInsuranceInfoList;
                break;
            default:
                insuranceInfoList = new ArrayList<>();
                break;
        }
        return insuranceInfoList;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupHolder holder;
        // Inflates and caches the view lookups once per recycled row; a reused convertView brings
        // its GroupHolder back through the tag.
        if (view == null) {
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

        int type = getGroupType(groupPosition);
        String label;
        int count;
        // Group 0 is labelled as this month's new policies and group 1 as all policies; the count
        // shown is the size of the matching list.
        if (type == GROUP_NEW) {
            label = "本月新增保单";
            count = mNewInsuranceInfoList.size();
        } else {
            label = "全部保单";
            count = mInsuranceInfoList.size();
        }
        holder.labelTv.setText(label);
        holder.countTv.setText(String.format("共%s张", count));
        int paddingBottom = 0;
        // An empty group draws as a closed card: 10dp of bottom padding, no small divider and a
        // background rounded on all sides. A non-empty group gets a background rounded only at the
        // top, so it joins its child rows.
        if (getChildrenCount(groupPosition) == 0) {
            paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics());
            setViewGone(holder.diverSmall);
            holder.topLayout.setBackgroundResource(R.drawable.corner_bg_no_stroke);
        } else {
            holder.topLayout.setBackgroundResource(R.drawable.corner_top_radius);
            setViewVisibility(holder.diverSmall);
        }
        // Padding is reset on every bind because recycled group views keep the padding of their
        // previous group.
        view.setPadding(0, 0, 0, paddingBottom);
        // A collapsed group repeats the closed-card styling even when it has children. For
        // example, a collapsed group with 3 children still gets 10dp padding and the fully rounded
        // background, while expanding it switches to 0 padding, the top-rounded background and the
        // visible divider.
        if (isExpanded) {
            //组展开事件
            holder.imageTip.setImageResource(R.mipmap.members_icon_arrow_down);
        } else {
            //组关闭事件
            holder.imageTip.setImageResource(R.mipmap.members_icon_arrow_up);
            paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics());
            setViewGone(holder.diverSmall);
            holder.topLayout.setBackgroundResource(R.drawable.corner_bg_no_stroke);
            view.setPadding(0, 0, 0, paddingBottom);
        }
        return view;
    }

    @Override
    public int getChildTypeCount() {
        return 6;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Maps the server code in SpecilType to a view type; the codes do not match the constant
        // values, e.g. "1" becomes TYPE_PERSONAL_CAR (2) and "3" becomes TYPE_LONG_TERM (1). Any
        // other code, including null, falls back to TYPE_COMMON.
        ConsumerInsuranceBean.InsuranceInfo insuranceInfo =
                (ConsumerInsuranceBean.InsuranceInfo) getChild(groupPosition, childPosition);
        int type;
        if (TextUtils.equals("0", insuranceInfo.SpecilType)) {         //普通险种
            type = TYPE_COMMON;
        } else if (TextUtils.equals("1", insuranceInfo.SpecilType)) {    //私家车
            type = TYPE_PERSONAL_CAR;
        } else if (TextUtils.equals("2", insuranceInfo.SpecilType)) {    //营业车
            type = TYPE_COMPANY_CAR;
        } else if (TextUtils.equals("3", insuranceInfo.SpecilType)) {    //长险
            type = TYPE_LONG_TERM;
        } else if (TextUtils.equals("4", insuranceInfo.SpecilType)) {    //私家车运输工具
            type = TYPE_PERSONAL_TRANS_PRO;
        } else if (TextUtils.equals("5", insuranceInfo.SpecilType)) {    //营业车运输工具
            type = TYPE_COMPANY_TRANS_PRO;
        } else {
            type = TYPE_COMMON;
        }
        return type;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfoList =
                (List<ConsumerInsuranceBean.InsuranceInfo>) getGroup(groupPosition);
        // getGroup as written always returns a list, so this branch only guards the cast.
        if (insuranceInfoList == null) {
            return 0;
        }
        return insuranceInfoList.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfoList =
                (List<ConsumerInsuranceBean.InsuranceInfo>) getGroup(groupPosition);
        // Throws if childPosition is past the end of the selected list; callers pass positions
        // below getChildrenCount.
        return insuranceInfoList.get(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Holder of the child row being bound; getChildView assigns it and loadTags reads it rather
     * than taking it as a parameter.
     */
    private ChildHolder mHolder;

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        // The framework hands back a convertView only from a row of the same child type, which is
        // why each loader hides just the detail lines its own type never shows.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.member_insurance_list_item, null);
            mHolder = new ChildHolder();
            mHolder.diver = view.findViewById(R.id.member_insurance_item_diver);
            mHolder.layout = (LinearLayout) view.findViewById(R.id.member_insurance_layout);
            mHolder.numberTv = (TextView) view.findViewById(R.id.member_insurance_item_number_tv);
            mHolder.companyTv = (TextView) view.findViewById(R.id.member_insurance_item_company_tv);
            mHolder.nameTv = (TextView) view.findViewById(R.id.member_insurance_item_name_tv);
            mHolder.detail01Tv = (TextView) view.findViewById(R.id.member_insurance_item_detail_01_tv);
            mHolder.detail02Tv = (TextView) view.findViewById(R.id.member_insurance_item_detail_02_tv);
            mHolder.detail03Tv = (TextView) view.findViewById(R.id.member_insurance_item_detail_03_tv);
            mHolder.detail04Tv = (TextView) view.findViewById(R.id.member_insurance_item_detail_04_tv);
            mHolder.detail05Tv = (TextView) view.findViewById(R.id.member_insurance_item_detail_05_tv);
            mHolder.detail06Tv = (TextView) view.findViewById(R.id.member_insurance_item_detail_06_tv);
            mHolder.FlowTagView = (FlowTagLayout) view.findViewById(R.id.member_insurance_item_label_container_layout);
            mHolder.status = (ImageView) view.findViewById(R.id.member_insurance_item_status);
            mHolder.bottomDiver = view.findViewById(R.id.member_detail_insurance_child_diver);
            mHolder.bottomLine = view.findViewById(R.id.member_detail_insurance_child_diver_line);
            view.setTag(mHolder);
        } else {
            mHolder = (ChildHolder) view.getTag();
        }

        ConsumerInsuranceBean.InsuranceInfo info =
                (ConsumerInsuranceBean.InsuranceInfo) getChild(groupPosition, childPosition);
        // The type is computed the same way the framework did, so the layout filled here matches
        // the recycled view's type.
        int type = getChildType(groupPosition, childPosition);
        loadData(mHolder, info, type);
        loadTags(info);
        // The last row of a group, e.g. position 2 of 3, closes the card with the bottom-rounded
        // background and the bottom divider. Other rows get a plain white background and a thin
        // separator line.
        if (childPosition == (getChildrenCount(groupPosition) - 1)) {
            setViewGone(mHolder.bottomLine);
            setViewVisibility(mHolder.bottomDiver);
            Drawable drawable = AndroidUtils.getDrawable(mContext, R.drawable.corner_bottom_radius);
            AndroidUtils.setBackground(mHolder.layout, drawable);
        } else {
            setViewVisibility(mHolder.bottomLine);
            setViewGone(mHolder.bottomDiver);
            mHolder.layout.setBackgroundColor(Color.WHITE);
        }
        return view;
    }

    /**
     * Sets GONE only when it is not already GONE, avoiding a redundant visibility change on every
     * bind.
     */
    public void setViewGone(View view) {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The counterpart of setViewGone for VISIBLE, with the same check before changing anything.
     */
    public void setViewVisibility(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private class GroupHolder {
        TextView labelTv;
        TextView countTv;
        ImageView imageTip;
        View diverSmall;
        RelativeLayout topLayout;
    }

    private class ChildHolder {
        TextView numberTv;
        TextView companyTv;
        TextView nameTv;
        TextView detail01Tv;
        TextView detail02Tv;
        TextView detail03Tv;
        TextView detail04Tv;
        TextView detail05Tv;
        TextView detail06Tv;
        View diver;
        LinearLayout layout;
        FlowTagLayout FlowTagView;
        ImageView status;
        View bottomLine;
        View bottomDiver;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 加载标签
     */
    private void loadTags(ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
        // With no tags the divider and the tag container are both hidden, so the row shrinks to
        // the detail lines.
        String[] tags = ConsumerInsuranceBean.parseLiabilityTagInfo(insuranceInfo);
        if (tags == null || tags.length == 0) {
            mHolder.diver.setVisibility(View.GONE);
            mHolder.FlowTagView.setVisibility(View.GONE);
        } else {
            mHolder.diver.setVisibility(View.VISIBLE);
            mHolder.FlowTagView.setVisibility(View.VISIBLE);
            // Clears tags left over from the policy this recycled row showed before, otherwise
            // tags would pile up on each rebind.
            mHolder.FlowTagView.removeAllViews();
            LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so these margins are not scaled by screen density.
            childParam.setMargins(4, 1, 4, 1);
            for (int i = 0; i < tags.length; i++) {
                // Inflated with attachToRoot false so that addView can attach it with childParam
                // instead of the layout's own params.
                TextView tagTextView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tag_cell, mHolder.FlowTagView, false);
                tagTextView.setText(tags[i]);
                mHolder.FlowTagView.addView(tagTextView, childParam);
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceInfo, int type) {
        //保单状态
        ImageView statusIv = holder.status;
        String status = insuranceInfo.Status;
        statusIv.setVisibility(View.VISIBLE);
        InsuranceLabelHelper.getHelper().isContainsValues("保障中", status);
        // The stamp image is picked by matching the status code against the code lists that
        // InsuranceLabelHelper keeps per label: in force, awaiting renewal, pending, expired and
        // failed. The first match wins, and an unknown status hides the stamp while keeping its
        // space (INVISIBLE, not GONE).
        if (isLabelValue("保障中", status)) {
            statusIv.setImageResource(R.mipmap.signet_baozhangzhong);
        } else if (isLabelValue("待续保", status)) {
            statusIv.setImageResource(R.mipmap.signet_daixubao);
        } else if (isLabelValue("待生效", status)) {
            statusIv.setImageResource(R.mipmap.signet_daishengxiao);
        } else if (isLabelValue("已失效", status)) {
            statusIv.setImageResource(R.mipmap.signet_yishixiao);
        } else if (isLabelValue("投保失败", status)) {
            statusIv.setImageResource(R.mipmap.signet_toubaoshibai);
        } else {
            statusIv.setVisibility(View.INVISIBLE);
        }

        //保单号
        String number = insuranceInfo.BXGSid;
        holder.numberTv.setText(String.format("保单号：%s", number));
        //保险公司
        String company = insuranceInfo.Company;
        holder.companyTv.setText(company);
        //险种名称
        String name = insuranceInfo.Name;
        holder.nameTv.setText(name);
        // Common fields are filled above; the switch then fills the detail lines for the given
        // type. The default branch cannot be reached from getChildType, whose results are all
        // listed.
        switch (type) {
            case TYPE_COMMON:
                loadCommonData(holder, insuranceInfo);
                break;
            case TYPE_LONG_TERM:
                loadLongTermData(holder, insuranceInfo);
                break;
            case TYPE_PERSONAL_CAR:
                loadPersonalCarData(holder, insuranceInfo);
                break;
            case TYPE_PERSONAL_TRANS_PRO:
                loadPersonalTranProData(holder, insuranceInfo);
                break;
            case TYPE_COMPANY_CAR:
                loadCompanyCarData(holder, insuranceInfo);
                break;
            case TYPE_COMPANY_TRANS_PRO:
                loadCompanyTranProData(holder, insuranceInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the shared helper whether labelValue is one of the codes listed under labelName.
     */
    private boolean isLabelValue(String labelName, String labelValue) {
        return InsuranceLabelHelper.getHelper().isContainsValues(labelName, labelValue);
    }

    private String getSecurityMoney(ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
        // The money text from Utils.moneyFormat is used unchanged for CurrencyType "0"; any other
        // type, including null, gets CurrencyString appended.
        String securityMoney = Utils.moneyFormat(insuranceInfo.SecurityMoney);
        if (!TextUtils.equals(insuranceInfo.CurrencyType, "0")) {
            securityMoney += insuranceInfo.CurrencyString;
        }
        return securityMoney;
    }

    /**
     * 投保人与被保人相同或投保人为空时隐藏投保人
     */
    private void checkToubaoRen(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        // TextUtils.equals treats two nulls as equal, so a policy with neither applicant nor
        // insured also hides the applicant line.
        boolean ifEquals = TextUtils.equals(insuranceBean.Applicant, insuranceBean.BInsured);
        boolean ifEmpty = TextUtils.isEmpty(insuranceBean.Applicant);
        if (ifEquals || ifEmpty) {
            holder.detail02Tv.setVisibility(View.GONE);
        } else {
            holder.detail02Tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 普通险种
     */
    private void loadCommonData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);
        checkToubaoRen(holder, insuranceBean);
        // Start index 3 lands on the full-width colon after a three-character label, so the label
        // keeps the default color and the colon and value turn grey.
        coloringString(holder.detail01Tv, String.format("总保额：%s", getSecurityMoney(insuranceBean)), 3);
        coloringString(holder.detail02Tv, String.format("投保人：%s", insuranceBean.Applicant), 3);
        coloringString(holder.detail03Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        periodOfValidity(holder.detail04Tv, insuranceBean);
    }

    /**
     * 长险
     */
    private void loadLongTermData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        // Long-term policies use all six lines, adding premium and payment period read from
        // SpecilInfo.paymentInformation; these reads assume SpecilInfo and its payment block are
        // present.
        checkToubaoRen(holder, insuranceBean);
        coloringString(holder.detail01Tv, String.format("总保额：%s", getSecurityMoney(insuranceBean)), 3);
        coloringString(holder.detail02Tv, String.format("投保人：%s", insuranceBean.Applicant), 3);
        coloringString(holder.detail03Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        coloringString(holder.detail04Tv, String.format("保险费：%s", insuranceBean.SpecilInfo.paymentInformation.CostPrice), 3);
        // The payment-period label has four characters, so its colon is at index 4 and the start
        // moves to match.
        coloringString(holder.detail05Tv, String.format("缴费期间：%s", insuranceBean.SpecilInfo.paymentInformation.payPeriod), 4);
        periodOfValidity(holder.detail06Tv, insuranceBean);
    }

    /**
     * 个人车
     */
    private void loadPersonalCarData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        // Private cars show plate number, insured, premium and validity, and never show an
        // applicant line, so checkToubaoRen is not called here.
        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);
        coloringString(holder.detail01Tv, String.format("车牌号：%s", insuranceBean.SpecilInfo.vehicleInformation.carNumber), 3);
        coloringString(holder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        coloringString(holder.detail03Tv, String.format("保险费：%s", insuranceBean.SpecilInfo.paymentInformation.CostPrice), 3);
        periodOfValidity(holder.detail04Tv, insuranceBean);
    }

    /**
     * 个人营运工具
     */
    private void loadPersonalTranProData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        holder.detail06Tv.setVisibility(View.GONE);
        coloringString(holder.detail01Tv, String.format("车牌号：%s", insuranceBean.SpecilInfo.vehicleInformation.carNumber), 3);
        coloringString(holder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        coloringString(holder.detail03Tv, String.format("保险费：%s", insuranceBean.SpecilInfo.paymentInformation.CostPrice), 3);
        coloringString(holder.detail04Tv, String.format("车船税：%s", insuranceBean.SpecilInfo.paymentInformation.travelTax), 3);
        periodOfValidity(holder.detail05Tv, insuranceBean);
    }

    /**
     * 企业车
     */
    private void loadCompanyCarData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        // Same four lines as the private car; the two car loaders differ only in the type that
        // selects them.
        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);
        coloringString(holder.detail01Tv, String.format("车牌号：%s", insuranceBean.SpecilInfo.vehicleInformation.carNumber), 3);
        coloringString(holder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        coloringString(holder.detail03Tv, String.format("保险费：%s", insuranceBean.SpecilInfo.paymentInformation.CostPrice), 3);
        periodOfValidity(holder.detail04Tv, insuranceBean);
    }

    /**
     * 企业营运工具
     */
    private void loadCompanyTranProData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        holder.detail06Tv.setVisibility(View.GONE);
        coloringString(holder.detail01Tv, String.format("车牌号：%s", insuranceBean.SpecilInfo.vehicleInformation.carNumber), 3);
        coloringString(holder.detail02Tv, String.format("被保人：%s", insuranceBean.BInsured), 3);
        coloringString(holder.detail03Tv, String.format("保险费：%s", insuranceBean.SpecilInfo.paymentInformation.CostPrice), 3);
        coloringString(holder.detail04Tv, String.format("车船税：%s", insuranceBean.SpecilInfo.paymentInformation.travelTax), 3);
        periodOfValidity(holder.detail05Tv, insuranceBean);
    }

    /**
     * 有效期
     */
    private void periodOfValidity(final TextView textView, final ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {

        // A failed application overrides the date range with a fixed failure message, and a
        // pending policy with a note that the actual underwriting time applies. Both use plain
        // setText, so neither gets the grey span.
        List<String> codeToubaoshibai = InsuranceLabelHelper.getHelper().getLabelValuesByName("投保失败");
        for (String code : codeToubaoshibai) {
            if (TextUtils.equals(code, insuranceInfo.Status)) {
                textView.setText("有效期：投保失败");
                return;
            }
        }

        List<String> codeToubaozhong = InsuranceLabelHelper.getHelper().getLabelValuesByName("待生效");
        for (String code : codeToubaozhong) {
            if (TextUtils.equals(code, insuranceInfo.Status)) {
                textView.setText("有效期：以实际承保时间为准");
                return;
            }
        }

        // Otherwise the range is built from the two second-based timestamps, e.g.
        // "有效期：2020-01-01至2021-01-01" with grey from the colon at index 3.
        String startDate = timeStamp2String(insuranceInfo.StartDate);
        String endDate = timeStamp2String(insuranceInfo.EndDate);
        coloringString(textView, String.format("有效期：%s至%s", startDate, endDate), 3);
    }

    public void coloringString(TextView textView, String srcStr, int start) {
        SpannableString spannableString = new SpannableString(srcStr);
        // The grey span runs from start to the end of the string; start must not exceed the
        // string's length, which holds for every label passed here.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), start, srcStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * 秒级时间戳转String
     */
    public String timeStamp2String(String timeStam) {
        String date = "";
        // A null or empty timestamp yields an empty string, so the range text shows nothing on
        // that side.
        if (TextUtils.isEmpty(timeStam)) {
            return date;
        }
        long timeStamp = 0;
        try {
            // Input is in seconds; multiplying by 1000 gives the milliseconds that Date expects,
            // e.g. "86400" becomes 86400000, which is 1970-01-02 in UTC.
            timeStamp = Long.parseLong(timeStam) * 1000;
        } catch (NumberFormatException e) {
            // A value that does not parse leaves timeStamp at 0, so the epoch date is formatted
            // instead of an error.
            e.printStackTrace();
        }
        // Uses the device's default time zone, so the same timestamp can format to a different day
        // on devices in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        date = sdf.format(new Date(timeStamp));
        return date;
    }

}
