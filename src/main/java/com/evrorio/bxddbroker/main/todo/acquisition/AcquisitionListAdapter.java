/*
 * Feeds a slide-to-reveal list of pending acquisition reminders. setData keeps only unfinished
 * items and sorts them, and getView binds each one to a recycled row. A row shows a formatted
 * time, the title in brackets followed by the content, and three action buttons whose look and
 * enabled state follow the item's flags. Each button, the delete view and the checkbox report back
 * through the one OnOperateCallback given to setOnOperateCallback, and taps do nothing until it is
 * set. Rows slide only to the right, which reveals the delete layout.
 */
package com.evrorio.bxddbroker.main.todo.acquisition;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.AcquisitionBean;
import com.evrorio.bxddbroker.utils.Utils;
import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AcquisitionListAdapter extends SlideBaseAdapter {

    /**
     * Pattern for the row timestamp: year/month/day, then 24-hour hours and minutes, formatted in
     * the device's default locale and time zone.
     */
    private static final String DATE_FORMATE = "yyyy/MM/dd HH:mm";

    /**
     * Filtered, sorted list owned by the adapter; it is created empty in the constructor and only
     * refilled in setData, so it is not null here.
     */
    private List<AcquisitionBean.Acquisition> mAcquisitionList;

    private Activity mActivity;

    private LayoutInflater mInflater;

    private SimpleDateFormat mSimpleDateFormat;

    /**
     * Receives every row action; while it is null, taps are ignored.
     */
    private OnOperateCallback mCallback;

    public AcquisitionListAdapter(Activity activity) {
        super(activity);

        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mSimpleDateFormat = new SimpleDateFormat(DATE_FORMATE);
        mAcquisitionList = new ArrayList<>();
    }


    @Override
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        // Every row slides the same way, so only the right back view is used.
        return SlideListView.SlideMode.RIGHT;
    }

    @Override
    public int getFrontViewId(int position) {
        return R.layout.acquisition_list_child_item;
    }

    @Override
    public int getLeftBackViewId(int position) {
        // No left back view is supplied, which matches the right-only slide mode.
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.acquisition_item_delete;
    }

    @Override
    public int getCount() {
        return mAcquisitionList == null ? 0 : mAcquisitionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAcquisitionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes whenever setData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return loadChildView(position, convertView);
    }

    /**
     * On first use a row's views are looked up once and cached in a holder stored as the view tag;
     * a recycled view reuses that holder. Either way, the text, the action states and every
     * listener are then set again for the item at this position.
     */
    private View loadChildView(final int position, View view) {
        final ChildHolder holder;
        if (view == null) {
            view = createConvertView(position);
            holder = new ChildHolder();
            holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            holder.checkbox = (CheckBox) view.findViewById(R.id.acquisition_item_cb);
            holder.cbLayout = (RelativeLayout) view.findViewById(R.id.acquition_item_cb_layout);
            holder.tvContent = (TextView) view.findViewById(R.id.acquition_item_content_iv);
            holder.tvDelete = (TextView) view.findViewById(R.id.acquition_item_delete_tv);

            holder.llGreetingCard = (LinearLayout) view.findViewById(R.id.acquition_layout_greeting_card);
            holder.llSendMsg = (LinearLayout) view.findViewById(R.id.acquition_layout_send_msg);
            holder.llCallPhone = (LinearLayout) view.findViewById(R.id.acquition_layout_call_phone);

            holder.tvCard = (TextView) view.findViewById(R.id.acquition_tv_card);
            holder.tvMessage = (TextView) view.findViewById(R.id.acquition_tv_message);
            holder.tvPhone = (TextView) view.findViewById(R.id.acquition_tv_phone);

            holder.imgCard = (ImageView) view.findViewById(R.id.acquisition_img_card);
            holder.imgMessage = (ImageView) view.findViewById(R.id.acquisition_img_message);
            holder.imgPhone = (ImageView) view.findViewById(R.id.acquisition_img_phone);

            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }
        final AcquisitionBean.Acquisition acquisition =  mAcquisitionList.get(position);
        // warnTime is read as seconds and scaled to the milliseconds Date expects, e.g. "1500"
        // becomes 1500000 ms.
        long time = Utils.parseLong(acquisition.warnTime) * 1000;
        Date date = new Date(time);
        holder.tvDate.setText(mSimpleDateFormat.format(date));
        // Puts the title in 【】 brackets before the body, e.g. title A and contents B give 【A】B.
        String content = String.format("【%s】%s", acquisition.title, acquisition.contents);
        // The size span covers the whole string while convertString starts the colour at index 5,
        // or at the end for text shorter than that.
        SpannableString spannableString = convertString(content, Color.parseColor("#666666"), 16, 0, content.length());
        holder.tvContent.setText(spannableString);

        // Each action is enabled only when its flag is exactly the string "1"; any other value,
        // including null, shows the grey icon and text and disables the layout.
        if ("1".equals(acquisition.telCall)) {
            holder.imgPhone.setImageResource(R.mipmap.acquisition_call);
            holder.tvPhone.setTextColor(Color.parseColor("#333333"));
            holder.llCallPhone.setEnabled(true);
        } else {
            holder.imgPhone.setImageResource(R.mipmap.acquisition_call_disabled);
            holder.tvPhone.setTextColor(Color.parseColor("#cccccc"));
            holder.llCallPhone.setEnabled(false);
        }

        if ("1".equals(acquisition.telMsg)) {
            holder.imgMessage.setImageResource(R.mipmap.acquisition_message);
            holder.tvMessage.setTextColor(Color.parseColor("#333333"));
            holder.llSendMsg.setEnabled(true);
        } else {
            holder.imgMessage.setImageResource(R.mipmap.acquisition_message_disabled);
            holder.tvMessage.setTextColor(Color.parseColor("#cccccc"));
            holder.llSendMsg.setEnabled(false);
        }

        if ("1".equals(acquisition.sendCard)) {
            holder.imgCard.setImageResource(R.mipmap.acquisition_card);
            holder.tvCard.setTextColor(Color.parseColor("#333333"));
            holder.llGreetingCard.setEnabled(true);
        } else {
            holder.imgCard.setImageResource(R.mipmap.acquisition_card_disabled);
            holder.tvCard.setTextColor(Color.parseColor("#cccccc"));
            holder.llGreetingCard.setEnabled(false);
        }

        // Listeners are attached again on every bind. They look up the item by the captured
        // position at click time, so they act on whatever sits at that position in the list then.
        holder.llGreetingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.sendGreetingCard(mAcquisitionList.get(position));
                }
            }
        });

        holder.llCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.callPhone(mAcquisitionList.get(position));
                }
            }
        });

        holder.llSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.sendMsg(mAcquisitionList.get(position));
                }
            }
        });

        // Only wired when the row's view contains the delete text view.
        if (holder.tvDelete != null) holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onDelete(mAcquisitionList.get(position));
                }
            }
        });

        // Only checking reports; unchecking does nothing. Unlike the other listeners, this one
        // holds the item bound now and passes the checkbox itself along with it.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && mCallback != null) {
                    mCallback.onDone(acquisition, holder.checkbox);
                }
            }
        });

        // Tapping anywhere in the surrounding layout toggles the checkbox, which runs the listener
        // above when it turns on.
        holder.cbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkbox.toggle();
            }
        });
        return view;
    }

    /**
     * A null list is ignored and keeps the current rows. Otherwise the rows are replaced by the
     * items whose hasFinish() is false, sorted with the bean's comparator, and the list is
     * redrawn; the item objects themselves are shared, not copied.
     */
    public void setData(List<AcquisitionBean.Acquisition> acquisitionList) {
        if (acquisitionList != null) {
            mAcquisitionList.clear();
            for (AcquisitionBean.Acquisition acquisition : acquisitionList) {
                if (!acquisition.hasFinish()) {
                    mAcquisitionList.add(acquisition);
                }
            }
            Collections.sort(mAcquisitionList, AcquisitionBean.Acquisition.mCompareAcquition);
            notifyDataSetChanged();
        }
    }

    /**
     * View lookups for one row, kept as the row's tag so recycled rows skip findViewById.
     */
    private class ChildHolder {
        TextView tvDate;
        CheckBox checkbox;
        RelativeLayout cbLayout;
        TextView tvContent;
        TextView tvDelete;

        LinearLayout llGreetingCard;
        LinearLayout llSendMsg;
        LinearLayout llCallPhone;

        TextView tvCard;
        TextView tvMessage;
        TextView tvPhone;

        ImageView imgCard;
        ImageView imgMessage;
        ImageView imgPhone;
    }

    /**
     * Colour starts at index 5 (or at end, if that comes first) whatever start is passed; size is
     * in dp because of the true flag. end must not exceed srcStr's length.
     */
    public SpannableString convertString(String srcStr,int color,int textSize,int start, int end){
        SpannableString ss = new SpannableString(srcStr);
        ss.setSpan(new ForegroundColorSpan(color), Math.min(5, end), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(textSize,true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Only one callback is held: a later call replaces the earlier one, and null turns row actions
     * off.
     */
    public void setOnOperateCallback(OnOperateCallback callback) {
        mCallback = callback;
    }

    /**
     * Row actions; every one except onDone receives the item read from the list at tap time.
     */
    public interface OnOperateCallback {
        void onDone(AcquisitionBean.Acquisition acquisition, CheckBox checkBox);
        void onDelete(AcquisitionBean.Acquisition acquisition);
        void sendGreetingCard(AcquisitionBean.Acquisition acquisition);
        void callPhone(AcquisitionBean.Acquisition acquisition);
        void sendMsg(AcquisitionBean.Acquisition acquisition);
    }
}
