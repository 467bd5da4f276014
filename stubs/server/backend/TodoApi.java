package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.Backend.Fail;
import backend.Backend.Reply;
import backend.Backend.Req;

import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.session;
import static backend.Backend.str;

/**
 * The backend stand-in's endpoints of one area; see Backend. A broker's personal to-dos are its
 * "todos" list, its acquisition reminders its "opens" list (fields of bean/PersonalSchedule and
 * bean/AcquisitionBean.Acquisition, times in seconds). A change bumps the matching version in the
 * broker's "versions" (B_todo_version, B_open_version) and answers it as the top-level "version".
 */
final class TodoApi {

    private TodoApi() {
    }

    static void routes() {
        route("api.example", "todo/getAll", TodoApi::todoAll);
        route("api.example", "todo/addTodo", TodoApi::addTodo);
        route("api.example", "todo/editTodo", TodoApi::editTodo);
        route("api.example", "todo/doneTodo", TodoApi::doneTodo);
        route("api.example", "todo/delTodo", TodoApi::delTodo);
        route("api.example", "open/getAll", TodoApi::openAll);
        route("api.example", "open/done", TodoApi::openDone);
        route("api.example", "open/del", TodoApi::openDel);
        route("api.example", "open/sendMsg", TodoApi::sendMsg);
        route("api.example", "open/toSendCard", TodoApi::toSendCard);
    }

    // ---------------------------------------------------------------- to-dos

    /** todo/getAll: all the broker's to-dos, finished ones too. */
    static Reply todoAll(Req r) {
        JsonObject broker = session(r);
        return answer(r, list(broker, "todos").deepCopy(), version(broker, "B_todo_version"));
    }

    /** todo/addTodo {contents, warnTime}: a new open to-do. */
    static Reply addTodo(Req r) {
        JsonObject broker = session(r);
        String warnTime = warnTime(r);
        if (r.str("contents").isEmpty()) {
            throw new Fail(51002, "添加失败");
        }
        JsonArray todos = list(broker, "todos");
        JsonObject info = broker.getAsJsonObject("info");
        String now = now();
        JsonObject todo = new JsonObject();
        todo.addProperty("id", nextId(todos));
        todo.addProperty("Aid", str(info, "Aid"));
        todo.addProperty("Uid", str(info, "Uid"));
        todo.addProperty("title", "");
        todo.addProperty("contents", r.str("contents"));
        todo.addProperty("notice_tel", "0");
        todo.addProperty("notice_app", "1");
        todo.addProperty("notice_msg", "0");
        todo.addProperty("warnTime", warnTime);
        todo.addProperty("addTime", now);
        todo.addProperty("updateTime", now);
        todo.addProperty("status", "0");
        todo.addProperty("remark", "");
        todos.add(todo);
        return answer(r, todo.deepCopy(), bump(broker, "B_todo_version"));
    }

    /** todo/editTodo {id, contents, warnTime}: the changed to-do. */
    static Reply editTodo(Req r) {
        JsonObject broker = session(r);
        JsonObject todo = find(list(broker, "todos"), r.str("id"), 50002);
        String warnTime = warnTime(r);
        if (r.str("contents").isEmpty()) {
            throw new Fail(51002, "添加失败");
        }
        todo.addProperty("contents", r.str("contents"));
        todo.addProperty("warnTime", warnTime);
        todo.addProperty("updateTime", now());
        return answer(r, todo.deepCopy(), bump(broker, "B_todo_version"));
    }

    /** todo/doneTodo {id, remark, version}: finishes the to-do with the remark. */
    static Reply doneTodo(Req r) {
        JsonObject broker = session(r);
        JsonObject todo = find(list(broker, "todos"), r.str("id"), 50002);
        todo.addProperty("status", "1");
        todo.addProperty("remark", r.str("remark"));
        todo.addProperty("updateTime", now());
        return answer(r, null, bump(broker, "B_todo_version"));
    }

