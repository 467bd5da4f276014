/*
 * Shows one customer's policies grouped by family member: a horizontal member strip sits above an
 * expandable list with one group per member and one child row per policy. onInitData uses the
 * views found in onInitViews. It reads the customer from the intent and loads the company list,
 * then builds the member adapter, the list adapter and the contact-switch popup. It fills them
 * from a cached policy response, and asks the server only when there is no cache or the versions
 * differ. parseInsuranceInfoList is the one place that pushes the member-to-policies map into all
 * three. Selection is kept in step both ways between the strip and the list.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.ConsumerMembersLayout;
import com.evrorio.bxddbroker.view.ScrollableExpandableListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 客户详情页
 */
public class ConsumerDetailActivityNew extends BaseActivity implements
		ConsumerDetailAdapter.OnOperateCallback {

	/**
	 * Intent extra key for the ConsumerBean; onConsumerInfo forwards the same intent, so the extra
	 * travels on to ConsumerInfoActivity.
	 */
	public static final String COMSUMER = "consumer";

	private ConsumerMembersLayout mMembersLayout;
	private ScrollableExpandableListView mExpandableListView;
	private HorizontalScrollView mHorizontalScrollView;

	private ComsumerMembersAdapter mMembersAdapter;
	private ConsumerDetailAdapter mConsumerDetailAdapter;
	private ConsumerBean mConsumer;
	private List<CompanyBean.Company> mCompanyList;
	/**
	 * Member name to that member's policies; stays null until parseInsuranceInfoList runs, and
	 * onConsumerInfo and the child click rely on it.
	 */
	private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceMap;
	private Gson mGson;
	// 查看保单
	public static final String QUERY_POLICY = "policy/userPolicyInfo";

	private SwitchInsuranceContactsWindow mSwitchInsurancerWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumer_detail_new);
	}

	@Override
	public void onInitViews() {
		mMembersLayout = (ConsumerMembersLayout) findViewById(R.id.consumer_detail_members_view);
		mExpandableListView = (ScrollableExpandableListView) findViewById(R.id.consumer_detail_members_listview);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.consumer_detail_members_horizontal_sv);
	}

	@Override
	public void onInitListeners() {

		mMembersLayout.setOnItemClickListener(new ConsumerMembersLayout.OnItemClickListener() {
			@Override
			public void onItemClick(String contact, int pos,
					boolean selectChanged, boolean selectedByUser) {
				// Only a tap by the user moves the list to the tapped member's group; the scroll
				// callback is switched off before the jump.
				if (selectedByUser) {
					mExpandableListView.disableScrollCallback();
					int index = mMembersAdapter.indexOfName(contact);
					mExpandableListView.setSelectedGroup(index);
				}

				if (selectChanged) {
					// Scrolls the strip by the index change times one item width, e.g. selected 3,
					// previous 1, width 120 gives 240 px to the right; moving back to a lower
					// index gives a negative distance and scrolls left.
					int distance = (mMembersLayout.getSelctedItem() - mMembersLayout
							.getPreviousItem())
							* mMembersLayout.getChildWidth();
					mHorizontalScrollView.smoothScrollBy(distance, 0);
				}
			}
		});

		// group不响应点击
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so a group header tap never collapses a group
				// and every group stays expanded.
				return true;
			}
		});

		// 当listtview展开时候，设置选择成员
		mExpandableListView.setOnItemSelectedListener(new ScrollableExpandableListView.OnGroupSelectedListener() {
			@Override
			public void onItemSelect(int groupPos, int childPos,
					boolean isLastChild) {
				v(String.format(" group: %s , child: %s , isLastChild: %s",
						groupPos, childPos, isLastChild));
				// A child position of -1 means the selected row is a group header, whose group
				// object is the member name.
				if (childPos == -1) { // 选择的是group
					String name = (String) mConsumerDetailAdapter
							.getGroup(groupPos);
					int index = mMembersAdapter.indexOfName(name);
					mMembersLayout.selectedItem(index, false);
				} else if (childPos != -1) { // 选择的是child
					// With threshold 0 the test holds for any child inside the group, e.g.
					// childCount 3 and childPos 2 gives 2 < 3, so the member owning that policy
					// row gets highlighted.
					int threshold = 0;
					int childCount = mConsumerDetailAdapter
							.getChildrenCount(groupPos);
					if (childCount <= threshold || childPos < childCount - threshold) {
						String name = (String) mConsumerDetailAdapter
								.getGroup(groupPos);
						int index = mMembersAdapter.indexOfName(name);
						mMembersLayout.selectedItem(index, false);
					}
				}
			}
		});

		// 点击child进入保单详情
		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The child is the policy itself; its Company value is matched against the
						// list loaded in onInitData, and both are handed to the detail screen.
						ConsumerInsuranceBean.InsuranceInfo insuranceInfo = (ConsumerInsuranceBean.InsuranceInfo) mConsumerDetailAdapter
								.getChild(groupPosition, childPosition);
						CompanyBean.Company company = CompanyBean	// 根据保单找到公司
								.findCompany(insuranceInfo.Company,
										mCompanyList);
						Intent intent = new Intent(ConsumerDetailActivityNew.this,
								InsuranceDetailActivity.class);
						intent.putExtra("insurance",
								insuranceInfo);
						intent.putExtra("company",
								company);
						startActivity(intent);
						return true;
					}
				});

	}

	@Override
	public void onInitData() {

		setTitle("客户详情");
		setRightText("家庭保单分析", this);

		mGson = new Gson();
		// The extra must be present, since its fields are read right below.
		mConsumer = (ConsumerBean) getIntent().getSerializableExtra(COMSUMER);
		String result = CompanyBean.getAllCompaniesInfo();
		// The company list comes from the JSON string returned by getAllCompaniesInfo, parsed into
		// CompanyBean.
		mCompanyList = mGson.fromJson(result, CompanyBean.class).companies;

		mSwitchInsurancerWindow = new SwitchInsuranceContactsWindow(	// 切换联系人弹出框 
				this, mConsumer.CName, mConsumer.HeadImg);
		mSwitchInsurancerWindow
				.setOnContactSelectedListener(new SwitchInsuranceContactsWindow.OnContactSelectedListener() {

					@Override
					public void onContactSelected(String contact,
							List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfo) {
						// 当切换联系人时候，高亮显示切花到的联系人
						mMembersLayout.selectedItem(mMembersAdapter
								.indexOfName(contact));
					}
				});

		mMembersAdapter = new ComsumerMembersAdapter(this, mConsumer.CName,
				mConsumer.HeadImg);
		mMembersLayout.setAdapter(mMembersAdapter);

		mConsumerDetailAdapter = new ConsumerDetailAdapter(this,
				mConsumer.CName, mConsumer.HeadImg);
		mConsumerDetailAdapter.setOnOperateCallback(this);
		mExpandableListView.setAdapter(mConsumerDetailAdapter);
		// Expands whatever groups exist straight after the adapter is set; parseInsuranceInfoList
		// expands again after new data, because groups added later start collapsed.
		int groupCount = mConsumerDetailAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mExpandableListView.expandGroup(i);
		}

		ConsumerInsuranceBean consumerInsuranceBean = null;
		// Cached policy JSON is keyed per customer as "member_insurance" plus the Uid; an empty or
		// missing entry skips straight to the server request.
		result = LruCacheHelper.getInstance().get(
				"member_insurance" + mConsumer.Uid);
		if (!TextUtils.isEmpty(result)) {
			consumerInsuranceBean = mGson.fromJson(result, // 使用缓存数据
					ConsumerInsuranceBean.class);
			parseInsuranceInfoList(consumerInsuranceBean.insuranceBean.info);
		}

		long consumerVersion = Utils.parseLong(mConsumer.P_version);
		// 如果保单缓存不存在或者P_VERSION不相等，请求服务器保单信息
		if (null == consumerInsuranceBean || consumerVersion != Utils.parseLong(consumerInsuranceBean.insuranceBean.P_version)) {
			queryPolicy(mConsumer.Uid);
		}
	}

	// 解析保单列表，如果只有一个成员，那么隐藏成员列表
	private void parseInsuranceInfoList(List<ConsumerInsuranceBean.InsuranceInfo> info) {
		// Groups the flat policy list into the member-name map used by every view.
		mInsuranceMap = ConsumerInsuranceBean.parseInsuranceMap(info);
		// 如果没有该成员该insuranceInfo，创建一个默认的数据，只具有ID Card信息
		if (!mInsuranceMap.keySet().contains(mConsumer.CName)) {
			List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfoList = new ArrayList<ConsumerInsuranceBean.InsuranceInfo>(1);
			ConsumerInsuranceBean.InsuranceInfo insuranceInfo = new ConsumerInsuranceBean.InsuranceInfo();
			insuranceInfo.Uid = "-1";
			insuranceInfo.BIDCard = mConsumer.cardNum;
			insuranceInfo.BInsured = mConsumer.CName;
			insuranceInfo.BPhone = mConsumer.Mobile;
			insuranceInfoList.add(insuranceInfo);
			mInsuranceMap.put(mConsumer.CName, insuranceInfoList);
		}

		mMembersAdapter.setData(mInsuranceMap);
		mSwitchInsurancerWindow.setData(mInsuranceMap);
		mConsumerDetailAdapter.setData(mInsuranceMap);
		int groupCount = mConsumerDetailAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mExpandableListView.expandGroup(i);
		}
		
		// With one member the strip has nothing to switch between, so it and its divider are
		// hidden; otherwise both are shown again.
		if (mInsuranceMap.size() == 1) {
			findViewById(R.id.consumer_detail_members_layout).setVisibility(
					View.GONE);
			findViewById(R.id.divider).setVisibility(View.GONE);
		} else {
			findViewById(R.id.consumer_detail_members_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.divider).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 请求客户的保单
	 * 
	 * @param uid
	 *            客户id
	 */
	private void queryPolicy(String uid) {
		// The Uid is parsed to an int and sent as a one-element JSON array under "customers".
		int[] uids = { Utils.parseInteger(uid) }; // 将客户数据放到数组
		new BrokerJsonRequest(this).setUrl(QUERY_POLICY)
				.addParams("customers", JsonUtil.toJsonArr(uids)) // 将数组封装为json数据
				.setListener(new BrokerBaseRequest.OnRequestListener() {

					@Override
					public void onSuccessed(String object) {
						// 请求成功后
						List<ConsumerInsuranceBean> consumerInsuranceBean = ConsumerInsuranceBean
								.parseConsumerInsurance(object);
						if (consumerInsuranceBean != null
								&& consumerInsuranceBean.size() > 0) {
							// Only the first customer in the reply is used, and an empty or null
							// reply leaves the screen unchanged; the reply is not written to the
							// LruCache here.
							parseInsuranceInfoList(consumerInsuranceBean.get(0).insuranceBean.info);
						}
					}

					@Override
					public void onFailed(int retCode) {
						String msg = null;
						// Maps known server codes to messages for t; any other code reaches t with
						// msg still null.
						switch (retCode) {
						case 10001:
							msg = "客户端校验失败";
							break;
						case 10002:
							msg = "登录校验失败";
							break;
						case 10003:
							msg = "用户未注册经纪人";
							break;
						case 40001:
							msg = "未指定客户（如非本经纪人的客户不能查询）";
						}
						t(msg);
					}
				}).request();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The right header text was registered with this activity as listener in onInitData.
		case R.id.header_right_text: { // 家庭保单分析 -> 全家
			Intent intent = new Intent(ConsumerDetailActivityNew.this, // 转到保单分析
					InsuranceAnalyzeActivity.class);
			intent.putExtra("consumer",
					mConsumer);
			// 传入标志，标志是全家保单分析
			intent.putExtra("insurance_name",
					"insurance_all");
			startActivity(intent);
		}

			break;
		}
	}

	@Override
	public void onConsumerInfo(String metbername) {
		// 本人
		if (TextUtils.equals(metbername, mConsumer.CName)) {
			// Reuses the incoming intent so the customer extra goes along, only retargeting it to
			// ConsumerInfoActivity.
			Intent intent = getIntent();
			intent.setClass(this, ConsumerInfoActivity.class);
			startActivity(intent);
		}
		// 成员
		else {
			// A family member's contact details are taken from the first policy in that member's
			// list.
			ConsumerInsuranceBean.InsuranceInfo insuranceInfo = mInsuranceMap.get(metbername).get(0);
			Intent intent = new Intent(ConsumerDetailActivityNew.this,
					ConsumerInfoActivity.class);
			intent.putExtra("name", metbername);
			intent.putExtra("phone",
					insuranceInfo.BPhone);
			intent.putExtra("cardType",
					insuranceInfo.BType);
			intent.putExtra("cardNumber",
					insuranceInfo.BIDCard);
			startActivity(intent);
		}
	}

	@Override
	public void onPolicyAnalyze(String metbername) {
		// Analysis limited to one member: insurance_name carries the member name instead of
		// "insurance_all".
		Intent intent = new Intent(ConsumerDetailActivityNew.this,
				InsuranceAnalyzeActivity.class);
		intent.putExtra("consumer", mConsumer);
		intent.putExtra("insurance_name",
				metbername);
		startActivity(intent);
	}
	
}
