/*
 * Shows a full-screen popup listing the insured people of one consumer, one row per name key of a
 * map of policy lists, and reports the tapped name with its policies to a listener. setData must
 * run before showPopwindow does anything, since the map stays null until then. The adapter sorts
 * the names with a Chinese-language comparator, lifts the current consumer to the top and ticks
 * the row equal to mCurrentSelected. Each row takes its avatar, ID card text, phone and policy
 * count from the first policy in that name's list. Tapping a row or the back arrow closes the
 * popup.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.IDCardUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.utils.sort.pingyin.LanguageComparator_CN;
import com.evrorio.bxddbroker.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SwitchInsuranceContactsWindow implements View.OnClickListener {

	private PopupWindow selectPopwindow;
	private View mView;
	private Activity mActivity;
	private View mEmptyView;
	private OnContactSelectedListener mListener;
	private InsurancerAdapter mInsurancerAdapter;
	private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceContacts;
	private String mCurrentSelected;
	private String mCurrentConsumer;
	private String mConsumerImg;

	/**
	 * selectPopwindow is always null here, so the popup and its content view are built once per
	 * instance.
	 */
	public SwitchInsuranceContactsWindow(Activity activity, String current_consumer, String consumerImg) {
		mActivity = activity;
		mCurrentConsumer = current_consumer;
		mConsumerImg = consumerImg;
		if (selectPopwindow == null) {
			selectPopwindow = new PopupWindow(activity);
			mView = initCustomPopView();
			selectPopwindow.setContentView(mView);
			selectPopwindow.setWidth(LayoutParams.MATCH_PARENT);
			selectPopwindow.setHeight(LayoutParams.MATCH_PARENT);
			selectPopwindow.setFocusable(true);
			selectPopwindow.setAnimationStyle(R.style.AnimBottom);
			ColorDrawable dw = new ColorDrawable(0xffffffff);
			selectPopwindow.setBackgroundDrawable(dw);
			selectPopwindow.setAnimationStyle(R.style.popwin_anim_style);
			// Replaces the title set while inflating in initCustomPopView.
			setTitle("我家的被保人");
		}
	}

	public PopupWindow getWindow() {
		return selectPopwindow;
	}

	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			TextView tx = ((TextView) mView.findViewById(R.id.header_title_tv));
			tx.setText(title);
		}
	}

	public void showPopwindow(View view) {
		showPopwindow(view, null);
	}

	public void showPopwindow(View view, Object data) {
		// Nothing happens while already showing or before setData; an empty map shows the empty
		// view instead of refreshing the list.
		if (selectPopwindow.isShowing() || mInsuranceContacts == null) {
			return;
		}

		if (mInsuranceContacts.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			if (data != null) {
				// A null data keeps the previous selection, so the tick stays on the last chosen
				// name.
				mCurrentSelected = (String) data;
			}
			mInsurancerAdapter.notifyDataSetChanged();
		}
		if (!selectPopwindow.isShowing()) {
			selectPopwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	public void setData(Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> insuranceInfo) {
		mInsuranceContacts = insuranceInfo;
		Collection<String> keyset = insuranceInfo.keySet();
		// The key set is copied into a new list, so the adapter's sort and reordering leave the
		// map's own keys alone.
		mInsurancerAdapter.setData(new ArrayList<String>(keyset));
	}

	public int getContactsCount() {
		// Counts names only, never the blank header, and is 0 until setData runs.
		return mInsurancerAdapter.getCount();
	}

	private View initCustomPopView() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.consumer_detail_change_insurancer, null);
		((TextView) view.findViewById(R.id.header_title_tv)).setText("选择被保人");
		ImageView leftArrow = (ImageView) view.findViewById(R.id.header_back_ib);
		leftArrow.setImageResource(R.mipmap.back);
		leftArrow.setOnClickListener(this);

		mEmptyView = view.findViewById(R.id.change_insurancer_empty_view);
		ListView insurancerListView = (ListView) view.findViewById(R.id.change_insurancer_list_lv);
		mInsurancerAdapter = new InsurancerAdapter();
		// A non-selectable blank header shifts list positions by one; getItemAtPosition accounts
		// for it, so name lookup uses the position as given.
		insurancerListView.addHeaderView(new View(mActivity), null, false);
		insurancerListView.setAdapter(mInsurancerAdapter);
		insurancerListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position past the last item closes the popup without notifying the listener.
				if (position >= parent.getCount()) {
					dismissPopwindow();
					return;
				}
				if (mListener != null) {
					String name = (String) parent.getItemAtPosition(position);
					List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfos = mInsuranceContacts.get(name);
					mListener.onContactSelected(name, insuranceInfos);
				}
				dismissPopwindow();
			}
		});
		return view;
	}

	private class InsurancerAdapter extends BaseAdapter {
		private List<String> mNames;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled; the holder stored as the view's tag avoids repeated
			// findViewById calls.
			ViewHold viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.change_insurance_item, null);
				viewHolder = new ViewHold();
				viewHolder.icon = (CircleImageView) convertView.findViewById(R.id.insurancer_icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.insurancer_name);
				viewHolder.idcard = (TextView) convertView.findViewById(R.id.insurancer_idcard);
				viewHolder.phone = (TextView) convertView.findViewById(R.id.insurancer_phone);
				viewHolder.baodanshu = (TextView) convertView.findViewById(R.id.insurancer_baodanshu);
				viewHolder.baodanType = (ImageView) convertView.findViewById(R.id.insurancer_baozhang_type); // Unused
				viewHolder.selected = (ImageView) convertView.findViewById(R.id.insurancer_selected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHold) convertView.getTag();
			}
			String name = (String) getItem(position);
			if (TextUtils.equals(mCurrentSelected, name)) {
				viewHolder.selected.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selected.setVisibility(View.GONE);
			}
			// Only the first policy drives the avatar, ID and phone; every listed name is a key
			// of the map (see setData).
			List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfoList = mInsuranceContacts.get(name);
			if (insuranceInfoList != null && insuranceInfoList.size() > 0) {
				ConsumerInsuranceBean.InsuranceInfo insurance = insuranceInfoList.get(0);
				// Avatar precedence: the consumer's own image for the current consumer, the cached
				// personal head image when the ID card matches the cached "current_idcard",
				// otherwise a girl or boy placeholder from the sex derived from the ID card.
				if (TextUtils.equals(insurance.BInsured, mCurrentConsumer)) {
					ImageLoaderHelper.getInstance().displayImage(mConsumerImg, viewHolder.icon);
				} else if (TextUtils.equals(insurance.BIDCard, CacheUtils.getString("current_idcard"))) {
					ImageLoaderHelper.getInstance().displayImage(CacheUtils.getPeronalStr("head_img"), viewHolder.icon);
				} else {
					String sex = IDCardUtils.getSexByIdCard(insurance.BIDCard);
					if ("女".equals(sex)) {
						viewHolder.icon.setImageResource(R.mipmap.plan_head_girl);
					} else {
						viewHolder.icon.setImageResource(R.mipmap.plan_head_boy);
					}
				}
				if (insurance.BInsured != null) {
					// An empty name key shows the "not filled in" placeholder instead of a blank
					// line.
					String nameStr = TextUtils.isEmpty(name) ? "未填写" : name;
					viewHolder.name.setText(nameStr);
				}
				viewHolder.idcard.setText(getShowCardStr(insuranceInfoList.get(0)));
				if (!TextUtils.isEmpty(insurance.BPhone)) {
					viewHolder.phone.setText("手机号：" + insurance.BPhone);
				} else {
					viewHolder.phone.setText("手机号：未填写");
				}
				int baodanshu = 0;
				// A Uid of "-1" shows a count of 0; otherwise it is the list size, e.g. three
				// policies give "保单：3张".
				if (TextUtils.equals(insurance.Uid, "-1")) {
					baodanshu = 0;
				} else {
					baodanshu = insuranceInfoList.size();
				}
				viewHolder.baodanshu.setText("保单：" + baodanshu + "张");
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mNames.get(position);
		}

		@Override
		public int getCount() {
			return mNames == null ? 0 : mNames.size();
		}

		public void setData(List<String> keyset) {
			mNames = keyset;
			// Sorting happens in place on the list passed in, which setData supplies as a fresh
			// copy.
			Collections.sort(mNames, new LanguageComparator_CN());
			// remove then add keeps the current consumer exactly once, and only when it was among
			// the keys, so every row has a policy list.
			if (mNames.remove(mCurrentConsumer)) {
				mNames.add(0, mCurrentConsumer);
			}
			notifyDataSetChanged();
		}

		/**
		 * Builds the label from BType parsed as an int: 0 to 6 pick a named document type, -1 or a
		 * null argument give the no-document text, and any other value a generic label. For
		 * example, BType "4" with number X yields "护照：X".
		 */
		public String getShowCardStr(ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
			String idCard = "暂无证件信息";
			if (insuranceInfo != null) {
				int type = Utils.String2Int(insuranceInfo.BType);
				String cardNum = insuranceInfo.BIDCard;
				switch (type) {
					case 1:
						idCard = "军人证：" + cardNum;
						break;
					case 2:
						idCard = "港澳通行证：" + cardNum;
						break;
					case 3:
						idCard = "出生证：" + cardNum;
						break;
					case 4:
						idCard = "护照：" + cardNum;
						break;
					case 5:
						idCard = "回乡证：" + cardNum;
						break;
					case 6:
						idCard = "台胞证：" + cardNum;
						break;
					case 0:
						idCard = "身份证：" + cardNum;
						break;
					case -1:
						idCard = "暂无证件信息";
						break;
					default:
						idCard = "证件号：" + cardNum;
						break;
				}
			}
			return idCard;
		}
	}

	class ViewHold {
		ImageView icon;
		TextView name;
		TextView idcard;
		TextView phone;
		TextView baodanshu;
		ImageView baodanType;
		ImageView selected;
	}

	public void setOnContactSelectedListener(OnContactSelectedListener listener) {
		mListener = listener;
	}

	public interface OnContactSelectedListener {
		void onContactSelected(String name, List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfos);
	}

	public void dismissPopwindow() {
		if (selectPopwindow != null && selectPopwindow.isShowing()) {
			selectPopwindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is wired to this listener, and it just closes the popup.
		switch (v.getId()) {
			case R.id.header_back_ib:
				dismissPopwindow();
				break;
		}
	}
}
