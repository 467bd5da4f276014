package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend.Fail;
import backend.Backend.Reply;
import backend.Backend.Req;

import static backend.Backend.brokers;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.session;
import static backend.Backend.str;

/**
 * The backend stand-in's endpoints of one area; see Backend. A broker's team members are the
 * brokers whose info.Fid is its Uid (team/joinTeam, in MineApi, sets Fid). A member's customers and
 * their policies are its own "customers" list, as CustomerApi keeps them.
 */
final class TeamApi {

    /** The info fields of a member that TeamMemberBean.TeamMember reads. */
    private static final String[] FIELDS = {"Aid", "Fid", "Fids", "Uid", "HeadImg", "CName", "Age", "Sexy",
            "Mobile", "describe", "position"};

    private TeamApi() {
    }

    static void routes() {
        route("api.example", "team/getTeamList", TeamApi::getTeamList);
        route("api.example", "team/getMemberCustomers", TeamApi::getMemberCustomers);
    }

    /**
     * team/getTeamList: {info: {customerTotal, amountTotal, customerUp, amountUp}, data: [member]}, each
     * member with its customer and policy counts (customer, amount) and this month's (customerUp, amountUp:
     * customers last contacted and policies added this month).
     */
    static Reply getTeamList(Req r) {
        int[] totals = new int[4];
        JsonArray list = new JsonArray();
        for (JsonObject member : members(session(r))) {
            JsonObject info = member.getAsJsonObject("info");
            JsonObject m = new JsonObject();
            for (String key : FIELDS) {
                m.addProperty(key, str(info, key));
            }
            int[] counts = new int[4];
            for (JsonElement e : CustomerApi.customers(member)) {
                JsonObject customer = e.getAsJsonObject();
                counts[0]++;
                counts[2] += thisMonth(str(customer, "linkTime")) ? 1 : 0;
                for (JsonElement p : customer.getAsJsonArray("policies")) {
                    counts[1]++;
                    counts[3] += thisMonth(str(p.getAsJsonObject(), "AddTime")) ? 1 : 0;
                }
            }
            String[] names = {"customer", "amount", "customerUp", "amountUp"};
            for (int i = 0; i < 4; i++) {
                m.addProperty(names[i], String.valueOf(counts[i]));
                totals[i] += counts[i];
            }
            list.add(m);
        }
        JsonObject info = new JsonObject();
        String[] names = {"customerTotal", "amountTotal", "customerUp", "amountUp"};
        for (int i = 0; i < 4; i++) {
            info.addProperty(names[i], String.valueOf(totals[i]));
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("status", "1");
        o.add("info", info);
        o.add("data", list);
        return Reply.json(o);
    }

    /**
     * team/getMemberCustomers {memberAid}: the member's customers as Customer/allCustomers answers them,
     * {data: {<Uid>: customer with policyInfo}}; 10003 when memberAid is no member of the broker's team.
     */
    static Reply getMemberCustomers(Req r) {
        JsonObject member = null;
        for (JsonObject m : members(session(r))) {
            if (str(m.getAsJsonObject("info"), "Aid").equals(r.str("memberAid"))) {
                member = m;
            }
        }
        if (member == null) {
            throw new Fail(10003, "无效经纪人");
        }
        JsonObject data = new JsonObject();
        for (JsonElement e : CustomerApi.customers(member)) {
            JsonObject customer = e.getAsJsonObject();
            data.add(str(customer, "Uid"), CustomerApi.bean(customer));
        }
        return ok(r, data);
    }

    /**
     * For policy/userPolicyInfo: one customer's {P_version, info: [policy]} of the broker or of a member
     * of its team, or null.
     */
    static JsonObject policyInfo(JsonObject broker, String customerId) {
        JsonObject policies = CustomerApi.policyInfo(broker, customerId);
        for (JsonObject member : members(broker)) {
            if (policies == null) {
                policies = CustomerApi.policyInfo(member, customerId);
            }
        }
        return policies;
    }

    /** The brokers whose superior (info.Fid) is this broker. */
    static List<JsonObject> members(JsonObject broker) {
        String uid = str(broker.getAsJsonObject("info"), "Uid");
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement e : brokers()) {
            if (str(e.getAsJsonObject().getAsJsonObject("info"), "Fid").equals(uid)) {
                members.add(e.getAsJsonObject());
            }
        }
        return members;
    }

    /** A time in seconds that falls in the current calendar month. */
    private static boolean thisMonth(String seconds) {
        if (!seconds.matches("\\d+")) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(Long.parseLong(seconds) * 1000);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.MONTH) == then.get(Calendar.MONTH);
    }
}
