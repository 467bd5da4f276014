/*
 * Shows a policy-analysis web page for one customer and answers the page's JavaScript bridge calls
 * with that customer's policy data. onCreate reads the customer and the insured name from the
 * intent, then loads the customer's cached policy record from LruCacheHelper, falling back to an
 * empty bean. The page calls getCustomerPolicyData to get policies filtered by insured name
 * together with a version status. It calls updateCustomerPolicyData to refetch from the server,
 * which replaces the shared mConsumerInsurance that later getCustomerPolicyData calls read. Every
 * answer goes back by loading a javascript: URL that calls the callback name the page passed in
 * its JSON params.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.bean.ConsumerBean;
import com.evrorio.bxddbroker.bean.ConsumerInsuranceBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.version.module.CheckAssets;
import com.evrorio.bxddbroker.web.BrokerJsInterface;
import com.evrorio.bxddbroker.web.WebActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceAnalyzeActivity extends WebActivity {

    private static final String POLICY_ANALYZE = "http://static.example/tmp/analysis.html";

    /**
     * Intent extra key for the insured person's name; when the value equals INSURANCER_ALL, the
     * page covers every policy of the household instead of one person's.
     */
    public static final String INSURANCER_NAME = "insurance_name";
    public static final String CONSUMER = "consumer";
    public static final String INSURANCER_ALL = "insurance_all";
    /**
     * Customer passed in under CONSUMER; its Uid keys both the cache lookup and the server query,
     * and its P_version is compared with the record's version.
     */
    private ConsumerBean mConsumer;
    private String mInsurancerName;
    private Gson mGson;
    /**
     * Record the bridge methods read; set in onCreate from the cache and replaced after a
     * successful server refresh, and not null once onCreate has finished.
     */
    private ConsumerInsuranceBean mConsumerInsurance;
    /**
     * Policies last sent to the page, rebuilt on each getCustomerPolicyData call.
     */
    private List<ConsumerInsuranceBean.InsuranceInfo> mConsumerInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written back into the launching intent before super.onCreate, so the extras are present
        // when the base class's onCreate runs.
        getIntent().putExtra("pinnedStatusBar", false);
        getIntent().putExtra("hideActionBar", false);
        // Read before super.onCreate so the name is already set if getWebTitle or another override
        // is called during the base class setup.
        mInsurancerName=getIntent().getStringExtra(INSURANCER_NAME);

        super.onCreate(savedInstanceState);
        mGson=new Gson();
        Intent intent=getIntent();
        mConsumer=(ConsumerBean) intent.getSerializableExtra(CONSUMER);
        // The cache key is member_insurance followed by the customer Uid; on a miss the value is
        // null, Gson turns a null string into a null bean, and the fallback below then supplies an
        // empty one.
        String value=LruCacheHelper.getInstance().get("member_insurance"+mConsumer.Uid);
        mConsumerInsurance=mGson.fromJson(value, ConsumerInsuranceBean.class);
        if(mConsumerInsurance==null){
            mConsumerInsurance = new ConsumerInsuranceBean();
        }
    }

    @Override
    protected String getWebUrl() {
        return CheckAssets.getFilePath("policyAnalyze", "page.html");
    }

    @Override
    protected String getWebTitle() {
        String title;
        // The all-members marker selects one fixed household title; any other name is formatted
        // into a per-person title, so a null name would show as the text null.
        if(TextUtils.equals(mInsurancerName,INSURANCER_ALL)){
            title="家庭保单分析";
        }else{
            title=String.format("%s的保单分析",mInsurancerName);
        }
        return title;
    }

    @Override
    protected BrokerJsInterface getJsInterface() {
        return new MyJavaScriptInterface(this,mWebView);
    }

    /**
     * Builds a double-quoted JavaScript string literal from a value, with null becoming the text
     * null. Percent signs are escaped so a javascript: URL cannot read them as URL escapes. U+2028
     * and U+2029 are escaped because JavaScript string literals treat them as line breaks.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private class MyJavaScriptInterface extends BrokerJsInterface{
        public MyJavaScriptInterface(BaseActivity context, WebView webView) {
            super(context, webView);
        }

        /**
         * Sends the customer's policy record, looked up through
         * ConsumerInsuranceBean.findInsuranceInfo rather than the mConsumerInsurance field, as a
         * JSON string nested under a data property.
         */
        @JavascriptInterface
        public void getPolicyData(final String params) {
            // Bridge methods are called off the UI thread, so the WebView work is posted to it.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONObject json=new JSONObject(params);
                        String callback=json.getString("callback");
                        ConsumerInsuranceBean consumerInsuranceBean=ConsumerInsuranceBean.findInsuranceInfo(mConsumer.Uid);
                        String data=mGson.toJson(consumerInsuranceBean);
                        // The JSON text goes inside single quotes in the call, so it passes
                        // through Utils.moveSingleQuotes before being embedded.
                        String url=String.format("javascript:%s('%s')",callback, Utils.moveSingleQuotes(
                                new JSONObject().put("data",data).toString()));
                        mWebView.loadUrl(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Looks up a company by the name in params and calls the callback with its phone and
         * website as two JavaScript string arguments.
         */
        @JavascriptInterface
        public void getCompanyInfo(final String params) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json=new JSONObject(params);
                        String name=JsonUtil.getValue(json, "name");
                        String callback=JsonUtil.getValue(json, "callback");
                        CompanyBean.Company company=CompanyBean.findCompany(name);
                        // Example: callback show, phone 123 and a null website give
                        // javascript:show("123","null").
                        String url=String.format("javascript:%s(%s,%s)",callback,
                                toJsString(company.phone),toJsString(company.website));
                        mWebView.loadUrl(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Sends the policies that match mInsurancerName with a status telling whether the record's
         * version matches the customer's; empty params produce no callback at all.
         */
        @JavascriptInterface
        public void getCustomerPolicyData(final String params){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(params)) {
                        // For the all-members marker the record's own list is used directly;
                        // otherwise only policies whose BInsured equals the name are kept, so a
                        // name with no policies gives an empty list.
                        if(TextUtils.equals(mInsurancerName, INSURANCER_ALL)){
                            mConsumerInfoList = mConsumerInsurance.insuranceBean.info;
                        }else{
                            mConsumerInfoList = new ArrayList<ConsumerInsuranceBean.InsuranceInfo>();
                            for(ConsumerInsuranceBean.InsuranceInfo bean : mConsumerInsurance.insuranceBean.info){
                                if(TextUtils.equals(mInsurancerName, bean.BInsured)){
                                    mConsumerInfoList.add(bean);
                                }
                            }
                        }
                        try {
                            JSONObject json = new JSONObject(params);
                            String getConsumerPolicyCallback = json.getString("callback");
                            Map<String, Object> data = new HashMap<String, Object>();
                            JSONArray dataArray = new JSONArray();
                            // Status 0 means the record has no version, 1 means its version
                            // differs from the customer's, and 2 means they match; only status 2
                            // fills the data array, so 0 and 1 send an empty array.
                            if (TextUtils.isEmpty(mConsumerInsurance.insuranceBean.P_version)) {
                                data.put("status", 0);
                            } else if (!TextUtils.equals(mConsumer.P_version, mConsumerInsurance.insuranceBean.P_version)) {
                                data.put("status", 1);
                            } else {
                                data.put("status", 2);
                                for (ConsumerInsuranceBean.InsuranceInfo info : mConsumerInfoList) {
                                    dataArray.put(info.toJsonObject());
                                }
                            }
                            // Type 1 marks the household view and type 0 a single person's view.
                            if(TextUtils.equals(mInsurancerName, INSURANCER_ALL)){
                                data.put("type",1);
                            }else{
                                data.put("type",0);
                            }
                            data.put("data", dataArray);
                            JSONObject resultJson = new JSONObject(data);
                            String jsonString = resultJson.toString();
                            jsonString=Utils.moveSingleQuotes(jsonString);
                            String url = String.format("javascript:%s('%s')", getConsumerPolicyCallback, jsonString);
                            mWebView.loadUrl(url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        /**
         * Unlike the other bridge methods, this one does not post to the UI thread; it only parses
         * params and starts the request. Bad JSON or a missing callback key is only logged, and
         * the page gets no callback.
         */
        @JavascriptInterface
        public void updateCustomerPolicyData(String params){
            try {
                JSONObject json=new JSONObject(params);
                String updateConsumerPolicyCallback = json.getString("callback");
                // The customer Uid is converted with Utils.parseInteger because the request sends
                // customer ids as an int array.
                queryInsuranceList(updateConsumerPolicyCallback, Utils.parseInteger(mConsumer.Uid));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * Requests policy/userPolicyInfo for one customer and reports the outcome to the named
         * callback: 1 when the response parses, -1 for a parse failure, a server failure code or a
         * network error.
         */
        private void queryInsuranceList(
                final String updateConsumerPolicyCallback,
                int customerUid) {

            int[] customers = new int[]{customerUid};
            new BrokerJsonRequest(null) {
                @Override
                protected void networkErrorCallback() {
                    hideAnimation();
                    t("加载失败，请稍后重试");
                    // On a network error, the animation is hidden and a toast shown before the
                    // page is told -1.
                    String url= String.format("javascript:%s(%s)",updateConsumerPolicyCallback,-1);
                    mWebView.loadUrl(url);
                }
            }.setUrl("policy/userPolicyInfo")
                    .addParams("customers", customers)
                    .setListener(
                            new BrokerBaseRequest.OnRequestListener() {

                                @Override
                                public void onSuccessed(String resultData) {
                                    List<ConsumerInsuranceBean> result = ConsumerInsuranceBean
                                            .parseConsumerInsurance(resultData);
                                    if (result != null) {

                                        // Takes the returned bean whose uid matches this customer;
                                        // if none matches, the old record is kept, yet the page is
                                        // still told 1.
                                        for (ConsumerInsuranceBean bean : result) {
                                            if (TextUtils.equals(bean.uid, mConsumer.Uid)) {
                                                mConsumerInsurance = bean;
                                                break;
                                            }
                                        }
                                        String url= String.format("javascript:%s(%s)",updateConsumerPolicyCallback,1);
                                        mWebView.loadUrl(url);
                                    } else {
                                        String url= String.format("javascript:%s(%s)",updateConsumerPolicyCallback,-1);
                                        mWebView.loadUrl(url);
                                    }
                                }

                                @Override
                                public void onFailed(int code) {
                                    // The page is told -1 before the message is chosen; codes
                                    // outside the switch leave info null when it is passed to t.
                                    String url= String.format("javascript:%s(%s)",updateConsumerPolicyCallback,-1);
                                    mWebView.loadUrl(url);
                                    String info = null;
                                    switch (code) {
                                        case 10001:
                                            info = "客户端校验失败";
                                            break;
                                        case 10002:
                                            info = "登录校验失败";
                                            break;
                                        case 10003:
                                            info = "用户未注册经纪人";
                                            break;
                                        case 40001:
                                            info = "未指定客户（如非本经纪人的客户不能查询）";
                                            break;
                                    }
                                    t(info);
                                }
                            }).request();
        }
    }



}
