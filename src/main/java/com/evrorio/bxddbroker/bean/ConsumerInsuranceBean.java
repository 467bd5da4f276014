/*
 * Turns a server response keyed by user id into per-user insurance records. Each record is cached
 * twice under "member_insurance" plus the uid: CacheUtils gets only its P_version, and
 * LruCacheHelper gets the whole record as Gson JSON, which findInsuranceInfo later reads back. The
 * nested InsuranceInfo holds one policy. Its status predicates feed score(), which compareTo uses
 * to order policies, while equals and hashCode identify a policy by id, Pid and BXGSid. Static
 * helpers group policies by BInsured and collect distinct liability tag names. Each nested type's
 * toJsonObject builds an org.json object, so a full policy can be written back out as JSON.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerInsuranceBean implements Serializable {

    /**
     * Key from the top-level "data" object that this record was parsed from; it is also the suffix
     * of the record's cache key.
     */
    public String uid;

    /**
     * Starts as an empty InsuranceBean, so a record that findInsuranceInfo creates on a cache miss
     * has P_version "" and an empty info list rather than a null insuranceBean.
     */
    public InsuranceBean insuranceBean = new InsuranceBean(); // 添加该字段是为了缓存大版本号P_version数据

    /**
     * Expects JSON shaped like {"data": {uid: {...}, ...}}, and each member of data becomes one
     * record in the order JSONObject.keys() yields them. A JSONException, such as a missing "data"
     * object or text that is not JSON, is printed. The records built so far are then returned, so
     * the caller gets an empty or partial list instead of an exception.
     */
    public static List<ConsumerInsuranceBean> parseConsumerInsurance(String result) {
        List<ConsumerInsuranceBean> consumerInsuranceBeans = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(result);
            jsonObject = jsonObject.getJSONObject("data");
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                ConsumerInsuranceBean consumerInsurance = new ConsumerInsuranceBean();
                String uid = keys.next();
                // getString hands back the nested object as JSON text, which Gson then maps onto
                // InsuranceBean field by field, replacing the default assigned at the field
                // declaration.
                String insuranceStr = jsonObject.getString(uid);
                consumerInsurance.uid = uid;
                consumerInsurance.insuranceBean = gson.fromJson(insuranceStr, InsuranceBean.class);
                {
                    // Same key format that findInsuranceInfo reads; for example, uid "12" gives
                    // "member_insurance12".
                    String key = "member_insurance" + uid;
                    // Only the version string goes to CacheUtils. The full record, uid included,
                    // is serialized on the next line and stored in LruCacheHelper under the same
                    // key.
                    CacheUtils.putString(key, consumerInsurance.insuranceBean.P_version);
                    // Serializes the whole ConsumerInsuranceBean, both uid and insuranceBean, so
                    // findInsuranceInfo can rebuild it with a single Gson call.
                    String value = gson.toJson(consumerInsurance);
                    LruCacheHelper.getInstance().save(key, value);

                }
                consumerInsuranceBeans.add(consumerInsurance);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consumerInsuranceBeans;
    }

    /**
     * Reads the record cached by parseConsumerInsurance for this uid. On a miss or an empty cached
     * string it returns a fresh bean with a null uid and an empty insuranceBean, so a miss never
     * yields null.
     */
    public static ConsumerInsuranceBean findInsuranceInfo(String uid) {
        String insuranceBeansStr = LruCacheHelper.getInstance().get("member_insurance" + uid);
        return TextUtils.isEmpty(insuranceBeansStr) ? new ConsumerInsuranceBean() : new Gson().fromJson(insuranceBeansStr, ConsumerInsuranceBean.class);
    }

    /**
     * Groups policies by BInsured, keeping each group in input order. A null list gives an empty
     * map, and a null BInsured is grouped under the null key, which HashMap allows. Example:
     * A(BInsured "x"), B("y"), C("x") give {"x": [A, C], "y": [B]}.
     */
    public static Map<String, List<InsuranceInfo>> parseInsuranceMap(List<InsuranceInfo> insuranceInfos) {
        Map<String, List<InsuranceInfo>> map;
        if (insuranceInfos == null) {
            map = new HashMap<>(1);
        } else {
            map = new HashMap<>();
            // keySet is a live view of the map, so names added by map.put further down are seen by
            // contains on later passes.
            Set<String> keys = map.keySet();
            for (InsuranceInfo info : insuranceInfos) {
                List<InsuranceInfo> list;
                String name = info.BInsured;
                if (keys.contains(name)) {
                    list = map.get(name);
                } else {
                    list = new ArrayList<>(1);
                    map.put(name, list);
                }
                list.add(info);
            }
        }
        return map;
    }

    /**
     * Collects distinct tag names across all liabilities of one policy, in first-seen order. It
     * returns null, not an empty array, when Liabilitys is null or empty. Liabilities that carry
     * no tags give a zero-length array. Example: tags [a, b] and [b, c] give {a, b, c}.
     */
    public static final String[] parseLiabilityTagInfo(InsuranceInfo info) {
        String[] result = null;
        if (info.Liabilitys != null && info.Liabilitys.size() > 0) {
            List<String> list = new ArrayList<>();
            for (ConsumerInsuranceBean.LiabilitysBean bean : info.Liabilitys) {
                for (ConsumerInsuranceBean.LiabilityTagInfoBean tagBean : bean.LiabilityTagInfo) {
                    String tag = tagBean.name;
                    if (!list.contains(tag)) {
                        list.add(tag);
                    }
                }
            }
            result = new String[list.size()];
            result = list.toArray(result);
        }
        return result;
    }

    /**
     * Per-user payload: P_version is the string that parseConsumerInsurance caches separately, and
     * info is that user's policy list.
     */
    public static class InsuranceBean implements Serializable {
        public String P_version = "";
        public List<InsuranceInfo> info = new ArrayList<>(1);
    }

    /**
     * One policy. Status is matched as an exact string, so a value like "04" satisfies none of the
     * status predicates and scores 0.
     */
    public static class InsuranceInfo implements Serializable, Comparable {

        public String id;
        public String Pid;
        public String BXGSid;
        public String Applicant;
        public String BInsured;
        public String AType;
        public String AIDCard;
        public String APhone;
        public String BType;
        public String BIDCard;
        public String BPhone;
        public String StartDate;
        public String EndDate;
        public String Status;
        public String AddTime;
        public String Name;
        public String Company;
        public String SecurityMoney;
        public String BPid;
        public String CurrencyType;
        public String PolicyUrl;
        public String remark;
        public String SpecilType;
        public String CurrencyString;
        public String Uid;
        public List<LiabilitysBean> Liabilitys;
        public String[] imagesUrl;
        public String[] imagesUrlThumb;

        public SpecilInfo SpecilInfo;

        /**
         * Each status predicate tests the raw Status string with TextUtils.equals, so a null
         * Status makes every predicate false and score() return 0.
         */
        public boolean isBaoZhangZhong() {
            return TextUtils.equals("4", Status);
        }

        /**
         * Two status codes, "7" and "8", both map to this one state.
         */
        public boolean isDaiXuBao() {
            return TextUtils.equals("7", Status) || TextUtils.equals("8", Status);
        }

        public boolean isDaiShengXiao() {
            return TextUtils.equals("3", Status);
        }

        public boolean isYiShiXiao() {
            return TextUtils.equals("5", Status);
        }

        public boolean isTouBaoShiBai() {
            return TextUtils.equals("-2", Status);
        }

        /**
         * True when AddTime, read as Unix seconds, falls in the current calendar year and month in
         * the device's default time zone. The year and month must be read before setTime
         * overwrites the calendar with the policy date. Swapping those steps would compare the
         * policy date with itself and always return true.
         */
        public boolean isNew() {
            long timeStamp = Utils.parseLong(AddTime);
            // Seconds are scaled to milliseconds because Date takes epoch milliseconds.
            Date date = new Date(timeStamp * 1000L);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            calendar.setTime(date);
            return year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH);
        }

        /**
         * 按状态排序：'4' 保障中，'3' 待生效，'7','8' 待续保，'5' 已失效，'-2' 投保失败，其余状态排在最后
         */
        @Override
        public int compareTo(Object another) {
            // A lower score sorts first, so an ascending sort follows the order in the comment
            // above, and unknown statuses (score 0) come last. Example: a "3" policy against a "5"
            // one gives -4 - (-2) = -2, so the "3" policy comes first. The argument must be an
            // InsuranceInfo or the cast throws ClassCastException.
            return score() - ((InsuranceInfo) another).score();
        }

        /**
         * Maps the listed statuses to -5 through -1, and anything else, including null, to 0.
         * Because the range is this small, the subtraction in compareTo cannot overflow.
         */
        private int score() {
            int score = 0;
            if (isBaoZhangZhong()) {
                score -= 5;
            } else if (isDaiShengXiao()) {
                score -= 4;
            } else if (isDaiXuBao()) {
                score -= 3;
            } else if (isYiShiXiao()) {
                score -= 2;
            } else if (isTouBaoShiBai()) {
                score--;
            }
            return score;
        }

        /**
         * Two policies are equal when id, Pid and BXGSid all match, with null matching null. Every
         * other field, such as Status or dates, is ignored.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (this != o) {
                if (o == null) {
                    result = false;
                } else if (getClass() != o.getClass()) {
                    result = false;
                } else {
                    InsuranceInfo other = (InsuranceInfo) o;
                    if (!TextUtils.equals(this.id, other.id)
                            || !TextUtils.equals(this.Pid, other.Pid)
                            || !TextUtils.equals(this.BXGSid, other.BXGSid)
                            ) {
                        result = false;
                    }
                }
            }

            return result;
        }

        @Override
        public int hashCode() {
            // Hashes exactly the three fields that equals compares, so equal policies always get
            // equal hashes.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            result = prime * result + ((Pid == null) ? 0 : Pid.hashCode());
            result = prime * result + ((BXGSid == null) ? 0 : BXGSid.hashCode());
            return result;
        }

        /**
         * Builds a JSONObject from a map of every field. SpecilInfo and Liabilitys are
         * dereferenced without checks, so both must be non-null before this is called.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("Uid", Uid);
            map.put("id", id);
            map.put("Pid", Pid);
            map.put("BXGSid", BXGSid);
            map.put("Applicant", Applicant);
            map.put("AType", AType);
            map.put("AIDCard", AIDCard);
            map.put("APhone", APhone);
            map.put("BInsured", BInsured);
            map.put("BType", BType);
            map.put("BIDCard", BIDCard);
            map.put("BPhone", BPhone);
            map.put("StartDate", StartDate);
            map.put("EndDate", EndDate);
            map.put("Status", Status);
            map.put("AddTime", AddTime);
            map.put("Name", Name);
            map.put("Company", Company);
            map.put("SecurityMoney", SecurityMoney);
            map.put("BPid", BPid);
            map.put("CurrencyType", CurrencyType);
            map.put("PolicyUrl", PolicyUrl);
            map.put("remark", remark);
            map.put("SpecilType", SpecilType);
            map.put("CurrencyString", CurrencyString);
            map.put("imagesUrl", imagesUrl);
            map.put("imagesUrlThumb", imagesUrlThumb);

            map.put("SpecilInfo", SpecilInfo.toJsonObject());

            JSONArray array = new JSONArray();
            // Each liability becomes one element of the "Liabilitys" array, in list order.
            for (LiabilitysBean bean : Liabilitys) {
                JSONObject object = bean.toJsonObject();
                array.put(object);
            }
            map.put("Liabilitys", array);
            return new JSONObject(map);
        }
    }

    /**
     * Each part defaults to an empty object whose fields are "". toJsonObject leaves out any part
     * set to null, so the result has between zero and three keys.
     */
    public static class SpecilInfo implements Serializable {
        public PaymentInformation paymentInformation = new PaymentInformation();
        public VehicleInformation vehicleInformation = new VehicleInformation();
        public BeneficiaryInformation beneficiaryInformation = new BeneficiaryInformation();

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            if (paymentInformation != null) {
                map.put("paymentInformation", paymentInformation.toJsonObject());
            }
            if (vehicleInformation != null) {
                map.put("vehicleInformation", vehicleInformation.toJsonObject());
            }
            if (beneficiaryInformation != null) {
                map.put("beneficiaryInformation", beneficiaryInformation.toJsonObject());
            }
            return new JSONObject(map);
        }
    }

    /**
     * All four payment fields are strings defaulting to "", and toJsonObject writes each one under
     * its own field name.
     */
    public static class PaymentInformation implements Serializable {
        private static final String DEFAULT_VALUE = "";
        public String payPeriod = DEFAULT_VALUE; // 缴费期间
        public String CostPrice = DEFAULT_VALUE;
        public String travelTax = DEFAULT_VALUE;
        public String payType = DEFAULT_VALUE;

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("payPeriod", payPeriod);
            map.put("CostPrice", CostPrice);
            map.put("travelTax", travelTax);
            map.put("payType", payType);

            return new JSONObject(map);
        }
    }

    /**
     * Vehicle fields are plain strings defaulting to "", and toJsonObject writes all eleven under
     * their own names.
     */
    public static class VehicleInformation implements Serializable {
        private static final String DEFAULT_VALUE = "";
        public String carNumber = DEFAULT_VALUE; // 车牌号
        public String carOwner = DEFAULT_VALUE; // 车主
        public String carRegTime = DEFAULT_VALUE; // 初始注册时间/首次登记日期
        public String carIssuingDate = DEFAULT_VALUE; // 车辆发证日期
        public String carBrand = DEFAULT_VALUE; // 品牌
        public String carEngineId = DEFAULT_VALUE; // 发动机号
        public String carFrameNumber = DEFAULT_VALUE; // 车架号
        public String carUseType = DEFAULT_VALUE; // 车辆用途
        public String carDriveArea = DEFAULT_VALUE; // 行驶区域
        public String driver1 = DEFAULT_VALUE;
        public String driver2 = DEFAULT_VALUE;


        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("carNumber", carNumber);
            map.put("carOwner", carOwner);
            map.put("carRegTime", carRegTime);
            map.put("carIssuingDate", carIssuingDate);
            map.put("carBrand", carBrand);
            map.put("carEngineId", carEngineId);
            map.put("carFrameNumber", carFrameNumber);
            map.put("carUseType", carUseType);
            map.put("carDriveArea", carDriveArea);
            map.put("driver1", driver1);
            map.put("driver2", driver2);
            return new JSONObject(map);
        }
    }

    public static class BeneficiaryInformation implements Serializable {
        private static final String DEFAULT_VALUE = "";
        public String beneficiary = DEFAULT_VALUE; // 受益人

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("beneficiary", beneficiary);
            return new JSONObject(map);
        }
    }

    /**
     * Non-static inner class, so constructing one with new needs an enclosing
     * ConsumerInsuranceBean instance.
     */
    public class LiabilitysBean implements Serializable {

        public String id = "";
        public String Pid = "";
        public String shortName = "";
        public String flag = "";// 险种标识
        public String SecurityMoney = "";
        /**
         * Defaults to an empty list, so for a bean built locally the loops in
         * parseLiabilityTagInfo and toJsonObject run zero times.
         */
        public List<LiabilityTagInfoBean> LiabilityTagInfo = new ArrayList<>(1);

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("Pid", Pid);
            map.put("shortName", shortName);
            map.put("flag", flag);
            map.put("SecurityMoney", SecurityMoney);

            JSONArray array = new JSONArray();
            // Tags are written as a nested array under "LiabilityTagInfo", in list order.
            for (LiabilityTagInfoBean bean : LiabilityTagInfo) {
                JSONObject object = bean.toJsonObject();
                array.put(object);
            }
            map.put("LiabilityTagInfo", array);
            return new JSONObject(map);
        }
    }

    /**
     * parseLiabilityTagInfo reads only name from this pair, so tags count as duplicates by name
     * alone, whatever their id.
     */
    public class LiabilityTagInfoBean implements Serializable {
        public String id = "";
        public String name = "";

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("name", name);
            return new JSONObject(map);
        }
    }
}
