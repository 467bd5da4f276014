/*
 * Binds the product history list to rows that show the name, company, intro and a rounded icon,
 * each with delete, detail and compare buttons. Row views are recycled through a ViewHolder kept
 * in the view tag. The button listeners are rebuilt on every bind, so each one captures the
 * product of the row being drawn. Button taps go to a single callback, which owns the data
 * changes; the adapter only reads the list it was given.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.ProductBean;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.view.SelectableRoundedImageView;

import java.util.List;

/**
 * Description: 从历史记录中选择产品 数据适配器
 */
public class SelectProductListAdapter extends BaseAdapter {

	private List<ProductBean.Product> mProductList;

	private LayoutInflater mInflater;

	public SelectProductListAdapter(Context context){
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty. getItem has no such check and relies on the
		// list view asking only for positions below this count.
		return (mProductList == null) ? 0 : mProductList.size();
	}

	@Override
	public Object getItem(int i) {
		return mProductList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so a row is identified by its position alone.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if(view == null){
			view = mInflater.inflate(R.layout.history_product_list_item,null);
			viewHolder = new ViewHolder();
			viewHolder.imgProductIcon = (SelectableRoundedImageView) view.findViewById(R.id.history_product_icon_iv);
			viewHolder.tvSelectProductName = (TextView) view.findViewById(R.id.history_product_name_tv);
			viewHolder.tvSelectCompany = (TextView) view.findViewById(R.id.history_product_company_tv);
			viewHolder.tvProductContent = (TextView) view.findViewById(R.id.history_product_intro_tv);

			viewHolder.tvDelete = (TextView) view.findViewById(R.id.history_product_delete_tv);
			viewHolder.tvPolicyDetail = (TextView) view.findViewById(R.id.history_product_detail_tv);
			viewHolder.tvAddCompare = (TextView) view.findViewById(R.id.history_product_add_compare_tv);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final ProductBean.Product product = (ProductBean.Product) getItem(i);
		viewHolder.tvSelectProductName.setText(product.productName);
		viewHolder.tvProductContent.setText(product.intro);
		viewHolder.tvSelectCompany.setText(product.companyName);
		ImageLoaderHelper.getInstance().displayImage(product.image,viewHolder.imgProductIcon);

		//为组件设置圆角
		viewHolder.imgProductIcon.setCornerRadiiDP(5,5,5,5);

		// Listeners are attached only when a callback is set at bind time; rows bound before that
		// get no click handling from here.
		if(mCallback != null) {
			viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.delete(product);
				}
			});
			viewHolder.tvPolicyDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.policyDetail(product);
				}
			});
			viewHolder.tvAddCompare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.compare(product);
				}
			});
		}

		return view;
	}

	class ViewHolder{
		TextView tvSelectProductName;
		TextView tvSelectCompany;
		TextView tvProductContent;
		SelectableRoundedImageView imgProductIcon;
		TextView tvDelete;
		TextView tvPolicyDetail;
		TextView tvAddCompare;
	}

	/**
	 * The caller's list is kept by reference, so later edits to it appear on the next
	 * notifyDataSetChanged.
	 */
	public void setData(List<ProductBean.Product> productList){
		mProductList = productList;
		notifyDataSetChanged();
	}

	public void setOnHistoryProductOperateCallback(OnHistoryProductOperateCallback callback){
		mCallback = callback;
	}

	/**
	 * Receives the delete, detail and compare taps, each with the product of the tapped row.
	 */
	private OnHistoryProductOperateCallback mCallback;

	public interface OnHistoryProductOperateCallback {
		public void delete(ProductBean.Product product);
		public void policyDetail(ProductBean.Product product);
		public void compare(ProductBean.Product product);
	}
}
