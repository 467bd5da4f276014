package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.Backend.Fail;
import backend.Backend.Reply;
import backend.Backend.Req;

import static backend.Backend.brokers;
import static backend.Backend.drawCode;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.session;
import static backend.Backend.str;

/**
 * The backend stand-in's endpoints of one area; see Backend. A broker's customers are its
 * "customers" list (fields of bean/ConsumerBean, Sexy "男"/"女"); each customer keeps its family's
 * policies in "policies" (fields of ConsumerInsuranceBean.InsuranceInfo, the customer's own ones
 * insured under its CName) and their version in "P_version". policyInfo is counted from the policies.
 */
final class CustomerApi {

    /** SpecilType of each PolicyInfo field SpecilType_<type>. */
    private static final List<String> TYPES = Arrays.asList("0", "1", "2", "3", "4", "5", "mfb");
    /** Statuses that no longer count as a valid policy: 已失效, 投保失败. */
    private static final List<String> NOT_VALID = Arrays.asList("5", "-2");

    private CustomerApi() {
    }

    static void routes() {
        route("api.example", "Customer/allCustomers", CustomerApi::allCustomers);
        route("api.example", "Customer/addCustomer", CustomerApi::addCustomer);
        route("api.example", "Customer/editCustomerInfo", CustomerApi::editCustomerInfo);
        route("api.example", "policy/userPolicyInfo", CustomerApi::userPolicyInfo);
        route("static.example", "policy/image", CustomerApi::policyImage);
    }

    /** Customer/allCustomers: {data: {<Uid>: customer with policyInfo}}. */
    static Reply allCustomers(Req r) {
        JsonObject data = new JsonObject();
        for (JsonElement e : customers(session(r))) {
            JsonObject customer = e.getAsJsonObject();
            data.add(str(customer, "Uid"), bean(customer));
        }
        return ok(r, data);
    }

