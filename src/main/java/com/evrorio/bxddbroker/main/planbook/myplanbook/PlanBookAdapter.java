/*
 * Binds plan groups, keyed by client name, to rows showing a gender avatar, the client name and
 * how many plans the group holds. setData copies the map's keys into mNames, so row positions
 * follow the map's key order, and the caller's checked array must be indexed the same way. In edit
 * mode each row shows a checkbox whose state lives in that shared array, and a row tap toggles it.
 * Otherwise a row tap goes to the listener with the row position.
 */
package com.evrorio.bxddbroker.main.planbook.myplanbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.PlanBookBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanBookAdapter extends BaseAdapter {

	/**
	 * Row order: the plan map's keys, in the order the map iterated them when setData last ran.
	 */
	private List<String> mNames;
	private Map<String, List<PlanBookBean.Plan>> mPlanBook;
	private LayoutInflater mInflater;
	/**
	 * Checked flags owned by the caller and indexed by row position; the array must hold at least
	 * getCount() entries.
	 */
	private boolean[] mCheckedArr;
	private OnItemClickListener mListener;

	private boolean mEditMode = false;

	public PlanBookAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mNames = new ArrayList<String>(1);
	}

	@Override
	public int getCount() {
		return mNames.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole plan list for the client at this row, not a single plan.
		return mPlanBook.get(mNames.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View  convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.planbook_item, null);
			holder = new ViewHolder();
			holder.imgPlanBook = (ImageView) convertView.findViewById(R.id.img_planbook); // 有女有男哦
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_planbook_num);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_item_cb);
			holder.planLayout = (LinearLayout) convertView.findViewById(R.id.plan_layout);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		List<PlanBookBean.Plan> planList = (List<PlanBookBean.Plan>) getItem(position);
		// Only the first plan supplies the avatar and the name, so every list in the map must be
		// non-empty.
		PlanBookBean.Plan plan = planList.get(0);
		// Sex code "0" picks the girl avatar; any other value, null included, picks the boy
		// avatar.
		if ("0".equals(plan.cli_sex)) {
			holder.imgPlanBook.setImageResource(R.mipmap.plan_head_girl);
		} else {
			holder.imgPlanBook.setImageResource(R.mipmap.plan_head_boy);
		}
		String name;
		if (TextUtils.isEmpty(plan.cli_name)) {
			 name = "其他";
		} else {
			name = plan.cli_name;
		}
		holder.tvName.setText(name);
		holder.tvNum.setText(planList.size() + "张");
		if (mEditMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// The listener is replaced before setChecked below, so a recycled row's old listener,
		// bound to its previous position, cannot write this row's state into the wrong slot.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCheckedArr[position] = isChecked;
			}
		});
		holder.checkBox.setChecked(mCheckedArr[position]);
		CheckBox checkBox = holder.checkBox;
		holder.planLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEditMode) {
					checkBox.toggle();
					// Unchecking any row tells the listener that not everything is selected;
					// checking a row never reports true from here.
					if (!checkBox.isChecked() && mListener != null) {
						mListener.isSelectAll(false);
					}
				} else {
					if (mListener != null) {
						mListener.onItemClick(PlanBookAdapter.this, position);
					}
				}
			}
		});
		// Hides the divider under the last row only; with three names, only position 2 hides it.
		if (position == mNames.size()-1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Rebinds all rows so the checkboxes appear or disappear at once; the checked flags are kept.
	 */
	public void setEditable(boolean editable) {
		mEditMode = editable;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imgPlanBook;
		TextView tvName;
		TextView tvNum;
		CheckBox checkBox;
		LinearLayout planLayout;
		View line;
	}

	public void setData(Map<String, List<PlanBookBean.Plan>> planInfo, boolean[] checkedArr) {
		mPlanBook = planInfo;
		mNames.clear();
		Set<String> names = mPlanBook.keySet();
		for (String name : names) {
			mNames.add(name);
		}
		if (planInfo != null) {
			mCheckedArr = checkedArr;
			notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(PlanBookAdapter adapter, int position);
		void isSelectAll(boolean isSelectAll);
	}
}
