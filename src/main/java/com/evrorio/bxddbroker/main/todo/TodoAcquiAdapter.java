/*
 * Backs a short list of pending acquisitions. setData keeps only unfinished entries and sorts them
 * with the bean's warn-time comparator, and the list shows at most the first three. Each row shows
 * the bracketed title followed by the contents, plus the warn time formatted by a shared
 * SimpleDateFormat.
 */
package com.evrorio.bxddbroker.main.todo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.AcquisitionBean;
import com.evrorio.bxddbroker.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TodoAcquiAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Created empty in the constructor and refilled only by setData, which copies entries into it
     * instead of keeping the caller's list.
     */
    private List<AcquisitionBean.Acquisition> mData;

    private SimpleDateFormat mSimpleDateFromat;
    /**
     * Formatted with the default locale and time zone; the year is not shown.
     */
    private static final String PATTERN = "MM.dd HH:mm";

    public TodoAcquiAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
        mSimpleDateFromat = new SimpleDateFormat(PATTERN);
        mData = new ArrayList<AcquisitionBean.Acquisition>();
    }

    // Shows at most three items; getExactlyCount() returns the full size.
    @Override
    public int getCount() {
        // With five pending items this returns 3, while getExactlyCount returns 5.
        return mData == null ? 0 : mData.size() <= 3 ? mData.size() : 3;
    }

    public int getExactlyCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.todo_acqui_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView) view.findViewById(R.id.todo_per_sche_title_tv);
            viewHolder.dateTv = (TextView) view.findViewById(R.id.todo_per_sche_date_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AcquisitionBean.Acquisition acqui = (AcquisitionBean.Acquisition) getItem(position);
        viewHolder.titleTv.setText(String.format("【%s】%s", acqui.title, acqui.contents));
        // warnTime is read as seconds and scaled to the milliseconds Date expects, so a value of
        // 60 becomes 60000 ms.
        long time = Utils.parseLong(acqui.warnTime) * 1000;
        Date warnDate = new Date(time);
        viewHolder.dateTv.setText(mSimpleDateFromat.format(warnDate));
        return view;
    }

    public void setData(List<AcquisitionBean.Acquisition> data) {
        // A null list is ignored and the previous rows stay; an empty list clears them.
        if (data != null) {
            mData.clear();
            for (AcquisitionBean.Acquisition acqui : data) {
                // Finished items are dropped before sorting, so only pending ones can reach the
                // first three rows.
                if (acqui.hasFinish()) continue;
                mData.add(acqui);
            }
            Collections.sort(mData, AcquisitionBean.Acquisition.mCompareWarnTime);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView titleTv;
        TextView dateTv;
    }
}
