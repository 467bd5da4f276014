/*
 * Shows one team member's profile and two switchable lists, accumulated customers and accumulated
 * policies, stacked in the ll_container area. The member arrives as a Serializable extra. The
 * whole extras Bundle is kept and handed to whichever list fragment is added, and the member is
 * passed on to MemberInfoActivity. Tapping a tab restyles both tabs through setCurrentPage and
 * swaps fragments through switch2Fragment. mLastFragmentClass is shared state: it records which
 * fragment is showing, so the next switch can find and hide it by its factory tag.
 */
package com.evrorio.bxddbroker.main.mine.team;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.appcommon.FragmentFactory;
import com.evrorio.bxddbroker.bean.TeamMemberBean;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.view.CircleImageView;

/**
 * 成员详情
 */
public class MemberDetailActivity extends BaseActivity {

    /**
     * Extra key under which the member is sent to MemberInfoActivity. It differs from
     * "team_member", the key this screen reads its own input from.
     */
    public static final String MEMBER = "member";

    /**
     * 累计客户
     */
    private TextView tvTotalCustomer;
    /**
     * 累计保单
     */
    private TextView tvTotalPolicy;
    /**
     * 客户数量
     */
    private TextView tvNumCustomer;
    /**
     * 保单数量
     */
    private TextView tvNumPolicy;
    /**
     * 累计客户下面的视图
     */
    private View viewTotalCustomer;
    /**
     * 累计保单下面的视图
     */
    private View viewTotalPolicy;
    /**
     * 当前Fragment
     */
    private Class mLastFragmentClass;

    /**
     * Whole extras Bundle of the starting Intent, reused as the arguments of each list fragment
     * added.
     */
    private Bundle mBundle;
    private TeamMemberBean.TeamMember mTeamMember;

