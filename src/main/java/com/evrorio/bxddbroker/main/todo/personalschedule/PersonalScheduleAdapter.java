/*
 * Turns a flat list of personal schedules into a sectioned, swipeable list. setData drops finished
 * items, groups the rest by reminder day or into one overdue bucket, and orders the buckets. It
 * then flattens them into mBeanList as a header, the child rows and a divider for each bucket. The
 * list asks getItemViewType, getFrontViewId and getRightBackViewId per position, and getView hands
 * each row to the loader for its type, which inflates through createConvertView and caches views
 * in a holder tag. Only child rows slide to expose a delete view, and delete taps and checkbox
 * ticks go out through the OnOperateCallback.
 */
package com.evrorio.bxddbroker.main.todo.personalschedule;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.PersonalSchedule;
import com.evrorio.bxddbroker.utils.Utils;
import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function：个人日程任务条目适配器
 */

public class PersonalScheduleAdapter extends SlideBaseAdapter {

    /**
     * Format for the add time shown on each child row, used through mSimpleDateFormat.
     */
    private static final String DATE_FORMATE = "yyyy/MM/dd HH:mm";

    /**
     * Day format used to build bucket keys in setData and to parse them back in the header loader
     * and the bucket comparator, so all three depend on it matching.
     */
    private static final String DATE_FORMATE_SHORT = "yyyy年MM月dd日";

    /**
     * Key of the single bucket holding every unfinished schedule whose reminder is past and not
     * today; it is also that header's title.
     */
    private static final String UN_FINISHED_TODO = "已过期";

    /**
     * Row types double as adapter view types, so they must stay between 0 and TYPE_COUND minus
     * one.
     */
    private static final int TYPE_GROUP = 0;

    private static final int TYPE_CHILD = 1;

    private static final int TYPE_DIVER = 2;

    /**
     * View type count reported to the list; it equals the number of row types above.
     */
    private static final int TYPE_COUND = 3;

    private Activity mActivity;

    private LayoutInflater mInflater;

    private SimpleDateFormat mSimpleDateFormat;

    private SimpleDateFormat mDateFormat;

    /**
     * Flattened rows rebuilt by setData; positions in every adapter method index into this list.
     */
    private List<Bean> mBeanList;

    /**
     * May be null; both listeners check it before calling.
     */
    private OnOperateCallback mCallback;

    public PersonalScheduleAdapter(Activity activity) {
        super(activity);

        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);

