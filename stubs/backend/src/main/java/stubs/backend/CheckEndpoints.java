// Stand-in for the app's backend: endpoints of the on-site check area (list / by id, add,
// rectification result, delete, participants), seeded from data/check.json.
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

class CheckEndpoints {

    static final int PAGE_SIZE = 10;
    static final String FEED_MODULE = "现场检查";

    /** The projects a user belongs to. */
    static List<String> projectsOf(Backend b, String userId) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : b.where("projectUsers", "userId", userId)) out.add(s(m, "projectId"));
        return out;
    }

    /**
     * Whether a stored item passes a ModuleQuery's filters: type "my" (created by the user),
     * moduleType, title (in the given text field), createUser (in username) and the creation
     * date range.
     */
    static boolean matches(JsonObject item, JsonObject q, String userId, String titleField) {
        String date = s(item, "createTime").split(" ")[0];
        return !(s(q, "type").equals("my") && !s(item, "userId").equals(userId))
                && (s(q, "moduleType").isEmpty() || s(q, "moduleType").equals(s(item, "type")))
                && s(item, titleField).contains(s(q, "title"))
                && s(item, "username").contains(s(q, "createUser"))
                && (s(q, "createStartDate").isEmpty() || date.compareTo(s(q, "createStartDate")) >= 0)
                && (s(q, "createEndDate").isEmpty() || date.compareTo(s(q, "createEndDate")) <= 0);
    }

    static void register(Backend b) {
        // SceneCheckModel{data: {list: [SceneCheck]}}: one check by id (query type getByIdType), or
        // the filtered checks of projectId (of all the user's projects when empty), newest first
        b.on("pmxcjc/pmXcjcController?getXcjcList", r -> {
            JsonObject q = JsonParser.parseString(r.f("query")).getAsJsonObject();
            List<JsonObject> found = new ArrayList<>();
            List<String> projects = r.projectId().isEmpty() ? projectsOf(b, r.userId()) : List.of(r.projectId());
            for (JsonObject c : b.where("sceneChecks", null, null)) {
                if (s(q, "type").equals("getByIdType") ? s(c, "id").equals(s(q, "id"))
                        : projects.contains(s(c, "projectId")) && matches(c, q, r.userId(), "checkContent")) found.add(c);
            }
            found.sort(Comparator.comparing((JsonObject c) -> s(c, "createTime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject c : Backend.page(found, s(q, "pageNum"), PAGE_SIZE)) list.add(c.deepCopy());
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // Base: stores the check sent as `module` with its uploaded `appendix` and its type's name;
        // isReform comes as Y/N and is kept as 1/0 (as the app reads it); the check also goes into
        // the project feed
        b.on("pmxcjc/pmXcjcController?insertXcjc", r -> {
            JsonObject c = JsonParser.parseString(r.f("module")).getAsJsonObject();
            if (s(c, "checkPersonId").isEmpty() || s(c, "checkContent").isEmpty()) return fail("参检人和检查内容不能为空");
            JsonObject u = b.find("users", "userId", r.userId());
            JsonObject p = b.find("projects", "projectId", s(c, "projectId"));
            if (u == null || p == null) return fail("用户或项目不存在");
            String id = Backend.newId();
            c.addProperty("id", id);
            c.addProperty("ID", id);
            c.addProperty("username", s(u, "name"));
            c.addProperty("userImage", s(u, "image"));
            c.addProperty("projectName", s(p, "projectName"));
            c.addProperty("module", FEED_MODULE);
            c.addProperty("title", s(c, "checkContent"));
            c.addProperty("checkTypeName", s(c, "type").equals("DD") ? "定点检查" : "其他检查");
            c.addProperty("createTime", Backend.now());
            c.addProperty("isReform", s(c, "isReform").equals("Y") ? "1" : "0");
            c.add("appendix", r.f("appendix").isEmpty() ? new JsonArray() : JsonParser.parseString(r.f("appendix")));
            c.add("photoList", new JsonArray());
            c.addProperty("userIdList", r.f("userIdList"));
            b.list("sceneChecks").add(c);

            JsonObject f = new JsonObject();
            for (String k : new String[]{"id", "module", "type", "title", "projectId", "projectName", "userId", "username", "userImage", "createTime", "state"}) f.addProperty(k, s(c, k));
            f.addProperty("content", s(c, "checkResult"));
            f.addProperty("comment", "");
            f.add("appendix", c.get("appendix").deepCopy());
            b.list("feed").add(f);
            return ok(null);
        });

        // Base: records the rectification result (content, by the current user) and the state
        b.on("pmxcjc/pmXcjcController?updateXcjcStatus", r -> {
            JsonObject c = b.find("sceneChecks", "id", r.f("id"));
            if (c == null) return fail("该数据已被删除...");
            JsonObject u = b.find("users", "userId", r.userId());
            c.addProperty("state", r.f("state"));
            c.addProperty("reformIsFinish", r.f("state"));
            c.addProperty("reformContent", r.f("content"));
            c.addProperty("reformTime", Backend.now());
            c.addProperty("reformUserId", r.userId());
            c.addProperty("reformUsername", u == null ? "" : s(u, "name"));
            c.addProperty("reformUserImage", u == null ? "" : s(u, "image"));
            JsonObject f = b.find("feed", "id", r.f("id"));
            if (f != null) f.addProperty("state", r.f("state"));
            return ok(null);
        });

        // Base: removes the check (and its feed entry)
        b.on("pmxcjc/pmXcjcController?deleteXcjc", r -> {
            JsonObject c = b.find("sceneChecks", "id", r.f("id"));
            if (c == null) return fail("该数据已被删除...");
            b.list("sceneChecks").remove(c);
            JsonObject f = b.find("feed", "id", r.f("id"));
            if (f != null) b.list("feed").remove(f);
            return ok(null);
        });

        // UserModel{data: {userList: [User]}}: the people of the project who can take part in a check
        b.on("pmxcjc/pmXcjcController?queryCheckUser", r -> {
            JsonObject d = new JsonObject();
            d.add("userList", PersonEndpoints.projectUsers(b, r.projectId()));
            return ok(d);
        });
    }
}
