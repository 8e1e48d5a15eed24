// Stand-in for the app's backend: endpoints of the login area (login, app version, SMS
// verification, phone binding, project list).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class LoginEndpoints {

    static final int PROJECT_PAGE_SIZE = 10;

    static void register(Backend b) {
        // messageId -> {phoneNum, code} of the SMS codes sent and not yet verified
        Map<String, String[]> sent = new HashMap<>();
        SecureRandom random = new SecureRandom();

        // LoginModel{data: Login}; password is the MD5 hex the app sends
        b.on("user/userInfoController?userLogin", r -> {
            JsonObject u = b.find("users", "username", r.f("username"));
            if (u == null || !s(u, "password").equalsIgnoreCase(r.f("password"))) return fail("用户名或密码错误");
            // -1: no phone bound yet; 0: bound device differs from this one; 1: go on
            String vFlag = s(u, "phone").isEmpty() ? "-1"
                    : !s(u, "imei").isEmpty() && !r.f("IMEI").isEmpty() && !s(u, "imei").equals(r.f("IMEI")) ? "0" : "1";
            List<JsonObject> member = b.where("projectUsers", "userId", s(u, "userId"));
            JsonObject d = new JsonObject();
            for (String k : new String[]{"userId", "username", "name", "company", "phone", "email", "image"}) d.addProperty(k, s(u, k));
            d.addProperty("selectProjectUserId", member.isEmpty() ? "" : s(member.get(0), "projectUserId"));
            d.addProperty("vFlag", vFlag);
            return ok(d);
        });

        // VersionModel{data: Version}: the stored version with the highest versionCode
        b.on("user/userInfoController?getVersion", r -> {
            JsonObject best = null;
            for (JsonObject v : b.where("versions", null, null)) {
                if (best == null || Integer.parseInt(s(v, "versionCode")) > Integer.parseInt(s(best, "versionCode"))) best = v;
            }
            if (best == null) return fail("没有版本信息");
            JsonObject d = best.deepCopy();
            d.addProperty("downloadUrl", b.absolute(s(best, "downloadUrl")));
            return ok(d);
        });

        // CheckoutMessageModel{data: {messageId}}; the code goes to stdout and out/sms.log
        b.on("app/AppAliyunSmsController?sendSmsReceiver", r -> {
            String phone = r.f("phoneNum");
            String code = String.format("%06d", random.nextInt(1000000));
            String messageId = Backend.newId();
            sent.put(messageId, new String[]{phone, code});
            b.sms(phone, code, r.f("code"));
            JsonObject d = new JsonObject();
            d.addProperty("messageId", messageId);
            return ok(d);
        });

        // Base: checks the code sent under messageId to phoneNum; a code passes once
        b.on("app/AppAliyunSmsController?SMS", r -> {
            String[] s = sent.get(r.f("messageId"));
            if (s == null || !s[0].equals(r.f("phoneNum")) || !s[1].equals(r.f("code"))) return fail("验证码错误");
            sent.remove(r.f("messageId"));
            return ok(null);
        });

        // Base: binds the verified phone and this device to the current user
        b.on("user/userInfoController?updateIMEI", r -> {
            JsonObject u = b.find("users", "userId", r.userId());
            if (u == null) return fail("用户不存在");
            u.addProperty("phone", r.f("phoneNum"));
            u.addProperty("imei", r.f("IMEI"));
            return ok(null);
        });

        // ProjectModel{data: {project: [Project]}}: the current user's projects, paged
        b.on("user/userInfoController?getProjectList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : Backend.page(b.where("projectUsers", "userId", r.userId()), r.f("pageNum"), PROJECT_PAGE_SIZE)) {
                JsonObject p = b.find("projects", "projectId", s(m, "projectId"));
                if (p == null) continue;
                JsonObject c = p.deepCopy();
                c.remove("remind");
                c.addProperty("photoUrl", b.absolute(s(p, "photoUrl")));
                c.addProperty("projectUserId", s(m, "projectUserId"));
                c.addProperty("userTag", s(m, "userTag"));
                out.add(c);
            }
            JsonObject d = new JsonObject();
            d.add("project", out);
            return ok(d);
        });
    }
}
