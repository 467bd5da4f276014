/*
 * Lists the same cached 展业 items as AcquisitionActivity, read from the same cache key, with a
 * header toggle that switches AcquisitionHistoryAdapter into a mode that shows delete icons on
 * each row. A row tap opens AcquisitionMessageActivity for that item. A delete tap sends the
 * delete request, and on success the item is removed, the reply's version is stored and the whole
 * bean is written back to the cache for AcquisitionActivity to reread in onResume. Adapter
 * positions index mAcquisitionBean.data directly, which works because the adapter keeps and sorts
 * that same list rather than a copy.
 */
package com.evrorio.bxddbroker.main.todo.acquisition;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.AcquisitionBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展业历史
 */
public class AcquisitionHistoryActivity extends BaseActivity {
    private ListView mListView;
    private AcquisitionHistoryAdapter mAdapter;
    /**
     * Whether the adapter currently shows delete icons; only the header text toggle in onClick
     * flips it.
     */
    private boolean mIsEdit = false;
    private AcquisitionBean mAcquisitionBean;
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquisition_history);
    }

    @Override
    public void onInitViews() {
        mListView = (ListView) findViewById(R.id.aquisition_history_lv);
        mListView.setEmptyView(findViewById(R.id.aquisition_history_empty_view));
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        setTitle("历史记录");
        // The right header text toggles edit mode through onClick.
        setRightText("编辑", this);
        mAdapter = new AcquisitionHistoryAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnAdapterCallback(new AcquisitionHistoryAdapter.OnAdapterCallback() {
            @Override
            public void onItemClick(int position) {
                // setData sorted this very list in place, so the row position finds the same item
                // here.
                AcquisitionBean.Acquisition acquisition = mAcquisitionBean.data.get(position);
                Intent intent = new Intent(AcquisitionHistoryActivity.this, AcquisitionMessageActivity.class);
                intent.putExtra(AcquisitionActivity.FLAG_ACQUISITION, acquisition);
                startActivity(intent);
            }

            @Override
            public void onItemDelete(int position) {
                AcquisitionBean.Acquisition acquisition = mAcquisitionBean.data.get(position);
                // Only starts the request; the adapter takes the row out of this same list itself
                // once this returns.
                delete(acquisition);
            }
        });
        // Same "open" key that AcquisitionActivity reads and writes, so both screens show one
        // list.
        String result = LruCacheHelper.getInstance().get(AcquisitionActivity.REQUEST_ACQUISITION.split("/")[0]);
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
        // The edit toggle is hidden when there is nothing to edit; this is decided only here, at
        // setup.
        if (mAcquisitionBean.data.isEmpty()) {
            findViewById(R.id.header_right_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.header_right_text).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_text:
                if (mIsEdit) {
                    cancelEdit();
                } else {
                    editMessage();
                }
                break;
        }
    }

    // 取消编辑
    private void cancelEdit() {
        mIsEdit = false;
        // The label always names the action the next tap will take.
        mRightTv.setText("编辑");
        mAdapter.setEditable(mIsEdit);
    }

    // 编辑消息
    private void editMessage() {
        mIsEdit = true;
        mRightTv.setText("取消");
        mAdapter.setEditable(mIsEdit);
    }

    // 删除展业
    private void delete(final AcquisitionBean.Acquisition acquisition) {
        BrokerJsonRequest request = new BrokerJsonRequest(this);
        request.setUrl(AcquisitionActivity.DELETE_ACQUISITION);
        request.addParams("id", acquisition.id);
        request.setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String string) {
                t("删除成功");
                // If the adapter has already removed the item from this same list, remove finds no
                // match and leaves it as it is; the save below writes the list either way.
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
                LruCacheHelper.getInstance().save(AcquisitionActivity.REQUEST_ACQUISITION.split("/")[0], mGson.toJson(mAcquisitionBean));
            }

            @Override
            public void onFailed(int code) {
                // Only the four listed codes map to a message; others leave errorMsg null.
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
}
