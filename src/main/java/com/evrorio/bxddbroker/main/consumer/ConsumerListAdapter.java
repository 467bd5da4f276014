/*
 * Shows customers in an expandable list, grouped under initial-letter headers, and passes row
 * actions to a registered callback. setData fills the HashList taken from AssortPinyinList, sorts
 * it and notifies the list. getGroupCount, getChildrenCount and getChild then read groups and
 * members from that HashList by index. getGroupView labels each group with its first member's
 * initial. getChildView fills a recycled row from one ConsumerBean. Click listeners on the row
 * call OnConsumerOperateCallback, which must be set with setOnConsumerOperateCallback; until then,
 * clicks do nothing.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import com.evrorio.bxddbroker.utils.IDCardUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.utils.sort.AssortPinyinList;
import com.evrorio.bxddbroker.utils.sort.HashList;
import com.evrorio.bxddbroker.view.CircleImageView;

import java.util.List;

public class ConsumerListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Indexed two ways: a group position picks a value list, and a group plus child position picks
     * one ConsumerBean.
     */
    private HashList<String, ConsumerBean> mHashList;
    private AssortPinyinList mPinyinList;
    /**
     * Null until setOnConsumerOperateCallback is called, so every click handler checks it before
     * calling.
     */
    private OnConsumerOperateCallback mCallback;

    public ConsumerListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mPinyinList = new AssortPinyinList();
        mHashList = mPinyinList.getHashList();
    }

    @Override
    public int getGroupCount() {
        return mHashList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mHashList.getValueListIndex(groupPosition).size();
    }

    /**
     * Reads the group's first member, so each group must hold at least one bean; an empty initial
     * is shown as "#".
     */
    @Override
    public Object getGroup(int groupPosition) {
        ConsumerBean member = mHashList.getValueIndex(groupPosition, 0);
        String firstChar = AssortPinyinList.getFirstChar(member.toString());
        return TextUtils.isEmpty(firstChar) ? "#" : firstChar;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mHashList.getValueIndex(groupPosition, childPosition);
    }

    /**
     * Every group and child reports id 0, which is consistent with hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means row clicks reach the code only through the listeners set on the
        // inner views in getChildView.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LetterViewHolder holder;
        View view = convertView;
        if (view == null) {
            // A new row and its holder are built only when there is no view to reuse; a reused
            // view gets its holder back from the tag.
            view = mInflater.inflate(R.layout.consumer_list_item_letter, null);
            holder = new LetterViewHolder();
            holder.letterTv = (TextView) view.findViewById(R.id.consumer_item_letter_tv);
            view.setTag(holder);
        } else {
            holder = (LetterViewHolder) view.getTag();
        }


        String member = (String) getGroup(groupPosition);
        holder.letterTv.setText(member);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ConsumerViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.consumer_list_item, null);
            holder = new ConsumerViewHolder();

            holder.nameTv = (TextView) view.findViewById(R.id.consumer_item_name_tv);
            holder.msgIv = (ImageView) view.findViewById(R.id.consumer_item_message_iv);
            holder.callIv = (ImageView) view.findViewById(R.id.consumer_item_call_iv);
            holder.policyInfoTv = (TextView) view.findViewById(R.id.consumer_item_phone_policyinfo);
            holder.analyzeTv = (TextView) view.findViewById(R.id.consumer_item_analyze_tv);
            holder.detailTV = (TextView) view.findViewById(R.id.consumer_item_detail_tv);
            holder.infoTv = (TextView) view.findViewById(R.id.consumer_item_info_tv);
            holder.diver = view.findViewById(R.id.consumer_item_diver_view);
            holder.detailLayout = (RelativeLayout) view.findViewById(R.id.detail_layout);
            holder.consumerHeadImg = (CircleImageView) view.findViewById(R.id.consumer_head_img);

            holder.layoutPolicy = (LinearLayout) view.findViewById(R.id.consumer_item_layout_policy);
            holder.line = view.findViewById(R.id.consumer_item_line);

            holder.emptyTv = (TextView) view.findViewById(R.id.consumer_item_empty_policy);

            view.setTag(holder);

        } else {
            holder = (ConsumerViewHolder) view.getTag();
        }

        final ConsumerBean member = (ConsumerBean) getChild(groupPosition, childPosition);
        // An empty CName is shown as the placeholder "未填写".
        String nameLabel = TextUtils.isEmpty(member.CName) ? "未填写" : member.CName;

        holder.nameTv.setText(nameLabel);

        String sexLabel = "";
        String ageLabel = "";
        String infoLabel = "";
        // Sex comes from Sexy first, then from cardNum, but only if validateCard accepts the
        // number; otherwise it stays empty.
        if (!TextUtils.isEmpty(member.Sexy)) {
            sexLabel = member.Sexy;
        } else {
            //身份证号解析性别
            if (!TextUtils.isEmpty(member.cardNum)) {
                if (IDCardUtils.validateCard(member.cardNum)) {
                    sexLabel = IDCardUtils.getSexByIdCard(member.cardNum);
                }
            }
        }
        // Age comes first from Age, then from a valid cardNum, then from birthDate parsed as
        // "yyyy.MM.dd". A result of -1 from the parse leaves the age empty.
        if (!TextUtils.isEmpty(member.Age)) {
            ageLabel = member.Age + "岁";
        } else if (!TextUtils.isEmpty(member.cardNum) && IDCardUtils.validateCard(member.cardNum)) {
            //身份证号解析年龄
            ageLabel = Integer.toString(IDCardUtils.getAgeByIdCard(member.cardNum));
            ageLabel = ageLabel + "岁";
        } else {
            //生日解析年龄
            int age = Utils.parseAgeFromBrithday(member.birthDate, "yyyy.MM.dd");
            if (age != -1) {
                ageLabel += age + "岁";
            }
        }
        // Sex and age are joined with "." and wrapped in brackets. For example, "男" and "30岁" give
        // "(男.30岁)", age alone gives "(30岁)", and neither gives a single space.
        String infoText = sexLabel;
        if (!TextUtils.isEmpty(ageLabel)) {
            if (!TextUtils.isEmpty(infoText)) {
                infoText += ".";
            }
            infoText += ageLabel;
        }

        if (!TextUtils.isEmpty(infoText)) {
            infoLabel = "(" + infoText + ")";
            infoLabel = String.format(infoLabel);
            holder.infoTv.setText(infoLabel);
        } else {
            infoLabel = " ";
            holder.infoTv.setText(infoLabel);
        }
        String phoneLabel = "";
        //联系方式
        if (!TextUtils.isEmpty(member.Mobile)) {
            phoneLabel = "电话：" + member.Mobile;
        }
        String policyLabel = "";
        // Dereferences policyInfo directly, so every bean must carry a non-null policyInfo.
        if (member.policyInfo.getAmountSize() > 0) {
            policyLabel = String.valueOf(member.policyInfo.getAmountSize());
        }
        // Resets the colour on every bind, because a recycled row may still have the #999999 set
        // by the no-mobile branch below.
        holder.policyInfoTv.setTextColor(Color.parseColor("#666666"));
        if (!TextUtils.isEmpty(policyLabel)) {
            if (!TextUtils.isEmpty(phoneLabel)) {
                // With a mobile number and 2 policies, the text becomes "电话：<mobile> ｜ 有效保单：2张";
                // getStr then styles only the bar, since a space follows it directly.
                phoneLabel += " ｜ 有效保单：" + policyLabel + "张";

                holder.policyInfoTv.setText(getStr(phoneLabel));

                setViewGone(holder.emptyTv);
            } else {
                // The member has policies but no mobile number, so the count is shown alone, in
                // grey.
                phoneLabel  = "有效保单：" + policyLabel + "张";
                holder.policyInfoTv.setText(phoneLabel);
                holder.policyInfoTv.setTextColor(Color.parseColor("#999999"));

                setViewGone(holder.emptyTv);
            }

        } else {

            // With no policies, the text ends in " ｜ " (just " ｜ " when there is no mobile), and
            // emptyTv is shown after it instead of a count.
            phoneLabel += " ｜ ";

            setViewVisibility(holder.emptyTv);

            holder.policyInfoTv.setText(getStr(phoneLabel));
        }

        // Message and call are enabled only when a mobile number exists, and disabled otherwise,
        // so a reused row never keeps the previous member's state.
        if (!TextUtils.isEmpty(member.Mobile)) {
            holder.msgIv.setEnabled(true);
            holder.callIv.setEnabled(true);
        } else {
            holder.msgIv.setEnabled(false);
            holder.callIv.setEnabled(false);
        }

        // A HeadImg URL is loaded through ImageLoaderHelper. Without one, "女" as the derived sex
        // picks the girl image, and any other value, including empty, picks the boy image.
        if (!TextUtils.isEmpty(member.HeadImg)) {
            ImageLoaderHelper.getInstance().displayImage(member.HeadImg, holder.consumerHeadImg);
        } else {
            if (TextUtils.equals("女", sexLabel)) {
                holder.consumerHeadImg.setImageResource(R.mipmap.plan_head_girl);
            } else {
                holder.consumerHeadImg.setImageResource(R.mipmap.plan_head_boy);
            }
        }

        // The policy-analysis area and its line are shown only when the member has at least one
        // policy.
        if (member.policyInfo.getAmountSize() > 0) {
            setViewVisibility(holder.layoutPolicy);
            setViewVisibility(holder.line);
        } else {
            setViewGone(holder.layoutPolicy);
            setViewGone(holder.line);
        }

        // Listeners are set again on every bind so that a recycled row acts on the member now
        // bound to it, captured as the final local.
        holder.layoutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onPolicyAnalyze(member);
                }
            }
        });

        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onDetail(member);
                }
            }
        });

        holder.detailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onDetail(member);
                }
            }
        });

        holder.msgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onMessage(member);
                }
            }
        });

        holder.callIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCall(member);
                }
            }
        });

        // The divider is hidden under the last child of each group and shown under every other
        // child.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            setViewGone(holder.diver);
        } else {
            setViewVisibility(holder.diver);
        }
        return view;
    }

    /**
     * Calls setVisibility only when the state actually changes; setViewVisibility below does the
     * same for VISIBLE.
     */
    public void setViewGone(View v) {
        if (v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);
        }
    }

    public void setViewVisibility(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Synchronized so concurrent calls do not interleave clearing and refilling. data must not be
     * null, since the for-each loop would throw. Sorting runs before notifyDataSetChanged, so the
     * list redraws in grouped order.
     */
    public synchronized void setData(List<ConsumerBean> data) {
        mHashList.clear();
        for (ConsumerBean member : data) {
            mHashList.add(member);
        }
        mHashList.sort();
        AssortPinyinList.save();
        notifyDataSetChanged();
    }

    public void setOnConsumerOperateCallback(OnConsumerOperateCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Each method receives the ConsumerBean bound to the row whose view was clicked.
     */
    public interface OnConsumerOperateCallback {
        void onCall(ConsumerBean member);

        void onMessage(ConsumerBean member);

        void onDetail(ConsumerBean member);

        void onPolicyAnalyze(ConsumerBean member);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and kept in the view's tag.
     */
    private class ConsumerViewHolder {
        TextView nameTv;
        TextView infoTv;
        ImageView msgIv;
        ImageView callIv;
        TextView policyInfoTv;
        TextView analyzeTv;
        TextView detailTV;
        View diver;

        RelativeLayout detailLayout;
        CircleImageView consumerHeadImg;

        LinearLayout layoutPolicy;
        View line;

        TextView emptyTv;
    }

    private class LetterViewHolder {
        TextView letterTv;
    }

    /**
     * Scans the text once. A full-width bar '｜' marks a start, and the next ASCII space after it
     * marks an end. Each such [bar, space) range gets colour #cccccc and a 36px AbsoluteSizeSpan.
     * A bar with no later space gets no styling. For example, "a ｜ b" styles only the bar at index
     * 2.
     */
    public SpannableString getStr(String text) {
        SpannableString sp = new SpannableString(text);

        int len = text.length();
        int index = 0;
        int barIndex = 0;
        boolean isVerticalLine = false;
        // 从竖线到其后第一个空格之间的文字改为浅色大号
        while (len > 0) {
            char ch = text.charAt(index);
            if (ch == '｜') {
                isVerticalLine = true;
                barIndex = index;
            }
            if (ch == ' ' && isVerticalLine) {
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")),
                        barIndex, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int bigsize = 36;
                AbsoluteSizeSpan bigFontSpan = new AbsoluteSizeSpan(bigsize);
                sp.setSpan(bigFontSpan, barIndex, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                isVerticalLine = false;
                barIndex = 0;
            }
            index++;
            len--;
        }

        return sp;
    }
}
