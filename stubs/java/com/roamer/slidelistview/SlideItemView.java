// Part of the SlideListView stand-in (com.roamer.slidelistview): one row, the front view stacked
// over the back views. Sliding moves the front view sideways to uncover a back view.
package com.roamer.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class SlideItemView extends FrameLayout {

    private static final long ANIMATION_DURATION = 150;

    private View mFrontView;
    private View mLeftBackView;
    private View mRightBackView;

    /**
     * Where the front view is (or is going): negative shows the right back view, positive the
     * left one, 0 is closed.
     */
    private float mOffset;

    SlideItemView(Context context) {
        super(context);
    }

    void setViews(View front, View left, View right) {
        mFrontView = front;
        mLeftBackView = left;
        mRightBackView = right;
        addBackView(left, Gravity.LEFT);
        addBackView(right, Gravity.RIGHT);
        if (front != null) {
            addView(front);
        }
    }

    private void addBackView(View back, int gravity) {
        if (back == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) back.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = gravity | Gravity.CENTER_VERTICAL;
        back.setVisibility(View.INVISIBLE);
        addView(back, lp);
    }

    /**
     * The farthest the front may move left (a negative number), or 0.
     */
    float getMinOffset(SlideListView.SlideMode mode) {
        boolean allowed = mode == SlideListView.SlideMode.RIGHT || mode == SlideListView.SlideMode.BOTH;
        return allowed && mRightBackView != null && mFrontView != null ? -mRightBackView.getWidth() : 0;
    }

    /**
     * The farthest the front may move right, or 0.
     */
    float getMaxOffset(SlideListView.SlideMode mode) {
        boolean allowed = mode == SlideListView.SlideMode.LEFT || mode == SlideListView.SlideMode.BOTH;
        return allowed && mLeftBackView != null && mFrontView != null ? mLeftBackView.getWidth() : 0;
    }

    float getOffset() {
        return mOffset;
    }

    boolean isOpen() {
        return mOffset != 0;
    }

    /**
     * Follows the finger, no animation.
     */
    void setOffset(float offset) {
        mOffset = offset;
        if (mFrontView == null) {
            return;
        }
        mFrontView.animate().cancel();
        mFrontView.setTranslationX(offset);
        updateBackViews(offset);
    }

    /**
     * Opens to the given edge (or closes at 0), animated if asked.
     */
    void moveTo(final float offset, boolean animate) {
        mOffset = offset;
        if (mFrontView == null) {
            return;
        }
        mFrontView.animate().cancel();
        if (!animate) {
            mFrontView.setTranslationX(offset);
            updateBackViews(offset);
            return;
        }
        if (offset != 0) {
            updateBackViews(offset);
        }
        mFrontView.animate().translationX(offset).setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        updateBackViews(mOffset);
                    }
                }).start();
    }

    void close(boolean animate) {
        moveTo(0, animate);
    }

    /**
     * Whether the point (in this row's coordinates) is on the uncovered part of a back view.
     */
    boolean isOnBackView(float x) {
        if (mOffset < 0) {
            return x >= getWidth() + mOffset;
        } else if (mOffset > 0) {
            return x <= mOffset;
        }
        return false;
    }

    private void updateBackViews(float offset) {
        if (mLeftBackView != null) {
            mLeftBackView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (mRightBackView != null) {
            mRightBackView.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
