/*
 * Lays out adapter-built views side by side in one horizontal row and tracks which one is
 * selected. Each child is one-sixth of the window width. setAdapter must come first, because it
 * registers this view with the adapter, and the adapter then calls notifyDataSetChanged to rebuild
 * the row. The rebuild reuses views cached by position and then reselects the adapter's current
 * index. selectedItem recolours the new and previous choices through the adapter and tells the
 * listener whether the selection changed.
 */
package com.evrorio.bxddbroker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.main.consumer.ComsumerMembersAdapter;
import com.evrorio.bxddbroker.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class ConsumerMembersLayout extends LinearLayout implements ComsumerMembersAdapter.OnNotifyDataSetChangedListener {
    private static final int MAX_COUNT_ON_SHOW = 6;
    private static final int DEFAULT = -1;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Index of the highlighted child, or DEFAULT (-1) while nothing is selected; mPreviousItem
     * holds the index that was highlighted before it.
     */
    private int mSelctedItem = DEFAULT;
    private int mPreviousItem = DEFAULT;

    private ComsumerMembersAdapter mAdapter;
    /**
     * Built once in the constructor, so the child width is fixed at construction: a 1080 px wide
     * window gives 1080 / 6 = 180 px per child.
     */
    private LinearLayout.LayoutParams mLayoutParams;
    /**
     * Views kept by position across rebuilds and handed back to the adapter as convertView; the
     * list only grows and is never cleared.
     */
    private List<View> mCacheViewList;

    public ConsumerMembersLayout(Context context) {
        this(context, null);
    }

    public ConsumerMembersLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumerMembersLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        mLayoutParams = new LinearLayout.LayoutParams(getChildWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        mCacheViewList = new ArrayList<>();
    }

    public int getChildWidth() {
        return AndroidUtils.getWindowWidth(getContext()) / MAX_COUNT_ON_SHOW;
    }

    public int getMaxCountOnShow() {
        return MAX_COUNT_ON_SHOW;
    }

    public void setAdapter(ComsumerMembersAdapter adapter) {
        mAdapter = adapter;
        // Registering this view lets the adapter trigger the rebuild below; a null adapter throws
        // here.
        mAdapter.setOnNotifyDataSetChangedListener(this);
    }

    @Override
    public void notifyDataSetChanged() {
        int size = mAdapter.getCount();
        removeAllViews();
        for (int i = 0; i < size; i++) {
            View view = null;
            // Positions beyond the cache pass null, so the adapter must create a new view for
            // them.
            if (i < mCacheViewList.size()) {
                view = mCacheViewList.get(i);
            }
            view = mAdapter.getView(i, view, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up when the click happens rather than captured from
                    // i, so it matches the row as it is at that moment.
                    int index = indexOfChild(v);
                    selectedItem(index);
                }
            });
            // A view is stored only for a position the cache has not reached yet; a different view
            // returned for an already cached position is not stored.
            if (i == mCacheViewList.size()) {
                mCacheViewList.add(view);
            }
            addView(view, mLayoutParams);
        }
        // The stored selection survives the rebuild, so if the adapter's index equals it the call
        // does not recolour and only notifies with isSelected false.
        selectedItem(mAdapter.getCurrentNameIndex());
    }

    public void selectedItem(int index) {
        selectedItem(index, true);
    }

    public void selectedItem(int index, boolean selectByUser) {
        int childCount = getChildCount();
        // Only an index inside 0..childCount-1 that differs from the current one changes the
        // selection; with 6 children, index 6 or -1 falls through to the else-if and does nothing
        // unless it equals the stored index.
        if (index >= 0 && index <= childCount - 1 && index != mSelctedItem) {
            mPreviousItem = mSelctedItem;
            mSelctedItem = index;
            View view = getChildAt(mSelctedItem);
            mAdapter.setTextColor(view, AndroidUtils.getColor(getContext(), R.color.theme_color));
            // On the first selection there is no previous child to restore to grey.
            if (DEFAULT != mPreviousItem) {
                view = getChildAt(mPreviousItem);
                mAdapter.setTextColor(view, AndroidUtils.getColor(getContext(), R.color.color_999));
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mAdapter.getNameByIndex(mSelctedItem), mSelctedItem, true, selectByUser);
            }
        } else if (index == mSelctedItem) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mAdapter.getNameByIndex(mSelctedItem), mSelctedItem, false, selectByUser);
            }
        }
    }

    public int getPreviousItem() {
        return mPreviousItem;
    }

    public int getSelctedItem() {
        return mSelctedItem;
    }

    /**
     * True when the selection moved to a higher index, for example from 1 to 3, and also after the
     * first selection, because the previous index is then -1.
     */
    public boolean isScrollToLeft() {
        return mPreviousItem < mSelctedItem;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String name, int index, boolean isSelected, boolean selectByUser);
    }
}
