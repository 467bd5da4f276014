/*
 * Draws a crop frame: a square whose side is the view width minus the horizontal padding on each
 * side, centred vertically. The area outside the square is dimmed, and the square gets a white
 * outline 1dp wide. Only the padding can change after construction, and setting it redraws the
 * frame.
 */
package com.evrorio.bxddbroker.view.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * 裁剪框：左右各留 horizontalPadding 的竖直居中正方形，框外半透明变暗，框线白色。
 */
public class ClipImageBorderView extends View {
    private int mHorizontalPadding;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One dp converted to pixels once, in the constructor.
     */
    private final float mBorderWidth;

    public ClipImageBorderView(Context context) {
        super(context);
        mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For example, width 1080 with padding 60 gives a 960-pixel side; at height 1920 the
        // square spans from 480 to 1440.
        int side = width - 2 * mHorizontalPadding;
        int top = (height - side) / 2;
        int bottom = top + side;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xAA000000);
        // Four strips cover everything outside the square: full-width bands above and below it,
        // then the left and right margins beside it.
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, bottom, width, height, mPaint);
        canvas.drawRect(0, top, mHorizontalPadding, bottom, mPaint);
        canvas.drawRect(width - mHorizontalPadding, top, width, bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(mBorderWidth);
        canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, bottom, mPaint);
    }
}
