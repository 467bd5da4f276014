/*
 * Feeds one column of the liability comparison. Each entry shows its short name and payout, with
 * numeric payouts formatted by Utils.moneyFormat, while entries with an empty id show a dash
 * placeholder. The fragment pairs two of these adapters with lists of equal length, so rows and
 * stripes line up across the columns.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.ProductInfoBean;
import com.evrorio.bxddbroker.utils.Utils;

import java.util.List;

public class ProductCompareLiabilityAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference as given to setData; null until the first call.
     */
    private List<ProductInfoBean.Liability> mLiabilityList;

    public ProductCompareLiabilityAdapter(Activity context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Zero before any data, so getView and getItem are not reached while the list is null.
        return mLiabilityList == null ? 0 : mLiabilityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLiabilityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through the ViewHolder stored as the view's tag, so both text views
        // are looked up only once per inflated row.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.product_compare_liability_item, null);

            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.product_compare_liability_item_title_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.product_compare_liability_item_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductInfoBean.Liability liability = (ProductInfoBean.Liability) getItem(position);
        // An empty or null id marks a padding entry inserted by the comparison; it shows a dash
        // and hides the content.
        if (!TextUtils.isEmpty(liability.id)) {
            holder.titleTv.setText(liability.shortName);
            holder.contentTv.setVisibility(View.VISIBLE);
            String sumInsured = liability.payMoney;
            // Non-numeric payouts are shown as received.
            if (Utils.isNumber(sumInsured))
                sumInsured = Utils.moneyFormat(liability.payMoney);
            holder.contentTv.setText(sumInsured);
        } else {
            holder.titleTv.setText("————");
            holder.contentTv.setVisibility(View.GONE);
        }
        // Stripes follow position, so a row's background matches the row at the same position in
        // the other column.
        if (0 == position % 2) {
            convertView.setBackgroundColor(Color.parseColor("#f9f9f9"));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView titleTv, contentTv;
    }

    /**
     * Replaces the list without copying it and redraws.
     */
    public void setData(List<ProductInfoBean.Liability> liabilities) {
        mLiabilityList = liabilities;
        notifyDataSetChanged();
    }
}
