/*
 * Hosts the policy-book section. A header text shows the current company, and a radio group swaps
 * three child fragments (product list, combined plans, my policy books) in one container.
 * onInitData restores the cached company, falling back to CompanyBean.DEFAULT_COMPANY when it is
 * not a product company, and commits the product list as the first child. switch2Fragment hides
 * the child recorded in mLastFragmentClass and shows the target, adding it only on first use, so
 * children are reused rather than recreated. Tapping the header opens either the receipt screen or
 * a company picker, whose result notifyDataChanged pushes to the product-list and combined-plan
 * children.
 */
package com.evrorio.bxddbroker.main.planbook;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.appcommon.FragmentFactory;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.main.planbook.combineplan.CombinePlanFragment;
import com.evrorio.bxddbroker.main.planbook.myplanbook.MyPlanBookFragment;
import com.evrorio.bxddbroker.main.planbook.productlist.ProductListFragment;
import com.evrorio.bxddbroker.main.productcompare.CompanyListActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;

/**
 * 投保书界面
 */
public class PlanbookFragment extends BaseFragment {

    private RadioGroup mRadioGroup;
    private TextView mRightTv;
    /**
     * Request code that links onActivityResult to the company picker started from the header.
     */
    private static final int SELECT_COMPANY = 1000;
    // 是否显示出投保书, 默认没显示
    private boolean mIsPlanbookShowed = false;

