/*
 * Each handler, once routes() has registered it, reads or changes a broker's JSON record kept by
 * Backend, most after Backend.session picks the signed-in broker, and reports a rejected request
 * by throwing Fail with a numeric code. The head-image and points-page handlers instead find the
 * broker by the Uid in the query. They rely on values that editInfo and signOn leave on the
 * record: the Base64 picture and H_version bump, and the pointsSign digits.
 */
package backend;

import backend.Backend.Fail;
import backend.Backend.Reply;
import backend.Backend.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/** The backend stand-in's endpoints of one area; see Backend. */
final class MineApi {

    /** user/editInfo types and the info field each one sets. */
    private static final String[][] FIELDS = {{"name", "CName"}, {"showTel", "showTel"}, {"qq", "qq"},
            {"wx", "wx"}, {"companyAddress", "companyAddress"}, {"position", "position"},
            {"sexy", "Sexy"}, {"describe", "describe"}, {"company", "company"}};

    private MineApi() {
    }

    static void routes() {
        Backend.route("api.example", "user/editInfo", MineApi::editInfo);
        Backend.route("api.example", "user/signOn", MineApi::signOn);
        Backend.route("api.example", "user/feedback", MineApi::feedback);
        Backend.route("api.example", "auth/uploadFile", MineApi::uploadAuth);
        Backend.route("api.example", "team/joinTeam", MineApi::joinTeam);
        Backend.route("static.example", "head/img", MineApi::headImage);
        Backend.route("points.example", "index.php/Broker/show", MineApi::pointsPage);
        Backend.route("points.example", "index.php/IntegralRecord/integralRule", MineApi::rulesPage);
    }

    /** user/editInfo: type and value (img: the uploaded picture); answers the new info with H_VERSION. */
    static Reply editInfo(Req r) {
        JsonObject broker = Backend.session(r);
        JsonObject info = broker.getAsJsonObject("info");
        JsonObject versions = broker.getAsJsonObject("versions");
        String type = r.str("type");
        String value = r.str("value");
        if (type.isEmpty()) {
            throw new Fail(10005, "type为空");
        }
        if (type.equals("img")) {
            if (r.images.isEmpty()) {
                throw new Fail(10015, "图片上传失败");
            }
            String version = String.valueOf(Integer.parseInt(Backend.str(versions, "H_version")) + 1);
            versions.addProperty("H_version", version);
            broker.addProperty("headImage", Base64.getEncoder().encodeToString(r.images.values().iterator().next()));
            info.addProperty("HeadImg", "http://static.example/head/img?uid=" + Backend.str(info, "Uid") + "&v=" + version);
        } else {
            String field = null;
            for (String[] f : FIELDS) {
                if (f[0].equals(type)) {
                    field = f[1];
                }
            }
            if (field == null || type.equals("sexy") && !value.matches("[12]")
                    || type.equals("company") && value.isEmpty()) {
                throw new Fail(10014, "参数错误（type错误）");
            }
            if (type.equals("name") && !value.matches("[\\u4e00-\\u9fa5]{2,7}")) {
                throw new Fail(10018, "姓名错误，须2到7位汉字");
            }
            if (type.equals("describe") && value.codePointCount(0, value.length()) > 100) {
                throw new Fail(10020, "个人简介太长");
            }
            info.addProperty(field, value);
        }
        JsonObject data = info.deepCopy();
        data.addProperty("H_VERSION", Backend.str(versions, "H_version"));
        return Backend.ok(r, data);
    }

    /** static.example/head/img?uid=: the broker's uploaded head image. */
    static Reply headImage(Req r) {
        JsonObject broker = Backend.brokerBy("Uid", r.str("uid"));
        if (broker == null || !broker.has("headImage")) {
            return Reply.text(404, "no head image");
        }
        return new Reply(200, "image/jpeg", Base64.getDecoder().decode(Backend.str(broker, "headImage")), "200");
    }

    /** user/signOn: the url of the broker's points page under back (top-level "url"). */
    static Reply signOn(Req r) {
        JsonObject broker = Backend.session(r);
        if (r.str("back").isEmpty()) {
            throw new Fail(10021, "自动登陆请求失败");
        }
        String sign = Backend.digits(8);
        broker.addProperty("pointsSign", sign);
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("status", "1");
        o.addProperty("url", "http://points.example/index.php/" + r.str("back") + "?uid="
                + Backend.str(broker.getAsJsonObject("info"), "Uid") + "&sign=" + sign);
        return Reply.json(o);
    }

