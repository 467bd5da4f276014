/*
 * Shows the cached 展业 items and lets each row be deleted, marked done, called, messaged or sent a
 * greeting card. The list is read from LruCacheHelper, parsed into mAcquisitionBean and handed to
 * AcquisitionListAdapter, which reports row actions back through OnOperateCallback. Delete and
 * done send the item's id to the server. On success they change mAcquisitionBean.data, refresh the
 * adapter, store the reply's version under "openServer" and write the whole bean back to the
 * cache. The cache is reread on every onResume, so deletions saved by the history screen appear on
 * return.
 */
package com.evrorio.bxddbroker.main.todo.acquisition;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.AcquisitionBean;
import com.evrorio.bxddbroker.bean.SendCardBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.web.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.roamer.slidelistview.SlideListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展业
 */
public class AcquisitionActivity extends BaseActivity implements AcquisitionListAdapter.OnOperateCallback {
    /**
     * Intent extra key under which one Acquisition is passed to AcquisitionMessageActivity; the
     * history screen uses the same key.
     */
    public final static String FLAG_ACQUISITION = "acquisition";
    // 获取所有展业
    public final static String REQUEST_ACQUISITION = "open/getAll";
    // 确认完成
    private static final String DONE_ACQUISITION = "open/done";
    // 删除展业
    public final static String DELETE_ACQUISITION = "open/del";
    //发送贺卡
    private static final String SEND_CARD = "open/toSendCard";
    private AcquisitionListAdapter mAdapter;
    private SlideListView mListView;
    /**
     * Parsed cache contents; its data list goes to the adapter, the delete and done callbacks
     * change it, and it is then serialized back to the cache.
     */
    private AcquisitionBean mAcquisitionBean;
    /**
     * Reused only to serialize mAcquisitionBean for the cache; parsing uses fresh Gson instances.
     */
    private Gson mGson;
    /**
     * Built once in onInitData and reused for every call request from any row.
     */
    private CallDialog mCallDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquisition);
    }

    @Override
    public void onInitViews() {
        mListView = (SlideListView) findViewById(R.id.acquisition_lv);
        // The ListView shows this view instead of rows whenever the adapter reports zero items.
        mListView.setEmptyView(findViewById(R.id.acquisition_empty_view));
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        setTitle("展业", this);
        mGson = new Gson();
        mCallDialog = new CallDialog(this);
        // The right header icon is handled in onClick and opens the history screen.
        setRightImg(R.mipmap.acquisition_icon_history, this);
        mAdapter = new AcquisitionListAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnOperateCallback(this);
        // The key is the part of "open/getAll" before the slash, "open";
        // AcquisitionHistoryActivity reads and writes the same key, so both screens work on one
        // cached list.
        String result = LruCacheHelper.getInstance().get(REQUEST_ACQUISITION.split("/")[0]);
        // A missing or empty entry, or JSON that Gson rejects, falls back to a fresh
        // AcquisitionBean instead of failing the screen.
        if (TextUtils.isEmpty(result)) {
            mAcquisitionBean = new AcquisitionBean();
        } else {
            try {
                mAcquisitionBean = new Gson().fromJson(result, AcquisitionBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                mAcquisitionBean = new AcquisitionBean();
            }
        }
        mAdapter.setData(mAcquisitionBean.data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the load from onInitData so that deletions saved to the cache while another
        // screen, such as the history list, was on top are shown when this one returns.
        String result = LruCacheHelper.getInstance().get(REQUEST_ACQUISITION.split("/")[0]);
        if (TextUtils.isEmpty(result)) {
            mAcquisitionBean = new AcquisitionBean();
        } else {
            try {
                mAcquisitionBean = new Gson().fromJson(result, AcquisitionBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                mAcquisitionBean = new AcquisitionBean();
            }
        }
        mAdapter.setData(mAcquisitionBean.data);
    }

    // 确认完成请求
    private void sureDone(final AcquisitionBean.Acquisition acquisition) {
        // Nothing local changes until the server replies with success.
        BrokerJsonRequest request = new BrokerJsonRequest(this);
        request.setUrl(DONE_ACQUISITION);
        request.addParams("id", acquisition.id);
        request.setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {
                t("确认完成");
                // setFinish changes the item itself; the refresh and cache save below then carry
                // the change whenever this item is one held in mAcquisitionBean.data.
                acquisition.setFinish();
                mAdapter.setData(mAcquisitionBean.data);
                try {
                    // The reply's "version" field is kept as the personal string "openServer"; a
                    // reply that is not a JSON object skips only this step, and the cache is still
                    // saved.
                    JSONObject object = new JSONObject(string);
                    String version = JsonUtil.getValue(object, "version");
                    CacheUtils.putPersonalStr("openServer", version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 更新缓存的展业
                LruCacheHelper.getInstance().save(REQUEST_ACQUISITION.split("/")[0], mGson.toJson(mAcquisitionBean));
            }

            @Override
            public void onFailed(int code) {
                // Only the four listed codes get a message; any other code leaves errorMsg null
                // when it is passed to t.
                String errorMsg = null;
                switch (code) {
                    case 10001:
                        errorMsg = "客户端校验失败";
                        break;
                    case 10002:
                        errorMsg = "登录校验失败";
                        break;
                    case 10003:
                        errorMsg = "无效经纪人";
                        break;
                    case 51002:
                        errorMsg = "事项不存在";
                        break;
                }
                t(errorMsg);
            }
        }).request();
    }

    // 删除展业
    private void delete(final AcquisitionBean.Acquisition acquisition) {
        BrokerJsonRequest request = new BrokerJsonRequest(this);
        request.setUrl(DELETE_ACQUISITION);
        request.addParams("id", acquisition.id);
        request.setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {
                t("删除成功");
                // List.remove(Object) drops the first element equal to the item; with no match the
                // list is left unchanged.
                mAcquisitionBean.data.remove(acquisition);
                mAdapter.setData(mAcquisitionBean.data);
                try {
                    JSONObject object = new JSONObject(string);
                    String version = JsonUtil.getValue(object, "version");
                    CacheUtils.putPersonalStr("openServer", version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 更新缓存的展业
                LruCacheHelper.getInstance().save(REQUEST_ACQUISITION.split("/")[0], mGson.toJson(mAcquisitionBean));
            }

            @Override
            public void onFailed(int code) {
                String errorMsg = null;
                switch (code) {
                    case 10001:
                        errorMsg = "客户端校验失败";
                        break;
                    case 10002:
                        errorMsg = "登录校验失败";
                        break;
                    case 10003:
                        errorMsg = "无效经纪人";
                        break;
                    case 51002:
                        errorMsg = "事项不存在";
                        break;
                }
                t(errorMsg);
            }
        }).request();
    }

    // 发送贺卡
    public void sendCard(final AcquisitionBean.Acquisition acquisition){
        // Asks the server for a card page for this item and opens it in WebActivity; only the url
        // field of the reply is used.
        BrokerJsonRequest request = new BrokerJsonRequest(this);
        request.setUrl(SEND_CARD);
        request.addParams("id",acquisition.id);
        request.setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {
                Gson gson = new Gson();
                SendCardBean sendCardBean = gson.fromJson(string,SendCardBean.class);
                Intent intent = new Intent(AcquisitionActivity.this,WebActivity.class);
                intent.putExtra("url",sendCardBean.url);
                intent.putExtra("title","发送贺卡");
                intent.putExtra("hideActionBar",false);
                startActivity(intent);
            }

            @Override
            public void onFailed(int code) {
                // Same handling as the other requests, except that 10020 takes the place of 51002
                // as the fourth code with a message.
                String errorMsg = null;
                switch (code) {
                    case 10001:
                        errorMsg = "客户端校验失败";
                        break;
                    case 10002:
                        errorMsg = "登录校验失败";
                        break;
                    case 10003:
                        errorMsg = "无效经纪人";
                        break;
                    case 10020:
                        errorMsg = "参数有误,不可以发送贺卡";
                        break;
                }
                t(errorMsg);
            }
        }).request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // header_back_ib closes the screen; header_right_iv is the history icon installed in
            // onInitData.
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.header_right_iv:
                Intent intent = new Intent(this, AcquisitionHistoryActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDelete(final AcquisitionBean.Acquisition acquisition) {
        delete(acquisition);
    }

    @Override
    public void sendGreetingCard(final AcquisitionBean.Acquisition acquisition){
        sendCard(acquisition);
    }

    @Override
    public void sendMsg(AcquisitionBean.Acquisition acquisition) {
        // The item travels under FLAG_ACQUISITION, the same key the history screen uses for this
        // activity.
        Intent intent = new Intent(this, AcquisitionMessageActivity.class);
        intent.putExtra(FLAG_ACQUISITION, acquisition);
        startActivity(intent);
    }

    @Override
    public void callPhone(AcquisitionBean.Acquisition acquisition) {
        // Hands the item's tMobile to the shared dialog.
        mCallDialog.show(acquisition.tMobile);
    }

    @Override
    public void onDone(final AcquisitionBean.Acquisition acquisition, final CheckBox checkbox) {
        AcquitionSureDoneDialog doneDialog = new AcquitionSureDoneDialog(this);
        doneDialog.setCallback(new AcquitionSureDoneDialog.OnSureDoneCallback() {
            @Override
            public void onSureDone() {
                sureDone(acquisition);
            }

            @Override
            public void onCancel() {
                checkbox.setChecked(false);
            }
        });
        doneDialog.show();
    }
}
