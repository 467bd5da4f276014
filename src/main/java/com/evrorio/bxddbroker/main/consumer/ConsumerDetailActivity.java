/*
 * Shows one customer's profile to a broker, with a header (photo, name, sex, birthday, phone) and
 * a list of policies grouped by insured family member. onInitData takes the ConsumerBean from the
 * intent and swaps in a cached copy when its P_version matches. It then fills the header and
 * builds a map from member name to policies out of cached JSON, and calls queryPolicy when there
 * is no cached policy data or its version differs. mCName holds the member currently shown; the
 * switch-member popup changes it, and the detail and analysis clicks read it. When the customer
 * has no policy of their own, a placeholder entry with Uid "-1" stands in, and while it is shown
 * the analysis button is disabled.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.main.todo.acquisition.CallDialog;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.IDCardUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.CircleImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity itself is passed as the click listener in onInitListeners and to setRightText, so
 * those clicks arrive in onClick and are told apart by view id.
 */
public class ConsumerDetailActivity extends BaseActivity {


    /**
     * Relative request path handed to BrokerJsonRequest.setUrl in queryPolicy.
     */
    public static final String QUERY_POLICY = "policy/userPolicyInfo";

    /**
     * Intent extra key for the ConsumerBean; onInitData casts it and dereferences it straight
     * away, so callers must always supply it.
     */
    public static final String COMSUMER = "consumer";

    private CircleImageView mIconCiv;
    private TextView mNameTv;
    private TextView mSexTv;
    private TextView mBirthDayTv;
    private TextView mPhoneTv;
    private TextView mSwitchMemberTv;
    private TextView mAnalyzeInsuranceTv;

    private TextView tvMsg, tvPhone;

    private ListView mListView;

    /**
     * Popup listing the family members; it receives the whole member map through setData each time
     * the map is built or rebuilt.
     */
    private SwitchInsuranceContactsWindow mSwitchInsurancerWindow;

    private InsuranceListAdapter mAdapter;

    private ConsumerBean mConsumer;
    private Gson mGson;
    private List<CompanyBean.Company> mCompanyList;
    /**
     * Member name to that member's policies; null until cached JSON or a successful query fills
     * it, and every map built here holds an entry under the customer's own CName.
     */
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceMap;

    /**
     * Filled only from the cached JSON, and used in onInitData for the version comparison that
     * decides whether to query.
     */
    private ConsumerInsuranceBean mConsumerInsurance;

    /**
     * Name of the member now shown; it starts as the customer's own CName and changes only when a
     * member is picked in the switch popup.
     */
    private String mCName;

