/*
 * Lets the user pick a city, either from a grouped, letter-indexed list or by a name search, and
 * returns it to the caller. City JSON is read from assets. When the read finishes, a flat list is
 * built and then a map grouped by the "order" field. The all-city list is then refreshed on the
 * main thread with every group expanded. A tap in either the full list or the search results goes
 * through one listener, which finishes with result code 888 and the city name under "city".
 */
package com.evrorio.bxddbroker.main.todo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.CityBean;
import com.evrorio.bxddbroker.utils.fileutils.FileUtils;
import com.evrorio.bxddbroker.view.AssortView;
import com.evrorio.bxddbroker.view.SearchLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchAddressActivity extends BaseActivity {

	/** 选择的城市 */
	public static final String FLAG_SELECTED_RESULT = "city";

	/** 当前城市 */
	public static final String FLAG_CURRENT_CITY = "city";

	/** 城市选择完成标志 */
	public static final int FLAG_SELECT_COMPELETED = 888;

	/** 城市数据列表 */
	private CityBean mCity;

	/** 城市Map结构的数据 */
	private Map<String,List<CityBean.City>> mCityMap;

	/** 所有城市显示 Adapter */
	private SwitchAddressAllCityAdapter mAllCityAdapter;

	/**
	 * 当前城市
	 */
	private String mCurrentCity;

	private ExpandableListView mAllCityELv;

	/** 字母列表 View */
	private AssortView mAssortView;

	/** 搜索布局 View */
	private SearchLayout mSearchLayout;

	/** 搜索显示 Adapter */
	private SwitchAddressSearchAdapter mSearchAdapter;

	/** 搜索的结果集合 */
	private List<CityBean.City> mSearchResultList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_address);
	}

	@Override
	public void onInitViews() {
		mAllCityELv = (ExpandableListView) findViewById(R.id.switch_address_all_city_elv);
		mAssortView = (AssortView) findViewById(R.id.switch_address_assort_view);
		mSearchLayout =  (SearchLayout)findViewById(R.id.switch_address_search_layout);

	}

	@Override
	public void onInitListeners() {
		mAllCityELv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning true consumes group taps, so groups stay expanded and cannot be
				// collapsed.
				return true;
			}
		});

		mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			@Override
			public void onTouchAssortListener(String s) {
				// The hot-cities entry jumps straight to group 1. For a letter, the adapter's
				// index is shifted by 2, so index 0 lands on group 2, and letters the adapter does
				// not find (-1) are ignored.
				if (TextUtils.equals(s, "热门")) {
					mAllCityELv.setSelectedGroup(1);
				} else {

					int index = mAllCityAdapter.indexOf(s);
					if (-1 != index) {
						mAllCityELv.setSelectedGroup(index + 2);
					}
				}
			}

			@Override
			public void onTouchAssortUP() {

			}
		});

		mSearchLayout.setOnSearchListener(new SearchLayout.OnSearchListener() {
			@Override
			public void doSearch(String text) {
				// mCity is filled only after the asset read finishes; a search before that finds
				// nothing.
				if (mCity == null) {
					return;
				}
				// One result list is reused: it is cleared and refilled on each query, then handed
				// to the adapter again. Matching is a plain substring test on the city name, so an
				// empty query matches every city.
				mSearchResultList.clear();

				for(CityBean.City city : mCity.cityList){
					if(city.city.contains(text)){
						mSearchResultList.add(city);
					}
				}

				mSearchAdapter.setData(mSearchResultList);
			}

			@Override
			public void quitSearch() {

			}

			@Override
			public void enterSearch() {

			}
		});
	}

	private Runnable mRefreshAdapterRunnable;

	@Override
	public void onInitData() {
		setTitle("切换位置",SwitchAddressActivity.this);

		mCurrentCity = getIntent().getStringExtra(FLAG_CURRENT_CITY);

		mAllCityAdapter = new SwitchAddressAllCityAdapter(this, mCurrentCity);
		mAllCityELv.setAdapter(mAllCityAdapter);

		//城市文件读取完成后在主线程刷新列表并展开所有分组
		mRefreshAdapterRunnable = new Runnable() {
			@Override
			public void run() {
				mAllCityAdapter.setCityList(mCityMap);
				int groupCount = mAllCityELv.getCount();
				for (int i = 0; i < groupCount; i++) {
					mAllCityELv.expandGroup(i);
				}
			}
		};
		FileUtils.getInstance().readAssertsFile(this, "cities/cities.json",
				new FileUtils.OnFileOperationFinishedListener<String>() {
					@Override
					public void onFinished(String result) {
						mCity = parseCityBean(result);
						mCityMap = parseCityMap(mCity);

						// runOnUiThread posts the refresh to the main thread, or runs it at once
						// if already there, because the adapter and list view are changed on that
						// thread.
						runOnUiThread(mRefreshAdapterRunnable);
					}
				});

		SwitchAddressAllCityAdapter.OnCityClickedListener listener = new SwitchAddressAllCityAdapter.OnCityClickedListener() {
			@Override
			public void onCityClicked(String city) {
				Intent intent = new Intent();
				intent.putExtra(FLAG_SELECTED_RESULT,city);
				setResult(FLAG_SELECT_COMPELETED,intent);
				finish();
			}
		};

		mAllCityAdapter.setOnCityClickedListener(listener);

		mSearchAdapter = new SwitchAddressSearchAdapter(this);
		mSearchAdapter.setOnCityClickedListener(listener);
		mSearchLayout.getListView().setAdapter(mSearchAdapter);

		mSearchResultList = new ArrayList<>();
	}

	private CityBean parseCityBean(String result){
		CityBean cityBean = new CityBean();
		cityBean.cityList = new ArrayList<>();

		try {
			JSONArray jsonArray = new JSONArray(result);
			int length = jsonArray.length();
			for (int i=0;i<length ;i++ ) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				CityBean.City city = new CityBean.City();
				city.order = jsonObject.getString("order");
				city.city = jsonObject.getString("city");
				city.pinyin = jsonObject.getString("pinyin");
				city.province = jsonObject.getString("province");
				cityBean.cityList.add(city);
			}
		} catch (JSONException e) {
			// A JSONException, including one from getString on a missing key, ends the loop.
			// Cities read before the bad entry are kept and the rest are dropped.
			e.printStackTrace();
		}
		return cityBean;
	}

	/**
	 * Groups runs of consecutive cities that share the same order value, keeping the order in
	 * which keys are first seen. For orders A, A, B the map is {A:[1st,2nd], B:[3rd]}. A value
	 * that reappears after another starts a new list, which replaces the earlier one under that
	 * key, so the input has to be sorted by order.
	 */
	private Map<String, List<CityBean.City>> parseCityMap(CityBean cityBean) {
		List<CityBean.City> cityList = cityBean.cityList;
		Map<String, List<CityBean.City>> cityMap = new LinkedHashMap<>();
		String key = null;
		List<CityBean.City> cities = null;
		for (CityBean.City city : cityList) {
			// The first city always starts a group, because key begins as null and
			// TextUtils.equals(null, a non-null order) is false.
			if (!TextUtils.equals(key, city.order)) {
				key = city.order;
				cities = new ArrayList<>();
				cityMap.put(key, cities);
			}
			cities.add(city);
		}
		return cityMap;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.header_back_ib:
				finish();
				break;
		}
	}
}
