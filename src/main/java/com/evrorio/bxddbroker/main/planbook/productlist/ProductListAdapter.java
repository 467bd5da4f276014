/*
 * Binds a product list to rows that show an image, the name followed by "new"/"hot" badge images,
 * a short intro and a divider. setData takes the list out of a ProductBean and triggers a redraw.
 * getView reuses inflated rows through a ViewHolder stored as the view's tag.
 */
package com.evrorio.bxddbroker.main.planbook.productlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.ProductBean;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.view.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	private List<ProductBean.Product> mProductList;
	private LayoutInflater mInflater;
	private Context mContext;

	public ProductListAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows before setData supplies data.
		return mProductList == null ? 0 : mProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Views are inflated and looked up only for new rows; recycled rows reuse the holder kept
        // in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.product_list_item,null);
            holder = new ViewHolder();
            holder.iconIv = (SelectableRoundedImageView)convertView.findViewById(R.id.product_item_icon_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.product_item_name_tv);
            holder.descrptionTv = (TextView) convertView.findViewById(R.id.product_item_descrption_tv);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductBean.Product product = (ProductBean.Product) getItem(position);

		// The loading and failure placeholders are the same image.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.product_img_loading)
				.showImageOnFail(R.mipmap.product_img_loading);
		ImageLoaderHelper.getInstance().displayImage(product.image, holder.iconIv, builder);

		holder.iconIv.setCornerRadiiDP(5,5,5,5);

		// labelStart is the index just after the name and its trailing space. For "Abc", a new and
		// hot product gives "Abc newhot" with labelStart 4. "new" is found at 4 and spans 4–7, and
		// "hot" is found at 7 and spans 7–10; each span is then drawn as its badge image.
		String sText = product.productName + " ";
		int labelStart = sText.length();
		String strHot = "hot";
		String strNew = "new";
		if (product.isNew()) {
			sText += strNew;
		}
		if (product.isHot()) {
			sText += strHot;
		}
		SpannableString spannable = new SpannableString(sText);
		// The labels are looked for after the name only, so a name holding "hot" or "new" keeps it.
		int indexHot = sText.indexOf(strHot, labelStart);
		if(-1 != indexHot){
			ImageSpan span = new ImageSpan(mContext, R.mipmap.plan_label_hot, ImageSpan.ALIGN_BASELINE);
			spannable.setSpan(span, indexHot, indexHot + strHot.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		int indexNew = sText.indexOf(strNew, labelStart);
		if(-1 != indexNew){
			ImageSpan span = new ImageSpan(mContext, R.mipmap.plan_label_new, ImageSpan.ALIGN_BASELINE);
			spannable.setSpan(span, indexNew, indexNew + strNew.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		holder.nameTv.setText(spannable);
		holder.descrptionTv.setText(product.intro);
		// Only the last row hides its divider. Other rows set it visible explicitly, because a
		// recycled view may still carry the hidden state.
		if(position == mProductList.size()-1){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * A null bean is ignored and the current list stays.
	 */
	public void setData(ProductBean productBean) {
		if (productBean != null) {
			mProductList = productBean.data;
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		TextView nameTv;
		SelectableRoundedImageView iconIv;
		TextView descrptionTv;
		View line;
	}
	
	/**
	 * These helpers change visibility only when it differs from the target.
	 */
	public void setViewGone(View view){
		if(view.getVisibility()!=View.GONE){
			view.setVisibility(View.GONE);
		}
	}
	public void setViewVisibility(View view){
		if(view.getVisibility()!=View.VISIBLE){
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the source as a drawable resource id, so a non-numeric source throws
	 * NumberFormatException. The bounds are set to the intrinsic size so Html can lay the image
	 * out inline.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
	    @Override
	    public Drawable getDrawable(String source) {
	        int rId = Integer.parseInt(source);
	        Drawable drawable = mContext.getResources().getDrawable(rId);
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        return drawable;
	    }
	};
}
