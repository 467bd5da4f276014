/*
 * Shows a read-only profile of a team member passed in by the launching Intent: avatar, name, sex,
 * phone, customer and policy totals, and an introduction. onInitViews looks up the views and
 * onInitData fills them from the TeamMember stored under the "member" extra. No listeners are set
 * and clicks are not handled.
 */
package com.evrorio.bxddbroker.main.mine.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.TeamMemberBean;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.view.CircleImageView;
import com.evrorio.bxddbroker.view.LabelEditTextView;

// 成员信息界面
public class MemberInfoActivity extends BaseActivity {
    private CircleImageView mHeadImg;

    private LabelEditTextView mNameLabelEt;
    private LabelEditTextView mSexLabelEt;
    private LabelEditTextView mPhoneLabelEt;
    private LabelEditTextView mTotalConsumerLabelEt;
    private LabelEditTextView mTotalInsuranceCountLabelEt;
    private TeamMemberBean.TeamMember mTeamMember;

    private LinearLayout llIntroduceLayout;
    private TextView tvIntroduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
    }

    @Override
    public void onInitViews() {
        mHeadImg = (CircleImageView) findViewById(R.id.head_img);
        mNameLabelEt = (LabelEditTextView) findViewById(R.id.member_info_name_et);
        mSexLabelEt = (LabelEditTextView) findViewById(R.id.member_info_sex_et);
        mPhoneLabelEt = (LabelEditTextView) findViewById(R.id.member_info_phone_et);
        mTotalConsumerLabelEt = (LabelEditTextView) findViewById(R.id.member_info_total_consumer_et);
        mTotalInsuranceCountLabelEt = (LabelEditTextView) findViewById(R.id.member_info_total_insurance_count_et);
        llIntroduceLayout = (LinearLayout) findViewById(R.id.ll_introduce_layout);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
    }

    @Override
    public void onInitListeners() {
    }

    @Override
    public void onInitData() {
        setTitle("成员信息");
        // The extra must be present and be a TeamMember, since every field below is read from it
        // without a null check.
        mTeamMember = (TeamMemberBean.TeamMember) getIntent().getSerializableExtra("member");
        //头像
        if (!TextUtils.isEmpty(mTeamMember.HeadImg)) {
            ImageLoaderHelper.getInstance().displayImage(mTeamMember.HeadImg, mHeadImg);
        } else {
            // Without a head image URL, the default image is shown with a white border.
            mHeadImg.setImageResource(R.mipmap.img_default);
            mHeadImg.setBorderColorResource(R.color.white);
        }
        //姓名
        mNameLabelEt.setText(mTeamMember.CName);
        //性别
        if (mTeamMember.Sexy.equals("1")) {
            mSexLabelEt.setText("男");
        } else {
            mSexLabelEt.setText("女");
        }
        //手机
        mPhoneLabelEt.setText(mTeamMember.Mobile);
        // The totals are shown as given, for example customer 12 becomes "共12人" and amount 4
        // becomes "共4张".
        mTotalConsumerLabelEt.setText("共" + mTeamMember.customer + "人");
        mTotalInsuranceCountLabelEt.setText("共" + mTeamMember.amount + "张");
        // With an introduction, the tips text is hidden and the introduction is shown; with none,
        // the tips text is shown and the introduction view is hidden.
        if (!TextUtils.isEmpty(mTeamMember.describe)) {
            findViewById(R.id.tv_tips).setVisibility(View.GONE);
            tvIntroduce.setText(mTeamMember.describe);
        } else {
            findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
            tvIntroduce.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
