/*
 * Feeds an expandable list in which each group is one insured person and each child row is one of
 * that person's policies. setData takes a map from name to policy list, sorts the names with a
 * Chinese-aware comparator and moves the current consumer to the front; every group and child
 * lookup then goes through mNameList into that map. Group headers show the name, sex and birth
 * from the ID card, the policy count and an avatar, and report clicks through OnOperateCallback.
 * Child rows go through loadData, which picks a layout loader by child type. Until setData runs,
 * getGroupCount returns 0, so no row is requested.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.IDCardUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.utils.sort.pingyin.LanguageComparator_CN;
import com.evrorio.bxddbroker.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ConsumerDetailAdapter extends BaseExpandableListAdapter {

    /**
     * Row layout codes 0 to 6 chosen in loadData; getChildTypeCount reports 7 so every code is a
     * valid view type.
     */
    public static final int TYPE_COMMON = 0;
    public static final int TYPE_LONG_TERM = 1;
    public static final int TYPE_PERSONAL_CAR = 2;
    public static final int TYPE_PERSONAL_TRANS_PRO = 3;
    public static final int TYPE_COMPANY_CAR = 4;
    public static final int TYPE_COMPANY_TRANS_PRO = 5;
    /** 简单模式，总保额 */
    public static final int TYPE_SIMPLE = 6;

    private LayoutInflater mLayoutInflater;
    private List<String> mNameList;
    private Context mContext;
    /**
     * Keyed by the names held in mNameList; a list holding one entry whose Uid is "-1" stands for
     * a person with no policies.
     */
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceContacts;
    private OnOperateCallback mOperateCallback;
    /**
     * Pinned as the first group by setData and compared with BInsured to decide whether
     * mConsumerImg is the avatar.
     */
    private String mCurrentConsumer;
    private String mConsumerImg;

    public ConsumerDetailAdapter(Context context, String consumer, String consumerImg) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mCurrentConsumer = consumer;
        mConsumerImg = consumerImg;
    }

    @Override
    public int getGroupCount() {
        return mNameList == null ? 0 : mNameList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Without data this returns the literal text "null", which getChildrenCount and getChild
        // then use as a map key.
        return mNameList == null ? "null" : mNameList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids carry no meaning here; hasStableIds returns false so the list does not rely on them.
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // A recycled view already carries the GroupHolder set as its tag when it was first
        // inflated.
        if (convertView != null) {
            holder = (GroupHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.consumer_detail_item_group, null);
            holder = new GroupHolder();
            holder.iconIv = (CircleImageView) convertView.findViewById(R.id.consumer_detail_item_group_icon_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.consumer_detail_item_group_name_tv);
            holder.infoTv = (TextView) convertView.findViewById(R.id.consumer_detail_item_group_info_tv);
            holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.consumer_detail_item_group_right_layout);
            holder.countTv = (TextView) convertView.findViewById(R.id.consumer_detail_item_group_count_tv);
            holder.divider = convertView.findViewById(R.id.consumer_detail_item_group_diver_layout);
            convertView.setTag(holder);
        }
        // The header reads child 0 directly, even when getChildrenCount reports 0 for the "-1"
        // placeholder, so every list in the map needs at least one entry.
        final ConsumerInsuranceBean.InsuranceInfo insuranceInfo =
                (ConsumerInsuranceBean.InsuranceInfo) getChild(groupPosition, 0);
        // Shows "未填写" when the insured name is empty.
        String name = TextUtils.isEmpty(insuranceInfo.BInsured) ? "未填写" : insuranceInfo.BInsured;
        holder.nameTv.setText(name);
        holder.countTv.setText(String.format("有效保单：%s", getChildrenCount(groupPosition)));
        // The divider is hidden above the first group and when there is only one group.
        if (groupPosition == 0 || mNameList.size() == 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        String info = "";
        // Sex and birth are shown only for an ID card that validates; otherwise info stays empty,
        // which also clears text left on a recycled view.
        if (IDCardUtils.validateCard(insuranceInfo.BIDCard)) {
            String sex = IDCardUtils.getSexByIdCard(insuranceInfo.BIDCard);
            String date = IDCardUtils.getBirthByIdCard(insuranceInfo.BIDCard);
            info = String.format("(%s | %s)", sex, date);
        }
        holder.infoTv.setText(info);

        // Computed again without validation; used only to pick the default avatar below.
        String sex = IDCardUtils.getSexByIdCard(insuranceInfo.BIDCard);

        // Avatar order: the consumer image when this group is the current consumer and a URL
        // exists, then the cached personal head image when the ID card equals the cached
        // "current_idcard", then the female default when sex is "女", else the male default.
        if (TextUtils.equals(insuranceInfo.BInsured, mCurrentConsumer)
                && !TextUtils.isEmpty(mConsumerImg)) {
            ImageLoaderHelper.getInstance().displayImage(mConsumerImg, holder.iconIv);
        } else if (TextUtils.equals(insuranceInfo.BIDCard, CacheUtils.getString("current_idcard"))) {
            ImageLoaderHelper.getInstance().displayImage(CacheUtils.getPeronalStr("head_img"), holder.iconIv);
        } else if (TextUtils.equals(sex, "女")) {
            holder.iconIv.setImageResource(R.mipmap.plan_head_girl);
        } else {
            holder.iconIv.setImageResource(R.mipmap.plan_head_boy);
        }
        // A new listener is set on every bind so a recycled header reports its current person;
        // mOperateCallback is read at click time, so a callback set after binding still receives
        // clicks.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperateCallback != null) {
                    mOperateCallback.onConsumerInfo(insuranceInfo.BInsured);
                }
            }
        };
        holder.iconIv.setOnClickListener(onClickListener);
        holder.infoLayout.setOnClickListener(onClickListener);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Every child reports TYPE_SIMPLE, so loadData only reaches loadSimpleData; the other
        // loaders run only if this returns other codes.
        return TYPE_SIMPLE;
    }

    @Override
    public int getChildTypeCount() {
        // Must stay above the highest code getChildType can return, or the list rejects the view
        // type.
        return 7;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mInsuranceContacts == null) {
            return 0;
        } else {
            String name = (String) getGroup(groupPosition);
            List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfoList = mInsuranceContacts.get(name);
            // A lone "-1" entry marks a person with no policies: with {"A": [entry with Uid
            // "-1"]}, group A shows "有效保单：0" and expands to nothing.
            if (insuranceInfoList.size() == 1
                    && TextUtils.equals("-1", insuranceInfoList.get(0).Uid)) {
                return 0;
            } else {
                return insuranceInfoList.size();
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String name = (String) getGroup(groupPosition);
        // Looks up the same list as getChildrenCount, so positions refer to the map's list order.
        return mInsuranceContacts.get(name).get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        if (convertView != null) {
            holder = (ChildHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.consumer_detail_item_child, null);
            holder = new ChildHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.consumer_detail_item_child_name_tv);
            holder.detailTv01 = (TextView) convertView.findViewById(R.id.consumer_detail_item_child_tv1);
            holder.detailTv02 = (TextView) convertView.findViewById(R.id.consumer_detail_item_child_tv2);
            holder.detailTv03 = (TextView) convertView.findViewById(R.id.consumer_detail_item_child_tv3);
            holder.detailTv04 = (TextView) convertView.findViewById(R.id.consumer_detail_item_child_tv4);
            holder.detailTv05 = (TextView) convertView.findViewById(R.id.consumer_detail_item_child_tv5);
            holder.detailTv06 = (TextView) convertView.findViewById(R.id.consumer_detail_item_child_tv6);
            convertView.setTag(holder);
        }
        ConsumerInsuranceBean.InsuranceInfo insuranceBean =
                (ConsumerInsuranceBean.InsuranceInfo) getChild(groupPosition, childPosition);
        // The type is taken per row, so the layout loader can differ per child once getChildType
        // varies.
        int type = getChildType(groupPosition, childPosition);

        loadData(holder, insuranceBean, type);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



    /**
     * Mutates the bean by giving it an empty SpecilInfo when missing; only that level is filled,
     * while the car and long-term loaders also read paymentInformation and vehicleInformation
     * inside it.
     */
    private void loadData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceInfo, int type) {
        if (insuranceInfo.SpecilInfo == null) {
            insuranceInfo.SpecilInfo = new ConsumerInsuranceBean.SpecilInfo();
        }
        String insuranceName = insuranceInfo.Name;
        holder.nameTv.setText(insuranceName);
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
            case TYPE_SIMPLE:
                loadSimpleData(holder, insuranceInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Shows only the total sum in the first row. Loaders only hide rows and none sets one visible
     * again, so a recycled child keeps the rows hidden by its earlier bind.
     */
    private void loadSimpleData(ChildHolder holder,
                                ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
        holder.detailTv02.setVisibility(View.GONE);
        holder.detailTv03.setVisibility(View.GONE);
        holder.detailTv04.setVisibility(View.GONE);
        holder.detailTv05.setVisibility(View.GONE);
        holder.detailTv06.setVisibility(View.GONE);
        // Index 3 is the colon in "总保额："; with an empty amount the text is that label alone,
        // length 4, so coloringString appends "无".
        coloringString(holder.detailTv01, String.format("总保额：%s", getSecurityMoney(insuranceInfo)), 3);
    }

    private String getSecurityMoney(ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
        // Currency type "0" gets no suffix; any other type appends CurrencyString after the
        // formatted amount.
        String moneyStr = Utils.moneyFormat(insuranceInfo.SecurityMoney);
        if (!TextUtils.equals(insuranceInfo.CurrencyType, "0")) {
            moneyStr += insuranceInfo.CurrencyString;
        }
        return moneyStr;
    }

    /**
     * Hides the applicant row when the applicant is the insured person or is empty, leaving the
     * applicant row off for such policies.
     */
    private void checkToubaoRen(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        boolean toubaoBeibao = TextUtils.equals(insuranceBean.Applicant, insuranceBean.BInsured);
        boolean emptyToubaoren = TextUtils.isEmpty(insuranceBean.Applicant);
        if (toubaoBeibao || emptyToubaoren) {
            holder.detailTv02.setVisibility(View.GONE);
        }
    }

    /**
     * Common layout: total, applicant, insured and validity in rows one to four, with rows five
     * and six hidden.
     */
    private void loadCommonData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
        holder.detailTv05.setVisibility(View.GONE);
        holder.detailTv06.setVisibility(View.GONE);
        checkToubaoRen(holder, insuranceInfo);

        coloringString(holder.detailTv01, String.format("总保额：%s", getSecurityMoney(insuranceInfo)), 3);

        coloringString(holder.detailTv02, String.format("投保人：%s", insuranceInfo.Applicant), 3);
        coloringString(holder.detailTv03, String.format("被保人：%s", insuranceInfo.BInsured), 3);
        periodOfValidity(holder.detailTv04, insuranceInfo);
    }

    /**
     * Long-term layout uses all six rows, adding premium and payment period before the validity
     * row.
     */
    private void loadLongTermData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
        checkToubaoRen(holder, insuranceInfo);
        coloringString(holder.detailTv01, String.format("总保额：%s", getSecurityMoney(insuranceInfo)), 3);
        coloringString(holder.detailTv02, String.format("投保人：%s", insuranceInfo.Applicant), 3);
        coloringString(holder.detailTv03, String.format("被保人：%s", insuranceInfo.BInsured), 3);
        coloringString(holder.detailTv04, String.format("保险费：%s",
                insuranceInfo.SpecilInfo.paymentInformation.CostPrice), 3);
        // Index 4 here because the label "缴费期间：" is five characters with the colon at position 4.
        coloringString(holder.detailTv05, String.format("缴费期间：%s",
                insuranceInfo.SpecilInfo.paymentInformation.payPeriod), 4);
        periodOfValidity(holder.detailTv06, insuranceInfo);
    }

    /**
     * Personal car layout: plate, insured, premium and validity, with rows five and six hidden.
     */
    private void loadPersonalCarData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
        holder.detailTv05.setVisibility(View.GONE);
        holder.detailTv06.setVisibility(View.GONE);
        coloringString(holder.detailTv01, String.format("车牌号：%s",
                insuranceInfo.SpecilInfo.vehicleInformation.carNumber), 3);
        coloringString(holder.detailTv02, String.format("被保人：%s", insuranceInfo.BInsured), 3);
        coloringString(holder.detailTv03, String.format("保险费：%s",
                insuranceInfo.SpecilInfo.paymentInformation.CostPrice), 3);
        periodOfValidity(holder.detailTv04, insuranceInfo);
    }

    /**
     * Adds the vehicle and vessel tax row before validity, so validity moves to row five and only
     * row six is hidden.
     */
    private void loadPersonalTranProData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
        holder.detailTv06.setVisibility(View.GONE);
        coloringString(holder.detailTv01, String.format("车牌号：%s",
                insuranceInfo.SpecilInfo.vehicleInformation.carNumber), 3);
        coloringString(holder.detailTv02, String.format("被保人：%s", insuranceInfo.BInsured), 3);
        coloringString(holder.detailTv03, String.format("保险费：%s",
                insuranceInfo.SpecilInfo.paymentInformation.CostPrice), 3);
        coloringString(holder.detailTv04, String.format("车船税：%s",
                insuranceInfo.SpecilInfo.paymentInformation.travelTax), 3);
        periodOfValidity(holder.detailTv05, insuranceInfo);
    }

    /**
     * Same row plan as loadPersonalCarData.
     */
    private void loadCompanyCarData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
        holder.detailTv05.setVisibility(View.GONE);
        holder.detailTv06.setVisibility(View.GONE);
        coloringString(holder.detailTv01, String.format("车牌号：%s",
                insuranceInfo.SpecilInfo.vehicleInformation.carNumber), 3);
        coloringString(holder.detailTv02, String.format("被保人：%s", insuranceInfo.BInsured), 3);
        coloringString(holder.detailTv03, String.format("保险费：%s",
                insuranceInfo.SpecilInfo.paymentInformation.CostPrice), 3);
        periodOfValidity(holder.detailTv04, insuranceInfo);
    }

    /**
     * Same row plan as loadPersonalTranProData.
     */
    private void loadCompanyTranProData(ChildHolder holder, ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
        holder.detailTv06.setVisibility(View.GONE);
        coloringString(holder.detailTv01, String.format("车牌号：%s",
                insuranceInfo.SpecilInfo.vehicleInformation.carNumber), 3);
        coloringString(holder.detailTv02, String.format("被保人：%s", insuranceInfo.BInsured), 3);
        coloringString(holder.detailTv03, String.format("保险费：%s",
                insuranceInfo.SpecilInfo.paymentInformation.CostPrice), 3);
        coloringString(holder.detailTv04, String.format("车船税：%s",
                insuranceInfo.SpecilInfo.paymentInformation.travelTax), 3);
        periodOfValidity(holder.detailTv05, insuranceInfo);
    }

    private class GroupHolder {
        CircleImageView iconIv;
        TextView nameTv;
        TextView infoTv;
        RelativeLayout infoLayout;
        TextView countTv;
        View divider;
    }

    private class ChildHolder {
        TextView nameTv;
        TextView detailTv01;
        TextView detailTv02;
        TextView detailTv03;
        TextView detailTv04;
        TextView detailTv05;
        TextView detailTv06;
    }

    /**
     * onConsumerInfo receives the BInsured of the group's first policy when its avatar or info
     * area is clicked.
     */
    public interface OnOperateCallback {
        void onPolicyAnalyze(String consumerName);

        void onConsumerInfo(String bInsured);
    }

    /**
     * 标签后没有内容时补上"无"
     */
    public void coloringString(TextView textView, String srcStr, int index) {
        // index must be the label's colon position: "投保人：" plus an empty value has length 4, 3
        // equals 4 minus 1, so the text becomes "投保人：无". A non-empty value makes the string longer
        // and leaves it unchanged.
        if (index == srcStr.length() -1) {
            srcStr += "无";
        }
        // No spans are attached, so the text shows as plain text.
        SpannableString spannableString = new SpannableString(srcStr);
        textView.setText(spannableString);
    }

    /**
     * 有效期处理
     */
    private void periodOfValidity(TextView textView, ConsumerInsuranceBean.InsuranceInfo
            insuranceInfo) {
        // Status is matched first against the values of the "投保失败" label, then "待生效"; the first
        // match writes fixed text and returns, and only unmatched statuses show a date range.
        List<String> failedList = InsuranceLabelHelper.getHelper().getLabelValuesByName("投保失败");
        for (String s : failedList) {
            if (TextUtils.equals(s, insuranceInfo.Status)) {
                textView.setText("有效期：投保失败");
                return;
            }
        }
        List<String> willEffectList = InsuranceLabelHelper.getHelper().getLabelValuesByName("待生效");
        for (String s : willEffectList) {
            if (TextUtils.equals(s, insuranceInfo.Status)) {
                textView.setText("有效期：以实际承保时间为准");
                return;
            }
        }
        // With both dates empty the text is "有效期：至", length 5, so index 3 does not trigger "无" and
        // the bare range is shown.
        coloringString(textView, String.format("有效期：%s至%s", timeStamp2String(insuranceInfo.StartDate),
                    timeStamp2String(insuranceInfo.EndDate)), 3);
    }

    /**
     * 将时间戳转为字符串
     * @param timeStampStr 秒值
     */
    public String timeStamp2String(String timeStampStr) {
        // An empty or null input returns "" without formatting.
        String date = "";
        if (TextUtils.isEmpty(timeStampStr)) {
            return date;
        }
        long timeStamp = 0;
        try {
            // Input is in seconds: "86400" becomes 86,400,000 ms, one day after the epoch.
            // Unparseable text leaves 0, which formats as the epoch day in the device's time zone.
            timeStamp = Long.parseLong(timeStampStr) * 1000;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // A new formatter per call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        date = sdf.format(new Date(timeStamp));
        return date;
    }

    public void setData(Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> insuranceMap) {
        mInsuranceContacts = insuranceMap;
        // Names come from the map keys in the comparator's Chinese-aware order.
        mNameList = new ArrayList<>(mInsuranceContacts.keySet());
        Collections.sort(mNameList, new LanguageComparator_CN());
        // Removing and reinserting at 0 puts the current consumer first whatever its sorted place;
        // the map must hold that name as a key, because group 0 is always that name and is looked
        // up there.
        mNameList.remove(mCurrentConsumer);
        mNameList.add(0, mCurrentConsumer);

        // Redraws the list against the new names and map.
        notifyDataSetChanged();
    }

    /**
     * Can be set at any time; while null, header clicks do nothing.
     */
    public void setOnOperateCallback(OnOperateCallback operateCallback) {
        mOperateCallback = operateCallback;
    }
}
