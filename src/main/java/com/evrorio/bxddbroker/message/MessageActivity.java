/*
 * Shows the cached message list and lets the user open messages, mark them read, select them and
 * delete them. onInitData reads the "message" entry from LruCacheHelper, parses it with Gson into
 * mMessageBean, and hands its list to MessageListAdapter together with mCheckArr. mCheckArr is a
 * boolean array that the activity and the adapter share, and it must match the list's length.
 * Opening an unread message posts an act_type 1 entry, and deleting posts act_type 3 entries for
 * the checked rows. Both go to READ_MSG; on success they store the server's returned version in
 * CacheUtils and save the bean back to the cache. The header's right text toggles edit mode, which
 * slides a bottom bar holding select-all and delete in or out.
 */
package com.evrorio.bxddbroker.message;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.MessageBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.web.WebActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity{

    /**
     * The address starts with a space. Nothing in the app reads this constant.
     */
    public static final String QUERY_MSG = " http://p.broker-api.example/index.php?c=Broker&a=queryMsg";
    /**
     * Both read and delete go to this endpoint; each entry in "data" carries act_type 1 (read) or 3 (delete).
     */
    private static final String READ_MSG = "http://p.broker-api.example/index.php?c=Broker&a=actMsg";
    private MessageListAdapter mAdapter;
    private ListView mListView;
    private RelativeLayout mBottomLayout;
    private CheckBox mSelectAllCb;
    private ImageView mDeleteIv;
    /**
     * Mirrors whether the adapter is in edit mode; only editMessage and cancelEdit flip it.
     */
    private boolean mIsEdit = false;
    /**
     * Index i holds the checked state of the row at adapter position i. The same array object is
     * given to the adapter, so a write on either side is seen by both. Whenever the list changes,
     * the array is replaced rather than resized.
     */
    private boolean[] mCheckArr;
    private Gson mGson;
    /**
     * Holds the parsed cache contents. Its data list is also the adapter's list, which the adapter
     * sorts in place. It stays null when nothing is cached.
     */
    private MessageBean mMessageBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    public void onInitViews() {
        mListView = (ListView) findViewById(R.id.message_lv);
        mBottomLayout = (RelativeLayout) findViewById(R.id.message_bottom_layout);
        mSelectAllCb = (CheckBox) findViewById(R.id.message_select_all_cb);
        mDeleteIv = (ImageView) findViewById(R.id.message_delete_iv);
        mListView.setEmptyView(findViewById(R.id.message_empty_view));
    }

    @Override
    public void onInitListeners() {
        mDeleteIv.setOnClickListener(this);
        mSelectAllCb.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("消息");
        setRightText("编辑", this);
        // The edit text starts hidden and is shown only once there are messages.
        setViewInvisible(mRightTv);
        // 2.初始化ListView
        mGson = new Gson();
        mAdapter = new MessageListAdapter(this);
        mAdapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The item is taken from the adapter so that the position matches the sorted order
                // on screen.
                final MessageBean.Message message = (MessageBean.Message) mAdapter.getItem(position);
                Intent intent = new Intent(MessageActivity.this, WebActivity.class);
                intent.putExtra("hideActionBar", false);
                intent.putExtra("title", message.title);
                intent.putExtra("url", message.url);
                startActivity(intent);
                // The page opens first; the read request runs on its own, and its result only
                // updates the cache and the row colours.
                if (!message.isRead()) {
                    readMessage(message);
                }
            }

            @Override
            public void checkItem(int position, boolean check) {
                // The adapter has normally already written this value. The loop then decides
                // whether every row is checked, and an empty array counts as all checked.
                mCheckArr[position] = check;
                // 1 遍历数组
                boolean isAllCheck = true;
                for (boolean checked : mCheckArr) {
                    if (!checked) {
                        isAllCheck = false;
                        break;
                    }
                }
                // 2 判断当前状态值
                if (isAllCheck) {
                    if (!mSelectAllCb.isChecked()) {
                        // setChecked changes the state without a click, so the select-all
                        // OnClickListener in onClick does not run and the array is not
                        // overwritten.
                        mSelectAllCb.setChecked(true);
                    }
                } else {
                    if (mSelectAllCb.isChecked()) {
                        mSelectAllCb.setChecked(false);
                    }
                }

            }
        });
        mListView.setAdapter(mAdapter);

        // The bottom bar starts at height 0, which hides it, and showAnimation grows it to 45dp.
        // Assigning LinearLayout params means the bar's parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        mBottomLayout.setLayoutParams(layoutParams);

        // 3.从缓存中读取数据
        String messageStr = LruCacheHelper.getInstance().get("message");
        // Gson returns null for a null string, so when nothing is cached the bean stays null.
        mMessageBean = mGson.fromJson(messageStr, MessageBean.class);
        int dataSize = 0;
        if (mMessageBean != null) {
            dataSize = mMessageBean.data.size();
        }
        // With a null bean the array is empty and setData ignores the bean, so the list stays
        // empty and the empty view shows.
        mCheckArr = new boolean[dataSize];
        mAdapter.setData(mMessageBean, mCheckArr);
        if (mMessageBean != null && mMessageBean.data.size() > 0) {
            setViewVisibility(mRightTv);
        } else {
            setViewInvisible(mRightTv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header text reaches this handler because setRightText registered this activity
            // as its listener.
            case R.id.header_right_text:
                if (mIsEdit) {
                    cancelEdit();
                } else {
                    editMessage();
                }
                break;
            case R.id.message_delete_iv:
                deleteMessage();
                break;
            case R.id.message_select_all_cb:
                // isChecked already holds the new state when the click listener runs, so every row
                // takes that state and the redraw pushes it to the checkboxes.
                boolean isCheck = mSelectAllCb.isChecked();
                for (int i = 0; i < mCheckArr.length; i++) {
                    mCheckArr[i] = isCheck;
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 删除选中消息
     */
    private void deleteMessage() {
        // Collects the checked rows by position, which works because mCheckArr and the adapter's
        // list share the same sorted order. If nothing is checked, an empty "data" array is still
        // sent. The local list changes only after a successful answer.
        final List<MessageBean.Message> messageList = new ArrayList<>();

        // 1 解析选中的消息
        for (int i = 0; i < mCheckArr.length; i++) {
            if (mCheckArr[i]) {
                MessageBean.Message checkMsg = (MessageBean.Message) mAdapter.getItem(i);
                messageList.add(checkMsg);
            }
        }

        // 2 发送删除消息的请求
        Map<String, Object> params = new HashMap<>();
        params.put("alias", CacheUtils.getString("current_alias"));
        // Each request sends the version stored after the last successful action.
        params.put("version", CacheUtils.getPeronalStr("message"));

        // 解析读取的数据
        JSONArray jsonArray = parseReadMsgInfo(messageList);
        params.put("data", jsonArray);
        new BrokerJsonRequest(this)
                .setUrl(READ_MSG)
                .setParams(params)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String response) {
                        // 更新缓存
                        MessageBean bean = mGson.fromJson(response, MessageBean.class);
                        CacheUtils.putPersonalStr("message", bean.version);
                        for (MessageBean.Message msg : messageList) {
                            // List.remove(Object) is given the same objects that were collected
                            // from this list above.
                            mMessageBean.data.remove(msg);
                        }
                        String messageStr = mGson.toJson(mMessageBean);
                        LruCacheHelper.getInstance().save("message", messageStr);

                        // 选中状态数组与剩余消息保持一致
                        mCheckArr = new boolean[mMessageBean.data.size()];
                        mAdapter.setData(mMessageBean, mCheckArr);
                        // 退出编辑模式
                        cancelEdit();
                        if (mMessageBean != null && mMessageBean.data.size() > 0) {
                            setViewVisibility(mRightTv);
                        } else {
                            setViewInvisible(mRightTv);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {

                    }
                })
                .request();
    }

    /**
     * Marks one message read on the server. The object passed in is the same instance held in
     * mMessageBean.data, so changing its act_type also changes the list that is saved and redrawn.
     */
    private void readMessage(final MessageBean.Message message) {
        Map<String, Object> params = new HashMap<>();
        params.put("alias", CacheUtils.getString("current_alias"));
        params.put("version", CacheUtils.getPeronalStr("message"));

        Map<String, Object> map = new HashMap<>();
        // This builds a single entry of the same shape that parseReadMsgInfo builds per message.
        map.put("act_type", 1);
        map.put("msg_type", message.msg_type);
        map.put("msg_id", message.msg_id);
        JSONObject jsonObject = new JSONObject(map);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        params.put("data", jsonArray);
        new BrokerJsonRequest(null)
                .setUrl(READ_MSG)
                .setParams(params)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSuccessed(String response) {
                        MessageBean bean = mGson.fromJson(response, MessageBean.class);
                        CacheUtils.putPersonalStr("message", bean.version);

                        // 更新数据
                        message.act_type = "1";
                        // Unlike deletion, this path also writes the version into the bean before
                        // the bean is serialized back to the cache.
                        mMessageBean.version = bean.version;
                        String messageStr = mGson.toJson(mMessageBean);
                        LruCacheHelper.getInstance().save("message", messageStr);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int errorCode) {

                    }
                })
                .request();
    }

    /**
     * Builds one entry of act_type 3 (delete) per message for the request's "data" array. An empty
     * list gives an empty array.
     */
    private JSONArray parseReadMsgInfo(List<MessageBean.Message> messageList) {
        JSONArray jsonArray = new JSONArray();
        int msgSize = messageList.size();
        for (int i = 0; i < msgSize; i++) {
            MessageBean.Message message = messageList.get(i);
            Map<String, Object> map = new HashMap<>();
            map.put("act_type", 3);
            map.put("msg_type", message.msg_type);
            map.put("msg_id", message.msg_id);
            JSONObject jsonObject = new JSONObject(map);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Leaves edit mode and clears all selection. The array is cleared before setEditable, whose
     * redraw then shows every checkbox unchecked and hidden.
     */
    private void cancelEdit() {
        mIsEdit = false;
        mRightTv.setText("编辑");
        mSelectAllCb.setChecked(false);
        for (int i = 0; i < mCheckArr.length; i++) {
            mCheckArr[i] = false;
        }
        mAdapter.setEditable(mIsEdit);
        showAnimation(mBottomLayout, false);
    }

    /**
     * Only switches the mode. Selection starts from whatever mCheckArr holds, and cancelEdit and
     * deleteMessage both leave it all false.
     */
    private void editMessage() {
        mIsEdit = true;
        mRightTv.setText("取消");
        mAdapter.setEditable(mIsEdit);
        showAnimation(mBottomLayout, true);
    }

    /**
     * 展示编辑模式的动画
     */
    private void showAnimation(final RelativeLayout view, final boolean show) {
        // Converts the 45dp bar height to pixels for this screen; at density 2, for example, it is
        // 90 px.
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                45, getResources().getDisplayMetrics());
        // Runs from 0 to height over 150 ms. When hiding, each value is inverted as height minus
        // value, so with height 90 a value of 30 gives 60 and the bar shrinks to 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, height);
        valueAnimator.setDuration(150);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // For ofInt the animated value is an Integer, which is read here through its text
                // form.
                String valueStr = valueAnimator.getAnimatedValue().toString();

                int currentHeight = Utils.String2Int(valueStr);

                if (!show) {
                    currentHeight = height - currentHeight;
                }

                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                currentHeight);
                view.setLayoutParams(layoutParams);

            }
        });
        valueAnimator.start();
    }
}
