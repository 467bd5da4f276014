/*
 * Lists the cities of a search result as plain rows and reports a tapped city's name through the
 * same callback interface the all-city adapter uses. setData swaps in a new list and refreshes;
 * until then getCount is zero, so no rows are bound.
 */
package com.evrorio.bxddbroker.main.todo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.CityBean;

import java.util.List;

public class SwitchAddressSearchAdapter extends BaseAdapter {
    private List<CityBean.City> mCityLit;
    private LayoutInflater mInflater;
    private SwitchAddressAllCityAdapter.OnCityClickedListener mListener;

    public SwitchAddressSearchAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mCityLit == null ? 0 : mCityLit.size();
    }

    @Override
    public Object getItem(int position) {
        return mCityLit.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CommonViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.switch_address_item_city, null);
            holder = new CommonViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.switch_address_item_city_tv);
            view.setTag(holder);
        } else {
            holder = (CommonViewHolder) view.getTag();
        }
        final CityBean.City city = (CityBean.City) getItem(position);
        holder.textView.setText(city.city);
        // The listener is reset on every bind, so a recycled row reports the city it currently
        // shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(city.city);
            }
        });
        return view;
    }

    public void setData(List<CityBean.City> cityList) {
        // The caller's list is kept by reference, not copied, so later changes to it show after
        // the next refresh.
        mCityLit = cityList;
        notifyDataSetChanged();
    }

    private class CommonViewHolder {
        TextView textView;
    }

    /**
     * Unlike the all-city adapter, the name is forwarded unchanged, null included; with no
     * listener set nothing happens.
     */
    private void selectCity(String city) {
        if (mListener != null) {
            mListener.onCityClicked(city);
        }
    }

    public void setOnCityClickedListener(SwitchAddressAllCityAdapter.OnCityClickedListener listener) {
        mListener = listener;
    }
}