    private CallDialog mCallDialog;   ///电话拨打弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_detail);
    }

    @Override
    public void onInitViews() {
        mIconCiv = (CircleImageView) findViewById(R.id.consumer_detail_icon_civ);
        mNameTv = (TextView) findViewById(R.id.consumer_detail_name_tv);
        mSexTv = (TextView) findViewById(R.id.consumer_detail_sex_tv);
        mBirthDayTv = (TextView) findViewById(R.id.consumer_detail_birthday_tv);
        mPhoneTv = (TextView) findViewById(R.id.consumer_detail_phone_tv);
        mSwitchMemberTv = (TextView) findViewById(R.id.consumer_detail_switch_member_tv);
        mAnalyzeInsuranceTv = (TextView) findViewById(R.id.consumer_detail_analyze_insurance_tv);

        mListView = (ListView) findViewById(R.id.consumer_detail_insurance_card_lv);

        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
    }

    @Override
    public void onInitListeners() {
        tvMsg.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        mSwitchMemberTv.setOnClickListener(this);
        mAnalyzeInsuranceTv.setOnClickListener(this);
        findViewById(R.id.consumer_detail_detail_layout).setOnClickListener(this);
        findViewById(R.id.consumer_detail_detail_tv).setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConsumerInsuranceBean.InsuranceInfo insuranceInfo = (ConsumerInsuranceBean.InsuranceInfo) parent.getItemAtPosition(position);

                // Looks up the policy's Company value in the list loaded in onInitData, and passes
                // the result on with the policy.
                CompanyBean.Company company = CompanyBean.findCompany(insuranceInfo.Company, mCompanyList);
                Intent intent = new Intent(ConsumerDetailActivity.this, InsuranceDetailActivity.class);
                intent.putExtra("insurance", insuranceInfo);
                intent.putExtra("company", company);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onInitData() {

        setTitle("客户详情");
        setRightText("家庭保单分析", this);

        mCallDialog = new CallDialog(this);

        mGson = new Gson();

        mConsumer = (ConsumerBean) getIntent().getSerializableExtra(COMSUMER);

        mCName = mConsumer.CName;

        // Cached copy under "consumer_info" plus Uid. If its P_version equals the intent copy's,
        // the cached object is used; otherwise the intent copy overwrites the cache. With nothing
        // cached, nothing is saved here.
        String consumerJson = LruCacheHelper.getInstance().get("consumer_info" + mConsumer.Uid);
        if (!TextUtils.isEmpty(consumerJson)) {
            ConsumerBean consumer = mGson.fromJson(consumerJson, ConsumerBean.class);
            if (TextUtils.equals(mConsumer.P_version, consumer.P_version)) {
                mConsumer = consumer;
            } else {
                LruCacheHelper.getInstance().save("consumer_info" + mConsumer.Uid, mGson.toJson(mConsumer));
            }
        }

        if (!TextUtils.isEmpty(mConsumer.HeadImg)) {
            ImageLoaderHelper.getInstance().displayImage(mConsumer.HeadImg,mIconCiv);
        } else {
            int resId = IDCardUtils.getDefaultContactIcon(mConsumer.cardNum);
            mIconCiv.setImageResource(resId);
        }

        if (TextUtils.isEmpty(mConsumer.CName)) {
            mNameTv.setText("未填写");
        } else {
            mNameTv.setText(mConsumer.CName);
        }
        // Sex falls back to the ID card only when validateCard accepts it; with neither source,
        // the view is hidden rather than left blank.
        if (!TextUtils.isEmpty(mConsumer.Sexy)) {
            mSexTv.setText(mConsumer.Sexy);
            mSexTv.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(mConsumer.cardNum) && IDCardUtils.validateCard(mConsumer.cardNum)) {
            mSexTv.setText(IDCardUtils.getSexByIdCard(mConsumer.cardNum));
            mSexTv.setVisibility(View.VISIBLE);
        } else {
            mSexTv.setVisibility(View.GONE);
        }
        // Same fallback for the birthday, but visibility is toggled on the ll_layout container
        // rather than on the text view.
        if (!TextUtils.isEmpty(mConsumer.birthDate)) {
            mBirthDayTv.setText(mConsumer.birthDate);
            findViewById(R.id.ll_layout).setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(mConsumer.cardNum) && IDCardUtils.validateCard(mConsumer.cardNum)) {
            mBirthDayTv.setText(IDCardUtils.getBirthByIdCard(mConsumer.cardNum));
            findViewById(R.id.ll_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_layout).setVisibility(View.GONE);
        }
        // The raw number is shown here, while setData prefixes it with a label when another member
        // is chosen.
        mPhoneTv.setText(mConsumer.Mobile);

        String companyJson = CompanyBean.getAllCompaniesInfo();
        CompanyBean companyBean = mGson.fromJson(companyJson, CompanyBean.class);
        // Company list kept for the list item click, which resolves each policy's company from it.
        mCompanyList = companyBean.companies;

        mAdapter = new InsuranceListAdapter(this);
        mListView.setAdapter(mAdapter);

        mSwitchInsurancerWindow = new SwitchInsuranceContactsWindow(this, mConsumer.CName, mConsumer.HeadImg);
        mSwitchInsurancerWindow.setOnContactSelectedListener(new SwitchInsuranceContactsWindow.OnContactSelectedListener() {
            @Override
            public void onContactSelected(String name, List<ConsumerInsuranceBean.InsuranceInfo> insuranceBeanList) {
                // An empty or null selection is ignored, so the header, the list and mCName keep
                // showing the previous member.
                if (insuranceBeanList != null && insuranceBeanList.size() > 0) {
                    mCName = name;
                    setData(insuranceBeanList.get(0));
                    mAdapter.setInsuranceData(insuranceBeanList);

                    // The placeholder entry (Uid "-1") has no real policies, so the analysis
                    // button is turned off for it.
                    if (TextUtils.equals("-1", insuranceBeanList.get(0).Uid)) {
                        mAnalyzeInsuranceTv.setEnabled(false);
                    } else {
                        mAnalyzeInsuranceTv.setEnabled(true);
                    }
                }
            }
        });

        String insuranceJson = LruCacheHelper.getInstance().get("member_insurance" + mConsumer.Uid);
        if (!TextUtils.isEmpty(insuranceJson)) {
            mConsumerInsurance = mGson.fromJson(insuranceJson, ConsumerInsuranceBean.class);
            List<ConsumerInsuranceBean.InsuranceInfo> infos = mConsumerInsurance.insuranceBean.info;
            mInsuranceMap = ConsumerInsuranceBean.parseInsuranceMap(infos);
            // If the customer has no policy as the insured, a one-item placeholder list carrying
            // their card number, name and phone is added under their name, so they can still be
            // selected in the popup and the adapter lookup below finds a list.
            if (!mInsuranceMap.keySet().contains(mConsumer.CName)) {
                List<ConsumerInsuranceBean.InsuranceInfo> list = new ArrayList(1);
                ConsumerInsuranceBean.InsuranceInfo info = new ConsumerInsuranceBean.InsuranceInfo();
                info.Uid = "-1";
                info.BIDCard = mConsumer.cardNum;
                info.BInsured = mConsumer.CName;
                info.BPhone = mConsumer.Mobile;
                list.add(info);
                mInsuranceMap.put(mConsumer.CName, list);
            }
            mSwitchInsurancerWindow.setData(mInsuranceMap);
            mAdapter.setInsuranceData(mInsuranceMap.get(mCName));
        }

        // Switching only makes sense with two or more members. For example, a map holding the
        // customer and a spouse has size 2, so the switch button keeps its layout state. A null
        // map disables switching and leaves the analysis button untouched.
        if (mInsuranceMap != null && mInsuranceMap.size() > 1) {
            checkAnalyzeInsuranceEnable();
        } else {
            mSwitchMemberTv.setEnabled(false);
            if (mInsuranceMap != null) {
                checkAnalyzeInsuranceEnable();
            }
        }


        // A query runs when nothing was cached or when the customer's P_version differs from the
        // one stored in the cached policy data.
        long consumerVer = Utils.parseLong(mConsumer.P_version);
        if (mConsumerInsurance == null || consumerVer != Utils.parseLong(mConsumerInsurance.insuranceBean.P_version)) {
            queryPolicy(mConsumer.Uid);
        }

    }

    /**
     * Enables analysis only when the shown member has a list and its first entry is not the Uid
     * "-1" placeholder. mInsuranceMap must be non-null; both callers ensure it, and each list is
     * expected to have at least one entry.
     */
    private void checkAnalyzeInsuranceEnable() {
        List<ConsumerInsuranceBean.InsuranceInfo> insuranceBeanList = mInsuranceMap.get(mCName);
        if (insuranceBeanList != null
                && !TextUtils.equals("-1", insuranceBeanList.get(0).Uid)) {
            mAnalyzeInsuranceTv.setEnabled(true);
        } else {
            mAnalyzeInsuranceTv.setEnabled(false);
        }
    }

    /**
     * Redraws the header for a member picked in the popup, using fields of that member's first
     * policy in place of the ConsumerBean.
     */
    private void setData(ConsumerInsuranceBean.InsuranceInfo info) {
        String cardNum = info.BIDCard;

        // Icon choice in order: the customer's own photo when the names match, then the photo
        // stored under "head_img" when the card number matches the one cached under
        // "current_idcard", else a default icon derived from the card number.
        if (TextUtils.equals(mConsumer.CName, info.BInsured)) {
            ImageLoaderHelper.getInstance().displayImage(mConsumer.HeadImg,mIconCiv);
        } else if (TextUtils.equals(cardNum, CacheUtils.getString("current_idcard"))) {
            ImageLoaderHelper.getInstance().displayImage(CacheUtils.getPeronalStr("head_img"), mIconCiv);
        } else {
            int resId = IDCardUtils.getDefaultContactIcon(cardNum);
            mIconCiv.setImageResource(resId);
        }

        if (TextUtils.isEmpty(info.BInsured)) {
            mNameTv.setText("未填写");
        } else {
            mNameTv.setText(info.BInsured);
        }

        // Unlike onInitData, sex and birthday are derived without validateCard, and their
        // visibility is not changed.
        mSexTv.setText(IDCardUtils.getSexByIdCard(cardNum));
        mBirthDayTv.setText(IDCardUtils.getBirthByIdCard(cardNum));
        if (!TextUtils.isEmpty(info.BPhone)) {
            mPhoneTv.setText("手机号：" + info.BPhone);
        } else {
            mPhoneTv.setText("手机号：未填写");
        }

    }

    /**
     * 家庭成员详情查询
     */
    private void queryPolicy(String uid) {

        // The single uid is parsed to an int and sent as a one-element JSON array under
        // "customers".
        int[] customers = new int[]{Utils.parseInteger(uid)};
        new BrokerJsonRequest(this)
                .setUrl(QUERY_POLICY)
                .addParams("customers", JsonUtil.toJsonArr(customers))
                .setListener(new BrokerBaseRequest.OnRequestListener() {

                    @Override
                    public void onFailed(int code) {
                        String msg = null;
                        // Known server codes get a fixed message for the toast.
                        switch (code) {
                            case 10001://客户端校验失败
                                msg = "客户端校验失败";
                                break;
                            case 10002:
                                msg = "登录校验失败";
                                break;
                            case 10003://用户未注册经纪人
                                msg = "用户未注册经纪人";
                                break;
                            case 40001://未指定客户（如非本经纪人的客户不能查询）
                                msg = "未指定客户（如非本经纪人的客户不能查询）";
                                break;
                        }
                        t(msg);
                    }

                    @Override
                    public void onSuccessed(String result) {
                        // Entries from all returned beans are merged into one list and regrouped
                        // by member, replacing the previous map.
                        List<ConsumerInsuranceBean> consumerInsuranceBeanList = ConsumerInsuranceBean.parseConsumerInsurance(result);
                        if (consumerInsuranceBeanList != null) {
                            List<ConsumerInsuranceBean.InsuranceInfo> list = new ArrayList<>();
                            for (ConsumerInsuranceBean consumerInsuranceBean : consumerInsuranceBeanList) {
                                list.addAll(consumerInsuranceBean.insuranceBean.info);
                            }
                            mInsuranceMap = ConsumerInsuranceBean.parseInsuranceMap(list);
                            if (!mInsuranceMap.keySet().contains(mConsumer.CName)) {
                                List<ConsumerInsuranceBean.InsuranceInfo> li = new ArrayList(1);
                                ConsumerInsuranceBean.InsuranceInfo info = new ConsumerInsuranceBean.InsuranceInfo();
                                info.Uid = "-1";
                                info.BIDCard = mConsumer.cardNum;
                                info.BInsured = mConsumer.CName;
                                info.BPhone = mConsumer.Mobile;
                                li.add(info);
                                mInsuranceMap.put(mConsumer.CName, li);
                            }
                            // As in onInitData, the list shows the shown member's policies.
                            mAdapter.setInsuranceData(mInsuranceMap.get(mCName));
                            // Unlike onInitData, the switch button is also re-enabled here when
                            // the fresh map holds several members.
                            if (mInsuranceMap.size() <= 1) {
                                mSwitchMemberTv.setEnabled(false);
                            } else {
                                mSwitchMemberTv.setEnabled(true);
                            }
                            checkAnalyzeInsuranceEnable();
                            // The popup gets the new map so its member list matches the adapter.
                            mSwitchInsurancerWindow.setData(mInsuranceMap);
                        }
                    }
                }).request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone:
                mCallDialog.show(mConsumer.Mobile);
                break;

            case R.id.consumer_detail_detail_tv:
            case R.id.consumer_detail_detail_layout:
                // For the customer's own record, the received intent, with its consumer extra, is
                // forwarded. For another member, the extras come from that member's first policy.
                if (TextUtils.equals(mCName, mConsumer.CName)) {
                    Intent intent = getIntent();
                    intent.setClass(this, ConsumerInfoActivity.class);
                    startActivity(intent);
                } else {
                    ConsumerInsuranceBean.InsuranceInfo info = mInsuranceMap.get(mCName).get(0);
                    Intent intent = new Intent(this, ConsumerInfoActivity.class);
                    intent.putExtra("name", mCName);
                    intent.putExtra("phone", info.BPhone);
                    intent.putExtra("cardType", info.BType);
                    intent.putExtra("cardNumber", info.BIDCard);
                    startActivity(intent);
                }
                break;

            case R.id.consumer_detail_switch_member_tv:
                // The popup is anchored on the window's decor view and given the current name.
                mSwitchInsurancerWindow.showPopwindow(getWindow().getDecorView(), mCName);
                break;

            case R.id.consumer_detail_analyze_insurance_tv:
                // Checks the cached JSON, not mInsuranceMap, to decide whether there are policies
                // to analyse.
                String insuranceJson = LruCacheHelper.getInstance().get("member_insurance" + mConsumer.Uid);
                if (TextUtils.isEmpty(insuranceJson)) {
                    t("暂无保单");
                    return;
                }
                Intent intent = new Intent(this, InsuranceAnalyzeActivity.class);
                intent.putExtra("consumer", mConsumer);
                intent.putExtra("insurance_name", mCName);
                startActivity(intent);
                break;

            case R.id.tv_msg:
                // Opens an SMS composer through an ACTION_SENDTO intent with a "smsto:" URI for
                // the customer's number.
                Intent intentMsg = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mConsumer.Mobile));
                startActivity(intentMsg);
                break;

            case R.id.header_right_text:
                // The header's right-hand text opens the same analysis screen, passing
                // "insurance_all" in place of a member name.
                intent = new Intent(this, InsuranceAnalyzeActivity.class);
                intent.putExtra("consumer", mConsumer);
                intent.putExtra("insurance_name", "insurance_all");
                startActivity(intent);

        }
    }
}
