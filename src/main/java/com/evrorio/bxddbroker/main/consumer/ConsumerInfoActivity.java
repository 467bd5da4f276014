/*
 * Shows one customer's details and lets the user edit them field by field, holding the customer in
 * a shared ConsumerBean that each edit updates. The customer comes either as a serialized
 * "consumer" extra or as separate name, phone and card extras that fill only a read-only subset of
 * fields. Tapping a text field starts ConsumerEditActivity for a result, and onActivityResult
 * writes the returned value back to the view and the bean. Tapping the area field opens
 * SwitchAddressWindow, whose selection is posted to the server by editCity. After each successful
 * edit the whole bean is saved to LruCacheHelper as Gson JSON under "consumer_info" plus the
 * customer's Uid.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.IDCardUtils;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.view.CircleImageView;
import com.evrorio.bxddbroker.view.LabelEditTextView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerInfoActivity extends BaseActivity {

    /**
     * Intent extra keys for the fallback path, used when no serialized ConsumerBean is passed in.
     */
    public static final String CONSUMER_NAME = "name";
    public static final String CONSUMER_PHONE = "phone";
    public static final String CONSUMER_CARD_NUMBER = "cardNumber";
    public static final String CONSUMER_CARD_TYPE = "cardType";
    public static final String CONSUMER_SEXY = "sexy";

    /**
     * Field codes. A click passes one as both the TYPE_KEY extra and the request code, so
     * onActivityResult can tell which field came back.
     */
    public static final int TYPE_ICON = 100;
    public static final int TYPE_NAME = 101;
    public static final int TYPE_PHONE = 102;
    public static final int TYPE_CARD_TYPE = 103;
    public static final int TYPE_CARD_NUMBER = 104;
    public static final int TYPE_AREA = 105;
    public static final int TYPE_ADDRESS = 106;
    public static final int TYPE_EMAIL = 107;
    public static final int TYPE_REMARK = 108;

    /**
     * Extra keys shared with ConsumerEditActivity: TYPE_KEY carries the field code and TYPE_VALUE
     * carries the current text out and the edited text back.
     */
    public static final String TYPE_KEY = "type";
    public static final String TYPE_VALUE = "value";

    private CircleImageView consumerHeadImg;
    private LabelEditTextView mNameEt;
    private LabelEditTextView mPhoneEt;
    private LabelEditTextView mCardTypeEt;
    private LabelEditTextView mCardNumberEt;
    private LabelEditTextView mAreaEt;
    private LabelEditTextView mAddressEt;
    private LabelEditTextView mEmailEt;
    private LabelEditTextView mRemarkEt;

    private SwitchAddressWindow mSwitchAddressWindow;
    /**
     * Null when the intent has no "consumer" extra. onClick, editCity and onActivityResult
     * dereference it, so those paths need a passed-in bean.
     */
    private ConsumerBean mConsumerBean;
    /**
     * Kept for the activity's lifetime so every cache save serializes the bean the same way.
     */
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_info);
    }

    @Override
    public void onInitViews() {
        // Must run before onInitListeners and onInitData, which dereference every one of these
        // fields.
        consumerHeadImg = (CircleImageView) findViewById(R.id.consumer_head_img);
        mNameEt = (LabelEditTextView) findViewById(R.id.consumer_info_name_et);
        mPhoneEt = (LabelEditTextView) findViewById(R.id.consumer_info_phone_et);
        mCardTypeEt = (LabelEditTextView) findViewById(R.id.consumer_info_card_type_et);
        mCardNumberEt = (LabelEditTextView) findViewById(R.id.consumer_info_card_number_et);
        mAreaEt = (LabelEditTextView) findViewById(R.id.consumer_info_area_et);
        mAddressEt = (LabelEditTextView) findViewById(R.id.consumer_info_address_et);
        mEmailEt = (LabelEditTextView) findViewById(R.id.consumer_info_email_et);
        mRemarkEt = (LabelEditTextView) findViewById(R.id.consumer_info_remark_et);
    }

    @Override
    public void onInitListeners() {
        // The card type field gets no listener, so it can never open an editor.
        mNameEt.setOnClickListener(this);
        mPhoneEt.setOnClickListener(this);
        mCardNumberEt.setOnClickListener(this);
        mAreaEt.setOnClickListener(this);
        mAddressEt.setOnClickListener(this);
        mEmailEt.setOnClickListener(this);
        mRemarkEt.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("客户信息");
        mGson = new Gson();
        Intent intent = getIntent();
        // A present bean takes priority. Otherwise the separate string extras are read and the
        // extra fields are hidden.
        mConsumerBean = (ConsumerBean) intent.getSerializableExtra("consumer");
        if (mConsumerBean != null) {
            loadConsumerInfo(mConsumerBean);
        } else {
            String name = intent.getStringExtra(CONSUMER_NAME);
            mNameEt.setText(name);
            String phone = intent.getStringExtra(CONSUMER_PHONE);
            mPhoneEt.setText(phone);
            String cardNumber = intent.getStringExtra(CONSUMER_CARD_NUMBER);
            mCardNumberEt.setText(cardNumber);
            String cardType = intent.getStringExtra(CONSUMER_CARD_TYPE);
            // This path maps the card type code with getShowCardStr, while loadConsumerInfo uses
            // its own two-way mapping.
            String showCardstr = getShowCardStr(cardType);
            mCardTypeEt.setText(showCardstr);

            // The head image comes from the sex derived from the card number: the female result
            // gives the girl image and anything else, including an empty result, gives the boy
            // image.
            String sexy = IDCardUtils.getSexByIdCard(cardNumber);
            if (TextUtils.equals("女", sexy)) {
                consumerHeadImg.setImageResource(R.mipmap.plan_head_girl);
            } else {
                consumerHeadImg.setImageResource(R.mipmap.plan_head_boy);
            }

            // Hidden because the fallback extras carry no area, address, email or remark.
            mAreaEt.setVisibility(View.GONE);
            mAddressEt.setVisibility(View.GONE);
            mEmailEt.setVisibility(View.GONE);
            mRemarkEt.setVisibility(View.GONE);
        }
        // Fields become non-clickable when there is no bean or its changeAbled flag is "0", so no
        // edit path starts for such a customer.
        if (mConsumerBean == null || mConsumerBean.changeAbled.equals("0")) {
            mNameEt.setClickable(false);
            mPhoneEt.setClickable(false);
            mCardTypeEt.setClickable(false);
            mCardNumberEt.setClickable(false);
            mAreaEt.setClickable(false);
            mAddressEt.setClickable(false);
            mEmailEt.setClickable(false);
            mRemarkEt.setClickable(false);
        }
        mSwitchAddressWindow = new SwitchAddressWindow(this);
        mSwitchAddressWindow.setOnCitySelectedListener(new SwitchAddressWindow.OnCitySelectedListener() {
            @Override
            public void onSelected(String province, String city) {
                String area;
                // When province and city are the same name, as for a municipality, only the city
                // is shown: "北京","北京" gives "北京市", while "浙江","杭州" gives "浙江省杭州市".
                if (TextUtils.equals(province, city)) {
                    area = String.format("%s市", city);
                } else {
                    area = String.format("%s省%s市", province, city);
                }
                editCity(area);
            }
        });
    }

    /**
     * Converts the code to an int with Utils.String2Int and maps -1 and 0 through 6 to fixed
     * labels: for example 0 gives the ID card label and 4 the passport label. Any other value gets
     * the generic "证件号" label.
     */
    public String getShowCardStr(String cardType) {
        int typeInt = Utils.String2Int(cardType);
        String showCardstr="暂无证件信息";
        switch (typeInt) {
            case -1:
                showCardstr = "暂无证件信息";
                break;
            case 0:
                showCardstr = "身份证";
                break;
            case 1:
                showCardstr = "军人证";
                break;
            case 2:
                showCardstr = "港澳通行证";
                break;
            case 3:
                showCardstr = "出生证";
                break;
            case 4:
                showCardstr = "护照";
                break;
            case 5:
                showCardstr = "回乡证";
                break;
            case 6:
                showCardstr = "台胞证";
                break;
            default:
                showCardstr = "证件号";
                break;
        }
        return showCardstr;
    }

    private void loadConsumerInfo(ConsumerBean consumer) {
        // Sex comes from the bean's own Sexy field first. Only if that is empty is it derived from
        // the card number, and then only if the number passes validateCard, so an invalid number
        // leaves sexy empty and the boy image is used.
        String sexy = "";
        if (!TextUtils.isEmpty(consumer.Sexy)) {
            sexy = consumer.Sexy;
        } else if (!TextUtils.isEmpty(consumer.cardNum)
                && IDCardUtils.validateCard(consumer.cardNum)) {
            sexy = IDCardUtils.getSexByIdCard(consumer.cardNum);
        }

        // A stored head image URL wins over the sex-based default image.
        if (!TextUtils.isEmpty(consumer.HeadImg)) {
            ImageLoaderHelper.getInstance().displayImage(consumer.HeadImg, consumerHeadImg);
        } else {
            if (TextUtils.equals("女", sexy)) {
                consumerHeadImg.setImageResource(R.mipmap.plan_head_girl);
            } else {
                consumerHeadImg.setImageResource(R.mipmap.plan_head_boy);
            }
        }
        mNameEt.setText(consumer.CName);
        mPhoneEt.setText(consumer.Mobile);
        // Here only the code "1" is labelled as an ID card. Every other value, including null,
        // shows "其他".
        String cardType = "其他";
        if (TextUtils.equals(consumer.cardType, "1")) {
            cardType = "身份证";
        }
        mCardTypeEt.setText(cardType);
        mCardNumberEt.setText(consumer.cardNum);
        mAreaEt.setText(consumer.City);
        mAddressEt.setText(consumer.Address);
        mEmailEt.setText(consumer.Email);
        mRemarkEt.setText(consumer.comment);
    }

    @Override
    public void onClick(View v) {
        // key stays -1 for the area field (and any unlisted id), so no editor is started for it.
        // The area field edits through the popup instead.
        int key = -1;
        String value = "";
        int requestCode = -1;

        switch (v.getId()) {
            case R.id.consumer_info_name_et:
                // The chained assignment makes the request code equal to the field code, which
                // onActivityResult switches on.
                requestCode = key = TYPE_NAME;
                value = mConsumerBean.CName;
                break;
            case R.id.consumer_info_phone_et:
                requestCode = key = TYPE_PHONE;
                value = mConsumerBean.Mobile;
                break;
            case R.id.consumer_info_card_number_et:
                requestCode = key = TYPE_CARD_NUMBER;
                value = mConsumerBean.cardNum;
                break;
            case R.id.consumer_info_area_et:
                mSwitchAddressWindow.show(getWindow().getDecorView());
                break;
            case R.id.consumer_info_address_et:
                requestCode = key = TYPE_ADDRESS;
                value = mConsumerBean.Address;
                break;
            case R.id.consumer_info_email_et:
                requestCode = key = TYPE_EMAIL;
                value = mConsumerBean.Email;
                break;
            case R.id.consumer_info_remark_et:
                requestCode = key = TYPE_REMARK;
                value = mConsumerBean.comment;
                break;
        }
        if (key != -1) {
            // A null bean field is sent as an empty string so the editor always receives text.
            if (value == null) {
                value = "";
            }
            Intent intent = new Intent(this, ConsumerEditActivity.class);
            intent.putExtra("consumer_uid", mConsumerBean.Uid);
            intent.putExtra(TYPE_KEY, key);
            intent.putExtra(TYPE_VALUE, value);
            startActivityForResult(intent, requestCode);
        }
    }

    private void editCity(String city) {
        // Sends the chosen area with type "address" and the customer's Uid as Cuid. The view and
        // bean change only after the server replies, using the City value it echoes back rather
        // than the local selection.
        new BrokerJsonRequest(ConsumerInfoActivity.this)
                .setUrl("Customer/editCustomerInfo")
                .addParams("Cuid", mConsumerBean.Uid)
                .addParams("type", "address")
                .addParams("City", city)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The server's reply is read from its "data" object.
                            json = JsonUtil.getObject(json, "data");
                            String city = JsonUtil.getValue(json,
                                    "City");
                            mAreaEt.setText(city);

                            // The bean is updated and re-cached so the cached copy matches the
                            // server's value.
                            mConsumerBean.City = city;
                            //保存到本地
                            LruCacheHelper.getInstance().save(
                                    "consumer_info" + mConsumerBean.Uid,
                                    mGson.toJson(mConsumerBean));

                        } catch (JSONException e) {
                            // A parse failure is only logged, and the success message below is
                            // still shown.
                            e.printStackTrace();
                        }
                        t("修改成功");
                    }

                    @Override
                    public void onFailed(int code) {
                        // Maps the server's error codes to messages. A code not listed leaves the
                        // message null.
                        String errorStr = null;
                        switch (code) {
                            case 10001:
                                errorStr = "客户端校验失败";
                                break;
                            case 10002:
                                errorStr = "登录校验失败";
                                break;
                            case 10003:
                                errorStr = "用户未注册经纪人";
                                break;
                            case 10014:
                                errorStr = "参数错误";
                                break;
                            case 10015:
                                errorStr = "头像上传失败";
                                break;
                            case 10016:
                                errorStr = "身份证错误";
                                break;
                            case 10019:
                                errorStr = "邮箱错误";
                                break;
                            case 10020:
                                errorStr = "手机号错误";
                                break;
                            case 20001:
                                errorStr = "无权限修改";
                                break;
                            case 20002:
                                errorStr = "修改失败";
                                break;
                        }
                        t(errorStr);
                    }
                }).request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, such as when the editor closes without returning data, changes
        // nothing.
        if (data == null) {
            return;
        }
        // Only the editor's success code is applied. The new value is read from TYPE_VALUE and
        // routed by the request code set in onClick.
        if (resultCode == ConsumerEditActivity.EDIT_SUCCESSED) {
            String newValue = data.getStringExtra(TYPE_VALUE);
            switch (requestCode) {
                case TYPE_NAME:
                    mNameEt.setText(newValue);
                    mConsumerBean.CName = newValue;
                    break;
                case TYPE_PHONE:
                    mPhoneEt.setText(newValue);
                    mConsumerBean.Mobile = newValue;
                    break;
                case TYPE_CARD_NUMBER:
                    mCardNumberEt.setText(newValue);
                    mConsumerBean.cardNum = newValue;
                    break;
                case TYPE_ADDRESS:
                    mAddressEt.setText(newValue);
                    mConsumerBean.Address = newValue;
                    break;
                case TYPE_EMAIL:
                    mEmailEt.setText(newValue);
                    mConsumerBean.Email = newValue;
                    break;
                case TYPE_REMARK:
                    mRemarkEt.setText(newValue);
                    mConsumerBean.comment = newValue;
                    break;
            }
            //保存到本地
            LruCacheHelper.getInstance().save("consumer_info" + mConsumerBean.Uid,
                    mGson.toJson(mConsumerBean));
        }
    }
}
