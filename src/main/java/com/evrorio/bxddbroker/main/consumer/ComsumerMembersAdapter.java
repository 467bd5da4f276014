/*
 * Backs a list of insured names built from a map from each name to that person's policies. setData
 * replaces the map, sorts the names and notifies the list. The overridden notifyDataSetChanged
 * also calls one optional listener, so another view can follow list changes. Rows reuse a view
 * holder and pick an avatar from the first policy for the name, and the index helpers convert
 * between names and positions.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.IDCardUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.sort.pingyin.LanguageComparator_CN;
import com.evrorio.bxddbroker.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lists the names of insured people, with the current consumer first when listed, each with an
 * avatar chosen from that person's first policy.
 */
public class ComsumerMembersAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    // 所有人名 key:姓名 value: ConsumerInsuranceBean.InsuranceInfo 列表
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceContacts;
    /**
     * Sorted keys of mInsuranceContacts; list positions are indexes into this list.
     */
    private List<String> mAllNameList;
    private Context mContext;
    private String mSelectedName;
    private String mCurrentConsumer;
    private String mConsumerImg;


    public ComsumerMembersAdapter(Context context, String consumer, String consumerImg) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Starts empty so that getCount returns 0 before setData is called.
        mInsuranceContacts = Collections.emptyMap();
        mAllNameList = Collections.emptyList();
        mCurrentConsumer = consumer;
        mConsumerImg = consumerImg;
    }

    @Override
    public int getCount() {
        return mAllNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAllNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.consumer_member_item, parent, false);
            holder = new ViewHolder();
            holder.iconIv = (CircleImageView) view.findViewById(R.id.consumer_member_icon_iv);
            holder.nameTv = (TextView) view.findViewById(R.id.consumer_member_name_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String name = (String) getItem(position);

        // Only the first policy for the name decides the avatar and the sex.
        final ConsumerInsuranceBean.InsuranceInfo insurance = mInsuranceContacts.get(name).get(0);
        final String sex = IDCardUtils.getSexByIdCard(insurance.BIDCard);

        // 被保人是当前客户且有客户头像时,显示客户头像
        if (TextUtils.equals(insurance.BInsured, mCurrentConsumer) && !TextUtils.isEmpty(mConsumerImg)) {
            ImageLoaderHelper.getInstance().displayImage(mConsumerImg, holder.iconIv);
        } else {
            // 不是客户时,身份证是自己的显示自己的头像
            if (TextUtils.equals(insurance.BIDCard, CacheUtils.getString("current_idcard"))) {
                ImageLoaderHelper.getInstance().displayImage(CacheUtils.getPeronalStr("head_img"),
                        holder.iconIv);
            } else {
                // Any sex value other than 女 falls to the boy image.
                if (TextUtils.equals(sex, "女")) {
                    holder.iconIv.setImageResource(R.mipmap.plan_head_girl);
                } else {
                    holder.iconIv.setImageResource(R.mipmap.plan_head_boy);
                }
            }


        }

        // An empty name key is shown with placeholder text.
        String realName = TextUtils.isEmpty(name) ? "未填写" : name;
        holder.nameTv.setText(realName);

        return view;
    }

    private class ViewHolder {
        CircleImageView iconIv;
        TextView nameTv;
    }



    /**
     * Colors the name text of a given row view; a null view, or one without the name TextView, is
     * left unchanged.
     */
    public void setTextColor(View view, int color) {
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.consumer_member_name_tv);
            if (tv != null) {
                tv.setTextColor(color);
            }
        }
    }

    public void setData(Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> insuranceMap) {

        // A null map keeps the old data and skips the notify.
        if (insuranceMap != null) {
            mInsuranceContacts = insuranceMap;
            Collection<String> keyset = mInsuranceContacts.keySet();
            // 对客户名单排序
            mAllNameList = new ArrayList<String>(keyset);
            Collections.sort(mAllNameList, new LanguageComparator_CN());
            // 将当前客户移动到第一位
            // Only a consumer present in the map is moved, so getView finds a policy list for
            // every listed name.
            if (mAllNameList.remove(mCurrentConsumer)) {
                mAllNameList.add(0, mCurrentConsumer);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mDataSetChangedListener != null) {
            mDataSetChangedListener.notifyDataSetChanged();
        }
    }

    private OnNotifyDataSetChangedListener mDataSetChangedListener;

    public void setOnNotifyDataSetChangedListener(OnNotifyDataSetChangedListener dataSetChangedListener) {
        mDataSetChangedListener = dataSetChangedListener;
    }

    public interface OnNotifyDataSetChangedListener {
        void notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Position of the name in the sorted list, or -1 when it is absent.
     */
    public int indexOfName(String consumerName) {
        return mInsuranceContacts == null ? -1 : mAllNameList.indexOf(consumerName);
    }

    public String getNameByIndex(int selctedItem) {
        String name = "";
        // Out-of-range positions, including -1, give an empty string rather than an exception.
        if (selctedItem >= 0 && selctedItem < mAllNameList.size()) {
            name = mAllNameList.get(selctedItem);
        }
        return name;
    }

    public int getCurrentNameIndex() {
        // With no selected name this returns 0, the current consumer when listed.
        return TextUtils.isEmpty(mSelectedName) ? 0 : mAllNameList.indexOf(mSelectedName);
    }
}
