/*
 * Lays a border view over a zoomable image view, both filling the layout and sharing one
 * horizontal padding that frames the crop area. The padding starts at one tenth of the screen
 * width, and init can replace it, hide the border and add a tap listener. clip is handed straight
 * to the image view.
 */
package com.evrorio.bxddbroker.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mBorderView;

	/**
	 * 默认边距，构造时按屏幕宽度重新计算
	 */
	private int mHorizontalPadding = 20;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mZoomImageView = new ClipZoomImageView(context);
		mBorderView = new ClipImageBorderView(context);

		ViewGroup.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(mZoomImageView, lp);
		this.addView(mBorderView, lp);

		// 计算padding的px
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		// For example, a 1080-pixel-wide screen gives 108 pixels, replacing the initial 20.
		mHorizontalPadding = metric.widthPixels / 10;
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mBorderView.setHorizontalPadding(mHorizontalPadding);

	}

	/**
	 * 对外公布设置边距的方法
	 */
	public void init(boolean hideClipBoderView, int horizontalPadding, GestureDetector.OnGestureListener listener) {
		if (hideClipBoderView) {
			mBorderView.setVisibility(GONE);
		}
		mHorizontalPadding = horizontalPadding;
		// The new padding goes to both children so the drawn frame and the image view's crop area
		// stay the same size.
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mBorderView.setHorizontalPadding(mHorizontalPadding);
		if (listener != null) mZoomImageView.onSingleTap(listener);
	}

	public void setBitmap(Bitmap bitmap){
		// A null bitmap is ignored and leaves any image already shown in place.
		if (bitmap != null) mZoomImageView.setImageBitmap(bitmap);
	}


	/**
	 * 裁剪
	 */
	public Bitmap clip()
	{
		return mZoomImageView.clip();
	}


}
