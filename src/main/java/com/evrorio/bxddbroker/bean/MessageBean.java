/*
 * Message list response in which each Message is identified by msg_type plus msg_id and sorts
 * newest first by add_time.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import com.evrorio.bxddbroker.utils.Utils;

import java.util.List;

public class MessageBean {

    public String code;
    public String phrase;
    public String version;

    public List<Message> data;

    public class Message implements Comparable {

        public String msg_id;
        public String uid;
        public String msg_type;
        public String title;
        public String content;
        public String url;
        public String add_time;
        public String act_type;// 状态：0：未读，1：已读，2：不显示，3：删除
        public String act_time;// 操作时间

        /**
         * Casts o directly, so the argument must be a Message. Both msg_type and msg_id must
         * match, with null matching null.
         */
        @Override
        public boolean equals(Object o) {
            Message another = (Message) o;
            return TextUtils.equals(msg_type, another.msg_type) && TextUtils.equals(msg_id, another.msg_id);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((msg_id == null) ? 0 : msg_id.hashCode());
            result = prime * result + ((msg_type == null) ? 0 : msg_type.hashCode());
            return result;
        }

        @Override
        public int compareTo(Object o) {
            Message another = (Message) o;
            long oTime = Utils.parseLong(another.add_time);
            long cTime = Utils.parseLong(add_time);
            return (int) (oTime - cTime);
        }

        /**
         * Only act_type "1" counts as read; every other value, null included, is unread.
         */
        public boolean isRead() {
            return TextUtils.equals("1", act_type);
        }
    }
}
