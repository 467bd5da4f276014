/*
 * Backs the history ListView with the list handed in by setData, which it keeps by reference and
 * sorts in place with mCompareAddTime. Each row shows a two-tone time and "【title】contents", with
 * the time view enabled only for finished items. setEditable shows or hides a delete icon on every
 * row. Tapping one reports its position through OnAdapterCallback and then removes that entry from
 * the list itself. Row taps report their position the same way, and the positions match the
 * caller's list because both refer to the same sorted list.
 */
package com.evrorio.bxddbroker.main.todo.acquisition;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.AcquisitionBean;
import com.evrorio.bxddbroker.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 展业历史适配器
 */

public class AcquisitionHistoryAdapter extends BaseAdapter {
    /**
     * Begins with the five characters of "HH:mm", which formateTime relies on to split its two
     * colors.
     */
    private static final String DATE_FORMATE = "HH:mm yyyy/MM/dd";
    private LayoutInflater mInflater;
    private OnAdapterCallback mCallback;
    private boolean mEditMode = false;
    /**
     * After setData this is the caller's own list, so removals here change the caller's data too.
     */
    private List<AcquisitionBean.Acquisition> mAcquisitionList;
    private SimpleDateFormat mSimpleDateFormat;

    public AcquisitionHistoryAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
        // SimpleDateFormat built from a pattern alone uses the device's default locale and time
        // zone.
        mSimpleDateFormat = new SimpleDateFormat(DATE_FORMATE);
        mAcquisitionList = new ArrayList<>();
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its views cached in a ViewHolder tag only when no recycled row is
        // offered.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.acquisition_history_item, null);
            viewHolder = new ViewHolder();
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.acquisition_history_layout);
            viewHolder.deleteIv = (ImageView) convertView.findViewById(R.id.acquisition_history_delete_iv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.acquisition_history_time_tv);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.acquisition_history_content_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AcquisitionBean.Acquisition acquisition = (AcquisitionBean.Acquisition) getItem(position);
        if (mEditMode) {
            viewHolder.deleteIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIv.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so a recycled row reports its current position,
        // not the one it was built for.
        viewHolder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the callback looks the item up by position, so it runs before the removal
                if (mCallback != null) {
                    mCallback.onItemDelete(position);
                }
                // Removes from the list shared with the activity as soon as it is tapped, before
                // the server answers; a failed delete leaves the row gone from view but still in
                // the cache. The rows are redrawn at once, so each keeps its item's position.
                mAcquisitionList.remove(position);
                notifyDataSetChanged();
            }
        });
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onItemClick(position);
                }
            }
        });
        // The time view's enabled state carries whether the item is finished.
        if (acquisition.hasFinish()) {
            viewHolder.timeTv.setEnabled(true);
        } else {
            viewHolder.timeTv.setEnabled(false);
        }
        String timeStr = acquisition.addTime;
        viewHolder.timeTv.setText(formateTime(timeStr));
        viewHolder.contentTv.setText(String.format("【%s】%s", acquisition.title, acquisition.contents));
        return convertView;
    }

    private SpannableString formateTime(String timeStr) {
        // addTime holds seconds; times 1000 gives the milliseconds Date expects, so "1500" becomes
        // 1500000.
        long time = Utils.parseLong(timeStr) * 1000;
        String str = mSimpleDateFormat.format(new Date(time));
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        // Characters 0 to 4 are the "HH:mm" part in #666666; from index 5 on, the space and the
        // date are #999999.
        spannableString.setSpan(colorSpan, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.parseColor("#999999"));
        spannableString.setSpan(greySpan, 5, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public void setData(List<AcquisitionBean.Acquisition> acquisitionList) {
        // A null list is ignored and the current one is kept.
        if (null != acquisitionList) {
            mAcquisitionList = acquisitionList;
            // Sorts the caller's list in place, so its order matches the row positions from then
            // on.
            Collections.sort(mAcquisitionList, AcquisitionBean.Acquisition.mCompareAddTime);
            notifyDataSetChanged();
        }
    }

    public void setOnAdapterCallback(OnAdapterCallback onAdapterCallback) {
        mCallback = onAdapterCallback;
    }

    /**
     * Redraws every row so the delete icons appear or hide at once.
     */
    public void setEditable(boolean editable) {
        mEditMode = editable;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        RelativeLayout layout;
        ImageView deleteIv;
        TextView timeTv;
        TextView contentTv;
    }

    public interface OnAdapterCallback {
        void onItemClick(int position);

        void onItemDelete(int position);
    }
}
