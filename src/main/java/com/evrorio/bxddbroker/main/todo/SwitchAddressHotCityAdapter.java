/*
 * Adapts a string array of city names to a grid, with each cell inflated from one layout and
 * showing one array entry. The array reference is stored as passed, and a null array yields zero
 * cells.
 */
package com.evrorio.bxddbroker.main.todo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;

/**
 * Grid of hot cities, one cell per array entry in array order; clicks are handled by the grid's
 * item listener.
 */
public class SwitchAddressHotCityAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mHotCityArray;

    public SwitchAddressHotCityAdapter(Context context, String[] hotCityArray) {
        mInflater = LayoutInflater.from(context);
        mHotCityArray = hotCityArray;
    }

    @Override
    public int getCount() {
        // A null array counts as zero cells, so the grid shows nothing instead of failing. getItem
        // and getView index the array directly and rely on positions staying below this count.
        return mHotCityArray == null ? 0 : mHotCityArray.length;
    }

    @Override
    public Object getItem(int position) {
        return mHotCityArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // A recycled cell is reused through its ViewHolder tag. Only new cells are inflated and
        // searched for their text view.
        if (view == null) {
            view = mInflater.inflate(R.layout.switch_address_current_city_child, null);
            holder = new ViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.switch_address_current_city_child_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.textView.setText(mHotCityArray[position]);
        return view;
    }

    private class ViewHolder {
        TextView textView;
    }
}