        mSimpleDateFormat = new SimpleDateFormat(DATE_FORMATE);
        mDateFormat = new SimpleDateFormat(DATE_FORMATE_SHORT);
        mBeanList = new ArrayList<>(1);
    }

    /**
     * Only schedule rows can be swiped, and only to the right, matching getRightBackViewId, which
     * gives a delete layout just for them.
     */
    @Override
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        Bean bean = (Bean) getItem(position);
        return bean.getType() == TYPE_CHILD ? SlideListView.SlideMode.RIGHT : SlideListView.SlideMode.NONE;
    }

    /**
     * Picks the front layout by row type; an unknown type yields 0.
     */
    @Override
    public int getFrontViewId(int position) {
        Bean bean = (Bean) getItem(position);
        int viewId = 0;
        switch (bean.getType()) {
            case TYPE_GROUP:
                viewId = R.layout.personal_schedule_group;
                break;
            case TYPE_CHILD:
                viewId = R.layout.personal_schedule_item;
                break;
            case TYPE_DIVER:
                viewId = R.layout.personal_schedule_item_diver;
                break;
            default:
                break;
        }
        return viewId;
    }

    /**
     * No row has a left back view.
     */
    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        Bean bean = (Bean) getItem(position);
        return bean.getType() == TYPE_CHILD ? R.layout.personal_schedule_item_delete : 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUND;
    }

    /**
     * Returning the bean's type lets the list recycle a view only into a row of the same type, so
     * the holder read from getTag matches the loader's cast.
     */
    @Override
    public int getItemViewType(int position) {
        Bean bean = mBeanList.get(position);
        return bean.getType();
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Dispatches to the loader for the row's type; for an unknown type contentView stays null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_GROUP:
                contentView = loadGroupView(position, convertView);
                break;
            case TYPE_CHILD:
                contentView = loadChildView(position, convertView);
                break;
            case TYPE_DIVER:
                contentView = loadDiver(position, convertView);
                break;
            default:
                break;
        }
        return contentView;
    }

    /**
     * Divider rows carry no data, so a recycled view is returned as it is.
     */
    private View loadDiver(int position, View convView) {
        View convertView = convView;
        if (convertView == null) {
            convertView = super.createConvertView(position);
        }
        return convertView;
    }

    /**
     * Binds a bucket header. The title is parsed with the day format and turned into a relative
     * label such as today, tomorrow or yesterday. For this year, a title shaped yyyy年MM月dd日 loses
     * its first five characters, the length of a year plus 年, leaving MM月dd日. A title that fails
     * to parse, such as the overdue key, falls to the catch and is shown unchanged.
     */
    private View loadGroupView(int position, View convView) {
        View convertView = convView;
        GroupHolder holder;
        if (convertView == null) {
            convertView = super.createConvertView(position);
            holder = new GroupHolder();
            holder.groupTv = (TextView) convertView.findViewById(R.id.personal_schedule_group_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        Bean bean = (Bean) getItem(position);
        String timeStr = bean.title;
        try {
            // 解析字符串为日期
            Date date = mDateFormat.parse(timeStr);
            // The Utils day checks take seconds as a string, so the parsed milliseconds are
            // divided by 1000.
            long time = date.getTime() / 1000;
            if (TextUtils.equals(UN_FINISHED_TODO, timeStr)) {
                timeStr = UN_FINISHED_TODO;
            } else if (Utils.isToday(time + "")) {
                timeStr = "今天";
            } else if (Utils.isTomorrow(time + "")) {
                timeStr = "明天";
            } else if (Utils.isYesterday(time + "")) {
                timeStr = "昨天";
            } else if (Utils.isThisYear(time + "")) {
                // 截取年份
                timeStr = timeStr.substring("2016年".length(), timeStr.length());
            } else if (TextUtils.equals("1970年01月01日", timeStr)) {
                timeStr = "未设置提醒时间";
            } else {
                timeStr = bean.title;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.groupTv.setText(timeStr);
        return convertView;
    }

    /**
     * Binds a schedule row: reminder time, add time and content, then the divider and the delete,
     * check and tap listeners. Listeners are set again on each bind so a recycled view reports the
     * schedule now at this position.
     */
    private View loadChildView(int position, View convView) {
        View convertView = convView;
        ChildHolder holder;
        if (convertView == null) {
            convertView = super.createConvertView(position);
            holder = new ChildHolder();
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.personal_schedule_item_cb);
            holder.addTimeTv = (TextView) convertView.findViewById(R.id.personal_schedule_item_add_time_tv);
            holder.warTimeTv = (TextView) convertView.findViewById(R.id.personal_schedule_item_war_time_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.personal_schedule_item_content_iv);
            holder.deleteTv = (TextView) convertView.findViewById(R.id.personal_schedule_item_delete_tv);
            holder.diver = convertView.findViewById(R.id.personal_schedule_item_diver);
            holder.cbLayout = (RelativeLayout) convertView.findViewById(R.id.personal_schedule_item_cb_layout);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        final Bean bean = (Bean) getItem(position);
        final PersonalSchedule personalSchedule = bean.personalSchedule;

        // 解析warnTime并显示时间
        String timeStr;
        // A reminder that is empty or "0" counts as unset; the label is then disabled and shows
        // the unset text.
        if (!TextUtils.isEmpty(personalSchedule.warnTime) && !TextUtils.equals("0", personalSchedule.warnTime)) {
            holder.warTimeTv.setEnabled(true);
            long timeLong = Utils.parseLong(personalSchedule.warnTime);
            // Stored times are in seconds, and Date needs milliseconds.
            timeLong *= 1000;
            // A past reminder shows the full day and time; a future one shows only HH:mm.
            if (Utils.isPast(personalSchedule.warnTime)) {
                // 已过期
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                timeStr = format.format(new Date(timeLong));
            } else {
                // 未过期
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                timeStr = format.format(new Date(timeLong));
            }
        } else {
            holder.warTimeTv.setEnabled(false);
            timeStr = "未设置提醒时间";
        }

        holder.warTimeTv.setText(timeStr);

        // 解析addTime
        long addTimeLong = Utils.parseLong(personalSchedule.addTime) * 1000;
        String addTimeStr = mSimpleDateFormat.format(new Date(addTimeLong));
        holder.addTimeTv.setText(addTimeStr);

        // 填充内容
        holder.contentTv.setText(personalSchedule.contents);

        // 分割线
        if (position + 1 == mBeanList.size()) {
            // 最后一个条目不显示分割线
            setViewInvisible(holder.diver);
        } else {
            // 如果下一个条目是日程，当前条目显示分割线
            Bean nextBean = mBeanList.get(position + 1);
            // The last child of a bucket is always followed by that bucket's divider row, so its
            // own line stays hidden.
            if (TYPE_CHILD == nextBean.getType()) {
                setViewVisibility(holder.diver);
            } else {
                setViewInvisible(holder.diver);
            }
        }

        // 事件
        if (holder.deleteTv != null) {
            holder.deleteTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onDelete(bean.personalSchedule);
                    }
                }
            });
        }

        // Only a tick reports onDone; unticking reports nothing. The checkbox is passed along with
        // the schedule.
        holder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked && mCallback != null) {
                    mCallback.onDone(personalSchedule, holder.checkbox);
                }
            }
        });

        // 点击打钩布局时切换勾选状态
        holder.cbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle fires the change listener above, so tapping the wider layout acts like
                // tapping the box.
                holder.checkbox.toggle();
            }
        });
        return convertView;
    }

    /**
     * <p/>
     * 设置数据：<br/>
     * <li> 已完成的日程隐藏
     * <li> 未完成的日程，根据提醒日期分组并显示
     *
     * @param personalScheduleList 任务列表
     */
    public void setData(List<PersonalSchedule> personalScheduleList) {
        // A null list leaves the rows and the view untouched; an empty list clears the rows and
        // still notifies.
        if (personalScheduleList != null) {
            Map<String, List<PersonalSchedule>> dateMap = new HashMap<>(1);
            // 根据提醒时间分组显示
            for (PersonalSchedule personalSchedule : personalScheduleList) {
                if (!personalSchedule.hasFinish()) {
                    // 过滤已完成任务
                    String timeKey;
                    // Reminders already past earlier today stay in today's bucket; only those
                    // before today go to the overdue bucket. For example, a reminder one hour ago
                    // today gets today's day key.
                    if (Utils.isPast(personalSchedule.warnTime) && !Utils.isToday(personalSchedule.warnTime)) {
                        // 已过期
                        timeKey = UN_FINISHED_TODO;
                    } else {
                        // 未过期
                        long warnTimeValue = Utils.parseLong(personalSchedule.warnTime);
                        // Seconds to milliseconds before formatting the day key.
                        warnTimeValue *= 1000;
                        Date date = new Date(warnTimeValue);
                        timeKey = mDateFormat.format(date);
                    }
                    List<PersonalSchedule> list;
                    if (dateMap.containsKey(timeKey)) {
                        list = dateMap.get(timeKey);
                    } else {
                        list = new ArrayList<>(1);
                        dateMap.put(timeKey, list);
                    }
                    list.add(personalSchedule);
                }
            }

            // 对map进行排序
            List<String> mapList = new ArrayList<>(1);
            for (String key : dateMap.keySet()) {
                mapList.add(key);
            }
            // 排序
            Collections.sort(mapList, new Comparator<String>() {            // 已过期排在最上面，其余按与当前日期的差值升序
                // Scores each key in milliseconds from the start of today: today scores 0,
                // tomorrow 86400000, and the overdue key a fixed -1000000000. After dividing by
                // 1000, today against tomorrow gives 0 - 86400 = -86400, so today comes first, and
                // overdue at -1000000 sorts ahead of both.
                @Override
                public int compare(String lhs, String rhs) {
                    long lScore = 0;
                    long rScore = 0;

                    try {
                        // Formatting and reparsing the current time drops the time of day, so keys
                        // are measured from midnight.
                        String curDateStr = mDateFormat.format(new Date());
                        Date curDate = mDateFormat.parse(curDateStr);
                        if (TextUtils.equals(lhs, UN_FINISHED_TODO)) {
                            lScore = -1000000000;
                        } else {
                            Date date = mDateFormat.parse(lhs);
                            lScore = date.getTime() - curDate.getTime();
                        }
                        if (TextUtils.equals(rhs, UN_FINISHED_TODO)) {
                            rScore = -1000000000;
                        } else {
                            Date date = mDateFormat.parse(rhs);
                            rScore = date.getTime() - curDate.getTime();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // 毫秒换算为秒后比较
                    return (int) (lScore / 1000 - rScore / 1000);
                }
            });

            // Each bucket becomes a header titled with its key, then its schedules as children,
            // then a divider row.
            mBeanList.clear();
            for (String str : mapList) {
                Bean bean = new Bean(TYPE_GROUP);
                bean.title = str;
                mBeanList.add(bean);
                List<PersonalSchedule> schedules = dateMap.get(str);

                // 排序
                if (TextUtils.equals(str, UN_FINISHED_TODO)) {
                    // Only the overdue bucket is sorted, by PersonalSchedule.mCompareWarningTime;
                    // other buckets keep the input order.
                    Collections.sort(schedules, PersonalSchedule.mCompareWarningTime);
                }

                for (PersonalSchedule personalSchedule : schedules) {
                    Bean childBean = new Bean(TYPE_CHILD);
                    childBean.personalSchedule = personalSchedule;
                    mBeanList.add(childBean);
                }
                Bean diver = new Bean(TYPE_DIVER);
                mBeanList.add(diver);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true when str equals any of the given strings by TextUtils.equals; with no strings
     * to compare it returns false.
     */
    private boolean isEquals(String str, String... compare) {
        boolean isEqual = false;
        for (String s : compare) {
            if (TextUtils.equals(str, s)) {
                isEqual = true;
                break;
            }
        }
        return isEqual;
    }


    /**
     * One list row. type is fixed at construction; title is read only for headers and
     * personalSchedule only for children, while dividers use neither.
     */
    public class Bean {

        private int type;

        public String title;

        public PersonalSchedule personalSchedule;

        public Bean(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    /**
     * Holds the header's text view in the view tag.
     */
    private class GroupHolder {
        TextView groupTv;
    }

    /**
     * Holds the child row's views in the view tag so rebinding skips findViewById.
     */
    private class ChildHolder {
        CheckBox checkbox;
        TextView addTimeTv;
        TextView warTimeTv;
        TextView contentTv;
        TextView deleteTv;
        View diver;
        RelativeLayout cbLayout;
    }

    /**
     * 设置完成和删除回调事件
     *
     * @param callback 回调事件
     */
    public void setOnOperateCallback(OnOperateCallback callback) {
        // Replaces any earlier callback; passing null silences delete and done events.
        mCallback = callback;
    }

    /**
     * 完成和删除回调事件
     */
    public interface OnOperateCallback {
        /**
         * 完成事项
         *
         * @param personalSchedule 事项
         * @param checkBox         事项圆环勾
         */
        void onDone(PersonalSchedule personalSchedule, CheckBox checkBox);

        /**
         * 删除事项
         *
         * @param personalSchedule 事项
         */
        void onDelete(PersonalSchedule personalSchedule);
    }

    /**
     * 设置View可见
     */
    public void setViewVisibility(View targetView) {
        // Ignores a null view and changes visibility only when it differs; the other two helpers
        // follow the same rule.
        if (targetView != null && targetView.getVisibility() != View.VISIBLE) {
            targetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置View隐藏
     */
    public void setViewGone(View targetView) {
        if (targetView != null && targetView.getVisibility() != View.GONE) {
            targetView.setVisibility(View.GONE);
        }
    }

    /**
     * 占位隐藏View
     */
    public void setViewInvisible(View targetView) {
        // INVISIBLE keeps the view's space, unlike setViewGone, so a row keeps its height whether
        // or not its line shows.
        if (targetView != null && targetView.getVisibility() != View.INVISIBLE) {
            targetView.setVisibility(View.INVISIBLE);
        }
    }
}
