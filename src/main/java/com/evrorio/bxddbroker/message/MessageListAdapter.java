/*
 * Supplies message rows to a ListView: title, content and an "MM-dd" date, drawn in grey once the
 * message is read. setData takes the bean's list by reference, sorts it in place by its natural
 * order, and stores the caller's boolean array. That array must be at least as long as the list,
 * because getView indexes it by position. In edit mode each row shows a checkbox whose changes are
 * written into the array and reported through checkItem; otherwise a row tap is reported through
 * onItemClick.
 */
package com.evrorio.bxddbroker.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.MessageBean;
import com.evrorio.bxddbroker.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    /**
     * Only month and day are shown.
     */
    private static final String DATE_FORMATE = "MM-dd";
    private List<MessageBean.Message> mMessageList;
    private boolean mEditMode = false;
    private SimpleDateFormat mSimpleDateFormate;
    /**
     * The caller owns this array and shares it. The adapter writes into it but replaces it only
     * through setData.
     */
    private boolean[] mCheckedArr;
    private Activity mActivity;
    private OnItemClickListener mListener;

    public MessageListAdapter(Activity activity) {
        mActivity = activity;
        mSimpleDateFormate = new SimpleDateFormat(DATE_FORMATE);
    }

    @Override
    public int getCount() {
        // Returns zero until setData receives a non-null bean.
        return mMessageList == null ? 0 : mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.message_item, null);
            holder = new ViewHolder();
            holder.msgLayout = (LinearLayout) convertView.findViewById(R.id.message_item_layout);
            holder.titleTv = (TextView) convertView.findViewById(R.id.message_item_title_tv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.message_item_date_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.message_item_content_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.message_item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 初始化数据
        final MessageBean.Message message = (MessageBean.Message) getItem(position);
        holder.titleTv.setText(message.title);
        holder.contentTv.setText(message.content);
        // 设置当前项是否已读
        if (message.isRead()) {
            holder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.color_999));
            holder.contentTv.setTextColor(mActivity.getResources().getColor(R.color.color_999));
            holder.dateTv.setTextColor(mActivity.getResources().getColor(R.color.color_999));
        } else {
            holder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.color_333));
            holder.contentTv.setTextColor(mActivity.getResources().getColor(R.color.color_333));
            holder.dateTv.setTextColor(mActivity.getResources().getColor(R.color.color_333));
        }

        if (mEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // The listener is replaced before setChecked, so if restoring a recycled view's state
        // changes the box, the write lands on this row's position. That write stores the value
        // just read and calls checkItem, so a listener must be set by then.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // 1 设置选中标志
                mCheckedArr[position] = isCheck;
                // 2 通知回调
                mListener.checkItem(position, mCheckedArr[position]);
            }
        });
        holder.checkBox.setChecked(mCheckedArr[position]);
        final CheckBox checkBox = holder.checkBox;
        holder.msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditMode) {
                    // In edit mode a tap toggles the checkbox, and the change then goes through
                    // the listener above.
                    checkBox.toggle();
                    if (!checkBox.isChecked() && mListener != null) {
                    }
                } else {
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            }
        });

        // add_time is in epoch seconds, multiplied by 1000 for Date.
        long add_time = Utils.parseLong(message.add_time);
        holder.dateTv.setText(mSimpleDateFormate.format(new Date(add_time * 1000)));

        return convertView;
    }

    public void setEditable(boolean editable) {
        this.mEditMode = editable;
        notifyDataSetChanged();
    }

    /**
     * A null bean is ignored, which keeps any earlier list and array. The sort uses the Message
     * type's natural ordering and changes the bean's own list, so the positions callers use match
     * the rows.
     */
    public void setData(MessageBean messageBean, boolean[] checkedArr) {
        if (messageBean != null) {
            this.mCheckedArr = checkedArr;
            this.mMessageList = messageBean.data;
            Collections.sort(mMessageList);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.mListener = listener;
    }

    private class ViewHolder {
        LinearLayout msgLayout;
        TextView titleTv;
        TextView dateTv;
        TextView contentTv;
        CheckBox checkBox;
    }

    /**
     * Both positions refer to the sorted list given to setData.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void checkItem(int position, boolean check);
    }
}
