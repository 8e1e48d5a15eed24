// Stand-in for the app's backend: endpoints of the project records areas (project logs SG/JL/YZ,
// engineering acceptances, equipment and materials, changes and visas): lists, open by id, add,
// edit, delete, and who has read an owner daily report.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class RecordEndpoints {

    static final int PAGE_SIZE = 20;
    /** Fields the server keeps as it stored them when a record is edited. */
    static final List<String> SERVER_FIELDS = List.of("id", "ID", "createTime", "userId", "username", "userImage",
            "projectId", "projectName", "module", "appendix", "photoList", "see");

    /**
     * One kind of record: its collection, the controller path, its four selectors, the fields the
     * query's title searches, the module name it is shown under and its feed title.
     */
    record Kind(String coll, String path, String query, String insert, String update, String delete,
                List<String> titleFields, Function<JsonObject, String> module, Function<JsonObject, String> feedTitle) {
    }

    static void register(Backend b) {
        kind(b, new Kind("projectLogs", "projectlog/pmProjectLogController?", "queryProjectLog", "insertProjectLog",
                "updateProjectLog", "deleteProjectLog", List.of("title", "production", "progress", "work"), o -> "项目日志",
                o -> switch (s(o, "type")) {
                    case "SG" -> "施工日志 " + s(o, "date");
                    case "JL" -> "监理日志 " + s(o, "date");
                    default -> s(o, "title");
                }));
        kind(b, new Kind("acceptances", "projectaccept/pmYanShouController?", "queryYanshou", "insertAcceptance",
                "updateAcceptance", "deleteAcceptance", List.of("unitProject", "content", "typeName"), o -> "工程验收",
                o -> s(o, "unitProject") + s(o, "typeName")));
        kind(b, new Kind("materials", "pmcailiao/pmCailiaoController?", "queryCailiao", "insertMaterial",
                "updateMaterial", "deleteMaterial", List.of("materialname", "model"), o -> "设备材料",
                o -> s(o, "materialname") + "(" + s(o, "model") + ")"));
        kind(b, new Kind("changes", "pmbiangeng/pmBiangengController?", "queryBiangeng", "insertChange",
                "updateChange", "deleteChange", List.of("reason", "content"),
                o -> s(o, "type").equals("BG") ? "变更管理" : "签证管理", o -> s(o, "reason")));

        // UserModel{data: {userList: [User]}}: who has read a record (targetUid of kind targetCode),
        // from the read marks commons/commonsController?insertReadInfo keeps in "reads"
        b.on("commons/commonsController?getUserRead", r -> {
            JsonArray users = new JsonArray();
            for (JsonObject m : b.where("reads", "targetUid", r.f("targetUid"))) {
                JsonObject u = b.find("users", "userId", s(m, "userId"));
                if (u == null || !s(m, "targetCode").equals(r.f("targetCode"))) continue;
                JsonObject user = new JsonObject();
                for (String k : new String[]{"userId", "username", "name", "company", "image"}) user.addProperty(k, s(u, k));
                users.add(user);
            }
            JsonObject d = new JsonObject();
            d.add("userList", users);
            return ok(d);
        });
    }

    static void kind(Backend b, Kind k) {
        // <Kind>Model{data: {list: [record]}}: by id (type getByIdType), or the records of the
        // project (of all the user's projects when projectId is empty) matching the query's
        // moduleType, type (all / my), creation dates, title and creator, newest first, 20 a page
        b.on(k.path + k.query, r -> {
            JsonObject q = JsonParser.parseString(r.f("query")).getAsJsonObject();
            String type = s(q, "type");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : b.where(k.coll, null, null)) {
                if (r.projectId().isEmpty() ? !member(b, r.userId(), s(o, "projectId")) : !s(o, "projectId").equals(r.projectId())) continue;
                if (type.equals("getByIdType")) {
                    if (s(o, "id").equals(s(q, "id"))) found.add(o);
                    continue;
                }
                String day = s(o, "createTime").split(" ")[0];
                if (!s(q, "moduleType").isEmpty() && !s(q, "moduleType").equals(s(o, "type"))) continue;
                if (!type.equals("all") && !(type.equals("my") && s(o, "userId").equals(r.userId()))) continue;
                if (!s(q, "createStartDate").isEmpty() && day.compareTo(s(q, "createStartDate")) < 0) continue;
                if (!s(q, "createEndDate").isEmpty() && day.compareTo(s(q, "createEndDate")) > 0) continue;
                if (!s(o, "username").contains(s(q, "createUser"))) continue;
                if (k.titleFields.stream().noneMatch(f -> s(o, f).contains(s(q, "title")))) continue;
                found.add(o);
            }
            // newest first; of the same time, the later stored first
            Collections.reverse(found);
            found.sort(Comparator.comparing((JsonObject o) -> s(o, "createTime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject o : Backend.page(found, s(q, "pageNum"), PAGE_SIZE)) {
                JsonObject c = o.deepCopy();
                // a record is unseen ("0") by a user who neither wrote nor read it
                boolean seen = s(o, "userId").equals(r.userId()) || b.where("reads", "targetUid", s(o, "id")).stream()
                        .anyMatch(m -> s(m, "userId").equals(r.userId()));
                c.addProperty("see", seen ? "1" : "0");
                if (!c.has("appendix")) c.add("appendix", new JsonArray());
                list.add(c);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // Base: stores the record sent as `module` (by the current user, in its project) with the
        // uploaded `appendix`; it also goes into the project feed
        b.on(k.path + k.insert, r -> {
            JsonObject o = JsonParser.parseString(r.f("module")).getAsJsonObject();
            JsonObject u = b.find("users", "userId", r.userId());
            JsonObject p = b.find("projects", "projectId", s(o, "projectId"));
            if (u == null || p == null) return fail("用户或项目不存在");
            String id = Backend.newId();
            o.addProperty("id", id);
            o.addProperty("ID", id);
            o.addProperty("createTime", Backend.now());
            o.addProperty("userId", r.userId());
            o.addProperty("username", s(u, "name"));
            o.addProperty("userImage", s(u, "image"));
            o.addProperty("projectName", s(p, "projectName"));
            o.addProperty("module", k.module.apply(o));
            o.add("photoList", new JsonArray());
            o.add("appendix", appendix(new JsonArray(), r.f("appendix"), ""));
            b.list(k.coll).add(o);
            feed(b, k, o, true);
            return ok(null);
        });

        // Base: changes the record's own fields as sent in `module`, adds the new uploads and
        // removes the photos whose fileIds are listed in `deleteImage` (and updates its feed entry)
        b.on(k.path + k.update, r -> {
            JsonObject o = JsonParser.parseString(r.f("module")).getAsJsonObject();
            JsonObject old = b.find(k.coll, "id", s(o, "id"));
            if (old == null) return fail("该数据已被删除...");
            for (String f : o.keySet()) if (!SERVER_FIELDS.contains(f)) old.add(f, o.get(f));
            JsonArray stored = old.has("appendix") ? old.getAsJsonArray("appendix") : new JsonArray();
            old.add("appendix", appendix(stored, r.f("appendix"), r.f("deleteImage")));
            feed(b, k, old, false);
            return ok(null);
        });

        // Base: removes the record (with its read marks and feed entry)
        b.on(k.path + k.delete, r -> {
            JsonObject o = b.find(k.coll, "id", r.f("id"));
            if (o == null || !s(o, "type").equals(r.f("type"))) return fail("该数据已被删除...");
            b.list(k.coll).remove(o);
            b.list("reads").asList().removeIf(m -> s(m.getAsJsonObject(), "targetUid").equals(r.f("id")));
            b.list("feed").asList().removeIf(f -> s(f.getAsJsonObject(), "id").equals(r.f("id")));
            return ok(null);
        });
    }

    static boolean member(Backend b, String userId, String projectId) {
        return b.where("projectUsers", "userId", userId).stream().anyMatch(m -> s(m, "projectId").equals(projectId));
    }

    /** The stored attachments less those of the deleted ids, plus the uploads (each given a fileId). */
    static JsonArray appendix(JsonArray stored, String uploads, String deleteImage) {
        List<String> deleted = Arrays.asList(deleteImage.split(","));
        JsonArray out = new JsonArray();
        for (JsonElement e : stored) if (!deleted.contains(s(e.getAsJsonObject(), "fileId"))) out.add(e);
        if (!uploads.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(uploads).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                a.addProperty("fileId", Backend.newId());
                out.add(a);
            }
        }
        return out;
    }

    /** The record's entry in the project feed (home page): made when adding, else brought up to date if it has one. */
    static void feed(Backend b, Kind k, JsonObject o, boolean add) {
        JsonObject f = b.find("feed", "id", s(o, "id"));
        if (f == null) {
            if (!add) return;
            f = new JsonObject();
            b.list("feed").add(f);
        }
        for (String key : new String[]{"id", "module", "type", "projectId", "projectName", "userId", "username", "userImage", "createTime", "state", "content"}) {
            f.addProperty(key, s(o, key));
        }
        f.addProperty("title", k.feedTitle.apply(o));
        f.addProperty("comment", "");
        f.add("appendix", o.get("appendix").deepCopy());
    }
}
