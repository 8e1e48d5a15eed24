// Stand-in for the app's backend: endpoints of the "mine" area (feedback, password change). The
// profile (getUserInfo) is answered by MainEndpoints, the app version (getVersion) by LoginEndpoints.
package stubs.backend;

import com.google.gson.JsonObject;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class MineEndpoints {

    static void register(Backend b) {
        // Base: stores the user's feedback
        b.on("sysfeedback/sysFeedbackController?addFeedback", r -> {
            if (r.f("content").trim().isEmpty()) return fail("反馈内容不能为空!");
            JsonObject f = new JsonObject();
            f.addProperty("id", Backend.newId());
            f.addProperty("userId", r.userId());
            f.addProperty("content", r.f("content"));
            f.addProperty("time", Backend.now());
            b.list("feedbacks").add(f);
            return ok(null);
        });

        // Base: sets the user's password to newPassword (the MD5 hex the app sends); an old
        // password, when sent, must match the stored one
        b.on("user/userInfoController?updatePassWord", r -> {
            JsonObject u = b.find("users", "userId", r.userId());
            if (u == null) return fail("用户不存在");
            if (r.f("newPassword").isEmpty()) return fail("请输入新密码!");
            if (!r.f("oldPassword").isEmpty() && !s(u, "password").equalsIgnoreCase(r.f("oldPassword"))) return fail("原密码错误");
            u.addProperty("password", r.f("newPassword"));
            return ok(null);
        });
    }
}