    /** points.example Broker/show?uid=&sign=: the broker's points, with a link to the rules. */
    static Reply pointsPage(Req r) {
        JsonObject broker = Backend.brokerBy("Uid", r.str("uid"));
        if (broker == null || r.str("sign").isEmpty() || !r.str("sign").equals(Backend.str(broker, "pointsSign"))) {
            return html(403, "我的积分", "<p>登录已失效，请重新进入</p>");
        }
        JsonObject info = broker.getAsJsonObject("info");
        return html(200, "我的积分", "<p>" + Backend.escapeHtml(Backend.str(info, "CName")) + "</p><p>积分："
                + Backend.escapeHtml(Backend.str(info, "score"))
                + "</p><p><a href=\"/index.php/IntegralRecord/integralRule\">积分规则</a></p>");
    }

    static Reply rulesPage(Req r) {
        return html(200, "积分规则", "<ol><li>完成实名认证：+10</li><li>添加客户：每位+1</li>"
                + "<li>分享名片或计划书：每次+1</li></ol>");
    }

    private static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), String.valueOf(status));
    }

    /** user/feedback: keeps the contents in the broker's feedback list. */
    static Reply feedback(Req r) {
        JsonObject broker = Backend.session(r);
        if (r.str("contents").trim().isEmpty()) {
            throw new Fail(10021, "内容为空");
        }
        if (!broker.has("feedback")) {
            broker.add("feedback", new JsonArray());
        }
        broker.getAsJsonArray("feedback").add(r.str("contents"));
        return Backend.ok(r, null);
    }

    /** auth/uploadFile: name, idcard and two certificate photos; the check is then under way (revise "1"). */
    static Reply uploadAuth(Req r) {
        JsonObject broker = Backend.session(r);
        JsonObject info = broker.getAsJsonObject("info");
        if (!r.str("type").equals("2") || Backend.str(info, "authentication").equals("1")
                || Backend.str(info, "revise").equals("1")) {
            throw new Fail(10010, "已上传或已审核，参数错误");
        }
        if (!r.str("name").matches("[\\u4e00-\\u9fa5]{2,7}")) {
            throw new Fail(20002, "姓名格式错误");
        }
        if (!r.str("idcard").matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw new Fail(10016, "身份证号格式错误");
        }
        if (r.images.size() != 2) {
            throw new Fail(10015, "图片上传错误信息");
        }
        JsonObject request = new JsonObject();
        request.addProperty("name", r.str("name"));
        request.addProperty("idcard", r.str("idcard"));
        JsonArray photos = new JsonArray();
        for (Map.Entry<String, byte[]> e : r.images.entrySet()) {
            photos.add(e.getKey() + ":" + e.getValue().length);
        }
        request.add("photos", photos);
        broker.add("realName", request);
        info.addProperty("revise", "1");
        return Backend.ok(r, null);
    }

    /** team/joinTeam: the broker joins the team of the broker with that phone, who becomes the superior. */
    static Reply joinTeam(Req r) {
        JsonObject info = Backend.session(r).getAsJsonObject("info");
        JsonObject superior = Backend.brokerBy("Mobile", r.str("phone"));
        if (superior == null) {
            throw new Fail(30002, "手机号错误，无此手机号关联用户");
        }
        JsonObject up = superior.getAsJsonObject("info");
        String uid = Backend.str(info, "Uid");
        String upUid = Backend.str(up, "Uid");
        if (upUid.equals(Backend.str(info, "Fid"))) {
            throw new Fail(30010, "已在其团队中");
        }
        if (upUid.equals(uid) || ("," + Backend.str(up, "Fids") + ",").contains("," + uid + ",")) {
            throw new Fail(30000, "添加失败（已存在直系组织关系");
        }
        info.addProperty("Fid", upUid);
        info.addProperty("Fids", Backend.str(up, "Fids").isEmpty() ? upUid : Backend.str(up, "Fids") + "," + upUid);
        info.addProperty("fCName", Backend.str(up, "CName"));
        return Backend.ok(r, info.deepCopy());
    }
}
