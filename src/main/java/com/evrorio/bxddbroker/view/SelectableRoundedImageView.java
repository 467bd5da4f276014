/*
 * Clips the ImageView's drawing to a rounded rectangle whose four corner radii are given in dp.
 * setCornerRadiiDP converts them to pixels and stores them, and each onDraw rebuilds the clip path
 * from the view's current size before drawing the image inside it.
 */
package com.evrorio.bxddbroker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片，四个角的半径可分别设置（dp）。
 */
public class SelectableRoundedImageView extends ImageView {
    /**
     * Holds an x and a y radius for each corner, in the order Path.addRoundRect reads them:
     * top-left, top-right, bottom-right, bottom-left. Until setCornerRadiiDP is called, every
     * value is zero, so the corners stay square.
     */
    private final float[] mRadii = new float[8];
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public SelectableRoundedImageView(Context context) {
        super(context);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadiiDP(float leftTop, float rightTop, float leftBottom, float rightBottom) {
        float density = getResources().getDisplayMetrics().density;
        // The arguments are in a different order from the path's clockwise order, so the last two
        // swap here. For example, at density 2, leftBottom 4 lands in slots 6 and 7 as 8 pixels.
        float[] corners = {leftTop, rightTop, rightBottom, leftBottom};
        for (int i = 0; i < 4; i++) {
            mRadii[i * 2] = corners[i] * density;
            mRadii[i * 2 + 1] = corners[i] * density;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        // save and restore keep the clip from reaching anything drawn after this view.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