    /** Customer/addCustomer {Mobile, CName, cardType, cardNum, City, Address, Email, comment}: the new customer. */
    static Reply addCustomer(Req r) {
        JsonObject broker = session(r);
        String mobile = r.str("Mobile");
        if (!r.str("CName").matches("[\\u4e00-\\u9fa5]{2,7}")) {
            throw new Fail(20002, "姓名错误");
        }
        check(r);
        if (mobile.equals(str(broker.getAsJsonObject("info"), "Mobile"))) {
            throw new Fail(10021, "不允许添加自己");
        }
        for (JsonElement e : customers(broker)) {
            if (mobile.equals(str(e.getAsJsonObject(), "Mobile"))) {
                throw new Fail(10040, "客户已存在");
            }
        }
        int max = 50000;
        for (JsonElement b : brokers()) {
            for (JsonElement e : customers(b.getAsJsonObject())) {
                max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "Uid")));
            }
        }
        String uid = String.valueOf(max + 1);
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject customer = new JsonObject();
        customer.addProperty("Uid", uid);
        customer.addProperty("id", uid);
        for (String key : new String[]{"CName", "Mobile", "cardType", "cardNum", "City", "Address", "Email", "comment"}) {
            customer.addProperty(key, r.str(key));
        }
        customer.addProperty("HeadImg", "");
        customer.addProperty("changeAbled", "1");
        customer.addProperty("P_version", "1");
        customer.addProperty("AddTime", now);
        customer.addProperty("UpdateTime", now);
        customer.addProperty("linkTime", now);
        customer.add("policies", new JsonArray());
        customers(broker).add(customer);
        return ok(r, bean(customer));
    }

    /**
     * Customer/editCustomerInfo {Cuid, type, and the field's key}: type name/CName, Mobile/Mobile,
     * card/cardNum, Email/Email, comment/comment, address/Address or City. Answers {<key>: new value}.
     */
    static Reply editCustomerInfo(Req r) {
        JsonObject broker = session(r);
        JsonObject customer = customer(broker, r.str("Cuid"));
        if (customer == null || "0".equals(str(customer, "changeAbled"))) {
            throw new Fail(20001, "无权限修改");
        }
        String type = r.str("type");
        String key = type.equals("name") ? "CName" : type.equals("card") ? "cardNum"
                : type.equals("address") ? (r.params.has("City") ? "City" : "Address")
                : type.equals("Mobile") || type.equals("Email") || type.equals("comment") ? type : null;
        if (key == null || !r.params.has(key)) {
            throw new Fail(10014, "参数错误");
        }
        String value = r.str(key);
        if (key.equals("CName") && value.trim().isEmpty()) {
            throw new Fail(20002, "修改失败");
        }
        check(r);
        if (key.equals("CName")) {
            // The customer's own policies are insured under its name: they change, and so does P_version.
            boolean renamed = false;
            for (JsonElement e : customer.getAsJsonArray("policies")) {
                JsonObject policy = e.getAsJsonObject();
                if (str(policy, "BInsured").equals(str(customer, "CName"))) {
                    policy.addProperty("BInsured", value);
                    renamed = true;
                }
            }
            if (renamed) {
                customer.addProperty("P_version", String.valueOf(Integer.parseInt(str(customer, "P_version")) + 1));
            }
        }
        customer.addProperty(key, value);
        customer.addProperty("UpdateTime", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return ok(r, data);
    }

    /** policy/userPolicyInfo {customers: [Uid, ...]}: {data: {<Uid>: {P_version, info: [policy]}}}. */
    static Reply userPolicyInfo(Req r) {
        JsonObject broker = session(r);
        JsonElement ids = r.params.get("customers");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new Fail(40001, "未指定客户");
        }
        JsonObject data = new JsonObject();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject policies = TeamApi.policyInfo(broker, id.getAsString()); // a member's customers too
            if (policies == null) {
                throw new Fail(40001, "未指定客户");
            }
            data.add(id.getAsString(), policies);
        }
        return ok(r, data);
    }

    /** One customer's {P_version, info: [policy]}, or null when the broker has no such customer. */
    static JsonObject policyInfo(JsonObject broker, String customerId) {
        JsonObject customer = customer(broker, customerId);
        if (customer == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("P_version", str(customer, "P_version"));
        info.add("info", customer.getAsJsonArray("policies").deepCopy());
        return info;
    }

    /** GET static.example/policy/image?no=N: a PNG of a policy image named in some imagesUrl. */
    static Reply policyImage(Req r) throws IOException {
        String url = "http://static.example/policy/image?no=" + r.str("no");
        for (JsonElement b : brokers()) {
            for (JsonElement c : customers(b.getAsJsonObject())) {
                for (JsonElement p : c.getAsJsonObject().getAsJsonArray("policies")) {
                    JsonArray images = p.getAsJsonObject().getAsJsonArray("imagesUrl");
                    if (images != null && images.contains(new JsonPrimitive(url))) {
                        return new Reply(200, "image/png", drawCode(r.str("no")), "200");
                    }
                }
            }
        }
        return Reply.text(404, "no such image");
    }

    // ---------------------------------------------------------------- helpers

    /** The checks both add and edit make on the fields they are given. */
    private static void check(Req r) {
        if (r.params.has("Mobile") && !r.str("Mobile").matches("1\\d{10}")) {
            throw new Fail(10020, "手机号错误");
        }
        if (!r.str("cardNum").isEmpty() && !validCard(r.str("cardNum"))) {
            throw new Fail(10016, "身份证错误");
        }
        if (!r.str("Email").isEmpty() && !r.str("Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(10019, "邮箱错误");
        }
    }

    /** An 18-digit resident ID: a real birth date and the ISO 7064 MOD 11-2 check character. */
    private static boolean validCard(String card) {
        if (!card.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            Date birth = format.parse(card.substring(6, 14));
            if (birth.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return Character.toUpperCase(card.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    /** The customer as ConsumerBean: its fields and policyInfo.SpecilType_<type>.amount, the valid policies of that type. */
    static JsonObject bean(JsonObject customer) {
        JsonObject bean = customer.deepCopy();
        bean.remove("policies");
        int[] counts = new int[TYPES.size()];
        for (JsonElement e : customer.getAsJsonArray("policies")) {
            JsonObject policy = e.getAsJsonObject();
            int type = TYPES.indexOf(str(policy, "SpecilType"));
            if (type >= 0 && !NOT_VALID.contains(str(policy, "Status"))) {
                counts[type]++;
            }
        }
        JsonObject policyInfo = new JsonObject();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                JsonObject amount = new JsonObject();
                amount.addProperty("amount", String.valueOf(counts[i]));
                policyInfo.add("SpecilType_" + TYPES.get(i), amount);
            }
        }
        bean.add("policyInfo", policyInfo);
        return bean;
    }

    static JsonArray customers(JsonObject broker) {
        if (!broker.has("customers")) {
            broker.add("customers", new JsonArray());
        }
        return broker.getAsJsonArray("customers");
    }

    private static JsonObject customer(JsonObject broker, String uid) {
        for (JsonElement e : customers(broker)) {
            if (str(e.getAsJsonObject(), "Uid").equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
