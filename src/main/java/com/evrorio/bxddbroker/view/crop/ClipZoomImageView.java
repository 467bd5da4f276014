/*
 * Shows a bitmap through a matrix that the user scales with two fingers and moves by dragging, and
 * the image always covers the centred square crop area. initMatrix fits the image to that square
 * whenever the bitmap, the size or the padding changes. Every gesture edits mMatrix and then goes
 * through applyMatrix, which shifts the image back over the square before applying the matrix.
 * clip() renders the view and cuts out the square. Single taps confirmed by the gesture detector
 * are passed to the listener given to onSingleTap.
 */
package com.evrorio.bxddbroker.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片，图片始终铺满中间的正方形裁剪区（左右各留 horizontalPadding）。
 * clip() 截取该正方形区域。单击转给 onSingleTap 传入监听的 onSingleTapUp。
 */
public class ClipZoomImageView extends ImageView {
    /**
     * The zoom limit is a multiple of the fitting scale mMinScale, not of the image's own size.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private GestureDetector.OnGestureListener mTapListener;
    private int mHorizontalPadding;
    /**
     * The smallest scale at which the image still covers the square; initMatrix sets it.
     */
    private float mMinScale = 1f;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.getValues(mValues);
                float scale = mValues[Matrix.MSCALE_X];
                float factor = detector.getScaleFactor();
                // The factor is clamped so the new scale stays between mMinScale and mMinScale *
                // MAX_SCALE. For example, with mMinScale 0.5 and a current scale of 1.8, any
                // factor above 2 / 1.8 ≈ 1.11 becomes 1.11.
                factor = Math.max(mMinScale / scale, Math.min(mMinScale * MAX_SCALE / scale, factor));
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous point minus the current one, so they are negated
                // to make the image follow the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return mTapListener != null && mTapListener.onSingleTapUp(e);
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        initMatrix();
    }

    public void onSingleTap(GestureDetector.OnGestureListener listener) {
        mTapListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initMatrix();
    }

    /** 以刚好铺满裁剪区的比例居中显示 */
    private void initMatrix() {
        Drawable d = getDrawable();
        int side = getWidth() - 2 * mHorizontalPadding;
        // With no drawable, no laid-out width or no intrinsic size there is nothing to fit, and
        // the matrix is left as it was.
        if (d == null || side <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Taking the larger ratio makes the image cover the square on both axes. For example, a
        // 2000x1000 image and a 1000 side give max(0.5, 1) = 1, so the image shows at 2000x1000.
        mMinScale = Math.max((float) side / dw, (float) side / dh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2, (getHeight() - dh * mMinScale) / 2);
        applyMatrix();
    }

    /** 平移回去使图片不露出裁剪区，然后生效 */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(mRect);
            int side = getWidth() - 2 * mHorizontalPadding;
            float left = mHorizontalPadding;
            float right = getWidth() - mHorizontalPadding;
            float top = (getHeight() - side) / 2f;
            float bottom = top + side;
            float dx = 0, dy = 0;
            // Only one side per axis can be out of place. At a scale of at least mMinScale the
            // image is at least as wide and tall as the square, so it cannot leave a gap on both
            // sides at once.
            if (mRect.left > left) {
                dx = left - mRect.left;
            } else if (mRect.right < right) {
                dx = right - mRect.right;
            }
            if (mRect.top > top) {
                dy = top - mRect.top;
            } else if (mRect.bottom < bottom) {
                dy = bottom - mRect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /** 裁剪出中间的正方形 */
    public Bitmap clip() {
        // The whole view is drawn into an offscreen bitmap, so the crop is in view pixels, not
        // source-bitmap pixels. createBitmap rejects a zero width or height, so the view must be
        // laid out first.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int side = getWidth() - 2 * mHorizontalPadding;
        return Bitmap.createBitmap(bitmap, mHorizontalPadding, (getHeight() - side) / 2, side, side);
    }
}
