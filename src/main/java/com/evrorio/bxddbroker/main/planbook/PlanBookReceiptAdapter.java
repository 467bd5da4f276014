/*
 * Backs a list view with plan book rows, inflating or reusing one row layout per position and
 * filling it with the plan's product name and client name. getView reads each row through getItem,
 * so both the row count and the row contents come from mPlanList.
 */
package com.evrorio.bxddbroker.main.planbook;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.PlanBookBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 投保书回执列表. One row per plan book: product name and client name. The receipt screen hands
 * it no data, so the list starts empty.
 */
public class PlanBookReceiptAdapter extends BaseAdapter {

    /**
     * Backing rows. getCount, getItem and getView all read this list, and the adapter position
     * indexes it directly.
     */
    private List<PlanBookBean.Plan> mPlanList;
    private LayoutInflater mInflater;

    public PlanBookReceiptAdapter(PlanbookReceiptActivity activity) {
        mInflater = LayoutInflater.from(activity);
        mPlanList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mPlanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its two text
        // views are cached in a ViewHolder tag. Later reuse reads the tag and skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.planbook_receipt_item, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.planbook_receipt_item_name_tv);
            holder.clientTv = (TextView) convertView.findViewById(R.id.planbook_receipt_item_client_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlanBookBean.Plan plan = (PlanBookBean.Plan) getItem(position);
        holder.nameTv.setText(plan.p_name);
        // An empty or null client name shows 其他 instead of a blank cell.
        holder.clientTv.setText(TextUtils.isEmpty(plan.cli_name) ? "其他" : plan.cli_name);
        return convertView;
    }

    private class ViewHolder {
        TextView nameTv;
        TextView clientTv;
    }
}
