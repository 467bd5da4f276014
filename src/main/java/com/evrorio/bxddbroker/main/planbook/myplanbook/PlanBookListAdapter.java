/*
 * Binds a flat list of plans to rows with a product image, name, description, new and hot badges,
 * a delete button and an edit-mode checkbox. setData swaps in the list together with a
 * caller-owned checked array indexed by position. getView rebinds every listener on each call, so
 * a recycled row always reports its current position and plan. Checkbox changes write into that
 * array and go to OnItemClickListener.checkItem. Row taps toggle the box in edit mode and
 * otherwise call onItemClick, while the delete button hands the plan to OnPlanBookActionCallback.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.PlanBookBean;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.view.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PlanBookListAdapter extends BaseAdapter {

	private List<PlanBookBean.Plan> mPlanList;
	private LayoutInflater mInflater;
	/**
	 * Shared with the caller, who reads selections from it; it must be at least as long as the
	 * plan list.
	 */
	private boolean[] mCheckedArr;
	private OnItemClickListener mListener;
	private OnPlanBookActionCallback mCallback;

	private boolean mEditMode = false;

	public PlanBookListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData runs.
		return null == mPlanList ? 0 : mPlanList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.planbook_list_item, null);
			holder = new ViewHolder();
            holder.iconIv = (SelectableRoundedImageView) convertView.findViewById(R.id.planbook_item_icon_iv);
            holder.newIv = (ImageView) convertView.findViewById(R.id.planbook_item_new_iv);
            holder.hotIv = (ImageView) convertView.findViewById(R.id.planbook_item_hot_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.planbook_item_name_tv);
            holder.descrptionTv = (TextView) convertView.findViewById(R.id.planbook_item_descrption_tv);
            holder.deleteIv = (ImageView) convertView.findViewById(R.id.planbook_item_delete_iv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_item_cb);
            holder.planLayout = (RelativeLayout) convertView.findViewById(R.id.layout);
            holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PlanBookBean.Plan plan = (PlanBookBean.Plan) getItem(position);

		// Both the loading and the failure placeholders use the same image, so a broken URL looks
		// the same as a load still in progress.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.product_img_loading)
                .showImageOnFail(R.mipmap.product_img_loading);
		// An empty URL skips the loader and sets the placeholder directly, which also replaces any
		// image left on a recycled row.
		if (!TextUtils.isEmpty(plan.p_img)) {
            ImageLoaderHelper.getInstance().displayImage(plan.p_img, holder.iconIv, builder);
        } else {
			holder.iconIv.setImageResource(R.mipmap.product_img_loading);
		}
        holder.iconIv.setCornerRadiiDP(5.0F, 5.0F, 5.0F, 5.0F);
        holder.nameTv.setText(plan.p_name);
        holder.descrptionTv.setText(plan.p_desc);

        // The badges go through the helpers below, which only call setVisibility when the
        // visibility actually changes.
        if(plan.isNew()){
            setViewVisibility(holder.newIv);
        }else{
            setViewGone(holder.newIv);
        }

        if(plan.isHot()){
            setViewVisibility(holder.hotIv);
        }else{
            setViewGone(holder.hotIv);
        }

		// The listener captures this row's plan, so it is set again on every bind; otherwise a
		// recycled view would delete the plan it showed before.
		holder.deleteIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
                    mCallback.delete(plan);
                }
			}
		});
		if (mEditMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// Replaced before the state is restored below, so the restore is reported under this row's
		// position; if the recycled box held the other state, restoring fires checkItem with the
		// stored value.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCheckedArr[position] = isChecked;
                mListener.checkItem(position ,mCheckedArr[position]);
			}
		});

        if(holder.checkBox.isChecked() != mCheckedArr[position]){
            holder.checkBox.setChecked(mCheckedArr[position]);
        }

		final CheckBox checkBox = holder.checkBox;

		holder.planLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEditMode) {
					// The toggle goes through the checkbox listener, which updates the array and
					// calls checkItem.
					checkBox.toggle();
					if (!checkBox.isChecked() && mListener != null) {

					}
				} else {
					if (mListener != null) {
						mListener.onItemClick(position);
					}
				}
			}
		});
		// Hides the divider only under the last plan.
		if(position == mPlanList.size()-1){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Edit mode only changes checkbox visibility and what a row tap does; the checked array is
	 * left as it is.
	 */
	public void setEditable(boolean editable) {
		mEditMode = editable;
		notifyDataSetChanged();
	}

	private class ViewHolder {
        SelectableRoundedImageView iconIv;
        ImageView newIv;
        ImageView hotIv;
        TextView nameTv;
        TextView descrptionTv;
        ImageView deleteIv;
        CheckBox checkBox;
        RelativeLayout planLayout;
        View line;
	}

	/**
	 * A null list is ignored and leaves the previous list and array in place; the array length is
	 * not compared with the list.
	 */
	public void setData(List<PlanBookBean.Plan> planList, boolean[] checkedArr) {
		if (planList != null) {
			mPlanList = planList;
			mCheckedArr = checkedArr;
			notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

    /**
     * Skips setVisibility when the view is already gone; setViewVisibility below does the same for
     * visible.
     */
    public void setViewGone(View v){
        if(v.getVisibility() != View.GONE){
            v.setVisibility(View.GONE);
        }
    }

    public void setViewVisibility(View v){
        if(v.getVisibility() != View.VISIBLE){
            v.setVisibility(View.VISIBLE);
        }
    }

	public interface OnItemClickListener {
		void checkItem(int position, boolean isCheck);
		void onItemClick(int position);
	}

    public void setOnPlanBookActionCallback(OnPlanBookActionCallback callback){
        mCallback = callback;
    }

    public interface OnPlanBookActionCallback {
        void delete(PlanBookBean.Plan plan);
    }
}
