package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Fail;
import backend.Backend.Reply;
import backend.Backend.Req;

import static backend.Backend.route;
import static backend.Backend.session;
import static backend.Backend.str;

/**
 * The backend stand-in's endpoints of one area; see Backend. The shared "products" and
 * "groupProducts" hold each company's list ({"version", "data"}) by shortname; a product's "terms"
 * (condition lists, premium rates and liability groups) feed InquirePolicy/liability and are not
 * listed. A broker's "planbooks" ({"version", "data"}) holds its plans (bean/PlanBookBean.Plan); a
 * delete bumps its version.
 */
final class PlanBookApi {

    private PlanBookApi() {
    }

    static void routes() {
        route("api.example", "InquirePolicy/product", PlanBookApi::products);
        route("api.example", "GroupPlanBook/getGroupPlanBookListApi", PlanBookApi::groupProducts);
        route("api.example", "InquirePolicy/liability", PlanBookApi::liability);
        route("api.example", "PlanBook/newMyListApi", PlanBookApi::myList);
        route("api.example", "PlanBook/removeApi", PlanBookApi::remove);
        route("api.example", "PlanBook/newRemoveApi", PlanBookApi::newRemove);
        route("api.example", "PlanBook/addApi", Backend::page);
        route("api.example", "PlanBookScan/showApi", Backend::page);
        route("api.example", "GroupPlanBook/showApi", Backend::page);
    }

    // ---------------------------------------------------------------- products

    /** InquirePolicy/product {companyName, version}: the company's products, answered "200". */
    static Reply products(Req r) {
        return companyList(r, "products", "200");
    }

    /** GroupPlanBook/getGroupPlanBookListApi {companyName, version}: the company's combined plans. */
    static Reply groupProducts(Req r) {
        return companyList(r, "groupProducts", "1");
    }

    /** 4001 no company, 50001 a version that is no number, 4002 unknown company, 304 version current. */
    private static Reply companyList(Req r, String field, String code) {
        session(r);
        String company = r.str("companyName");
        if (company.isEmpty()) {
            throw new Fail(4001, "保险公司简称不能为空");
        }
        if (!r.str("version").matches("-?\\d+")) {
            throw new Fail(50001, "非法参数");
        }
        JsonObject list = Backend.data.getAsJsonObject(field).getAsJsonObject(company);
        if (list == null) {
            throw new Fail(4002, "不存在此保险公司");
        }
        if (str(list, "version").equals(r.str("version"))) {
            throw new Fail(304, "数据未更改");
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : list.getAsJsonArray("data")) {
            JsonObject product = e.getAsJsonObject().deepCopy();
            product.remove("terms");
            data.add(product);
        }
        return answer(code, str(list, "version"), data);
    }

    /** The request params of the conditions and their lists in the answer. */
    private static final String[][] CONDITIONS = {{"sex", "sexList"}, {"age", "ageList"}, {"num", "numList"},
            {"coverage", "coverageFlag"}, {"payYears", "payList"}, {"premium", "premiumFlag"}, {"keep", "keepList"},
            {"getYear", "getList"}};

