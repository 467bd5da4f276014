/*
 * Vertical index bar that draws its keys in equal-height slots down its full height and maps a
 * touch's Y position to the key under the finger. mSelected links touch handling and drawing: a
 * touch sets it and redraws with a highlight and a tinted background, and lifting or cancelling
 * clears it. The listener gets one callback each time the finger enters a different slot, then a
 * release callback.
 */
package com.evrorio.bxddbroker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直索引条，默认 "热门" 加 A-Z。按下/滑动时回调手指下的索引，抬起时回调 onTouchAssortUP。
 */
public class AssortView extends View {
    /**
     * setKeys replaces this array. Width, drawing and touch mapping all follow its length.
     */
    private String[] mKeys = {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no touch is in progress; otherwise it is the index of the highlighted key.
     */
    private int mSelected = -1;
    private OnTouchAssortListener mListener;

    public AssortView(Context context) {
        super(context);
        init();
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AssortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp is converted to pixels so the keys follow the user's font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setKeys(String[] keys) {
        mKeys = keys;
        // Reset so a stale index cannot point past a shorter array.
        mSelected = -1;
        // Width depends on the keys' text, so layout must be redone as well as drawing.
        requestLayout();
        invalidate();
    }

    public void setOnTouchAssortListener(OnTouchAssortListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits the widest key plus one text size of spacing plus padding. The height
        // takes what the parent offers, since the slots stretch to fill it.
        float keyWidth = 0;
        for (String key : mKeys) {
            keyWidth = Math.max(keyWidth, mPaint.measureText(key));
        }
        int width = (int) (keyWidth + mPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mKeys == null || mKeys.length == 0) {
            return;
        }
        if (mSelected >= 0) {
            canvas.drawColor(0x22000000);
        }
        // Each key gets an equal share of the height.
        float itemHeight = (float) getHeight() / mKeys.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Offset from a slot's centre to the text baseline. Example: ascent -11 and descent 3 give
        // 4, which puts the baseline 4px below the centre so the glyphs sit centred in the slot.
        float baseline = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mKeys.length; i++) {
            mPaint.setColor(i == mSelected ? 0xFF2E8BEF : 0xFF666666);
            canvas.drawText(mKeys[i], getWidth() / 2f, itemHeight * (i + 0.5f) + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mKeys == null || mKeys.length == 0) {
            return false;
        }
        // Example with 27 keys on a 540px-tall bar: y = 110 gives 110/540*27 = 5.5, truncated to
        // 5, which is key "E". The clamp keeps drags above or below the bar on the first or last
        // key.
        int index = (int) (event.getY() / getHeight() * mKeys.length);
        index = Math.max(0, Math.min(mKeys.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while the finger
                    // slides along the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Only slot changes are reported, so moving within one slot gives no repeat
                // callbacks.
                if (index != mSelected) {
                    mSelected = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onTouchAssortListener(mKeys[index]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSelected = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onTouchAssortUP();
                }
                break;
        }
        // Consuming DOWN while keys exist makes the view receive the rest of the gesture through
        // UP or CANCEL.
        return true;
    }

    public interface OnTouchAssortListener {
        void onTouchAssortListener(String key);

        void onTouchAssortUP();
    }
}
