/*
 * Shows one policy as swipeable pages with a row of indicator dots. Page 0 is a detail fragment
 * built from the intent extras, and each following page shows one entry of the policy's imagesUrl.
 * onInitData reads the InsuranceInfo from the intent, creates one radio button per page and
 * installs MyViewPagerAdapter. The page-change listener set in onInitListeners then checks the
 * button for the selected page, so it depends on mRadioButtons having been filled by onInitData.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;

import java.util.ArrayList;
import java.util.List;

public class InsuranceDetailActivity extends BaseActivity {

    public static final String INSURANCE_INFO = "insurance";
    public static final String COMPANY_INFO="company";
    private ViewPager mViewPager;
    private RadioGroup mGroup;
    /**
     * Number of image URLs; stays 0 when imagesUrl is null.
     */
    private int mImageCount;
    private ConsumerInsuranceBean.InsuranceInfo mInsuranceInfo;
    /**
     * One slot per page, the image count plus one; every slot stays null when there are no images.
     */
    private RadioButton[] mRadioButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_detail);
    }

    @Override
    public void onInitViews() {
        mViewPager = (ViewPager) findViewById(R.id.insurance_detail_container);
        mGroup = (RadioGroup) findViewById(R.id.insurance_bottom_rg);
    }

    @Override
    public void onInitListeners() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ll_delete).setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The null check covers the no-image case, where the single slot for the detail
                // page holds no button.
                if (mRadioButtons[position] != null) {
                    mRadioButtons[position].setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onInitData() {
        if (getIntent() == null) {
            t("保单不存在");
            this.finish();
        } else {
            mInsuranceInfo = (ConsumerInsuranceBean.InsuranceInfo) getIntent().getSerializableExtra(INSURANCE_INFO);
            if(mInsuranceInfo.imagesUrl!=null) {
                mImageCount = mInsuranceInfo.imagesUrl.length;
            }
            // Example: three image URLs give four pages and four buttons with ids 0 to 3, with
            // button 0 checked first.
            mRadioButtons = new RadioButton[mImageCount + 1];
            for (int i = 0; i < mImageCount + 1; i++) {
                // With no images no button is added, so a lone detail page shows no dots.
                if(mImageCount>0) {
                    RadioButton button = new RadioButton(context);
                    button.setButtonDrawable(R.drawable.insurance_detail_selector);
                    button.setId(i);
                    button.setClickable(false);
                    mGroup.addView(button);
                    button.setPadding(10, 0, 10, 0);
                    if (i == 0) {
                        button.setChecked(true);
                    }
                    mRadioButtons[i] = button;
                }
            }
            // The adapter gets the image count and adds one page for the detail fragment itself.
            mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), mImageCount));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
        }
    }

    /**
     * Builds all fragments up front: an ElectriDetailFragment at position 0 and one
     * OneCloudFragment for each image.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public MyViewPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            // Each fragment first gets the activity's full intent extras as its arguments.
            Bundle data = getIntent().getExtras();
            for (int i = 0; i < count + 1; i++) {
                Fragment fragment;
                if (i == 0) {
                    fragment = new ElectriDetailFragment();
                } else {
                    fragment = new OneCloudFragment();
                }
                fragment.setArguments(data);
                fragments.add(fragment);
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            // An image page not yet added has its arguments replaced by a bundle that holds only
            // imageUrl; position 2, for instance, receives imagesUrl[1]. If that lookup throws,
            // the error is logged and the bundle stays empty.
            if (!fragment.isAdded() && position >= 1) {
                Bundle data = new Bundle();
                try {
                    data.putString("imageUrl",
                            mInsuranceInfo.imagesUrl[position - 1].toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.setArguments(data);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