    /**
     * Class of the visible child; its factory name is the tag switch2Fragment looks up to hide
     * that child.
     */
    private Class mLastFragmentClass;   // 上一个Fragment的类名称
    public static final String COMPANY = "company";
    /**
     * Company name shown in the header once onInitData has checked it against the product
     * companies.
     */
    private String mUserCompany;
    private CompanyBean.Company mCurrentCompany;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_service, null);

        int color;
        // Resources.getColor(int, Theme) exists from API 23 (M); older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.theme_color, null);
        } else {
            color = getResources().getColor(R.color.theme_color);
        }
        setStatusBarTintColor(color);

        return mView;
    }

    @Override
    public void onInitViews() {

        mRightTv = (TextView) findViewById(R.id.header_right_tv);
        mRadioGroup = (RadioGroup) findViewById(R.id.service_rg);
    }

    @Override
    public void onInitListeners() {
        mRightTv.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // 改变现在所使用的公司信息
                CompanyBean.Company company = CompanyBean.findCompany(mRightTv.getText().toString());
                // The company is looked up from the header text on every switch, so once
                // notifyDataChanged updates the header, the newest company is the one bundled.
                final Bundle data = new Bundle(1);
                data.putSerializable(PlanbookFragment.COMPANY, company);

                switch (checkedId) {
                    case R.id.service_product_list_rb: {
                        switch2Fragment(ProductListFragment.class, data);
                        break;
                    }
                    case R.id.service_combine_plan_rb: {
                        switch2Fragment(CombinePlanFragment.class, data);
                        break;
                    }
                    // My policy books gets no company bundle.
                    case R.id.service_planbook_rb: {
                        switch2Fragment(MyPlanBookFragment.class);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onInitData() {
        // If the cache holds a name that is not among CompanyBean.getProductCompany(), or holds
        // nothing, exist stays false and the default company is used. The loop keeps scanning
        // after a match, but the flag only ever turns true.
        mUserCompany = CacheUtils.getString("current_company");
        boolean exist = false;
        String[] productCompany = CompanyBean.getProductCompany();
        for (String company : productCompany) {
            if (TextUtils.equals(company, mUserCompany)) {
                exist = true;
            }
        }
        if (!exist) {
            mUserCompany = CompanyBean.DEFAULT_COMPANY;
        }

        mRightTv.setText(mUserCompany);
        mCurrentCompany = CompanyBean.findCompany(mUserCompany);

        // The first child goes in with replace, so the container holds only the product list. Its
        // tag is the factory name that switch2Fragment later uses to find it.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        BaseFragment fragment = FragmentFactory.getFactory().getFragments(this, ProductListFragment.class);

        // 保存公司信息
        final Bundle data = new Bundle(1);
        data.putSerializable(COMPANY, mCurrentCompany);

        fragment.setArguments(data);
        fragmentTransaction.replace(R.id.service_container_layout, fragment,
                FragmentFactory.getFactory().getFragmentName(ProductListFragment.class));
        fragmentTransaction.commit();

        // Records the visible child so the first radio switch knows what to hide.
        mLastFragmentClass = ProductListFragment.class;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_tv: {
                // A set mIsPlanbookShowed sends the tap to the receipt screen; otherwise the
                // company picker opens for a result under SELECT_COMPANY.
                if (mIsPlanbookShowed) {
                    Intent intent = new Intent(getActivity(), PlanbookReceiptActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CompanyListActivity.class);
                    intent.putExtra("type", CompanyListActivity.REQUEST_COMPANY); // 只用来标识是投保书用的
                    startActivityForResult(intent, SELECT_COMPANY);
                }
                break;
            }
        }
    }

    /**
     * Hide and show do not recreate the view, so the theme-coloured status bar is reapplied here
     * each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            int color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.theme_color, null);
            } else {
                color = getResources().getColor(R.color.theme_color);
            }
            setStatusBarTintColor(color);
        }
    }

    /**
     * 接收公司列表更改后的结果
     *
     * @param requestCode：請求碼,作為區分某個組件進行返回的標識
     * @param resultCode：執行成功的狀態
     * @param data：返回來的數據
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, as is any result code other than
        // REQUEST_COMPANY_SUCCESS.
        if (data != null) {
            switch (requestCode) {
                case SELECT_COMPANY: {
                    if (CompanyListActivity.REQUEST_COMPANY_SUCCESS == resultCode) {
                        final CompanyBean.Company company = (CompanyBean.Company)data.getSerializableExtra("company");
                        notifyDataChanged(company);
                    }
                    break;
                }
            }

        }
    }

    // 当公司列表发生了更改时调用
    public void notifyDataChanged(CompanyBean.Company company) {
        // 1. 改变mRightTv
        if (!TextUtils.equals(mRightTv.getText().toString(), company.shortname)) {

            // 2. 改变现在所使用的公司信息
            mCurrentCompany = company;

            // 通知子Fragment刷新数据
            mRightTv.setText(mCurrentCompany.shortname);
            // Nothing happens when the picked company's shortname already matches the header. Both
            // children come from the factory and are cast to OnCompanyChangedCallback, so
            // ProductListFragment and CombinePlanFragment must implement it or the cast throws
            // ClassCastException.
            OnCompanyChangedCallback productListCallback = (OnCompanyChangedCallback)FragmentFactory.getFactory().getFragments(this, ProductListFragment.class);
            productListCallback.onCompanyChanged(mCurrentCompany);

            OnCompanyChangedCallback combinePlanCallback = (OnCompanyChangedCallback)FragmentFactory.getFactory().getFragments(this, CombinePlanFragment.class);
            combinePlanCallback.onCompanyChanged(mCurrentCompany);
        }
    }

    /**
     * 回调接口
     */
    public interface OnCompanyChangedCallback {
        /**
         * Receives the newly picked company.
         */
        public void onCompanyChanged(CompanyBean.Company company);
    }

    /**
     * Shows the header again and sends its next tap back to the company picker.
     */
    public void userPlanbookHidden() {
        mIsPlanbookShowed = false;
        mRightTv.setVisibility(View.VISIBLE);
    }

    public void userPlanbookShowed() {
        mIsPlanbookShowed = true;
        // INVISIBLE keeps the header's space in the layout while hiding it.
        mRightTv.setVisibility(View.INVISIBLE);
    }

    /**
     * 切换Fragment
     *
     * @param targetFragment 需要切换到的Fragment
     */
    public void switch2Fragment(Class<?> targetFragment) {
        switch2Fragment(targetFragment, null);
    }

    /**
     * Example: switching from the product list to combined plans hides the fragment tagged with
     * ProductListFragment's factory name, then adds CombinePlanFragment under its own tag on first
     * use and shows it. Arguments are attached only on that first add, so later switches leave
     * them unchanged; company changes reach added children through onCompanyChanged.
     */
    public void switch2Fragment(Class<?> targetFragment, Bundle data) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // 1. 隐藏上一个fragment
        String hideFragmentName = FragmentFactory.getFactory().getFragmentName(mLastFragmentClass);
        Fragment hideFragment = getChildFragmentManager().findFragmentByTag(hideFragmentName);
        if (hideFragment != null) {
            fragmentTransaction.hide(hideFragment);
        }

        // 2. 从singleton工厂中获取需要显示的新Fragment
        Fragment showFragment = FragmentFactory.getFactory().getFragments(this, targetFragment);
        // A child already in the container is only shown, never added a second time.
        if (!showFragment.isAdded()) {
            String showFragmentName = FragmentFactory.getFactory().getFragmentName(showFragment.getClass());
            fragmentTransaction.add(R.id.service_container_layout, showFragment, showFragmentName);
            if (data != null) {
                showFragment.setArguments(data);
            }
        }
        fragmentTransaction.show(showFragment);
        fragmentTransaction.commit();

        // Remembered so the next switch hides this target.
        mLastFragmentClass = targetFragment;
    }
}
