/*
 * Shows a bottom-anchored popup holding a non-looping wheel of strings, dims the host activity
 * while it is open, and reports the chosen string to a listener. Callers fill the wheel with
 * setData before show, because the confirm handler reads the selected index back from that same
 * list. show sets the activity window alpha to 0.7, and the popup's dismiss listener sets it back
 * to 1 whenever the popup closes.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.view.datepicker.LoopView;

import java.util.List;

/**
 * 保险类型选择弹出框
 */
public class ProductConditionWindow implements View.OnClickListener {

	private Activity mActivity;

	private PopupWindow mWindow;

	private OnItemClickListener mLisntener;

	private LoopView mContentLv;

	private View mView;

	private List<String> mContentList;

	public ProductConditionWindow(Activity activity){
		mActivity = activity;
		mView = LayoutInflater.from(mActivity).inflate(R.layout.product_condition_window,null);
        mWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mWindow.setContentView(mView);
		mWindow.setOutsideTouchable(false);
		mWindow.setFocusable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable());
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		mContentLv = (LoopView) mView.findViewById(R.id.product_condition_content_lv);

		mView.findViewById(R.id.product_condition_compelete_tv).setOnClickListener(this);
		mView.findViewById(R.id.product_condition_close_tv).setOnClickListener(this);

		mContentLv.setNotLoop();
	}

	public void setData(List<String> data, String selectedStr){
		mContentList = data;
		mContentLv.setDataList(data);
		// If selectedStr is not in data, indexOf yields -1, and that value is passed to the wheel
		// unchanged.
		mContentLv.setInitPosition(data.indexOf(selectedStr));
 	}

	public void show(View view) {
		if (mWindow != null) {
			backgroundAlpha(0.7f);
			mWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha 透明度
     */
	public void backgroundAlpha(float bgAlpha)
	{
		// This changes the alpha of the whole activity window, not the popup, so everything behind
		// the popup is dimmed.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mActivity.getWindow().setAttributes(lp);
	}

	public void dismiss() {
		// Dismiss is skipped while the activity is finishing, so it never touches a window that is
		// being torn down.
		if (mWindow != null && mWindow.isShowing() && !mActivity.isFinishing()) {
			mWindow.dismiss();
		}
	}

	public void setOnItemClickListener(
			OnItemClickListener listener) {
		this.mLisntener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(String item);
	}

	@Override
	public void onClick(View v) {
		// Both buttons close the popup first, and only the confirm button goes on to report a
		// value.
		dismiss();
		switch (v.getId()) {
			case R.id.product_condition_compelete_tv:
				if(mLisntener == null){
					return;
				}
				// The wheel's selected index is looked up in mContentList, which is the list given
				// to setData.
				int index = mContentLv.getSelectedItem();
				String item = mContentList.get(index);
				mLisntener.onItemClick(item);
				break;
			default:
				break;
		}
	}
}
