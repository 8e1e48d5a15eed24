// Stand-in for the app's backend: endpoints of the rectification notice area (list, printable
// report), seeded from data/reform.json; the reports are served from files/reform/.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class ReformEndpoints {

    static final int PAGE_SIZE = 20;

    static void register(Backend b) {
        // ReformModel{data: {list: [Reform]}}: the notices of projectId (of all the user's projects
        // when empty), newest first; the report's code and address only come with printReport
        b.on("pmzhenggai/pmZhenggaiController?getZhengGaiList", r -> {
            JsonObject q = JsonParser.parseString(r.f("query")).getAsJsonObject();
            List<String> projects = r.projectId().isEmpty() ? CheckEndpoints.projectsOf(b, r.userId()) : List.of(r.projectId());
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject z : b.where("reforms", null, null)) {
                if (projects.contains(s(z, "projectId")) && CheckEndpoints.matches(z, q, r.userId(), "number")) found.add(z);
            }
            found.sort(Comparator.comparing((JsonObject z) -> s(z, "createTime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject z : Backend.page(found, s(q, "pageNum"), PAGE_SIZE)) {
                JsonObject o = z.deepCopy();
                o.remove("report");
                o.addProperty("zgCode", "");
                o.addProperty("path", "");
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // ReformPathModel{data: Reform{zgCode, path}}: the notice's code and its report's address
        b.on("pmzhenggai/pmZhenggaiController?printReport", r -> {
            JsonObject z = b.find("reforms", "id", r.f("id"));
            if (z == null) return fail("整改单不存在");
            if (s(z, "report").isEmpty()) return fail("整改单报告尚未生成");
            JsonObject d = new JsonObject();
            d.addProperty("id", s(z, "id"));
            d.addProperty("zgCode", s(z, "zgCode"));
            d.addProperty("path", b.absolute(s(z, "report")));
            return ok(d);
        });
    }
}
