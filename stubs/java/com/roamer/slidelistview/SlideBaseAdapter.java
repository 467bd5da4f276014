// Stand-in for the SlideListView library's SlideBaseAdapter (com.roamer.slidelistview), written
// from the app's three slide adapters: they name per position the front layout, the left and right
// back layouts (0 = none) and the slide mode, and build each row with createConvertView.
package com.roamer.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class SlideBaseAdapter extends BaseAdapter {

    protected Context mContext;

    private LayoutInflater mInflater;

    public SlideBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public abstract SlideListView.SlideMode getSlideModeInPosition(int position);

    public abstract int getFrontViewId(int position);

    public abstract int getLeftBackViewId(int position);

    public abstract int getRightBackViewId(int position);

    /**
     * A row for the position: its front view over its back views. findViewById on the row finds
     * ids of the front and the back views; the row's tag is free for the adapter.
     */
    protected View createConvertView(int position) {
        SlideItemView item = new SlideItemView(mContext);
        int leftId = getLeftBackViewId(position);
        int rightId = getRightBackViewId(position);
        int frontId = getFrontViewId(position);
        View left = leftId != 0 ? mInflater.inflate(leftId, item, false) : null;
        View right = rightId != 0 ? mInflater.inflate(rightId, item, false) : null;
        View front = frontId != 0 ? mInflater.inflate(frontId, item, false) : null;
        item.setViews(front, left, right);
        return item;
    }
}
