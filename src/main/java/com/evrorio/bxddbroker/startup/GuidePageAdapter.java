/*
 * Pages three full-screen guide images in a ViewPager, building one ImageView per image up front
 * and reusing those views for every position. Only the last page responds to a tap. The tap reads
 * the cached uid, aid and skey, opens LoginActivity if any is null or empty and MainActivity
 * otherwise, then finishes the hosting activity.
 */
package com.evrorio.bxddbroker.startup;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.login.LoginActivity;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is given this activity so its last page can start the next screen and finish the
 * guide.
 */
public class GuidePageAdapter extends PagerAdapter {

	private int[] mGuideImages = new int[]{
			R.mipmap.guide_page_01,
			R.mipmap.guide_page_02,
			R.mipmap.guide_page_03,
	};

	private List<ImageView> mImageViewList;

	public GuidePageAdapter(final Activity activity) {
		mImageViewList = new ArrayList<ImageView>();

		for(int resId : mGuideImages){
			ImageView imageView = new ImageView(activity);
			imageView.setImageResource(resId);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageViewList.add(imageView);
		}

		// The click listener goes only on the last image, so earlier pages are just swiped past.
		mImageViewList.get(mImageViewList.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid = CacheUtils.getString("current_uid");
				String aid = CacheUtils.getString("current_aid");
				String skey = CacheUtils.getString("current_skey");

				Intent intent;
				if(isEmpty(uid, aid, skey)){
					intent = new Intent(activity, LoginActivity.class);
				} else {
					intent = new Intent(activity, MainActivity.class);
				}

				activity.startActivity(intent);
				activity.finish();
			}
		});
	}
	
	/**
	 * Returns true as soon as any argument is null or empty. With no arguments it returns false.
	 */
	private boolean isEmpty(String... strings){
		boolean result = false;
		
		for(String s : strings){
			if(TextUtils.isEmpty(s)){
				result = true;
				break;
			}
		}
		
		return result;
	}

	@Override
	public int getCount() {
		return mImageViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the ImageView itself, so identity comparison matches them.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		// Detaches the prebuilt view; instantiateItem adds the same instance back when the page
		// returns.
		view.removeView(mImageViewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		view.addView(mImageViewList.get(position));
		return mImageViewList.get(position);
	}

}
