// Stand-in for the app's backend: endpoints of the project people area (the project's
// organisations and its people, both on app/appViewPortController?queryProFl).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class PersonEndpoints {

    /** The people of a project as model.User: the user, the membership and its organisation. */
    static JsonArray projectUsers(Backend b, String projectId) {
        JsonArray out = new JsonArray();
        for (JsonObject m : b.where("projectUsers", "projectId", projectId)) {
            JsonObject u = b.find("users", "userId", s(m, "userId"));
            if (u == null) continue;
            JsonObject user = new JsonObject();
            for (String k : new String[]{"userId", "username", "name", "company", "phone", "email", "image"}) user.addProperty(k, s(u, k));
            user.addProperty("image", b.absolute(s(u, "image")));
            user.addProperty("projectUserId", s(m, "projectUserId"));
            user.addProperty("userTag", s(m, "userTag"));
            user.addProperty("jobName", s(m, "jobName"));
            user.addProperty("orgId", s(m, "projectOrgUid"));
            JsonObject org = b.find("orgs", "projectOrgUid", s(m, "projectOrgUid"));
            user.addProperty("orgName", org == null ? "" : s(org, "orgName"));
            user.addProperty("groupName", org == null ? "" : s(org, "groupName"));
            out.add(user);
        }
        return out;
    }

    static void register(Backend b) {
        // type allGroup: OrgModel{data: {userList: [Org]}}; type allPerson: UserModel{data: {userList: [User]}};
        // both of the current project
        b.on("app/appViewPortController?queryProFl", r -> {
            JsonArray list = new JsonArray();
            switch (r.f("type")) {
                case "allGroup" -> {
                    for (JsonObject o : b.where("orgs", "projectId", r.projectId())) {
                        JsonObject org = new JsonObject();
                        for (String k : new String[]{"projectOrgUid", "orgName", "groupName"}) org.addProperty(k, s(o, k));
                        list.add(org);
                    }
                }
                case "allPerson" -> list = projectUsers(b, r.projectId());
                default -> {
                    return fail("未知的查询类型");
                }
            }
            JsonObject d = new JsonObject();
            d.add("userList", list);
            return ok(d);
        });
    }
}
