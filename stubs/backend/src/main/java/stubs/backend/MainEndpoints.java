// Stand-in for the app's backend: endpoints of the main area (user info, authority, home page
// data, message badges, BIM viewer bundle version, login log, module order, IM signature).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class MainEndpoints {

    static final int FEED_PAGE_SIZE = 20;
    static final String[][] AUTHORITY_TYPES = {
            {"add", "新增"}, {"delete", "删除"}, {"update", "修改"}, {"close", "关闭"}, {"process", "处理"}, {"comment", "评论"}};
    static final String[][] MESSAGE_KINDS = {
            {"matter", "matterState"}, {"notice", "noticeState"}, {"announce", "announceState"},
            {"dynamic", "dynamicState"}, {"projectDynamic", "projectDynamicState"}};

    /** The current user's membership of the current project, or null. */
    static JsonObject member(Backend b, Backend.Req r) {
        for (JsonObject m : b.where("projectUsers", "userId", r.userId())) {
            if (s(m, "projectId").equals(r.projectId())) return m;
        }
        return null;
    }

    static void register(Backend b) {
        // UserModel{data: {userList: [User]}}: the current user with the current project's role
        b.on("user/userInfoController?getUserInfo", r -> {
            JsonObject u = b.find("users", "userId", r.userId());
            if (u == null) return fail("用户不存在");
            JsonObject user = new JsonObject();
            for (String k : new String[]{"userId", "username", "name", "company", "phone", "email", "image", "userSig"}) user.addProperty(k, s(u, k));
            JsonObject m = member(b, r);
            if (m != null) {
                JsonObject org = b.find("orgs", "projectOrgUid", s(m, "projectOrgUid"));
                user.addProperty("projectUserId", s(m, "projectUserId"));
                user.addProperty("userTag", s(m, "userTag"));
                user.addProperty("jobName", s(m, "jobName"));
                user.addProperty("orgId", s(m, "projectOrgUid"));
                if (org != null) {
                    user.addProperty("orgName", s(org, "orgName"));
                    user.addProperty("groupName", s(org, "groupName"));
                }
            }
            JsonArray list = new JsonArray();
            list.add(user);
            JsonObject d = new JsonObject();
            d.add("userList", list);
            return ok(d);
        });

        // AuthorityModel{data: {authority: [{code, name, authorityTypeList: [{type, name, flag "1"}]}]}}
        b.on("user/userInfoController?getAuthority", r -> {
            JsonObject m = member(b, r);
            JsonArray out = new JsonArray();
            for (JsonObject a : b.where("authorities", "userTag", m == null ? "" : s(m, "userTag"))) {
                List<String> allow = List.of(s(a, "allow").split(","));
                JsonArray types = new JsonArray();
                for (String[] t : AUTHORITY_TYPES) {
                    // only the rights the role holds: the app puts a code in its add menu
                    // whenever an "add" entry is listed, whatever its flag
                    if (!allow.contains(t[0])) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("type", t[0]);
                    o.addProperty("name", t[1]);
                    o.addProperty("flag", "1");
                    types.add(o);
                }
                JsonObject menu = b.find("menus", "code", s(a, "code"));
                JsonObject o = new JsonObject();
                o.addProperty("code", s(a, "code"));
                o.addProperty("name", menu == null ? "" : s(menu, "name"));
                o.add("authorityTypeList", types);
                out.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("authority", out);
            return ok(d);
        });

        // SceneInfoModel{data: SceneInfo{noticeList, menuList, parentMenuList, infoList, remind}};
        // infoList is the project's feed, newest first, 20 a page, after `time` when given
        b.on("user/userInfoController?getIndexData", r -> {
            List<JsonObject> feed = new ArrayList<>();
            for (JsonObject c : b.where("feed", "projectId", r.projectId())) {
                if (r.f("time").isEmpty() || s(c, "createTime").compareTo(r.f("time")) < 0) feed.add(c);
            }
            feed.sort(Comparator.comparing((JsonObject c) -> s(c, "createTime")).reversed());
            feed = r.f("time").isEmpty() ? Backend.page(feed, r.f("pageNum"), FEED_PAGE_SIZE)
                    : feed.subList(0, Math.min(feed.size(), FEED_PAGE_SIZE));
            JsonArray info = new JsonArray();
            for (JsonObject c : feed) {
                JsonObject o = c.deepCopy();
                if (!o.has("appendix")) o.add("appendix", new JsonArray());
                info.add(o);
            }
            JsonArray notices = new JsonArray();
            for (JsonObject n : b.where("notices", "projectId", r.projectId())) {
                JsonObject o = new JsonObject();
                o.addProperty("module", s(n, "module"));
                o.addProperty("content", s(n, "content"));
                notices.add(o);
            }
            JsonObject own = null;
            for (JsonObject m : b.where("userMenus", "userId", r.userId())) {
                if (s(m, "projectId").equals(r.projectId())) own = m;
            }
            JsonObject project = b.find("projects", "projectId", r.projectId());
            JsonObject d = new JsonObject();
            d.add("noticeList", notices);
            d.add("menuList", own != null ? own.get("menus").deepCopy() : b.list("menus").deepCopy());
            d.add("parentMenuList", b.list("parentMenus").deepCopy());
            d.add("infoList", info);
            d.addProperty("remind", project == null ? "" : s(project, "remind"));
            return ok(d);
        });

        // Base: stores the user's module order for the current project as sent
        b.on("user/userInfoController?editSceneModule", r -> {
            JsonArray menus = new JsonArray();
            for (JsonElement e : JsonParser.parseString(r.f("menuList")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                o.remove("imageResource");
                menus.add(o);
            }
            b.list("userMenus").asList().removeIf(e -> s(e.getAsJsonObject(), "userId").equals(r.userId())
                    && s(e.getAsJsonObject(), "projectId").equals(r.projectId()));
            JsonObject m = new JsonObject();
            m.addProperty("userId", r.userId());
            m.addProperty("projectId", r.projectId());
            m.add("menus", menus);
            b.list("userMenus").add(m);
            return ok(null);
        });

        // MessageStateModel{data: MessageState}: true where the user has an unseen message of that kind
        b.on("message/buUserMessageController?getMessageState", r -> {
            JsonObject d = new JsonObject();
            for (String[] k : MESSAGE_KINDS) d.addProperty(k[1], false);
            for (JsonObject m : b.where("messages", "userId", r.userId())) {
                if (!s(m, "projectId").equals(r.projectId()) || s(m, "see").equals("1")) continue;
                for (String[] k : MESSAGE_KINDS) if (k[0].equals(s(m, "kind"))) d.addProperty(k[1], true);
            }
            return ok(d);
        });

        // BrowseVersionModel{data: {version, url}}: the offline BIM viewer bundle
        b.on("user/userInfoController?getMbdVersion", r -> {
            JsonObject v = b.store.getAsJsonObject("browseVersion");
            JsonObject d = new JsonObject();
            d.addProperty("version", s(v, "version"));
            d.addProperty("url", b.absolute(s(v, "url")));
            return ok(d);
        });

        // Base: appends a login log entry
        b.on("commons/commonsController?addLogonlog", r -> {
            JsonObject l = new JsonObject();
            for (String k : new String[]{"userId", "account", "projectId", "IMEI", "mobileType", "phoneModel", "version"}) l.addProperty(k, r.f(k));
            l.addProperty("time", Backend.now());
            b.list("loginLogs").add(l);
            return ok(null);
        });

        // UserSigModel{data: {userSig}}: the user's IM signature, made and stored on first use
        b.on("user/userInfoController?getUserSign", r -> {
            JsonObject u = b.find("users", "userId", r.userId());
            if (u == null) return fail("用户不存在");
            if (s(u, "userSig").isEmpty()) u.addProperty("userSig", Backend.newId());
            JsonObject d = new JsonObject();
            d.addProperty("userSig", s(u, "userSig"));
            return ok(d);
        });
    }
}
