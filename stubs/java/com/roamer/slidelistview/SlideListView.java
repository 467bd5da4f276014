// Stand-in for the SlideListView library's SlideListView (com.roamer.slidelistview), written from
// the app's use: a ListView whose rows (built by SlideBaseAdapter.createConvertView) slide
// sideways under a horizontal swipe to show the back view the adapter names for the row. At most
// one row is open; a touch anywhere but on its uncovered back view closes it (and does nothing
// else), and so does any change of the adapter's data.
package com.roamer.slidelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SlideListView extends ListView {

    public enum SlideMode {
        /** The row does not slide. */
        NONE,
        /** Slides right to show the left back view. */
        LEFT,
        /** Slides left to show the right back view. */
        RIGHT,
        /** Either way. */
        BOTH
    }

    private int mTouchSlop;

    private SlideBaseAdapter mSlideAdapter;

    private SlideItemView mOpenedItem;

    /**
     * The row under the finger and its mode, if it can slide.
     */
    private SlideItemView mTouchItem;
    private SlideMode mTouchMode = SlideMode.NONE;

    private float mDownX;
    private float mDownY;
    private float mStartOffset;

    private boolean mSliding;

    /**
     * The gesture closed an open row; the rest of it is swallowed.
     */
    private boolean mBlocked;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            closeOpenedItem(false);
        }

        @Override
        public void onInvalidated() {
            closeOpenedItem(false);
        }
    };

    public SlideListView(Context context) {
        super(context);
        init(context);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mSlideAdapter != null) {
            mSlideAdapter.unregisterDataSetObserver(mObserver);
        }
        closeOpenedItem(false);
        mSlideAdapter = adapter instanceof SlideBaseAdapter ? (SlideBaseAdapter) adapter : null;
        if (mSlideAdapter != null) {
            mSlideAdapter.registerDataSetObserver(mObserver);
        }
        super.setAdapter(adapter);
    }

    private void closeOpenedItem(boolean animate) {
        if (mOpenedItem != null) {
            mOpenedItem.close(animate);
            mOpenedItem = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mBlocked = false;
                mSliding = false;
                mDownX = x;
                mDownY = y;
                int position = pointToPosition((int) x, (int) y);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                SlideItemView item = child instanceof SlideItemView ? (SlideItemView) child : null;
                if (mOpenedItem != null
                        && (item != mOpenedItem || !mOpenedItem.isOnBackView(x - item.getLeft()))) {
                    closeOpenedItem(true);
                    mBlocked = true;
                    return true;
                }
                mTouchMode = modeAt(position);
                mTouchItem = mTouchMode != SlideMode.NONE ? item : null;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mBlocked) {
                    return true;
                }
                if (mSliding) {
                    float offset = mStartOffset + x - mDownX;
                    offset = Math.max(mTouchItem.getMinOffset(mTouchMode), Math.min(mTouchItem.getMaxOffset(mTouchMode), offset));
                    mTouchItem.setOffset(offset);
                    return true;
                }
                if (mTouchItem == null) {
                    break;
                }
                float dx = x - mDownX;
                float dy = y - mDownY;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
                    // The list scrolls; no slide in this gesture.
                    mTouchItem = null;
                    break;
                }
                if (Math.abs(dx) > mTouchSlop && canSlide(dx)) {
                    mSliding = true;
                    mDownX = x;
                    mStartOffset = mTouchItem.getOffset();
                    if (mOpenedItem == mTouchItem) {
                        mOpenedItem = null;
                    }
                    // The row and the list drop what they started (press, click, long press).
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mBlocked) {
                    mBlocked = false;
                    return true;
                }
                if (mSliding) {
                    mSliding = false;
                    settle(mTouchItem);
                    mTouchItem = null;
                    return true;
                }
                mTouchItem = null;
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether a move by dx from the row's current place goes somewhere it may go.
     */
    private boolean canSlide(float dx) {
        float offset = mTouchItem.getOffset();
        if (dx < 0) {
            return offset > mTouchItem.getMinOffset(mTouchMode);
        }
        return offset < mTouchItem.getMaxOffset(mTouchMode);
    }

    /**
     * After the finger lifts: open to the nearer edge if more than half of the back view shows,
     * otherwise close.
     */
    private void settle(SlideItemView item) {
        float offset = item.getOffset();
        float min = item.getMinOffset(mTouchMode);
        float max = item.getMaxOffset(mTouchMode);
        float target = 0;
        if (offset < 0 && min < 0 && offset <= min / 2) {
            target = min;
        } else if (offset > 0 && max > 0 && offset >= max / 2) {
            target = max;
        }
        item.moveTo(target, true);
        mOpenedItem = target != 0 ? item : null;
    }

    private SlideMode modeAt(int position) {
        if (mSlideAdapter == null || position == INVALID_POSITION) {
            return SlideMode.NONE;
        }
        int adapterPosition = position - getHeaderViewsCount();
        if (adapterPosition < 0 || adapterPosition >= mSlideAdapter.getCount()) {
            return SlideMode.NONE;
        }
        SlideMode mode = mSlideAdapter.getSlideModeInPosition(adapterPosition);
        return mode == null ? SlideMode.NONE : mode;
    }
}
