/*
 * Binds a list of insurance policy records to ListView rows and picks one of six detail
 * arrangements from each record's SpecilType code. setInsuranceData drops records whose Uid is
 * "-1", sorts the rest by their natural ordering and triggers a refresh. getView then reuses or
 * builds a ViewHolder. loadData fills the shared header (status stamp, policy number, company,
 * name) and hands the detail lines to a per-type loader, and loadTags rebuilds the coverage tag
 * chips. All detail text goes through coloringString, which greys the value part and adds a
 * placeholder when the value is empty.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.view.FlowTagLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InsuranceListAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setInsuranceData adds filtered entries into this list instead of
     * keeping the caller's list. Later changes to the caller's list reach the rows only when
     * setInsuranceData is called again.
     */
    private List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceData;
    /**
     * Holder of the row being bound right now. getView assigns it before calling loadData and
     * loadTags, and loadTags reads this field rather than a parameter, so loadTags may only run
     * after getView has set it.
     */
    private ViewHolder mHolder;
    /**
     * Used for every inflation in the adapter, both whole rows and single tag cells.
     */
    private Context mContext;

    /**
     * These constants are view type ids and must stay within 0..5, because getViewTypeCount
     * reports 6 and ListView requires each type to be below that count.
     */
    public static final int TYPE_COMMON = 0;
    public static final int TYPE_LONG_TERM = 1;
    public static final int TYPE_PERSONAL_CAR = 2;
    public static final int TYPE_PERSONAL_TRANS_PRO = 3;
    public static final int TYPE_COMPANY_CAR = 4;
    public static final int TYPE_COMPANY_TRANS_PRO = 5;

    public InsuranceListAdapter(Context context) {
        mContext = context;
        mInsuranceData = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mInsuranceData == null ? 0 : mInsuranceData.size();
    }

    @Override
    public Object getItem(int position) {
        return mInsuranceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Maps the record's SpecilType code to a view type. The codes do not follow the constant
     * values: "1" becomes TYPE_PERSONAL_CAR (2) and "3" becomes TYPE_LONG_TERM (1). A null or
     * unrecognised code falls through to TYPE_COMMON.
     */
    @Override
    public int getItemViewType(int position) {
        ConsumerInsuranceBean.InsuranceInfo insuranceInfo = (ConsumerInsuranceBean.InsuranceInfo) getItem(position);
        int type = TYPE_COMMON;
        if(TextUtils.equals("0",insuranceInfo.SpecilType)){
            //车财产
            type = TYPE_COMMON;
        }else if(TextUtils.equals("1",insuranceInfo.SpecilType)){
            //个人交强险
            type = TYPE_PERSONAL_CAR;
        }else if(TextUtils.equals("2",insuranceInfo.SpecilType)){
            //企业交强险
            type = TYPE_COMPANY_CAR;

        }else if(TextUtils.equals("3",insuranceInfo.SpecilType)){
            //长险
            type = TYPE_LONG_TERM;
        }else if(TextUtils.equals("4",insuranceInfo.SpecilType)){
            //个人运输
            type = TYPE_PERSONAL_TRANS_PRO;
        }else if(TextUtils.equals("5",insuranceInfo.SpecilType)){
            //企业运输
            type = TYPE_COMPANY_TRANS_PRO;
        }
        return type;
    }

    /**
     * ListView keeps a separate recycle pool for each type, so a recycled row is only rebound to a
     * record of the same type. The per-type loaders rely on this when they hide unused detail
     * lines without ever showing them again.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On a row's first use, inflate it and cache its child views in a new holder stored as the
        // view's tag. Otherwise reuse the holder from the recycled view, so no lookups are
        // repeated.
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_* attributes in the XML are not
            // applied, and the list supplies its own default layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.insurance_list_item, null);
            mHolder = new ViewHolder();
            mHolder.diver = convertView.findViewById(R.id.insurance_item_diver);
            mHolder.showDetail = (LinearLayout) convertView.findViewById(R.id.ll_show_detail);
            mHolder.numberTv = (TextView) convertView.findViewById(R.id.insurance_item_number_tv);
            mHolder.companyTv = (TextView) convertView.findViewById(R.id.insurance_item_company_tv);
            mHolder.nameTv = (TextView) convertView.findViewById(R.id.insurance_item_name_tv);
            mHolder.detail01Tv = (TextView) convertView.findViewById(R.id.insurance_item_detail_01_tv);
            mHolder.detail02Tv = (TextView) convertView.findViewById(R.id.insurance_item_detail_02_tv);
            mHolder.detail03Tv = (TextView) convertView.findViewById(R.id.insurance_item_detail_03_tv);
            mHolder.detail04Tv = (TextView) convertView.findViewById(R.id.insurance_item_detail_04_tv);
            mHolder.detail05Tv = (TextView) convertView.findViewById(R.id.insurance_item_detail_05_tv);
            mHolder.detail06Tv = (TextView) convertView.findViewById(R.id.insurance_item_detail_06_tv);
            mHolder.FlowTagView = (FlowTagLayout) convertView.findViewById(R.id.insurance_item_label_container_layout);
            mHolder.status = (ImageView) convertView.findViewById(R.id.insurance_item_status);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        ConsumerInsuranceBean.InsuranceInfo bean = (ConsumerInsuranceBean.InsuranceInfo) getItem(position);
        int type = getItemViewType(position);
        loadData(mHolder, bean, type);
        loadTags(bean);
        return convertView;
    }

    /**
     * Fills the chip container with one inflated tag_cell per label, in array order, using the
     * same holder as the rest of the row.
     */
    private void loadTags(ConsumerInsuranceBean.InsuranceInfo bean) {
        String[] labels = ConsumerInsuranceBean.parseLiabilityTagInfo(bean);

        if (labels == null || labels.length == 0) {//如果没有保障内容显示，则隐藏掉相关的View
            mHolder.diver.setVisibility(View.GONE);
            mHolder.FlowTagView.setVisibility(View.GONE);
        } else {
            mHolder.diver.setVisibility(View.VISIBLE);
            mHolder.FlowTagView.setVisibility(View.VISIBLE);
            // Clearing first is required because a recycled row still holds the chips of the
            // record it showed before. Without it, chips would pile up each time the row is
            // rebound.
            mHolder.FlowTagView.removeAllViews();
            //添加保障内容
            LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels (4 left and right, 1 top and bottom), so the gap between chips
            // does not scale with screen density.
            childParam.setMargins(4, 1, 4, 1);
            for (int i = 0; i < labels.length; i++) {
                // Inflating against the container with attachToRoot false gives tag_cell layout
                // params from the container, but addView below replaces them with childParam.
                TextView textView = (TextView) LayoutInflater.from(this.mContext).inflate(R.layout.tag_cell, mHolder.FlowTagView, false);
                textView.setText(labels[i]);
                mHolder.FlowTagView.addView(textView, childParam);
            }
        }
    }

    /**
     * Fills the header views that all types share, then hands the detail lines to the loader for
     * the given type. The type must come from getItemViewType so that it matches the recycled row.
     */
    private void loadData(ViewHolder holder, ConsumerInsuranceBean.InsuranceInfo bean, int type) {
        // Mutates the record itself: a missing SpecilInfo is replaced by an empty one, so the type
        // loaders' reads through bean.SpecilInfo start from a non-null object.
        if (bean.SpecilInfo == null) {
            bean.SpecilInfo = new ConsumerInsuranceBean.SpecilInfo();
        }

        //加载保单状态
        {
            ImageView img = holder.status;
            String status = bean.Status;
            // -1 means no stamp was found. The checks below run in order, and the first label
            // whose values match the status picks the image.
            int resId = -1;

            // Visibility is reset on every bind because an earlier record with an unknown status
            // may have left this recycled row INVISIBLE.
            img.setVisibility(View.VISIBLE);

            InsuranceLabelHelper.getHelper().isContainsValues("保障中", status);
            if (isLabelValue("保障中", status)) {
                resId = R.mipmap.signet_baozhangzhong;
            } else if (isLabelValue("待续保", status)) {
                resId = R.mipmap.signet_daixubao;
            } else if (isLabelValue("待生效", status)) {
                resId = R.mipmap.signet_daishengxiao;
            } else if (isLabelValue("已失效", status)) {
                resId = R.mipmap.signet_yishixiao;
            } else if (isLabelValue("投保失败", status)) {
                resId = R.mipmap.signet_toubaoshibai;
            }

            if (resId != -1) {//仅当获取到资源ID,才显示ImageView,并显示响应的图片
                img.setImageResource(resId);
            } else {
                // INVISIBLE rather than GONE keeps the stamp's space, so rows with and without a
                // stamp share the same layout.
                img.setVisibility(View.INVISIBLE);
            }
        }

        //保单号
        holder.numberTv.setText(String.format("保单号：%s", bean.BXGSid));

        //保险公司
        holder.companyTv.setText(bean.Company);

        //保险品名
        String name = bean.Name;
        holder.nameTv.setText(name);

        //其他详细信息
        switch (type) {
            case TYPE_COMMON://一般信息
                loadCommonData(holder, bean);
                break;
            case TYPE_LONG_TERM://长期险
                loadLongTermData(holder, bean);
                break;
            case TYPE_PERSONAL_CAR://个人交强
                loadPersonalCarData(holder, bean);
                break;
            case TYPE_PERSONAL_TRANS_PRO://个人运输
                loadPersonalTranProData(holder, bean);
                break;
            case TYPE_COMPANY_CAR://企业交强
                loadCompanyCarData(holder, bean);
                break;
            case TYPE_COMPANY_TRANS_PRO: //企业运输
                loadCompanyTranProData(holder, bean);
                break;
        }
    }

    /**
     * Passes the label name and the raw status string to the shared InsuranceLabelHelper. loadData
     * uses the answer to choose the status stamp.
     */
    private boolean isLabelValue(String labelName, String labelValue) {
        return InsuranceLabelHelper.getHelper().isContainsValues(labelName, labelValue);
    }

    /**
     * 得到总保额及总额的币种
     *
     * @param bean Bean
     * @return 总保额＋[币种]
     */
    private String getSecurityMoney(ConsumerInsuranceBean.InsuranceInfo bean) {
        // The amount text comes from Utils.moneyFormat. CurrencyType "0" gets no suffix; any other
        // CurrencyType, null included, has CurrencyString appended directly with no separator.
        String money = Utils.moneyFormat(bean.SecurityMoney);
        if (!TextUtils.equals(bean.CurrencyType, "0")) {
            money += bean.CurrencyString;
        }
        return money;
    }

    /**
     * 如果投保人等于被保人.隐藏投保人信息
     *
     * @param holder 要显示或隐藏的View
     * @param bean   实体
     */
    private void checkToubaoRen(ViewHolder holder, ConsumerInsuranceBean.InsuranceInfo bean) {
        // Hides the applicant line when it adds nothing: the applicant is empty or equals the
        // insured. Otherwise it is shown again, as a recycled row may have hidden it.
        final boolean isEquals = TextUtils.equals(bean.Applicant, bean.BInsured);
        final boolean isEmpty = TextUtils.isEmpty(bean.Applicant);
        if (isEquals || isEmpty) {
            holder.detail02Tv.setVisibility(View.GONE);
        } else {
            holder.detail02Tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 一般数据:车财险
     *
     * @param holder 要显示或隐藏的View
     * @param bean   实体
     */
    private void loadCommonData(ViewHolder holder, ConsumerInsuranceBean.InsuranceInfo bean) {
        // Common rows use four detail lines, so detail05Tv and detail06Tv are hidden. Whether
        // detail02Tv shows is left to checkToubaoRen.
        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);

        checkToubaoRen(holder, bean);

        //总保额
        coloringString(holder.detail01Tv, String.format("总保额：%s", getSecurityMoney(bean)), 3);

        //投保人
        coloringString(holder.detail02Tv, String.format("投保人：%s", bean.Applicant), 3);

        //被保人
        coloringString(holder.detail03Tv, String.format("被保人：%s", bean.BInsured), 3);

        //保期
        periodOfValidity(holder.detail04Tv, bean);
    }

    /**
     * 加载长期险数据
     *
     * @param holder 要显示或隐藏的View
     * @param bean   实体
     */
    private void loadLongTermData(ViewHolder holder, ConsumerInsuranceBean.InsuranceInfo bean) {
        //长期险最多显示6行
        checkToubaoRen(holder, bean);

        //总保额
        coloringString(holder.detail01Tv, String.format("总保额：%s", getSecurityMoney(bean)), 3);

        //投保人
        coloringString(holder.detail02Tv, String.format("投保人：%s", bean.Applicant), 3);

        //被保人
        coloringString(holder.detail03Tv, String.format("被保人：%s", bean.BInsured), 3);

        //保险费
        coloringString(holder.detail04Tv,
                String.format("保险费：%s", bean.SpecilInfo.paymentInformation.CostPrice), 3);

        //缴费期间
        coloringString(holder.detail05Tv,
                String.format("缴费期间：%s", bean.SpecilInfo.paymentInformation.payPeriod), 4);

        //保期
        periodOfValidity(holder.detail06Tv, bean);
    }

    /**
     * 加载交强险
     *
     * @param holder 要显示或隐藏的View
     * @param bean   实体
     */
    private void loadPersonalCarData(ViewHolder holder, ConsumerInsuranceBean.InsuranceInfo bean) {
        // Vehicle rows show plate, insured, premium and period in detail01Tv to detail04Tv. Unlike
        // the common layout, the insured sits in detail02Tv, and checkToubaoRen is not called for
        // these rows.
        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);

        //车牌号
        coloringString(holder.detail01Tv,
                String.format("车牌号：%s", bean.SpecilInfo.vehicleInformation.carNumber), 3);

        //被保人
        coloringString(holder.detail02Tv, String.format("被保人：%s", bean.BInsured), 3);

        //保险费
        coloringString(holder.detail03Tv,
                String.format("保险费：%s", bean.SpecilInfo.paymentInformation.CostPrice), 3);

        //保期
        periodOfValidity(holder.detail04Tv, bean);
    }

    /**
     * 加载个人运输险
     *
     * @param holder 要显示或隐藏的View
     * @param bean   实体
     */
    private void loadPersonalTranProData(ViewHolder holder, ConsumerInsuranceBean.InsuranceInfo bean) {
        // Transport rows add a vehicle and vessel tax line in detail04Tv, which moves the period
        // to detail05Tv and leaves only detail06Tv hidden.
        holder.detail06Tv.setVisibility(View.GONE);

        //车牌号
        coloringString(holder.detail01Tv,
                String.format("车牌号：%s", bean.SpecilInfo.vehicleInformation.carNumber), 3);

        //被保人
        coloringString(holder.detail02Tv, String.format("被保人：%s", bean.BInsured), 3);

        //保险费
        coloringString(holder.detail03Tv,
                String.format("保险费：%s", bean.SpecilInfo.paymentInformation.CostPrice), 3);

        //车船税
        coloringString(holder.detail04Tv,
                String.format("车船税：%s", bean.SpecilInfo.paymentInformation.travelTax), 3);

        //保期
        periodOfValidity(holder.detail05Tv, bean);
    }

    /**
     * 加载企业交强险
     *
     * @param holder 要显示或隐藏的View
     * @param bean   实体
     */
    private void loadCompanyCarData(ViewHolder holder, ConsumerInsuranceBean.InsuranceInfo bean) {
        // Same arrangement as the personal vehicle rows; only the view type differs.
        holder.detail05Tv.setVisibility(View.GONE);
        holder.detail06Tv.setVisibility(View.GONE);

        //车牌号
        coloringString(holder.detail01Tv,
                String.format("车牌号：%s", bean.SpecilInfo.vehicleInformation.carNumber), 3);

        //被保人
        coloringString(holder.detail02Tv, String.format("被保人：%s", bean.BInsured), 3);

        //保险费
        coloringString(holder.detail03Tv,
                String.format("保险费：%s", bean.SpecilInfo.paymentInformation.CostPrice), 3);

        //保期
        periodOfValidity(holder.detail04Tv, bean);
    }

    /**
     * 加载企业运输险
     *
     * @param holder 要显示或隐藏的View
     * @param bean   实体
     */
    private void loadCompanyTranProData(ViewHolder holder, ConsumerInsuranceBean.InsuranceInfo bean) {
        // Same arrangement as the personal transport rows; only the view type differs.
        holder.detail06Tv.setVisibility(View.GONE);

        //车牌号
        coloringString(holder.detail01Tv,
                String.format("车牌号：%s", bean.SpecilInfo.vehicleInformation.carNumber), 3);

        //被保人
        coloringString(holder.detail02Tv, String.format("被保人：%s", bean.BInsured), 3);

        //保险费
        coloringString(holder.detail03Tv,
                String.format("保险费：%s", bean.SpecilInfo.paymentInformation.CostPrice), 3);

        //车船税
        coloringString(holder.detail04Tv,
                String.format("车船税：%s", bean.SpecilInfo.paymentInformation.travelTax), 3);

        //保期
        periodOfValidity(holder.detail05Tv, bean);
    }

    /**
     * 获取保期
     *
     * @param tv   要显示的文本框
     * @param bean 实体
     */
    private void periodOfValidity(TextView tv, ConsumerInsuranceBean.InsuranceInfo bean) {

        // The status checks run before any date parsing. A status among the "投保失败" values shows a
        // fixed failure text, and one among the "待生效" values shows a fixed text deferring to the
        // actual underwriting time. Neither gets the grey span.
        List<String> listToubaoshibai = InsuranceLabelHelper.getHelper().getLabelValuesByName("投保失败");
        for (String str : listToubaoshibai) {
            if (TextUtils.equals(str, bean.Status)) {
                tv.setText("有效期：投保失败");
                return;
            }
        }

        List<String> listToubaozhong = InsuranceLabelHelper.getHelper().getLabelValuesByName("待生效");
        for (String str : listToubaozhong) {
            if (TextUtils.equals(str, bean.Status)) {
                tv.setText("有效期：以实际承保时间为准");
                return;
            }
        }

        // Otherwise both timestamps are formatted as yyyy-MM-dd, and an empty date becomes an
        // empty string. With both dates empty the text is "有效期：至", five characters long, so
        // coloringString adds no placeholder to it.
        final String startTime = timeStamp2String(bean.StartDate);
        String endTime = timeStamp2String(bean.EndDate);
        coloringString(tv, String.format("有效期：%s至%s", startTime, endTime), 3);
    }

    /**
     * 改变TextView中某一位置后面文字的颜色
     *
     * @param tv        要改变颜色的TextView
     * @param srcStr    原字符串
     * @param pastStart 开始Index
     */
    public void coloringString(TextView tv, String srcStr, int pastStart) {
        // Greys the text from index pastStart to the end. Callers pass the index of the full-width
        // colon, so the colon and the value are coloured: "被保人：AB" with pastStart 3 greys "：AB".
        String coloringString = srcStr;
        //如果开始Index与原字符传长度比较,证明改变颜色部分全部为空，就在原字符串后面加上“无”；
        if (pastStart == srcStr.length() - 1) {
            // The placeholder is added only when the string ends at the colon, meaning the value
            // was formatted as empty. "被保人：" has length 4, and 3 == 4 - 1, which gives "被保人：无"
            // with "：无" greyed. A null value is formatted as the text "null" and gets no
            // placeholder.
            coloringString += "无";
        }

        SpannableString spannableString = new SpannableString(coloringString);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either edge.
        // pastStart must not exceed the string length, or setSpan throws.
        spannableString.setSpan(colorSpan, pastStart, coloringString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    /**
     * Converts a Unix time in seconds, given as a decimal string, to a yyyy-MM-dd date in the
     * device's default time zone and locale.
     */
    public String timeStamp2String(String timestampString) {
        // Null or empty input returns an empty string instead of a date.
        if (TextUtils.isEmpty(timestampString)) {
            return "";
        }

        Long timestamp = 0L;
        try {
            // Date expects milliseconds, so seconds are multiplied by 1000; "1000" becomes 1000000
            // ms.
            timestamp = Long.parseLong(timestampString) * 1000;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(timestamp));

        return date;
    }

    /**
     * Caches a row's child views. getView attaches it with setTag and reads it back with getTag.
     */
    private class ViewHolder {
        ImageView status;
        View diver;
        TextView nameTv;
        TextView numberTv;
        LinearLayout showDetail;
        TextView companyTv;
        TextView detail01Tv;
        TextView detail02Tv;
        TextView detail03Tv;
        TextView detail04Tv;
        TextView detail05Tv;
        TextView detail06Tv;
        FlowTagLayout FlowTagView;
    }

    /**
     * 更新保单信息
     *
     * @param insuranceData 所有保单信息
     */
    public void setInsuranceData(List<ConsumerInsuranceBean.InsuranceInfo> insuranceData) {
        // A null list is ignored and the current rows stay. An empty list clears the adapter.
        if (insuranceData != null) {
            mInsuranceData.clear();

            for (ConsumerInsuranceBean.InsuranceInfo info : insuranceData) {
                // Records whose Uid is "-1" are dropped and never shown.
                if (!TextUtils.equals(info.Uid, "-1")) {
                    mInsuranceData.add(info);
                }
            }

            // The sort uses InsuranceInfo's own compareTo, and notifyDataSetChanged then makes the
            // list rebind its rows in the new order.
            Collections.sort(mInsuranceData);
            notifyDataSetChanged();
        }
    }
}
