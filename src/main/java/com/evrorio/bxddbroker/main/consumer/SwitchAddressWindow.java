/*
 * Shows a bottom popup with two linked wheels for choosing a province and then a city, and reports
 * the pair to a listener. The constructor builds the views, wires the clicks and starts reading
 * the bundled "cities/cities.json" asset. When the read reports back, the JSON array is grouped
 * into a province-to-cities map, and the province names become the first wheel's data. The city
 * wheel is refilled from that map for the province currently selected, both after loading and on
 * each province change. Showing the popup dims the activity, and any dismissal restores it.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.CityBean;
import com.evrorio.bxddbroker.utils.fileutils.FileUtils;
import com.evrorio.bxddbroker.view.datepicker.LoopView;
import com.evrorio.bxddbroker.view.datepicker.OnLoopSelectedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchAddressWindow implements View.OnClickListener {

	private Activity mActivity;
	private View mView;
	private LoopView mProvinceLv;
	private LoopView mCityLv;
	private PopupWindow mWindow;
	private static final int TEXT_SIZE = 18;
	private ArrayList<String> mProvinceList;
	private Map<String, List<CityBean.City>> mCityMap;
	private OnCitySelectedListener mListener;

	/**
	 * The order matters: initListener looks up buttons in mView built by initViews, and initData
	 * configures the wheels found there.
	 */
	public SwitchAddressWindow(Activity activity) {
		mActivity = activity;
		initViews();
		initListener();
		initData();
	}

	private void initViews() {
		mView = LayoutInflater.from(mActivity).inflate(R.layout.switch_address_window, null);
		mProvinceLv = (LoopView) mView.findViewById(R.id.address_window_province_lv);
		mCityLv = (LoopView) mView.findViewById(R.id.address_window_city_lv);
		mWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mWindow.setFocusable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable());
		mWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.7 dimming applied in show, however the popup was closed.
				backgroundAlpha(1);
			}
		});
	}

	private void initListener() {
		mView.findViewById(R.id.address_window_close_tv).setOnClickListener(this);
		mView.findViewById(R.id.address_window_compelete_tv).setOnClickListener(this);
		mProvinceLv.setOnLoopSelectedListener(new OnLoopSelectedListener() {
			@Override
			public void onItemSelect(int item) {
				// The city wheel is rebuilt from mCityMap, which is assigned only once the asset
				// read has reported back.
				String province = mProvinceLv.getSelectedString();
				List<CityBean.City> cityList = mCityMap.get(province);
				ArrayList<String> cities = parseCityName(cityList);
				mCityLv.setDataList(cities);
			}
		});
	}

	/**
	 * Keeps only the display name of each city, in the order the list holds them.
	 */
	private ArrayList<String> parseCityName(List<CityBean.City> cityList) {
		ArrayList<String> cities = new ArrayList<>();
		for (CityBean.City city : cityList) {
			cities.add(city.city);
		}
		return cities;
	}

	private Runnable mRefreshViewsRunnable;

	/**
	 * Both wheels are set not to wrap around, and the province wheel starts at its first entry.
	 */
	private void initData() {
		mProvinceLv.setNotLoop();
		mCityLv.setNotLoop();
		mProvinceLv.setTextSize(TEXT_SIZE);
		mCityLv.setTextSize(TEXT_SIZE);
		mProvinceLv.setInitPosition(0);

		mProvinceList = new ArrayList<>();
		// Kept as a field so the same refresh can be posted to the UI thread from the read
		// callback; it selects cities for whichever province the wheel shows after its data is
		// replaced.
		mRefreshViewsRunnable = new Runnable() {
			@Override
			public void run() {
				mProvinceLv.setDataList(mProvinceList);
				String province = mProvinceLv.getSelectedString();
				List<CityBean.City> cityList = mCityMap.get(province);
				ArrayList<String> cities = parseCityName(cityList);
				mCityLv.setDataList(cities);
			}
		};
		FileUtils.getInstance().readAssertsFile(mActivity, "cities/cities.json", new FileUtils.OnFileOperationFinishedListener<String>() {
			@Override
			public void onFinished(String result) {
				CityBean cityBean = parseCityBean(result);
				mCityMap = parseCityMap(cityBean);
				Set<String> keySet = mCityMap.keySet();
				// mProvinceList is the same list object handed to the wheel, so it is cleared and
				// refilled rather than replaced.
				mProvinceList.clear();
				for (String key : keySet) {
					mProvinceList.add(key);
				}
				// Wheel updates are posted through runOnUiThread, since they touch views.
				mActivity.runOnUiThread(mRefreshViewsRunnable);
			}
		});

	}

	/**
	 * Groups cities by their province field; LinkedHashMap keeps provinces in first-appearance
	 * order. For example, entries (P1, A), (P2, B), (P1, C) give {P1: [A, C], P2: [B]}.
	 */
	private Map<String, List<CityBean.City>> parseCityMap(CityBean cityBean) {
		List<CityBean.City> cityList = cityBean.cityList;
		Map<String, List<CityBean.City>> cityMap = new LinkedHashMap<>();
		for (CityBean.City city : cityList) {
			String province = city.province;
			List<CityBean.City> cities;
			if (cityMap.containsKey(province)) {
				cities = cityMap.get(province);
			} else {
				cities = new ArrayList<>();
				cityMap.put(province, cities);
			}
			cities.add(city);
		}
		return cityMap;
	}

	/**
	 * getString throws JSONException when a key is missing, so parsing stops at the first bad
	 * entry and the cities parsed before it are still returned; an unparsable string yields an
	 * empty list.
	 */
	private CityBean parseCityBean(String result) {
		CityBean cityBean = new CityBean();
		cityBean.cityList = new ArrayList<CityBean.City>();
		try {
			JSONArray jsonArray = new JSONArray(result);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				CityBean.City city = new CityBean.City();
				city.order = jsonObject.getString("order");
				city.city = jsonObject.getString("city");
				city.pinyin = jsonObject.getString("pinyin");
				city.province = jsonObject.getString("province");
				cityBean.cityList.add(city);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cityBean;
	}

	/**
	 * Dims the activity to 70 percent opacity before anchoring the popup at the bottom centre of
	 * the given view's window.
	 */
	public void show(View view) {
		backgroundAlpha(0.7f);
		mWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void dismiss() {
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}

	public void backgroundAlpha(float bgAlpha) {
		// Alpha 1 is fully opaque, and any lower value dims the whole activity window.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Both the close and complete buttons dismiss first; only the complete button then reports
		// the two selected strings.
		dismiss();
		switch (v.getId()) {
			case R.id.address_window_compelete_tv:
				if (mListener != null) {
					mListener.onSelected(mProvinceLv.getSelectedString(), mCityLv.getSelectedString());
				}
				break;
			default:
				break;
		}
	}

	public void v(String msg) {
	}

	public void t(final String msg) {
		// Empty or null messages are ignored, so no blank toast appears.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void setOnCitySelectedListener(OnCitySelectedListener listener) {
		mListener = listener;
	}

	public interface OnCitySelectedListener {
		void onSelected(String province, String city);
	}
}
