/*
 * Reports on each scroll which group and child sit at the top of the visible list, and whether the
 * end of the list is showing. Callers can mute these reports with disableScrollCallback, and the
 * next touch event turns them back on.
 */
package com.evrorio.bxddbroker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 可滑动ExpandableListView
 */
public class ScrollableExpandableListView extends ExpandableListView {

    private OnGroupSelectedListener mOnGroupSelectedListener;

    private int mChildPos;

    // When false, onScrollChanged does not notify the listener; re-enabled on the next touch
    private boolean mScrollCallbackEnable = true;

    public ScrollableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollableExpandableListView(Context context) {
        this(context, null);
    }

    public ScrollableExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch turns reporting back on, so a disable call only silences scrolling that
        // happens before the user touches the list again.
        mScrollCallbackEnable = true;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollCallbackEnable) {
            // Flat list positions are turned into packed group/child positions.
            // getPackedPositionChild gives -1 when the row is a group header rather than a child.
            long firstPosPacked = getExpandableListPosition(getFirstVisiblePosition());
            int groupPosition = getPackedPositionGroup(firstPosPacked);
            int childPosition = getPackedPositionChild(firstPosPacked);

            long lastPosPacked = getExpandableListPosition(getLastVisiblePosition());
            int lastGroupPos = getPackedPositionGroup(lastPosPacked);
            int lastChildPos = getPackedPositionChild(lastPosPacked);

            //true,if this is the last category
            boolean isLastCategory;
            boolean isLastSubCategory;

            // The final flag is true only when the last visible row is the final child of the
            // final group. For example, with 4 groups and 5 children in group 3, the row must be
            // group 3, child 4. The header of a childless last group also matches, since -1 equals
            // 0 - 1.
            if (lastGroupPos == getExpandableListAdapter().getGroupCount() - 1) {
                isLastCategory = true;
                isLastSubCategory = (lastChildPos == (getExpandableListAdapter().getChildrenCount(lastGroupPos) - 1));
            } else {
                isLastCategory = false;
                isLastSubCategory = false;
            }

            mChildPos = childPosition;
            if (mOnGroupSelectedListener != null) {
                mOnGroupSelectedListener.onItemSelect(groupPosition, mChildPos, isLastCategory && isLastSubCategory);
            }

        }
    }


    /**
     * groupPos and childPos describe the top visible row, and childPos is -1 when that row is a
     * header.
     */
    public interface OnGroupSelectedListener {
        void onItemSelect(int groupPos, int childPos, boolean isLast);
    }


    public void disableScrollCallback() {
        mScrollCallbackEnable = false;
    }

    public void setOnItemSelectedListener(OnGroupSelectedListener listener) {
        mOnGroupSelectedListener = listener;
    }

}
