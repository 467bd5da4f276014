/*
 * Shows a customer's header card: name, avatar, and a gender and birth-date line. The customer
 * comes from the intent, or from a cached copy when the versions match. loadData runs from both
 * onInitData and onResume, so the card is rebuilt each time the screen comes back into view.
 * Tapping the detail area opens ConsumerInfoActivity with the customer being shown.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.utils.IDCardUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.CircleImageView;
import com.google.gson.Gson;

/**
 * description：客户详情，无保单信息分析结果界面
 */

public class ConsumerEmptyDateDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the customer. ConsumerFragment uses this constant when launching the
     * screen, and its value equals ConsumerFragment.CONSUMER.
     */
    public static final String COMSUMER = "consumer";
    private TextView  tvRightText, tvName, tvInfo;//头部文字，客户名，年龄等信息
    private CircleImageView headImg;//客户头像
    private RelativeLayout detailLayout;

    /**
     * 客户实体类对象
     */
    private ConsumerBean mConsumer;
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_empty_date);
    }

    @Override
    public void onInitViews() {
        tvRightText = (TextView) findViewById(R.id.header_right_text);
        detailLayout = (RelativeLayout) findViewById(R.id.detail_layout);
        tvName = (TextView) findViewById(R.id.consumer_name_tv);
        tvInfo = (TextView) findViewById(R.id.consumer_info_tv);
        headImg = (CircleImageView) findViewById(R.id.consumer_head_img);
    }

    @Override
    public void onInitListeners() {
        detailLayout.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("客户详情", this);
        setRightText("家庭保单分析", this);
        tvRightText.setTextColor(getResources().getColor(R.color.dark_text_color));
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }


    public void loadData() {
        mGson = new Gson();
        mConsumer = (ConsumerBean) getIntent().getSerializableExtra(COMSUMER);
        // Cache entries are keyed per customer as "consumer_info" plus the uid. An equal P_version
        // means the cached JSON is used instead of the intent's bean. A different version
        // overwrites the cache with the intent's bean. When nothing is cached, nothing is saved.
        String value = LruCacheHelper.getInstance().get("consumer_info" + mConsumer.Uid);
        if (!TextUtils.isEmpty(value)) {
            ConsumerBean cachedConsumer = mGson.fromJson(value, ConsumerBean.class);
            if (TextUtils.equals(mConsumer.P_version, cachedConsumer.P_version)) {
                mConsumer = cachedConsumer;
            } else {
                LruCacheHelper.getInstance().save("consumer_info" + mConsumer.Uid, mGson.toJson(mConsumer));
            }
        }

        String sex = "", birthDay = "";
        // Gender and birth date fall back to values derived from the ID card number, but only when
        // the number passes validateCard.
        if (!TextUtils.isEmpty(mConsumer.Sexy)) {
            sex = mConsumer.Sexy;
        } else if (!TextUtils.isEmpty(mConsumer.cardNum) && IDCardUtils.validateCard(mConsumer.cardNum)) {
            sex = IDCardUtils.getSexByIdCard(mConsumer.cardNum);
        }

        if (!TextUtils.isEmpty(mConsumer.birthDate)) {
            birthDay = mConsumer.birthDate;
        } else if (!TextUtils.isEmpty(mConsumer.cardNum) && IDCardUtils.validateCard(mConsumer.cardNum)) {
            birthDay = IDCardUtils.getBirthByIdCard(mConsumer.cardNum);
        }

        // Joins the two parts with a spaced full-width bar. For example, sex 男 and birth
        // 1990-01-01 give 男 ｜ 1990-01-01, which is then wrapped in parentheses. Either part alone
        // appears without the bar.
        String info = sex;
        if (!TextUtils.isEmpty(birthDay)) {
            if (!TextUtils.isEmpty(info)) {
                info += " ｜ ";
            }
            info += birthDay;
        }

        if (!TextUtils.isEmpty(info)) {
            info = String.format("(" + info + ")");
            tvInfo.setText(getStr(info));
        } else {
            // A single space rather than an empty string.
            tvInfo.setText(" ");
        }

        if (!TextUtils.isEmpty(mConsumer.HeadImg)) {

            ImageLoaderHelper.getInstance().displayImage(mConsumer.HeadImg, headImg);
        } else {
            // With no avatar URL, the girl placeholder is used only for 女; any other or empty
            // gender gets the boy placeholder.
            if (TextUtils.equals("女", sex)) {
                headImg.setImageResource(R.mipmap.plan_head_girl);
            } else {
                headImg.setImageResource(R.mipmap.plan_head_boy);
            }
        }

        if (TextUtils.isEmpty(mConsumer.CName)) {
            tvName.setText("未填写");
        } else {
            tvName.setText(mConsumer.CName);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.detail_layout:
                Intent intent = new Intent(ConsumerEmptyDateDetailActivity.this, ConsumerInfoActivity.class);
                intent.putExtra(COMSUMER, mConsumer);
                startActivity(intent);
                break;
        }
    }

    /**
     * 客户基础资料显示，分隔符"｜"显示为浅灰色小字
     */
    public SpannableString getStr(String strs) {
        // Marks each full-width bar with a span that starts at the bar and ends just before the
        // next space after it. Spaces before a bar are ignored because flag is still false. For (男
        // ｜ 1990-01-01) the bar is at index 3 and the next space at 4, so the span covers index 3
        // only. That character is drawn in #cccccc at an absolute size of 36 pixels.
        SpannableString spanStr = new SpannableString(strs);

        boolean flag = false;
        int start = 0;
        int length = strs.length();

        // The loop counts length down to zero while i counts up, so i visits each index from 0 to
        // length-1 exactly once.
        for (int i = 0; length > 0; length--, i++) {

            char c = strs.charAt(i);

            if (c == '｜') {
                flag = true;
                start = i;
            }


            if (c == ' ' && flag == true) {

                ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.parseColor("#cccccc"));
                spanStr.setSpan(spanColor, start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(36);
                spanStr.setSpan(spanSize, start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                flag = false;
                start = 0;

            }

        }

        return spanStr;
    }
}
