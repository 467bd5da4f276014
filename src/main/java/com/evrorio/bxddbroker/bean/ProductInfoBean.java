/*
 * Parses a product-detail JSON response into a tree: ProductInfo holds eight ConditionBean option
 * sets and a list of ProductTag, each tag holds Groups, each group holds Liabilities and each
 * liability holds Tags. parseProductInfo drives the walk, handing each sub-array to the nested
 * class's static parser, which in turn calls the next level down. Every constructor presets empty
 * strings and empty lists before parsing overwrites them. getLiabilityList later flattens the tag,
 * group and liability levels into one list without repeated shortNames.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoBean extends BaseBean {
    public ProductInfo data;

    /**
     * Any JSONException stops parsing at the failing step, and the bean is returned with whatever
     * was filled so far. For example, a missing "data" object throws before bean.data is created,
     * leaving it null, while a missing "premium" keeps the id and name strings but leaves premium
     * at 0 and the tags and conditions at their constructor defaults.
     */
    public static ProductInfoBean parseProductInfo(String objectStr) {
        ProductInfoBean bean = new ProductInfoBean();
        try {
            JSONObject objectJson = new JSONObject(objectStr);
            bean.msg = JsonUtil.getValue(objectJson, "msg");
            bean.status = JsonUtil.getValue(objectJson, "status");

            JSONObject jsonObject = objectJson.getJSONObject("data");
            bean.data = new ProductInfo();
            bean.data.id = JsonUtil.getValue(jsonObject, "id");
            bean.data.productName = JsonUtil.getValue(jsonObject, "productName");
            bean.data.ShortName = JsonUtil.getValue(jsonObject, "ShortName");
            bean.data.image = JsonUtil.getValue(jsonObject, "image");
            bean.data.intro = JsonUtil.getValue(jsonObject, "intro");
            bean.data.companyName = JsonUtil.getValue(jsonObject, "companyName");
            bean.data.companyId = JsonUtil.getValue(jsonObject, "companyId");
            // Unlike the JsonUtil reads, getInt throws when premium is absent or cannot be read as
            // an int, which skips every step below.
            bean.data.premium = jsonObject.getInt("premium");
            // A null array from JsonUtil.getArray yields an empty list, since each nested parser
            // checks for null first.
            bean.data.productTags = ProductTag.parseProductTags(JsonUtil.getArray(jsonObject, "productTags"));
            bean.data.ageList = ConditionBean.parseConditionBean(JsonUtil.getObject(jsonObject, "ageList"));
            bean.data.sexList = ConditionBean.parseConditionBean(JsonUtil.getObject(jsonObject, "sexList"));
            bean.data.payList = ConditionBean.parseConditionBean(JsonUtil.getObject(jsonObject, "payList"));
            bean.data.keepList = ConditionBean.parseConditionBean(JsonUtil.getObject(jsonObject, "keepList"));
            bean.data.numList = ConditionBean.parseConditionBean(JsonUtil.getObject(jsonObject, "numList"));
            bean.data.getList = ConditionBean.parseConditionBean(JsonUtil.getObject(jsonObject, "getList"));
            bean.data.coverageFlag = ConditionBean.parseConditionBean(JsonUtil.getObject(jsonObject, "coverageFlag"));
            bean.data.premiumFlag = ConditionBean.parseConditionBean(JsonUtil.getObject(jsonObject, "premiumFlag"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    public static class ProductInfo {
        public String id;
        public String intro;
        public String image;
        public String ShortName;
        public String productName;      // 产品名
        public String companyName;
        public String companyId;
        public int premium;
        public ConditionBean getList;
        public ConditionBean keepList;
        public ConditionBean numList;
        public ConditionBean payList;
        public ConditionBean coverageFlag;
        public ConditionBean premiumFlag;
        public ConditionBean ageList;
        public ConditionBean sexList;
        public List<ProductTag> productTags;

        /**
         * Defaults keep every field non-null before parsing, so a partial parse leaves blanks,
         * zero and unavailable conditions whose editable is "3".
         */
        public ProductInfo() {
            id = "";
            intro = "";
            image = "";
            ShortName = "";
            companyId = "";
            productName = "";
            companyName = "";
            premium = 0;
            sexList = new ConditionBean();
            ageList = new ConditionBean();
            payList = new ConditionBean();
            coverageFlag = new ConditionBean();
            premiumFlag = new ConditionBean();
            numList = new ConditionBean();
            keepList = new ConditionBean();
            getList = new ConditionBean();
            productTags = new ArrayList<ProductTag>(1);
        }

        /**
         * Walks tags, groups and liabilities in order and keeps the first liability seen for each
         * shortName, because contains uses Liability.equals. For example, groups holding
         * shortNames A, B and A again give the list A, B, with the first A object kept.
         */
        public List<Liability> getLiabilityList() {
            List<Liability> list = new ArrayList<Liability>();
            for (ProductTag productTag : this.productTags) {
                List<Group> groupList = productTag.groups;
                for (Group group : groupList) {
                    for (Liability liability : group.liability) {
                        if (!list.contains(liability)) {
                            list.add(liability);
                        }
                    }
                }
            }

            return list;
        }

    }

    /**
     * One tag entry of the product, with its flat string fields and its parsed Groups.
     */
    public static class ProductTag {
        public String id;
        public String shortNames;
        public String productShortName;
        public String liability;
        public String companyId;
        public String companyName;
        public String clauses;
        public String productName;
        public String liabilityIds;
        public List<Group> groups;

        public ProductTag() {
            id = "";
            shortNames = "";
            productShortName = "";
            liability = "";
            companyId = "";
            companyName = "";
            clauses = "";
            productName = "";
            liabilityIds = "";
            groups = new ArrayList<Group>(1);
        }

        /**
         * Each element is parsed inside its own try, so an element that is not a JSON object is
         * printed and skipped while the rest are still added; a null array gives an empty list.
         */
        private static List<ProductTag> parseProductTags(JSONArray contentJsonArray) {
            List<ProductTag> productTags = new ArrayList<ProductTag>();
            if (contentJsonArray != null) {
                int length = contentJsonArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        ProductTag productTag = new ProductTag();
                        JSONObject jsonObject = contentJsonArray.getJSONObject(i);
                        productTag.id = JsonUtil.getValue(jsonObject, "id");
                        productTag.productName = JsonUtil.getValue(jsonObject, "productName");
                        productTag.productShortName = JsonUtil.getValue(jsonObject, "productShortName");
                        productTag.companyName = JsonUtil.getValue(jsonObject, "companyName");
                        productTag.companyId = JsonUtil.getValue(jsonObject, "companyId");
                        productTag.liability = JsonUtil.getValue(jsonObject, "liability");
                        productTag.liabilityIds = JsonUtil.getValue(jsonObject, "liabilityIds");
                        productTag.shortNames = JsonUtil.getValue(jsonObject, "shortNames");
                        productTag.clauses = JsonUtil.getValue(jsonObject, "clauses");
                        // Recurses one level down; groups, liabilities and tags follow the same
                        // skip-on-error pattern.
                        productTag.groups = Group.parseGroupList(JsonUtil.getArray(jsonObject, "groups"));
                        productTags.add(productTag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return productTags;
        }

    }

    public static class Group {
        public String id;
        public String item;
        public String liability_ids;
        public List<Liability> liability;

        public Group() {
            id = "";
            liability_ids = "";
            item = "";
            liability = new ArrayList<Liability>(1);
        }

        /**
         * Same pattern as parseProductTags: null gives an empty list, and a bad element is dropped
         * without stopping the loop.
         */
        public static List<Group> parseGroupList(JSONArray groupJsonArray) {
            List<Group> groups = new ArrayList<Group>();
            if (groupJsonArray != null) {
                int size = groupJsonArray.length();
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject jsonObject = groupJsonArray.getJSONObject(i);
                        Group group = new Group();
                        group.id = JsonUtil.getValue(jsonObject, "id");
                        group.item = JsonUtil.getValue(jsonObject, "item");
                        group.liability_ids = JsonUtil.getValue(jsonObject, "liability_ids");
                        // Liabilities keep their server order here; duplicates are only removed
                        // later by getLiabilityList.
                        group.liability = Liability.parseLiabilityList(JsonUtil.getArray(jsonObject, "liability"));
                        groups.add(group);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return groups;
        }
    }

    public static class Liability {
        public String id;
        public String instruction;
        public String payMoney;
        public String period_observation;
        public String shortName;
        public List<Tag> tags;

        public Liability() {
            id = "";
            payMoney = "";
            instruction = "";
            period_observation = "";
            shortName = "";
            tags = new ArrayList<Tag>(1);
        }

        /**
         * A null array gives an empty list; an element that fails getJSONObject is skipped.
         */
        public static List<Liability> parseLiabilityList(JSONArray liabilityJsonArray) {
            List<Liability> liabilities = new ArrayList<Liability>();
            if (liabilityJsonArray != null) {
                int size = liabilityJsonArray.length();
                for (int i = 0; i < size; i++) {
                    try {
                        Liability liability = new Liability();
                        JSONObject jsonObject = liabilityJsonArray.getJSONObject(i);
                        liability.id = JsonUtil.getValue(jsonObject, "id");
                        liability.shortName = JsonUtil.getValue(jsonObject, "shortName");
                        liability.instruction = JsonUtil.getValue(jsonObject, "instruction");
                        liability.period_observation = JsonUtil.getValue(jsonObject, "period_observation");
                        liability.payMoney = JsonUtil.getValue(jsonObject, "payMoney");
                        liability.tags = Tag.parseTagList(JsonUtil.getArray(jsonObject, "tags"));
                        liabilities.add(liability);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            return liabilities;
        }

        /**
         * Equality goes by shortName only, and so does hashCode.
         */
        @Override
        public boolean equals(Object object) {
            Liability liability = (Liability) object;
            return TextUtils.equals(this.shortName, liability.shortName);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // A null shortName hashes to 31, matching equals, which treats two null shortNames as
            // equal.
            result = prime * result
                    + ((shortName == null) ? 0 : shortName.hashCode());

            return result;
        }
    }

    public static class Tag {
        public String id;
        public String name;

        public Tag() {
            id = "";
            name = "";
        }

        /**
         * The Tag is created before the try but added only after getJSONObject succeeds, so a bad
         * element leaves no blank entry.
         */
        public static List<Tag> parseTagList(JSONArray tagJsonArray) {
            List<Tag> tagList = new ArrayList<Tag>();
            if (tagJsonArray != null) {
                int size = tagJsonArray.length();
                for (int i = 0; i < size; i++) {
                    Tag tag = new Tag();
                    try {
                        JSONObject jsonObject = tagJsonArray.getJSONObject(i);
                        tag.id = JsonUtil.getValue(jsonObject, "id");
                        tag.name = JsonUtil.getValue(jsonObject, "name");
                        tagList.add(tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return tagList;
        }
    }

    /**
     * One option set for a product field: editable holds the display code matching the TYPE_
     * constants, and the options sit either in list (array form) or in mapList (object form, one
     * single-entry map per key).
     */
    public static class ConditionBean {
        public final static int TYPE_UN_EDITABLE = 0;                // 不能编辑 单纯文字
        public final static int TYPE_INPUT = 1;                      // 输入框
        public final static int TYPE_DROP_DOWN = 2;                  // 下拉列表
        public final static int TYPE_UN_AVAILABLE = 3;               // 空白灰色

        public String editable;                 // 1输入框，2下拉列表，3空白灰色，0不能编辑 单纯文字
        public String val;
        public List<String> list;
        public List<Map<String, String>> mapList;

        /**
         * Starts as "3", TYPE_UN_AVAILABLE, so a bean that is never parsed reports available() as
         * false.
         */
        public ConditionBean() {
            this.editable = "3";
            this.val = "";
            this.list = new ArrayList<String>(1);
            this.mapList = new ArrayList<Map<String, String>>(1);
        }

        // "list" 为对象时解析为按键排序的 mapList，为数组时解析为排序后的 list
        public static ConditionBean parseConditionBean(JSONObject jsonObject) {
            ConditionBean bean = new ConditionBean();
            bean.editable = JsonUtil.getValue(jsonObject, "editable");
            bean.val = JsonUtil.getValue(jsonObject, "val");
            // The object form is tried first; only when "list" is not an object is it read as an
            // array, so at least one of list and mapList stays the constructor's empty list.
            JSONObject object = JsonUtil.getObject(jsonObject, "list");
            if (object != null) {
                bean.mapList = new ArrayList<Map<String, String>>();
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = JsonUtil.getValue(object, key);
                    // Wrapping each pair in its own one-entry map lets the pairs be sorted by key,
                    // and getKeys and getValues read them back in that order. For example, if keys
                    // "30" and "10" parse to 30 and 10, the entry for "10" ends up before the one
                    // for "30".
                    Map<String, String> map = new HashMap<String, String>(1);
                    map.put(key, value);
                    bean.mapList.add(map);
                }

                Collections.sort(bean.mapList, mSortMapList);
            } else {
                JSONArray array = JsonUtil.getArray(jsonObject, "list");
                if (array != null) {
                    bean.list = new ArrayList<String>();
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        try {
                            // getString also returns numbers as strings; an element that cannot be
                            // read is printed and left out.
                            String value = array.getString(i);
                            bean.list.add(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Sorted by the Utils.parseInteger value of each entry rather than by string
                    // order.
                    Collections.sort(bean.list, mSortList);
                }
            }

            // A condition the server leaves out, or sends without editable, stays unavailable.
            if (TextUtils.isEmpty(bean.editable)) {
                bean.editable = "3";
            }
            return bean;
        }

        /**
         * Reads only mapList, so for a condition whose list came as an array this returns an empty
         * list; entries come out in sorted key order.
         */
        public List<String> getValues() {
            List<String> list = new ArrayList<String>();
            for (Map<String, String> map : mapList) {
                for (String key : map.keySet()) {
                    list.add(map.get(key));
                }
            }

            return list;
        }

        /**
         * Keys come out in the same order as getValues, so index i of each list belongs to the
         * same pair.
         */
        public List<String> getKeys() {
            List<String> list = new ArrayList<String>();
            for (Map<String, String> map : mapList) {
                for (String key : map.keySet()) {
                    list.add(key);
                }
            }

            return list;
        }

        /**
         * Compare the result with the TYPE_ constants; it comes from Utils.parseInteger on the
         * editable string.
         */
        public int getType() {
            return Utils.parseInteger(editable);
        }

        /**
         * Any code other than "3" counts as available, including 0 (plain text) and codes outside
         * the TYPE_ set.
         */
        public boolean available() {
            return !TextUtils.equals("3", editable);
        }

        /**
         * Only input ("1") and drop-down ("2") are editable; "0" text is shown but not editable.
         */
        public boolean editable() {
            return TextUtils.equals("1", editable) || TextUtils.equals("2", editable);
        }

        /**
         * Orders by the difference of the parsed values: if "5" and "12" parse to 5 and 12 the
         * result is -7, so "5" sorts first, whereas plain String order would put "12" first.
         */
        private static Comparator<String> mSortList = new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int data1 = Utils.parseInteger(lhs);
                int data2 = Utils.parseInteger(rhs);
                return data1 - data2;
            }
        };

        private static Comparator<Map<String, String>> mSortMapList = new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                Set<String> set1 = lhs.keySet();
                // Each map was built with exactly one key in parseConditionBean, so the first key
                // of the set is that key.
                String str1 = set1.iterator().next();
                int data1 = Utils.parseInteger(str1);

                Set<String> set2 = rhs.keySet();
                String str2 = set2.iterator().next();
                int data2 = Utils.parseInteger(str2);

                return data1 - data2;
            }
        };
    }

}
