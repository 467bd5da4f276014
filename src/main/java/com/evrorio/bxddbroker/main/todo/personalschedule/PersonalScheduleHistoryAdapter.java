/*
 * Binds a list of personal schedule records to swipeable rows, each made of a front item layout
 * and a right-hand delete panel. The caller hands over the list through setData, which sorts it in
 * place and redraws. getView then formats each record's add time and reminder time from epoch
 * seconds and wires the clicks. Row taps and delete actions are not handled here; they are
 * forwarded by position to the registered OnAdapterCallback. setEditable switches between
 * browsing, where a body tap reports onItemClick, and edit mode, where a delete icon shows and
 * body taps are ignored.
 */
package com.evrorio.bxddbroker.main.todo.personalschedule;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.PersonalSchedule;
import com.evrorio.bxddbroker.utils.Utils;
import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PersonalScheduleHistoryAdapter extends SlideBaseAdapter {
    /**
     * When true, rows show the delete icon and ignore taps on the body. It changes only through
     * setEditable, which redraws.
     */
    private boolean mEditMode = false;
    /**
     * Time comes first, then the date; formateTime relies on the time taking exactly the first
     * five characters.
     */
    private static final String DATE_FORMATE = "HH:mm yyyy/MM/dd";
    /**
     * "E" adds the short weekday name in the default locale between the date and the time.
     */
    private static final String DATE_FORMATE_LONG = "yyyy/MM/dd E HH:mm";
    private LayoutInflater mInflater;
    private List<PersonalSchedule> mPersonalScheduleList;
    private OnAdapterCallback mCallback;
    /**
     * Both formatters belong to this adapter and format in the device's default time zone.
     */
    private SimpleDateFormat mAddTimeFormate;
    private SimpleDateFormat mWarTimeFormat;

    public PersonalScheduleHistoryAdapter(Activity activity) {
        super(activity);
        mInflater = LayoutInflater.from(activity);
        mAddTimeFormate = new SimpleDateFormat(DATE_FORMATE);
        mWarTimeFormat = new SimpleDateFormat(DATE_FORMATE_LONG);
    }

    @Override
    public int getCount() {
        // Returns zero until setData is first called, so the list can be attached before data
        // arrives.
        return mPersonalScheduleList == null ? 0 : mPersonalScheduleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPersonalScheduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getFrontViewId(int position) {
        // Every row uses the same front layout and the same right-side delete panel; no left panel
        // is given, since getLeftBackViewId returns 0.
        return R.layout.personal_schedule_history_item;
    }

    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.personal_schedule_item_delete;
    }

    @Override
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        // Only the right-side panel can be swiped open, at every position.
        return SlideListView.SlideMode.RIGHT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = createConvertView(position);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.personal_schedule_history_layout);
            holder.deleteIv = (ImageView) convertView.findViewById(R.id.personal_schedule_history_delete_iv);
            holder.warTime = (TextView) convertView.findViewById(R.id.personal_schedule_history_war_time_tv);
            holder.addTime = (TextView) convertView.findViewById(R.id.personal_schedule_history_add_time_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.personal_schedule_history_content_tv);
            holder.remarkTv = (TextView) convertView.findViewById(R.id.personal_schedule_history_remark_tv);
            holder.rightDeleteTv = (TextView) convertView.findViewById(R.id.personal_schedule_item_delete_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PersonalSchedule personalSchedule = (PersonalSchedule) getItem(position);

        if (mEditMode) {
            holder.deleteIv.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIv.setVisibility(View.GONE);
        }
        // The icon and the swipe panel's text both report onItemDelete with the same position; the
        // callback decides what deleting means.
        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onItemDelete(position);
                }
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap on the row body does nothing, so only the delete icon reacts.
                if (!mEditMode && mCallback != null) {
                    mCallback.onItemClick(position);
                }
            }
        });

        // The add-time view's enabled state mirrors hasFinish(), so finished and unfinished
        // records differ only in that flag here.
        if (personalSchedule.hasFinish()) {
            holder.addTime.setEnabled(true);
        } else {
            holder.addTime.setEnabled(false);
        }

        holder.addTime.setText(formateTime(personalSchedule.addTime));
        // warnTime is a string of epoch seconds. An empty value and "0" both mean no reminder,
        // which is shown as disabled text saying no reminder time is set.
        if (TextUtils.isEmpty(personalSchedule.warnTime) || TextUtils.equals("0", personalSchedule.warnTime)) {
            holder.warTime.setEnabled(false);
            holder.warTime.setText("未设置提醒时间");
        } else {
            holder.warTime.setEnabled(true);
            String time = personalSchedule.warnTime;
            // Converts seconds to the milliseconds Date expects; for example, "1000" becomes
            // 1000000 ms.
            long warTime = Utils.parseLong(time) * 1000;
            String format = mWarTimeFormat.format(new Date(warTime));
            holder.warTime.setText(format);
        }

        holder.contentTv.setText(personalSchedule.contents);
        // 备注为空时，不显示
        if (TextUtils.isEmpty(personalSchedule.remark)) {
            holder.remarkTv.setVisibility(View.GONE);
        } else {
            holder.remarkTv.setVisibility(View.VISIBLE);
            holder.remarkTv.setText(String.format("备注：%s", personalSchedule.remark));
        }
        // The delete text sits in the right-side panel and the lookup can come back empty, so the
        // listener is attached only when the view is found.
        if (holder.rightDeleteTv != null) {
            holder.rightDeleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        mCallback.onItemDelete(position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Renders epoch seconds with DATE_FORMATE and styles the result in two runs: characters 0 to 5
     * (the "HH:mm" time) in 16dp dark grey, and the rest, a space plus "yyyy/MM/dd" (11
     * characters, 16 in total), in 12dp lighter grey.
     */
    private SpannableString formateTime(String time) {
        long addTime = Utils.parseLong(time) * 1000;
        String riqi = mAddTimeFormate.format(new Date(addTime));
        SpannableString text = new SpannableString(riqi);

        ForegroundColorSpan mColor = new ForegroundColorSpan(Color.parseColor("#666666"));
        // The fixed offset 5 equals the length of "HH:mm"; changing DATE_FORMATE means changing
        // these offsets as well.
        text.setSpan(mColor, 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The true flag makes the size count in dip rather than pixels.
        AbsoluteSizeSpan mSpan = new AbsoluteSizeSpan(16, true);
        text.setSpan(mSpan, 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ForegroundColorSpan mColor2 = new ForegroundColorSpan(Color.parseColor("#999999"));
        text.setSpan(mColor2, 5, riqi.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan mSpan2 = new AbsoluteSizeSpan(12, true);
        text.setSpan(mSpan2, 5, riqi.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return text;
    }

    /**
     * The list must be non-null, because Collections.sort is applied to it directly. It is sorted
     * in place by add time, so the caller's own list ends up in display order and callback
     * positions index it directly.
     */
    public void setData(List<PersonalSchedule> personalScheduleList) {
        this.mPersonalScheduleList = personalScheduleList;
        Collections.sort(mPersonalScheduleList, PersonalSchedule.mCompareAddTime);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        RelativeLayout layout;
        ImageView deleteIv;
        TextView addTime;
        TextView warTime;
        TextView contentTv;
        TextView remarkTv;
        TextView rightDeleteTv;
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    public void setOnAdapterCallback(OnAdapterCallback onItemClickListener) {
        this.mCallback = onItemClickListener;
    }


    /**
     * 设置是否进入编辑模式
     *
     * @param editable true 编辑  false 退出编辑
     */
    public void setEditable(boolean editable) {
        this.mEditMode = editable;
        // The redraw makes every visible row re-evaluate the delete icon's visibility and the tap
        // rule.
        notifyDataSetChanged();
    }

    /**
     * Implemented by the screen that owns the list; both positions refer to the sorted list passed
     * to setData.
     */
    public interface OnAdapterCallback {
        void onItemClick(int position);

        void onItemDelete(int position);
    }
}
