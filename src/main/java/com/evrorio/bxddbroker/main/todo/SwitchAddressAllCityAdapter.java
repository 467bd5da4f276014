/*
 * Feeds an expandable city picker with a fixed current-city group, a fixed hot-city group, then
 * one group per key of the map passed to setCityList, each listing that key's cities. Group
 * positions are offset by two, so every lookup into the key order array subtracts 2 from the
 * position. Hot cities come from a string-array resource read once in the constructor and are
 * shown as a single child holding a grid. All three kinds of tap end in selectCity, which forwards
 * the city name to the listener set with setOnCityClickedListener.
 */
package com.evrorio.bxddbroker.main.todo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.CityBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwitchAddressAllCityAdapter extends BaseExpandableListAdapter {

    /**
     * Group and child type constants share the values 0 to 2 and are derived from the group
     * position the same way, so a child's type always equals its group's type.
     */
    public static final int TYPE_GROUP_CURRENT_CITY = 0;
    public static final int TYPE_GROUP_HOT_CITY = 1;
    public static final int TYPE_GROUP_NORMAL_CITY = 2;
    public static final int TYPE_CHILD_CURRENT_CITY = 0;
    public static final int TYPE_CHILD_HOT_CITY = 1;
    public static final int TYPE_CHILD_NORMAL_CITY = 2;

    private Context mContext;
    private String[] mHotCityArray;
    /**
     * Keys of the city map in the map's own iteration order; index i is shown as group i + 2. It
     * is null until setCityList runs, which is why getGroupCount checks it.
     */
    private String[] mNromalCityOrderArray;
    /**
     * Each key maps to the cities listed under that group, and child positions index directly into
     * that list.
     */
    private Map<String, List<CityBean.City>> mCityMap;
    private OnCityClickedListener mListener;

    /**
     * Shown as the single child of group 0 and passed to selectCity unchanged when tapped.
     */
    private String mCurrentCity;

    public SwitchAddressAllCityAdapter(Context context, String currentCity) {
        mContext = context;
        mCurrentCity = currentCity;
        // Hot cities are fixed at construction from resources; the same array later backs the
        // grid's click lookup by position.
        mHotCityArray = mContext.getResources().getStringArray(R.array.hotCity);
    }

    public void setCityList(Map<String, List<CityBean.City>> cityMap) {
        mCityMap = cityMap;
        // The map's key order becomes the group order, so sorted headers need a map whose keys
        // iterate in order; keys A, B, C become groups 2, 3 and 4.
        Set<String> keyset = cityMap.keySet();
        mNromalCityOrderArray = new String[keyset.size()];
        mNromalCityOrderArray = keyset.toArray(mNromalCityOrderArray);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupTypeCount() {
        // Declaring three types lets the list recycle convertViews per type, so a view handed to
        // the normal-group path was built by that path and carries a CommonViewHolder tag.
        return 3;
    }

    // Group 0 is the current city, group 1 the hot cities, the rest are the ordered city groups.
    @Override
    public int getGroupType(int groupPosition) {
        int type = TYPE_GROUP_NORMAL_CITY;
        if (groupPosition == 0) {
            type = TYPE_GROUP_CURRENT_CITY;
        } else if (1 == groupPosition) {
            type = TYPE_GROUP_HOT_CITY;
        } else {
            type = TYPE_GROUP_NORMAL_CITY;
        }
        return type;
    }

    @Override
    public int getGroupCount() {
        // Two fixed groups plus one per key: before setCityList this is 2, and with 20 keys it is
        // 22.
        return 2 + (mNromalCityOrderArray == null ? 0 : mNromalCityOrderArray.length);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getChildTypeCount() {
        // Children are recycled per type in the same way, so the convertView reaching the
        // normal-child path already holds the city item layout.
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int type = TYPE_CHILD_NORMAL_CITY;
        if (groupPosition == 0) {
            type = TYPE_CHILD_CURRENT_CITY;
        } else if (1 == groupPosition) {
            type = TYPE_CHILD_HOT_CITY;
        } else {
            type = TYPE_CHILD_NORMAL_CITY;
        }
        return type;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        int type = getGroupType(groupPosition);
        switch (type) {
            // The current-city and hot-city groups hold one child each, because the hot-city child
            // is a whole grid rather than one row per city.
            case TYPE_GROUP_CURRENT_CITY: {
                count = 1;
                break;
            }
            case TYPE_GROUP_HOT_CITY: {
                count = 1;
                break;
            }
            case TYPE_GROUP_NORMAL_CITY: {
                if (mCityMap == null) {
                    count = 0;
                } else {
                    // Group 3 reads key index 1 and reports the size of that key's city list.
                    String key = mNromalCityOrderArray[groupPosition - 2];
                    count = mCityMap.get(key).size();
                }
                break;
            }
        }
        return count;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int type = getGroupType(groupPosition);
        View view = null;
        switch (type) {
            // The two fixed headers are inflated fresh on each call and ignore convertView; only
            // their label differs.
            case TYPE_GROUP_CURRENT_CITY: {
                view = loadCommonGroup("当前城市");
                break;
            }
            case TYPE_GROUP_HOT_CITY: {
                view = loadCommonGroup("热门城市");
                break;
            }
            case TYPE_GROUP_NORMAL_CITY: {
                view = loadNormalCityGroup(groupPosition, convertView);
                break;
            }
        }
        return view;
    }

    private View loadCommonGroup(String groupName) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.switch_address_current_city_group, null);
        TextView textView = (TextView) view.findViewById(R.id.switch_address_current_city_tv);
        textView.setText(groupName);
        return view;
    }


    /**
     * Header for a map key, reusing convertView through its holder; the text shown is the key
     * itself, read at groupPosition - 2.
     */
    private View loadNormalCityGroup(int groupPosition, View convertView) {
        View view = convertView;
        CommonViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.switch_address_item_order, null);
            holder = new CommonViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.switch_address_item_order_tv);
            view.setTag(holder);
        } else {
            holder = (CommonViewHolder) view.getTag();
        }
        String key = mNromalCityOrderArray[groupPosition - 2];
        holder.textView.setText(key);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        int type = getChildType(groupPosition, childPosition);
        View view = null;
        switch (type) {
            case TYPE_CHILD_CURRENT_CITY: {
                view = loadCurrentCityChild(mCurrentCity);
                break;
            }
            case TYPE_CHILD_HOT_CITY:
                // The whole hot-city array goes into one grid child, which gets a new adapter each
                // time this child is drawn.
                view = loadHotCityChild(mHotCityArray);
                break;
            case TYPE_CHILD_NORMAL_CITY:
                view = loadNormalCityChild(convertView, groupPosition, childPosition);
                break;
        }
        return view;
    }

    private View loadCurrentCityChild(final String city) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.switch_address_current_city_child, null);
        TextView textView = (TextView) view.findViewById(R.id.switch_address_current_city_child_tv);
        textView.setText(city);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(city);
            }
        });
        return view;
    }

    private View loadHotCityChild(final String[] hotCity) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.switch_address_hot_city_child, null);
        GridView gridView = (GridView) view.findViewById(R.id.switch_address_hot_city_gv);
        gridView.setAdapter(new SwitchAddressHotCityAdapter(mContext, hotCity));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the same array given to its adapter, so position 0
                // selects the first hot city.
                String city = hotCity[position];
                selectCity(city);
            }
        });
        return view;
    }


    private View loadNormalCityChild(View convertView, int groupPosition, int childPosition) {
        View view = convertView;
        CommonViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.switch_address_item_city, null);
            holder = new CommonViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.switch_address_item_city_tv);
            view.setTag(holder);
        } else {
            holder = (CommonViewHolder) view.getTag();
        }
        String key = mNromalCityOrderArray[groupPosition - 2];
        // The click listener is replaced on every bind, so a recycled row reports the city it
        // currently shows, not the one it was built for.
        final CityBean.City city = mCityMap.get(key).get(childPosition);
        holder.textView.setText(city.city);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(city.city);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable here; taps are caught instead by the listeners set on each
        // text view or on the grid.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class CommonViewHolder {
        TextView textView;
    }

    /**
     * Returns a key's index in the order array, or -1 when absent; the matching group position is
     * that index plus 2. It reads the array directly, so setCityList must have run first.
     */
    public int indexOf(String s) {
        for (int i = 0; i < mNromalCityOrderArray.length; i++) {
            if (TextUtils.equals(s, mNromalCityOrderArray[i])) {
                return i;
            }
        }
        return -1;
    }

    private void selectCity(String city) {
        // A null city is passed on as an empty string, so the listener never receives null from
        // this adapter; with no listener set the tap is dropped.
        String hit = "";
        if (city != null) hit = city;
        if (mListener != null) {
            mListener.onCityClicked(hit);
        }
    }

    public void setOnCityClickedListener(OnCityClickedListener listener) {
        mListener = listener;
    }


    /**
     * Callback for a chosen city name, shared with the search adapter.
     */
    public static interface OnCityClickedListener {
        public void onCityClicked(String city);
    }
}
