/*
 * Fetches message changes for the current alias and merges them into the message list held in
 * LruCacheHelper. request sends the alias with the last stored message version. compareMessage
 * applies each returned message's act_type to the cached list, then saves the merged JSON and
 * version. mCheckCallback receives the merged JSON, not the raw response. Because getServerVersion
 * returns JUST_CHECK, startCheck always sends the request.
 */
package com.evrorio.bxddbroker.version.module;

import android.text.TextUtils;

import com.evrorio.bxddbroker.bean.MessageBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckMessage extends CheckBase {

    @Override
    public String getLocalVersion() {
        return CacheUtils.getPeronalStr("message");
    }

    @Override
    public String getServerVersion() {
        return JUST_CHECK;
    }

    /**
     * Calls request directly, skipping CheckBase's version comparison.
     */
    public void checkMessageVersion() {
        request();
    }

    @Override
    public void request() {
        String alias = CacheUtils.getString("current_alias");
        // Without a stored alias, nothing is sent and mCheckCallback is never called.
        if (!TextUtils.isEmpty(alias)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("alias", alias);
            map.put("version", CacheUtils.getPeronalStr("message"));
            new BrokerJsonRequest(null).setUrl(" http://p.msg-api.example/index.php?c=Broker&a=queryMsg").setParams(map).setListener(new BrokerBaseRequest.OnRequestListener() {
                @Override
                public void onSuccessed(String s) {
                    v(s);
                    MessageBean bean = mGson.fromJson(s, MessageBean.class);
                    // The response version is stored before merging, and compareMessage stores the
                    // same value again after saving the list.
                    CacheUtils.putPersonalStr("message", bean.version);
                    MessageBean compareMessage = compareMessage(bean);
                    String json = mGson.toJson(compareMessage);
                    if (mCheckCallback != null) {
                        mCheckCallback.onCheckVersionSuccessed(json);
                    }
                }

                @Override
                public void onFailed(int errorCode) {
                    if (mCheckCallback != null) {
                        mCheckCallback.onCheckVersionFailed(errorCode);
                    }
                }
            }).request();
        }
    }

    /**
     * Removes only the first element equal to object, then stops.
     */
    private void listRemove(List list, Object object) {
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Object item = it.next();
            if (item.equals(object)) {
                it.remove();
                break;
            }
        }
    }


    public static MessageBean compareMessage(MessageBean serverLatest) {
        Gson gson = new Gson();
        MessageBean compaireMsgBean;
        // As a result, a response without data carries no changes. With no cache, an empty list is
        // stored; otherwise the cached list is kept and only its version is updated.
        if (serverLatest.data == null) {// 没有消息列表时按空列表处理
            serverLatest.data = new ArrayList<MessageBean.Message>();
        }
        List<MessageBean.Message> msgList = serverLatest.data;
        String messageJson = LruCacheHelper.getInstance().get("message");
        // First load: the server list itself becomes the stored list, minus entries marked as
        // deleted. Any other act_type value is kept.
        if (TextUtils.isEmpty(messageJson)) {
            compaireMsgBean = serverLatest;
            // act_type: 0 新增, 1 更新, 2 删除
            for (Iterator<MessageBean.Message> it = msgList.iterator(); it.hasNext(); ) {
                MessageBean.Message mess = it.next();
                int act_type = Utils.parseInteger(mess.act_type);
                switch (act_type) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        it.remove();
                        break;
                }
            }
        } else {

            // Later loads match against the cached list using the Message class's equals. An
            // addition already present is skipped, an update replaces the old entry and moves it
            // to the end, and a deletion removes it. Example: cache [A, B] with changes [B update,
            // C add, A delete] gives [B, C].
            compaireMsgBean = gson.fromJson(messageJson, MessageBean.class);
            compaireMsgBean.version = serverLatest.version;

            List<MessageBean.Message> msgLocal = compaireMsgBean.data;

            if (msgList != null && msgList.size() > 0) {
                for (MessageBean.Message mess : msgList) {
                    int act_type = Utils.parseInteger(mess.act_type);
                    switch (act_type) {
                        case 0:
                            if (!msgLocal.contains(mess)) {
                                msgLocal.add(mess);
                            }
                            break;
                        case 1:
                            msgLocal.remove(mess);
                            msgLocal.add(mess);
                            break;
                        case 2:
                            msgLocal.remove(mess);
                            break;
                    }
                }
            }
        }
        // Whichever branch ran, the returned bean, the personal string and the LRU entry all carry
        // the server's latest version, so the next request sends that version.
        compaireMsgBean.version = serverLatest.version;
        CacheUtils.putPersonalStr("message", compaireMsgBean.version);
        String json = gson.toJson(compaireMsgBean);
        LruCacheHelper.getInstance().save("message", json);
        return compaireMsgBean;
    }
}