    //头像
    private CircleImageView mHeadImgView;
    //姓名
    private TextView mNameTv;
    //电话
    private TextView mPhoneTv;
    //本月新增客户
    private TextView mNewCustomerTv;
    //本月新增保单
    private TextView mNewPolicyTv;
    //角色标签
    private TextView tvPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);
    }

    @Override
    public void onInitViews() {
        tvTotalCustomer = (TextView) findViewById(R.id.member_detail_total_customer_tv);
        tvTotalPolicy = (TextView) findViewById(R.id.member_detail_total_policy_tv);
        tvNumCustomer = (TextView) findViewById(R.id.member_detail_number_customer_tv);
        tvNumPolicy = (TextView) findViewById(R.id.member_detail_number_policy_tv);
        viewTotalCustomer = findViewById(R.id.member_detail_total_customer_view);
        viewTotalPolicy = findViewById(R.id.member_detail_total_policy_view);

        mHeadImgView = (CircleImageView) findViewById(R.id.member_detail_head_img);
        mNameTv = (TextView) findViewById(R.id.member_detail_name_tv);
        mPhoneTv = (TextView) findViewById(R.id.member_detail_phone_tv);
        mNewCustomerTv = (TextView) findViewById(R.id.member_detail_new_customer_tv);
        mNewPolicyTv = (TextView) findViewById(R.id.member_detail_new_policy_tv);
        tvPosition = (TextView) findViewById(R.id.member_detail_label_tv);

        // Styles the customer tab as selected before any fragment exists. This matches the
        // TotalCustomerFragment that onInitData installs first.
        setCurrentPage(0);
    }

    @Override
    public void onInitListeners() {
        setTitle("成员资料", this);
        this.findViewById(R.id.member_detail_total_consumer_layout).setOnClickListener(this);
        this.findViewById(R.id.member_detail_total_insurance_layout).setOnClickListener(this);
        this.findViewById(R.id.member_detail_enter_info_layout).setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        mBundle = getIntent().getExtras();
        // Requires the starting Intent to carry a TeamMember under "team_member"; every field
        // shown below is read from it.
        mTeamMember = (TeamMemberBean.TeamMember) mBundle.getSerializable("team_member");
        if (TextUtils.isEmpty(mTeamMember.CName)) {
            mNameTv.setText("未填写");
        } else {
            mNameTv.setText(mTeamMember.CName);
        }

        mPhoneTv.setText(mTeamMember.Mobile);
        tvNumCustomer.setText(mTeamMember.customer);
        tvNumPolicy.setText(mTeamMember.amount);

        if (!TextUtils.isEmpty(mTeamMember.position)) {
            tvPosition.setText(mTeamMember.position);
        } else {
            // Members with an empty position get the default label "保险人".
            tvPosition.setText("保险人");
        }

        // Formats a 7-character label plus the count. For example, customerUp "5" gives an
        // 8-character string whose last character is coloured by convertString.
        String tempStr =  String.format("本月新增客户：%s", mTeamMember.customerUp);
        SpannableString spannableString = convertString(tempStr, Color.parseColor("#FF9933"), 12, 0, tempStr.length());
        mNewCustomerTv.setText(spannableString);

        tempStr =  String.format("本月新增保单：%s", mTeamMember.amountUp);
        spannableString = convertString(tempStr, Color.parseColor("#FF9933"), 12, 0, tempStr.length());
        mNewPolicyTv.setText(spannableString);

        // Loads the remote avatar when a HeadImg URL is present. Otherwise it shows the bundled
        // default image with a white border.
        if (!TextUtils.isEmpty(mTeamMember.HeadImg)) {
            ImageLoaderHelper.getInstance().displayImage(mTeamMember.HeadImg, mHeadImgView);
        }else{
            mHeadImgView.setImageResource(R.mipmap.img_default);
            mHeadImgView.setBorderColorResource(R.color.white);
        }


        // Installs the first list with replace, tagged with the factory's name for its class.
        // switch2Fragment later looks the fragment up by that same tag.
        BaseFragment fragment = FragmentFactory.getFactory().getFragments(this,TotalCustomerFragment.class);
        fragment.setArguments(mBundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.ll_container, fragment, FragmentFactory.getFactory().getFragmentName(fragment.getClass()));
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();

        // Records the fragment now showing, so the first tab switch can hide it.
        mLastFragmentClass = fragment.getClass();
    }

    /**
     * The colour span ignores start and always begins at index 7, while the size span covers start
     * to end in dp because of the true flag. With "本月新增保单：12" and end 9, the whole text is 12dp
     * and only "12" (indices 7 to 8) is coloured. end must be at least 7, or setSpan will reject
     * the range.
     */
    public SpannableString convertString(String srcStr, int color, int textSize, int start, int end) {
        SpannableString spannableString = new SpannableString(srcStr);
        // the color starts after the 7-character label prefix
        spannableString.setSpan(new ForegroundColorSpan(color), 7, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize, true),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the member's full profile, passing the same TeamMember object under MEMBER.
            case R.id.member_detail_enter_info_layout:
            {
                Intent intent = new Intent(this, MemberInfoActivity.class);
                intent.putExtra(MEMBER, mTeamMember);
                startActivity(intent);
            }
                break;
            // Restyles the tabs first and then swaps the fragment. Both steps use the shared
            // mBundle as data.
            case R.id.member_detail_total_consumer_layout:
                setCurrentPage(0);
                switch2Fragment(TotalCustomerFragment.class, mBundle);
                break;
            case R.id.member_detail_total_insurance_layout:
                setCurrentPage(1);
                switch2Fragment(TotalPolicyFragment.class, mBundle);
                break;
            case R.id.header_back_ib:
                finish();
                break;
        }
    }

    /**
     * 设置当前Page的样式
     */
    private void setCurrentPage(int index) {

        // Index 0 selects the customer tab and 1 the policy tab. Each case colours one pair of
        // text views and shows only its own underline view. Any other index changes nothing.
        switch (index) {
            case 0:
                selected(true, tvTotalCustomer, tvNumCustomer);
                selected(false, tvTotalPolicy, tvNumPolicy);
                setViewVisibility(viewTotalCustomer);
                setViewGone(viewTotalPolicy);
                break;
            case 1:
                selected(false, tvTotalCustomer, tvNumCustomer);
                selected(true, tvTotalPolicy, tvNumPolicy);
                setViewVisibility(viewTotalPolicy);
                setViewGone(viewTotalCustomer);
                break;
        }
    }

    private void selected(boolean isSelected, TextView... textViews) {
        // Picks a colour resource id, theme_color when selected and text_color otherwise, and
        // resolves it to a colour value for each view passed.
        int color = isSelected ? R.color.theme_color : R.color.text_color;

        for (TextView textView : textViews) {
            textView.setTextColor(getResources().getColor(color));
        }
    }

    @Override
    public void setViewGone(View view) {
        // Writes the visibility only when it differs from the current value. setViewVisibility
        // below follows the same rule.
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void setViewVisibility(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fragment切换方法
     *
     * @param targetFragment 目标Fragment
     */
    public void switch2Fragment(Class<?> targetFragment) {
        switch2Fragment(targetFragment, null);
    }

    /**
     * Fragment切换方法
     *
     * @param targetFragment 目标Fragment
     * @param data           传递的数据
     */
    public void switch2Fragment(Class<?> targetFragment, Bundle data) {
        // All hide, add and show steps go into one transaction, so they are applied together at
        // commit.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //隐藏上一个Fragment
        String hideFragmentName = FragmentFactory.getFactory().getFragmentName(mLastFragmentClass);
        // Finds the previous fragment by the tag it was added under. If none is found, nothing is
        // hidden.
        Fragment hideFragment = getSupportFragmentManager().findFragmentByTag(hideFragmentName);
        if (hideFragment != null) {
            fragmentTransaction.hide(hideFragment);
        }
        //显示Fragment
        Fragment showFragment = FragmentFactory.getFactory().getFragments(this, targetFragment);
        // A fragment is added, tagged and given arguments only the first time. One already added
        // is just shown again and keeps the Bundle it got then.
        if (!showFragment.isAdded()) {
            String showFragmentName = FragmentFactory.getFactory().getFragmentName(showFragment.getClass());
            fragmentTransaction.add(R.id.ll_container, showFragment, showFragmentName);
            if (data != null) {
                showFragment.setArguments(data);
            }
        }
        fragmentTransaction.show(showFragment);

        fragmentTransaction.commit();
        // Stores the requested class, which getFragmentName turns back into the tag used to hide
        // this fragment on the next switch.
        mLastFragmentClass = targetFragment;
    }
}