    /**
     * InquirePolicy/liability {Pid, sex, age, num, coverage, payYears, premium, keep, getYear}: the
     * product's conditions with the chosen values, its premium and its liabilities' amounts. Sex key
     * "2" pays 0.9 of the rate, each year of age 2% more; the amount insured is the coverage, or num
     * times the unit; a liability with a ratio pays that share of it. 4002 unknown product, 50001 a
     * value the condition does not offer.
     */
    static Reply liability(Req r) {
        session(r);
        JsonObject product = null;
        for (Map.Entry<String, JsonElement> company : Backend.data.getAsJsonObject("products").entrySet()) {
            for (JsonElement e : company.getValue().getAsJsonObject().getAsJsonArray("data")) {
                if (str(e.getAsJsonObject(), "id").equals(r.str("Pid")) && e.getAsJsonObject().has("terms")) {
                    product = e.getAsJsonObject();
                }
            }
        }
        if (product == null) {
            throw new Fail(4002, "产品不存在");
        }
        JsonObject terms = product.getAsJsonObject("terms");
        JsonObject conditions = terms.getAsJsonObject("conditions").deepCopy();
        Map<String, String> chosen = new HashMap<>();
        for (String[] c : CONDITIONS) {
            chosen.put(c[0], choose(conditions.getAsJsonObject(c[1]), r.str(c[0])));
        }
        double coverage = "3".equals(str(conditions.getAsJsonObject("coverageFlag"), "editable"))
                ? number(chosen.get("num")) * terms.get("unit").getAsDouble() : number(chosen.get("coverage"));
        JsonElement payRate = terms.getAsJsonObject("payRate").get(chosen.get("payYears"));
        long premium = Math.round(coverage / 1000 * terms.get("rate").getAsDouble()
                * ("2".equals(chosen.get("sex")) ? 0.9 : 1.0) * (1 + number(chosen.get("age")) * 0.02)
                * (payRate == null ? 1.0 : payRate.getAsDouble()));
        JsonObject premiumFlag = conditions.getAsJsonObject("premiumFlag");
        if (!"3".equals(str(premiumFlag, "editable"))) {
            premiumFlag.addProperty("val", String.valueOf(premium));
        }
        JsonArray tags = terms.getAsJsonArray("productTags").deepCopy();
        for (JsonElement tag : tags) {
            for (JsonElement group : tag.getAsJsonObject().getAsJsonArray("groups")) {
                for (JsonElement e : group.getAsJsonObject().getAsJsonArray("liability")) {
                    JsonElement ratio = e.getAsJsonObject().remove("ratio");
                    if (ratio != null) {
                        e.getAsJsonObject().addProperty("payMoney", String.valueOf(Math.round(coverage * ratio.getAsDouble())));
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"id", "productName", "image", "intro", "companyName"}) {
            data.addProperty(key, str(product, key));
        }
        data.addProperty("ShortName", str(product, "shortName"));
        data.addProperty("companyId", str(terms, "companyId"));
        data.addProperty("premium", premium);
        data.add("productTags", tags);
        for (Map.Entry<String, JsonElement> e : conditions.entrySet()) {
            data.add(e.getKey(), e.getValue());
        }
        return Backend.ok(r, data);
    }

    /**
     * Applies a chosen value to an editable condition (a key of its map list, an entry of its array
     * list, or a number typed in) and answers the condition's key or value; "" for one the product
     * leaves out.
     */
    private static String choose(JsonObject condition, String value) {
        String editable = str(condition, "editable");
        JsonElement list = condition == null ? null : condition.get("list");
        if (!value.isEmpty() && ("1".equals(editable) || "2".equals(editable))) {
            boolean offered = list == null ? value.matches("\\d+")
                    : list.isJsonObject() ? list.getAsJsonObject().has(value)
                    : list.getAsJsonArray().contains(new JsonPrimitive(value));
            if (!offered) {
                throw new Fail(50001, "非法参数");
            }
            condition.addProperty("val", list != null && list.isJsonObject() ? str(list.getAsJsonObject(), value) : value);
            return value;
        }
        if (list != null && list.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : list.getAsJsonObject().entrySet()) {
                if (e.getValue().getAsString().equals(str(condition, "val"))) {
                    return e.getKey();
                }
            }
        }
        return str(condition, "val");
    }

    private static double number(String value) {
        return value.matches("\\d+") ? Double.parseDouble(value) : 0;
    }

    // ---------------------------------------------------------------- plan books

    /** PlanBook/newMyListApi {version}: the broker's plans; 304 with no data when the version is current. */
    static Reply myList(Req r) {
        JsonObject books = books(r);
        if (str(books, "version").equals(r.str("version"))) {
            throw new Fail(304, "数据未更改");
        }
        return answer("1", str(books, "version"), books.getAsJsonArray("data").deepCopy());
    }

    /** The signed-in broker's plans; a broker who has none starts with an empty list at version 1. */
    private static JsonObject books(Req r) {
        JsonObject broker = session(r);
        if (!broker.has("planbooks")) {
            JsonObject books = new JsonObject();
            books.addProperty("version", "1");
            books.add("data", new JsonArray());
            broker.add("planbooks", books);
        }
        return broker.getAsJsonObject("planbooks");
    }

    /** PlanBook/removeApi {ids: [{"<id>": type}] with escaped quotes, version}: whole clients' plans. */
    static Reply remove(Req r) {
        JsonObject books = books(r);
        List<String[]> keys = new ArrayList<>();
        for (JsonElement e : ids(r.str("ids").replaceAll("\\\\(.)", "$1"))) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                keys.add(new String[]{entry.getKey(), entry.getValue().getAsString()});
            }
        }
        return removePlans(books, keys);
    }

    /** PlanBook/newRemoveApi {ids: [{"id", "type"}], version}: single plans. */
    static Reply newRemove(Req r) {
        JsonObject books = books(r);
        List<String[]> keys = new ArrayList<>();
        for (JsonElement e : ids(r.str("ids"))) {
            keys.add(new String[]{str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "type")});
        }
        return removePlans(books, keys);
    }

    private static JsonArray ids(String text) {
        try {
            JsonArray ids = JsonParser.parseString(text).getAsJsonArray();
            if (ids.size() > 0) {
                return ids;
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Fail(50001, "非法参数");
    }

    /** Removes the plans with these id and type (an empty type is 1): all of them the broker's, or none. */
    private static Reply removePlans(JsonObject books, List<String[]> keys) {
        JsonArray plans = books.getAsJsonArray("data");
        List<JsonElement> found = new ArrayList<>();
        for (String[] key : keys) {
            JsonElement match = null;
            for (JsonElement e : plans) {
                String type = str(e.getAsJsonObject(), "type");
                if (str(e.getAsJsonObject(), "id").equals(key[0]) && (type.isEmpty() ? "1" : type).equals(key[1])) {
                    match = e;
                }
            }
            if (match == null) {
                throw new Fail(4003, "计划书不存在");
            }
            found.add(match);
        }
        for (JsonElement e : found) {
            plans.remove(e);
        }
        String version = String.valueOf(Integer.parseInt(str(books, "version")) + 1);
        books.addProperty("version", version);
        // The app reads status 0 as deleted.
        return answer("0", version, null);
    }

    private static Reply answer(String code, String version, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("status", code);
        o.addProperty("version", version);
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(o);
    }
}
