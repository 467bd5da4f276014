/*
 * A customer record made of string fields, plus a PolicyInfo that totals policy amounts by type.
 * parseConsumerList reads a response whose data is a JSON object keyed by arbitrary keys, with
 * each value a customer object, and turns each value into a ConsumerBean with Gson. isNew reports
 * whether linkTime falls in the current calendar month.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import com.evrorio.bxddbroker.utils.Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 客户信息实体类
 */

public class ConsumerBean implements Serializable {
    public String UpdateTime;
    public String linkTime;
    public String CName;
    public String Mobile;
    public String Uid;
    public String HeadImg;
    public String City;
    public String Email;
    public String Address;
    public String AddTime;
    public String id;
    public String Sexy;
    public String birthDate;
    public String Age;
    public String comment;
    public String cardType;// 证件类型
    public String cardNum;// 证件号码

    /**
     * 0 禁止修改备注信息 1 允许修改备注信息
     */
    public String changeAbled;
    public String P_version;

    /**
     * Starts non-null so hasPolicyInfo can be called at once. PolicyInfo is an inner class, so it
     * needs this enclosing instance.
     */
    public PolicyInfo policyInfo = new PolicyInfo();

    /**
     * result must be a JSON object with a "data" object. Otherwise the JSONException is caught and
     * an empty list is returned. List order follows the order of the keys from keys().
     */
    public static List<ConsumerBean> parseConsumerList(String result) {
        List<ConsumerBean> list = new ArrayList<ConsumerBean>();

        ConsumerBean bean;
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject object = jsonObject.getJSONObject("data");
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A value that is not an object throws and ends the loop, but entries added before
                // it are kept.
                JSONObject json = object.getJSONObject(key);
                bean = gson.fromJson(json.toString(), ConsumerBean.class);
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String toString() {
        // Shows "#" when the name is null or empty.
        return TextUtils.isEmpty(CName) ? "#" : CName;
    }

    /**
     * Compares both year and month, so a linkTime in the same month of an earlier year returns
     * false.
     */
    public boolean isNew() {
        // 联系时间以月为单位进行计算
        long time = Utils.parseLong(linkTime);
        // linkTime is in seconds and Date expects milliseconds.
        Date date = new Date(time * 1000);

        // The current year and month must be read before setTime overwrites this calendar with
        // linkTime.
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);

        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        if ((curYear == year) && (curMonth == month)) {
            return true;
        }
        return false;
    }

    public class PolicyInfo implements Serializable {

        public SpecilType SpecilType_0; // 寿险
        public SpecilType SpecilType_1; // 意外险
        public SpecilType SpecilType_2; // 重疾
        public SpecilType SpecilType_3; // 健康险
        public SpecilType SpecilType_4; // 年金险
        public SpecilType SpecilType_5;// 医疗险
        public SpecilType SpecilType_mfb;// 家财险

        public boolean hasPolicyInfo() {
            return getAmountSize() != 0;
        }

        /**
         * Adds the parsed amounts of all seven types, with a missing type counting 0. Example:
         * amounts "2" and "3" with the rest null give 5.
         */
        public int getAmountSize() {
            return getAmount(SpecilType_mfb)
                    + getAmount(SpecilType_0)
                    + getAmount(SpecilType_1)
                    + getAmount(SpecilType_2)
                    + getAmount(SpecilType_3)
                    + getAmount(SpecilType_4)
                    + getAmount(SpecilType_5);
        }

        private int getAmount(SpecilType type) {
            return type != null ? Utils.parseInteger(type.amount) : 0;
        }
    }

    /**
     * The amount is text and is turned into a number by Utils.parseInteger in
     * PolicyInfo.getAmount.
     */
    public class SpecilType implements Serializable {
        public String amount;
    }
}