    /** todo/delTodo {id}. */
    static Reply delTodo(Req r) {
        JsonObject broker = session(r);
        JsonArray todos = list(broker, "todos");
        todos.remove(find(todos, r.str("id"), 50002));
        return answer(r, null, bump(broker, "B_todo_version"));
    }

    // ---------------------------------------------------------------- acquisition reminders

    /** open/getAll: all the broker's acquisition reminders, finished ones too. */
    static Reply openAll(Req r) {
        JsonObject broker = session(r);
        return answer(r, list(broker, "opens").deepCopy(), version(broker, "B_open_version"));
    }

    /** open/done {id}. */
    static Reply openDone(Req r) {
        JsonObject broker = session(r);
        find(list(broker, "opens"), r.str("id"), 51002).addProperty("status", "1");
        return answer(r, null, bump(broker, "B_open_version"));
    }

    /** open/del {id}. */
    static Reply openDel(Req r) {
        JsonObject broker = session(r);
        JsonArray opens = list(broker, "opens");
        opens.remove(find(opens, r.str("id"), 51002));
        return answer(r, null, bump(broker, "B_open_version"));
    }

    /**
     * open/sendMsg {id, msg, type}: type "a" (in the app), "m" (SMS) or "both", each allowed only by
     * the reminder's appMsg / telMsg flag. Each message goes to the broker's "sentMsgs".
     */
    static Reply sendMsg(Req r) {
        JsonObject broker = session(r);
        JsonObject open = find(list(broker, "opens"), r.str("id"), 51002);
        String msg = r.str("msg").trim();
        if (msg.isEmpty()) {
            throw new Fail(51003, "消息不能为空");
        }
        String type = r.str("type");
        boolean app = type.equals("a") || type.equals("both");
        boolean sms = type.equals("m") || type.equals("both");
        if (!app && !sms || app && !"1".equals(str(open, "appMsg")) || sms && !"1".equals(str(open, "telMsg"))) {
            throw new Fail(51004, "消息发送失败");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("id", str(open, "id"));
        sent.addProperty("to", str(open, "tMobile"));
        sent.addProperty("type", type);
        sent.addProperty("msg", msg);
        sent.addProperty("time", now());
        list(broker, "sentMsgs").add(sent);
        if (sms) {
            System.out.println("SMS to " + str(open, "tMobile") + ": " + msg);
        }
        return ok(r, null);
    }

    /** open/toSendCard {id}: the url of the reminder's greeting card page (top-level "url"). */
    static Reply toSendCard(Req r) {
        JsonObject broker = session(r);
        JsonObject open = find(list(broker, "opens"), r.str("id"), 10020);
        if (!"1".equals(str(open, "sendCard"))) {
            throw new Fail(10020, "参数有误,不可以发送贺卡");
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("status", "1");
        o.addProperty("url", "http://share.example/card/" + str(open, "id"));
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- helpers

    /** Success with data and the top-level version the app's callers read. */
    private static Reply answer(Req r, JsonElement data, String version) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("status", "1");
        if (data != null) {
            o.add("data", data);
        }
        o.addProperty("version", version);
        return Reply.json(o);
    }

    private static JsonArray list(JsonObject broker, String name) {
        if (!broker.has(name)) {
            broker.add(name, new JsonArray());
        }
        return broker.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray items, String id, int missing) {
        for (JsonElement e : items) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(missing, "事项不存在");
    }

    private static String version(JsonObject broker, String name) {
        return str(broker.getAsJsonObject("versions"), name);
    }

    private static String bump(JsonObject broker, String name) {
        String next = String.valueOf(Integer.parseInt(version(broker, name)) + 1);
        broker.getAsJsonObject("versions").addProperty(name, next);
        return next;
    }

    /** The request's warnTime: seconds, above 0. */
    private static String warnTime(Req r) {
        try {
            long time = Long.parseLong(r.str("warnTime"));
            if (time > 0) {
                return String.valueOf(time);
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Fail(51001, "提醒时间有误");
    }

    private static String nextId(JsonArray items) {
        int max = 0;
        for (JsonElement e : items) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
        }
        return String.valueOf(max + 1);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
