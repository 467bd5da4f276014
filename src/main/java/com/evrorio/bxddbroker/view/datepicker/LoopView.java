/*
 * A vertical wheel picker that draws a list of strings, with the centred one darker, and lets the
 * user drag or fling to another item. mPosition is the scroll position measured in items. Touches
 * move it through moveTo, and a release hands the rest of the motion to a Scroller, which
 * computeScroll follows until it stops on a whole item. moveTo updates mSelected and calls the
 * scroll listener each time the centred item changes. computeScroll calls the selected listener
 * once the wheel settles on an item other than the last one reported. When looping, indices wrap
 * round the list; otherwise positions are held within it.
 */
package com.evrorio.bxddbroker.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器。默认循环滚动，setNotLoop() 后首尾不相连。
 * 拖动时居中项变化回调 OnLoopScrollListener；停止并对齐后选中项变化回调 OnLoopSelectedListener。
 * setInitPosition(int) 不回调，setInitPosition(int, true) 回调 onItemSelect（DatePickerWindow 靠它联动年月日）。
 */
public class LoopView extends View {
    /**
     * The number of rows the measured height makes room for; drawing fills whatever height the
     * view is given.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int CENTER_COLOR = 0xFF333333;
    private static final int OUTER_COLOR = 0xFF999999;

    private List<String> mItems = new ArrayList<String>();
    private boolean mLoop = true;
    /**
     * Index of the item nearest the centre; it stays within the list whenever the list is
     * non-empty.
     */
    private int mSelected;
    /**
     * The last index passed to onItemSelect or set without a callback; settling again on this
     * index stays silent.
     */
    private int mReported;
    // 以条目为单位的滚动位置，mPosition == i 时第 i 项居中
    private float mPosition;
    /**
     * Row height in pixels, twice the text size.
     */
    private int mItemHeight;
    private Paint mTextPaint;
    private Paint mLinePaint;
    private Scroller mScroller;
    /**
     * True while computeScroll should follow mScroller; stopScroll and the end of a scroll clear
     * it.
     */
    private boolean mScrolling;
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    private int mMinFling;
    private int mMaxFling;
    private OnLoopSelectedListener mSelectedListener;
    private OnLoopScrollListener mScrollListener;

    public LoopView(Context context) {
        super(context);
        init(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint = new Paint();
        mLinePaint.setColor(0xFFDDDDDD);
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mMaxFling = configuration.getScaledMaximumFlingVelocity();
        setTextSize(16);
    }

    public void setNotLoop() {
        mLoop = false;
        // The position snaps to the selected index, so a position that looping carried past the
        // ends is not kept.
        mPosition = mSelected;
        invalidate();
    }

    /** 字号，单位 sp */
    public void setTextSize(float size) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        // For example, 16sp at a scaled density of 3 gives 48px text and a 96px row.
        mItemHeight = (int) (mTextPaint.getTextSize() * 2);
        requestLayout();
        invalidate();
    }

    public void setInitPosition(int position) {
        setInitPosition(position, false);
    }

    public void setInitPosition(int position, boolean notify) {
        stopScroll();
        // A looping wheel takes a position out of range round the loop: -1 is the last item.
        int n = mItems.size();
        // For example, with 12 items, looping maps 13 to 1; without looping, -1 and 13 are clamped
        // to 0 and 11.
        mSelected = mLoop && n > 0 ? ((position % n) + n) % n : clamp(position);
        mReported = mSelected;
        mPosition = mSelected;
        invalidate();
        // The callback fires even if the index did not change, but never for an empty list.
        if (notify && mSelectedListener != null && !mItems.isEmpty()) {
            mSelectedListener.onItemSelect(mSelected);
        }
    }

    /** 保留当前位置（超出新列表范围时取边界） */
    public void setDataList(List<String> list) {
        stopScroll();
        // The list is copied, so later changes to the caller's list do not reach the wheel.
        mItems = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        // An empty list gives 0 here.
        mSelected = clamp(mSelected);
        mReported = mSelected;
        mPosition = mSelected;
        requestLayout();
        invalidate();
    }

    public int getSelectedItem() {
        return mSelected;
    }

