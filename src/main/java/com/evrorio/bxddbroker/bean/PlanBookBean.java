/*
 * Plan list response. Its helpers read the string flags as booleans, and parsePlanBookMap groups
 * plans by cli_name.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import com.evrorio.bxddbroker.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanBookBean extends BaseBean {
    public List<Plan> data;

    public class Plan implements Serializable {

        public String id;
        public String isnew;
        public String ishot;
        public String p_img;
        public String p_name;
        public String p_desc;
        public String cli_name;
        public String cli_age;
        public String cli_sex;
        public String c_id;
        public String c_name;
        public String type;

        public String p_id;

        /**
         * Each flag check here is true only for the exact string "1"; null or any other value
         * gives false.
         */
        public boolean isMan() {
            return TextUtils.equals(cli_sex, "1");
        }

        public boolean isNew() {
            return TextUtils.equals(isnew, "1");
        }

        public boolean isHot() {
            return TextUtils.equals(ishot, "1");
        }

        /**
         * An empty or null type is replaced by "1" before parsing, so a missing type yields 1.
         */
        public int getType() {
            return Utils.parseInteger(TextUtils.isEmpty(type) ? "1" : type);
        }

        /**
         * Compares the raw string, so a missing type gives false, in line with getType's default
         * of 1.
         */
        public boolean isMultiPlan() {
            return TextUtils.equals(type, "2");
        }

        /**
         * Equal when id and type both match. hashCode uses only id, which still gives equal plans
         * equal hashes. The cast means the argument must be a Plan.
         */
        @Override
        public boolean equals(Object o) {
            Plan another = (Plan) o;
            return TextUtils.equals(id, another.id) && TextUtils.equals(type, another.type);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }
    }

    /**
     * Groups plans by cli_name in input order. A null list gives an empty map, and a null cli_name
     * becomes the null key. Example: P1("a"), P2("a"), P3("b") give {"a": [P1, P2], "b": [P3]}.
     */
    public static Map<String, List<Plan>> parsePlanBookMap(List<Plan> planBookInfoList) {
        Map<String, List<Plan>> map;
        if (planBookInfoList == null) {
            map = new HashMap<>(1);
        } else {
            map = new HashMap<>();
            // keySet is a live view, so names put into the map in earlier passes are found by
            // contains.
            Set<String> keys = map.keySet();
            for (Plan info : planBookInfoList) {
                List<Plan> list;
                String name = info.cli_name;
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
}
