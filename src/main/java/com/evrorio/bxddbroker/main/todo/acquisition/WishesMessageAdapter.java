/*
 * Binds a list of strings to rows inflated from wishes_message_item, each row showing one string
 * over a rounded background picked by position from a fixed five-colour table. Callers hand over
 * or replace the list through setData, which also tells the attached list view to redraw.
 */
package com.evrorio.bxddbroker.main.todo.acquisition;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.utils.AndroidUtils;

import java.util.List;

public class WishesMessageAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public WishesMessageAdapter(Activity context) {
        this.mInflater = LayoutInflater.from(context);
    }

    private int[] mBackground = {R.drawable.corner_orange_no_stroke, R.drawable.corner_green_no_stroke, R.drawable.corner_purple_no_stroke, R.drawable.corner_pink_no_stroke, R.drawable.corner_themecolor_no_stroke};

    private List<String> mList;

    @Override
    public int getCount() {
        // Before setData has been called the list is null, so the adapter reports zero rows and
        // getItem and getView are never asked for a position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; its two child views are
        // cached in a ViewHolder tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wishes_message_item, null);
            holder = new ViewHolder();
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.wishes_message_layout);
            holder.textView = (TextView) convertView.findViewById(R.id.wishes_message_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String str = (String) getItem(position);
        holder.textView.setText(str);
        // Backgrounds repeat every five rows: position 7 gives 7 % 5 = 2, the third drawable, the
        // same as position 2.
        AndroidUtils.setBackground(holder.linearLayout, mBackground[position % mBackground.length]);
        return convertView;
    }

    public void setData(List<String> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    private class ViewHolder {

        LinearLayout linearLayout;
        TextView textView;
    }
}