    public String getSelectedString() {
        // For an empty list mSelected is 0, which could not be read, so an empty string is
        // returned instead.
        return mItems.isEmpty() ? "" : mItems.get(mSelected);
    }

    public void setOnLoopSelectedListener(OnLoopSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setOnLoopScrollListener(OnLoopScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * Caps the position at the last index and floors it at 0. For an empty list only the floor
     * applies, so the result is never negative.
     */
    private int clamp(int position) {
        if (!mItems.isEmpty() && position >= mItems.size()) {
            position = mItems.size() - 1;
        }
        return position < 0 ? 0 : position;
    }

    private void stopScroll() {
        mScroller.forceFinished(true);
        mScrolling = false;
    }

    private void moveTo(float position) {
        int n = mItems.size();
        if (!mLoop) {
            // Without looping, the wheel stops at the first and last items.
            position = Math.max(0, Math.min(n - 1, position));
        }
        mPosition = position;
        // Rounding picks the item whose centre is closest. For example, looping over 5 items,
        // position 6.6 rounds to 7 and wraps to 2.
        int index = Math.round(position);
        index = mLoop ? ((index % n) + n) % n : clamp(index);
        if (index != mSelected) {
            mSelected = index;
            if (mScrollListener != null) {
                mScrollListener.onScroll(index);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : mItems) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(item));
        }
        // The width fits the widest string plus one row height of side room.
        int width = (int) textWidth + mItemHeight + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = mItems.size();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float half = mItemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mLinePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mLinePaint);
        if (n == 0) {
            return;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The offset from a row's centre to the baseline that centres the text vertically.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // Draws one row more on each side than half the height holds, so partly visible edge rows
        // are drawn too. For example, 480px high with 96px rows gives 480 / 96 / 2 + 1 = 3.
        int range = getHeight() / mItemHeight / 2 + 1;
        int center = Math.round(mPosition);
        for (int i = center - range; i <= center + range; i++) {
            if (!mLoop && (i < 0 || i >= n)) {
                continue;
            }
            float y = centerY + (i - mPosition) * mItemHeight;
            // Alpha fades with distance from the centre and reaches the 0.2 floor at the top and
            // bottom edges of the view.
            float distance = Math.min(1f, Math.abs(y - centerY) / centerY);
            // setColor also replaces the alpha, so setAlpha has to come after it.
            mTextPaint.setColor(i == center ? CENTER_COLOR : OUTER_COLOR);
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance)));
            // The index wraps, so looping rows past either end show items from the other end.
            canvas.drawText(mItems.get(((i % n) + n) % n), centerX, y + baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                mLastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the position and shows later items; one row height
                // of movement equals one item.
                moveTo(mPosition + (mLastY - event.getY()) / mItemHeight);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The velocity is in pixels per second and is capped at the system's maximum fling
                // speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // The Scroller works in pixels, so the position is scaled by the row height.
                int start = Math.round(mPosition * mItemHeight);
                if (Math.abs(velocity) > mMinFling) {
                    // Wide bounds let the fling run freely. Its end is then moved to the nearest
                    // whole row, and clamped to the list when not looping.
                    mScroller.fling(0, start, 0, (int) -velocity, 0, 0,
                            Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                    int target = Math.round((float) mScroller.getFinalY() / mItemHeight);
                    if (!mLoop) {
                        target = clamp(target);
                    }
                    mScroller.setFinalY(target * mItemHeight);
                } else {
                    // A slow release settles on the nearest item within 200 ms.
                    int target = Math.round(mPosition);
                    mScroller.startScroll(0, start, 0, target * mItemHeight - start, 200);
                }
                mScrolling = true;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!mScrolling) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            // moveTo may change mSelected and call the scroll listener as the wheel passes items.
            moveTo((float) mScroller.getCurrY() / mItemHeight);
        } else {
            mScrolling = false;
            // Snapping to mSelected drops any whole turns that looping added, so mPosition is back
            // within the list's range.
            mPosition = mSelected;
            invalidate();
            if (mSelected != mReported) {
                mReported = mSelected;
                if (mSelectedListener != null) {
                    mSelectedListener.onItemSelect(mSelected);
                }
            }
        }
    }
}
