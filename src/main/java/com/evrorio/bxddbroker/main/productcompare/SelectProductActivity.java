/*
 * Lists the recently chosen products, kept as JSON in an LRU cache, and lets the user delete one,
 * pick one for comparison, or open a company list to choose a new one. A pick from the history
 * (compare) and an accepted result from CompanyListActivity are handled the same way. Each moves
 * the product to the front of the history, saves it, and finishes with result code 200, carrying
 * the product under "product". The adapter is handed the same list object that mProductBean holds,
 * so edits made here appear after notifyDataSetChanged.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.ProductBean;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;

/**
 * Description: 添加新产品 界面
 */
public class SelectProductActivity extends BaseActivity implements SelectProductListAdapter.OnHistoryProductOperateCallback {

	/** 返回结果成功 */
	public static final int REQUEST_PRODUCT_SUCCESSE = 200;

	/** 显示历史记录选择的产品 */
	private ListView mHistoryProductLv;

	/** 产品 适配器 **/
	private SelectProductListAdapter mSelectProductAdapter;

	/**
	 * This request code ties the company-list launch to its handling in onActivityResult.
	 */
	private static final int SELECT_COMPANY_AND_PRODUCT = 100;

	/** 产品数据集 */
	private ProductBean mProductBean;

	/** Json 转换 解析 工具类 */
	private Gson mGson;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_product);
	}

	@Override
	public void onInitViews() {
        mHistoryProductLv = (ListView) findViewById(R.id.list_history_product_selected);
	}

	@Override
	public void onInitListeners() {
        findViewById(R.id.ll_add_product).setOnClickListener(SelectProductActivity.this);
		findViewById(R.id.select_product_enter_company_list_tv).setOnClickListener(SelectProductActivity.this);
		mHistoryProductLv.setEmptyView(findViewById(R.id.select_product_empty_view));
	}

	@Override
	public void onInitData() {
        setTitle("选择产品", SelectProductActivity.this);
		setRightText("添加", SelectProductActivity.this);

		mGson = new Gson();
		String result = LruCacheHelper.getInstance().get("productListHistory");
		// Gson returns null when the cache has no entry, so an empty bean is used in that case.
		mProductBean = mGson.fromJson(result,ProductBean.class);
		if(mProductBean == null){
			mProductBean = new ProductBean();
		}

		mSelectProductAdapter = new SelectProductListAdapter(this);
		mHistoryProductLv.setAdapter(mSelectProductAdapter);
		mSelectProductAdapter.setData(mProductBean.data);
		mSelectProductAdapter.setOnHistoryProductOperateCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
            case R.id.header_back_ib:
                finish();
                break;
			case R.id.select_product_enter_company_list_tv:
			// The title bar's right text, the link text and the add row all open the same company
			// and product chooser.
			case R.id.header_right_text:
            case R.id.ll_add_product:
			{
				Intent intent = new Intent(SelectProductActivity.this,CompanyListActivity.class);
				intent.putExtra("type",CompanyListActivity.REQUEST_COMPANY_AND_PRODUCT);
				startActivityForResult(intent,SELECT_COMPANY_AND_PRODUCT);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that ends without setting a result returns no Intent, so the history is left
		// unchanged.
		if(data == null) {
			return;
		}
		switch (requestCode) {
			case SELECT_COMPANY_AND_PRODUCT:
				if (CompanyListActivity.REQUEST_PRODUCT_SUCCESSE == resultCode) {
					ProductBean.Product product = (ProductBean.Product)data.getSerializableExtra("product");
					// Any equal entry is removed before inserting at index 0, which keeps one copy
					// per product with the most recent first.
					if (mProductBean.data.contains(product)){
						mProductBean.data.remove(product);
					}
					mProductBean.data.add(0,product);
					save();

					// The child's Intent is passed back unchanged, so the caller reads the product
					// from the same "product" extra.
					setResult(REQUEST_PRODUCT_SUCCESSE,data);
					finish();
				}
				break;
		}
	}

	protected void save(){
		//存储到缓存
		String result = mGson.toJson(mProductBean);
		LruCacheHelper.getInstance().save("productListHistory",result);
	}

	@Override
	public void delete(ProductBean.Product product) {
		mProductBean.data.remove(product);
		// The adapter shares this list, so a refresh is enough to drop the row; save then writes
		// the shortened history to the cache.
		mSelectProductAdapter.notifyDataSetChanged();

		save();
	}

	@Override
	public void policyDetail(ProductBean.Product product) {
	}

	@Override
	public void compare(ProductBean.Product product) {
		if (mProductBean.data.contains(product)){
			mProductBean.data.remove(product);
		}
		mProductBean.data.add(0,product);

		save();

		Intent intent = new Intent();
		intent.putExtra("product",product);
		setResult(REQUEST_PRODUCT_SUCCESSE,intent);
		finish();
	}
}
