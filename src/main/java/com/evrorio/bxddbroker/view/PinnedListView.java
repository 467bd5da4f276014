/*
 * A list view that, while scrolled to its top, moves a separate header up and down with vertical
 * drags, by adjusting its RelativeLayout top margin within 0 to minus the header height.
 * onTouchEvent computes each move's offset and calls hideHeaderLayout to shift the header. It
 * swallows the event, so the list does not scroll, when the header shifted, the list is at its top
 * and pulled down, or the list is empty. setHeaderLayout has to run before the first touch, with a
 * header whose parent is a RelativeLayout.
 */
package com.evrorio.bxddbroker.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * 主要实现上下滑动listview标题整体滑动
 */
public class PinnedListView extends ListView implements AbsListView.OnScrollListener {
    public static final int FAULT_TOLERANCE = 3; //允许的容错值

    private View mHeaderLayout;
    /**
     * Refreshed by onScroll; true only while the first adapter position is on screen.
     */
    private boolean mFirstItemIsVisible;

    /**
     * Until the header is measured mHeaderHeight is 0, which clamps the margin at 0 and keeps the
     * header still.
     */
    private int mThreshold, mHeaderHeight, mStartY;
    private boolean mShouldInterruptEvent = false;

    public PinnedListView(Context context) {
        this(context, null);
    }

    public PinnedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinnedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnScrollListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the consume flag; after any consumed move it stays set
                // until the next press.
                mShouldInterruptEvent = false;
                mStartY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is positive for an upward drag: from y 300 to y 290 it is 10.
                int offsetY = (int) (mStartY - ev.getY());
                boolean ret = shouldInterruptEvent(offsetY);
                if (ret) {
                    mShouldInterruptEvent = true;
                }
                // Header movement is only attempted while the list is at its top.
                if (isListViewOnTop() && hideHeaderLayout(offsetY)) {
                    mShouldInterruptEvent = true;
                }

                if (mShouldInterruptEvent) {
                    this.clearFocus();
                    // Because mStartY is skipped here, each later offset in a consumed gesture
                    // counts from the last position that was not consumed.
                    return true;
                }
                mStartY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mShouldInterruptEvent) {
                    // A release that ends a header drag is swallowed so the list sees no tap, and
                    // the header gets one more layout pass.
                    mHeaderLayout.requestLayout();
                    this.clearFocus();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Interrupts when the list has no children, or when it is at its top and the finger
     * moves down by more than the tolerance.
     */
    private boolean shouldInterruptEvent(float offsetY) {
        View view = getChildAt(0);
        return view == null || (offsetY < -FAULT_TOLERANCE && isListViewOnTop());
    }

    private boolean isListViewOnTop() {
        // A list with no children is at its top.
        View view = getChildAt(0);
        return mFirstItemIsVisible && (view == null || view.getTop() == 0);
    }

    private boolean hideHeaderLayout(float offsetY) {
        int headerHeight = mHeaderHeight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeaderLayout.getLayoutParams();
        int currentTopMargin = lp.topMargin;
        int topMargin = currentTopMargin;
        // Trace with a height of 80: a margin of 0 and an offset of 10 give -10; a margin of -75
        // and an offset of 10 give -85, held at -80; a margin of -5 and an offset of -20 give 15,
        // held at 0; offsets from -3 to 3 change nothing.
        if ((offsetY > FAULT_TOLERANCE) && topMargin >= -headerHeight) {
            topMargin -= offsetY;
            topMargin = topMargin < -headerHeight ? -headerHeight : topMargin;
        } else if ((offsetY < -FAULT_TOLERANCE) && topMargin <= 0) {
            topMargin -= offsetY;
            topMargin = topMargin > 0 ? 0 : topMargin;
        }
        lp.topMargin = topMargin;
        mHeaderLayout.requestLayout();
        // True only if the margin moved, so a fully hidden header pushed further up lets the list
        // scroll normally.
        return topMargin != currentTopMargin;
    }

    public void setHeaderLayout(View layout) {
        mHeaderLayout = layout;
        // The height is unknown (0) until layout, so it is captured on the first global layout and
        // the listener is then removed.
        mHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeaderHeight = mHeaderLayout.getHeight();
                mThreshold = mHeaderHeight >> 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The newer removal method appeared in API 16; the older, deprecated name
                    // covers earlier releases.
                    mHeaderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mHeaderLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void v(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.v(this.getClass().getCanonicalName(), msg);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstItemIsVisible = firstVisibleItem == 0; // 第一个item不可见即为列表不在顶部
    }
}
