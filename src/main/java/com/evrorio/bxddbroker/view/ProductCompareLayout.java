/*
 * Stacks the views of a BaseAdapter vertically, with no recycling or scrolling of its own. Callers
 * set the adapter and then call refresh to rebuild every child, and each item is followed by an
 * empty spacer.
 */
package com.evrorio.bxddbroker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evrorio.bxddbroker.utils.Utils;

/**
 * 产品对比LinearLayout
 */
public class ProductCompareLayout extends LinearLayout {

    private BaseAdapter mAdapter;

    public ProductCompareLayout(Context context) {
        this(context, null);
    }

    public ProductCompareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductCompareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.mAdapter = adapter;
    }

    public void refresh() {
        // Every existing child is removed first, so repeated refreshes don't pile up. With a count
        // of 3 the children become item, spacer, item, spacer, item, spacer: six views in all.
        removeAllViews();
        final BaseAdapter adapter = mAdapter;
        final int size = adapter.getCount();
        for (int i = 0;i < size;i++) {
            addView(adapter.getView(i, null, null));
            addDiver();
        }
    }

    private void addDiver() {
        View view = new View(getContext());
        // The spacer spans the full width and is 10dp tall, converted to pixels for the current
        // screen.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 10));
        addView(view, params);
    }

}
