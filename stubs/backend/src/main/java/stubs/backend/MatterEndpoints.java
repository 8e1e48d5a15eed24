// Stand-in for the app's backend: endpoints of the tasks (matters): list and search, types, create
// with receivers, related documents and photos, processing history, the operations a user may do,
// reply / transmit / send back / close, delete, the users to transmit or send back to, and the
// unread state behind the task tab's badge (messages of kind "matter").
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class MatterEndpoints {

    static final int PAGE_SIZE = 20;

    static List<String> ids(JsonObject m, String field) {
        List<String> out = new ArrayList<>();
        JsonElement e = m.get(field);
        if (e != null && e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) out.add(i.getAsString());
        return out;
    }

    static void setIds(JsonObject m, String field, List<String> ids) {
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        m.add(field, a);
    }

    static String userName(Backend b, String userId) {
        JsonObject u = b.find("users", "userId", userId);
        return u == null ? "" : s(u, "name");
    }

    static boolean member(Backend b, String userId, String projectId) {
        for (JsonObject m : b.where("projectUsers", "userId", userId)) if (s(m, "projectId").equals(projectId)) return true;
        return false;
    }

    /** model.User of a project member. */
    static JsonObject user(Backend b, String userId, String projectId) {
        JsonObject u = b.find("users", "userId", userId);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "username", "name", "company", "phone", "email"}) o.addProperty(k, u == null ? "" : s(u, k));
        for (JsonObject m : b.where("projectUsers", "userId", userId)) {
            if (!s(m, "projectId").equals(projectId)) continue;
            o.addProperty("projectUserId", s(m, "projectUserId"));
            o.addProperty("userTag", s(m, "userTag"));
            o.addProperty("jobName", s(m, "jobName"));
            JsonObject org = b.find("orgs", "projectOrgUid", s(m, "projectOrgUid"));
            o.addProperty("orgName", org == null ? "" : s(org, "orgName"));
        }
        return o;
    }

    /**
     * model.Matter as the app reads it: endDate is the deadline, finishDate the day it was closed,
     * overdue the days past the deadline (to the close, or to today while open), dataList the
     * related documents that still exist.
     */
    static JsonObject matter(Backend b, JsonObject m) {
        JsonObject o = m.deepCopy();
        for (String k : new String[]{"handlers", "participants", "relations"}) o.remove(k);
        JsonObject p = b.find("projects", "projectId", s(m, "projectId"));
        o.addProperty("projectName", p == null ? "" : s(p, "projectName"));
        long days = 0;
        if (!s(m, "endDate").isEmpty()) {
            LocalDate end = LocalDate.parse(s(m, "endDate"));
            LocalDate to = s(m, "finishDate").isEmpty() ? LocalDate.now() : LocalDate.parse(s(m, "finishDate"));
            days = Math.max(0, ChronoUnit.DAYS.between(end, to));
        }
        o.addProperty("overdue", String.valueOf(days));
        JsonArray dataList = new JsonArray();
        JsonElement rel = m.get("relations");
        if (rel != null) {
            for (JsonElement e : rel.getAsJsonArray()) {
                JsonObject doc = b.find("docs", "dataId", s(e.getAsJsonObject(), "relationId"));
                if (doc == null) continue;
                JsonObject d = DocumentEndpoints.data(b, doc, "");
                d.addProperty("dataPath", s(e.getAsJsonObject(), "relationPath"));
                d.remove("authority");
                dataList.add(d);
            }
        }
        o.add("dataList", dataList);
        if (!o.has("appendix")) o.add("appendix", new JsonArray());
        o.add("photoList", new JsonArray());
        return o;
    }

    static void deal(Backend b, JsonObject m, Backend.Req r, String target, String dealType, String describe, String content, JsonArray appendix) {
        JsonObject d = new JsonObject();
        d.addProperty("matterId", s(m, "id"));
        d.addProperty("dealId", Backend.newId());
        d.addProperty("userId", r.userId());
        d.addProperty("username", userName(b, r.userId()));
        d.addProperty("userImage", "");
        d.addProperty("groupName", "");
        d.addProperty("targetUserId", target);
        d.addProperty("targetUserName", userName(b, target));
        d.addProperty("dealType", dealType);
        d.addProperty("dealTypeDescribe", describe);
        d.addProperty("createTime", Backend.now());
        d.addProperty("content", content);
        d.add("appendix", appendix);
        b.list("matterDeals").add(d);
    }

    /** An unread "matter" message for the user, which lights the task tab's badge. */
    static void notify(Backend b, JsonObject m, String userId) {
        JsonObject msg = new JsonObject();
        msg.addProperty("userId", userId);
        msg.addProperty("projectId", s(m, "projectId"));
        msg.addProperty("kind", "matter");
        msg.addProperty("matterId", s(m, "id"));
        msg.addProperty("see", "0");
        b.list("messages").add(msg);
    }

    static JsonArray appendix(String json) {
        return json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }

    /** Whether the matter is in the list the query asks for (type "" all / "0" related to me / "1" mine). */
    static boolean matches(Backend b, JsonObject m, JsonObject q, String projectIds, String userId) {
        boolean mine = s(m, "userId").equals(userId);
        boolean related = mine || ids(m, "participants").contains(userId);
        switch (s(q, "type")) {
            case "0" -> { if (!related) return false; }
            case "1" -> { if (!mine) return false; }
            default -> { if (!related && !member(b, userId, s(m, "projectId"))) return false; }
        }
        if (!projectIds.isEmpty() && !Arrays.asList(projectIds.split(",")).contains(s(m, "projectId"))) return false;
        if (!s(q, "state").isEmpty() && !s(q, "state").equals(s(m, "matterState"))) return false;
        if (!s(q, "severity").isEmpty() && !s(q, "severity").equals(s(m, "severity"))) return false;
        if (!s(q, "moduleType").isEmpty() && !s(q, "moduleType").equals(s(m, "matterType"))) return false;
        if (!s(m, "title").contains(s(q, "title"))) return false;
        String day = s(m, "createTime").split(" ")[0];
        if (!s(q, "createStartDate").isEmpty() && day.compareTo(s(q, "createStartDate")) < 0) return false;
        return s(q, "createEndDate").isEmpty() || day.compareTo(s(q, "createEndDate")) <= 0;
    }

    static void register(Backend b) {
        // MatterModel{data: {list: [Matter]}}: the matters the query (MatterQuery JSON) selects, newest first, paged
        b.on("pmmatter/pmMatterController?queryMatters", r -> {
            JsonObject q = JsonParser.parseString(r.f("query")).getAsJsonObject();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : b.where("matters", null, null)) if (matches(b, m, q, r.f("projectId"), r.userId())) found.add(m);
            found.sort(Comparator.comparing((JsonObject m) -> s(m, "createTime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject m : Backend.page(found, s(q, "pageNum"), PAGE_SIZE)) list.add(matter(b, m));
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // TypeModel{data: {list: [Status{key, value}]}}
        b.on("pmmatter/pmMatterController?queryMatterType", r -> {
            JsonObject d = new JsonObject();
            d.add("list", b.list("matterTypes").deepCopy());
            return ok(d);
        });

        // Base: a new matter (module: Matter JSON) for the receivers userIdList, with related documents and photos
        b.on("pmmatter/pmMatterController?insertMatter", r -> {
            JsonObject in = JsonParser.parseString(r.f("module")).getAsJsonObject();
            String projectId = s(in, "projectId");
            if (!member(b, r.userId(), projectId)) return fail("不是该项目的成员");
            List<String> receivers = new ArrayList<>();
            for (String id : r.f("userIdList").split(",")) if (!id.isEmpty() && !receivers.contains(id)) receivers.add(id);
            if (receivers.isEmpty()) return fail("接收人不能为空");
            for (String id : receivers) if (!member(b, id, projectId)) return fail("接收人不是该项目的成员");
            JsonObject m = new JsonObject();
            m.addProperty("id", Backend.newId());
            m.addProperty("projectId", projectId);
            m.addProperty("module", "事项");
            m.addProperty("userId", r.userId());
            m.addProperty("username", userName(b, r.userId()));
            m.addProperty("userImage", "");
            for (String k : new String[]{"title", "content", "matterType", "severity"}) m.addProperty(k, s(in, k));
            m.addProperty("matterState", "0");
            m.addProperty("createTime", Backend.now());
            // the add screen's date is the deadline; finishDate is set when the matter is closed
            m.addProperty("endDate", s(in, "finishDate"));
            m.addProperty("finishDate", "");
            List<String> names = new ArrayList<>();
            receivers.forEach(id -> names.add(userName(b, id)));
            m.addProperty("aboutPerson", String.join(",", receivers));
            m.addProperty("aboutPersonName", String.join(",", names));
            m.add("appendix", appendix(r.f("appendix")));
            m.add("relations", r.f("relation").isEmpty() ? new JsonArray() : JsonParser.parseString(r.f("relation")));
            setIds(m, "handlers", receivers);
            List<String> people = new ArrayList<>(List.of(r.userId()));
            receivers.forEach(id -> { if (!people.contains(id)) people.add(id); });
            setIds(m, "participants", people);
            b.list("matters").add(m);
            deal(b, m, r, "", "发起", "发起事项，接收人：" + String.join("、", names), "", new JsonArray());
            receivers.forEach(id -> notify(b, m, id));
            return ok(null);
        });

        // DealModel{data: {list: [Deal]}}: the matter's history, newest first
        b.on("pmmatter/pmMatterController?queryProcessByMatterId", r -> {
            List<JsonObject> deals = b.where("matterDeals", "matterId", r.f("id"));
            JsonArray list = new JsonArray();
            for (int i = deals.size() - 1; i >= 0; i--) list.add(deals.get(i).deepCopy());
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // DealOperateModel{data: DealOperate}: a current handler of an open matter may reply, transmit
        // and send back; its creator may close it
        b.on("pmmatteruser/pmMatterUserController?checkAuth", r -> {
            JsonObject m = b.find("matters", "id", r.f("id"));
            if (m == null) return fail("事项不存在");
            boolean open = s(m, "matterState").equals("0");
            boolean handler = open && ids(m, "handlers").contains(r.userId());
            JsonObject d = new JsonObject();
            d.addProperty("reply", handler);
            d.addProperty("transmit", handler);
            d.addProperty("goBack", handler);
            d.addProperty("close", open && s(m, "userId").equals(r.userId()));
            return ok(d);
        });

        // Base: see (marks the user's matter messages read), reply (dealType "1": done), transmit, goBack, close
        b.on("pmmatteruser/pmMatterUserController?dealMatter", r -> {
            JsonObject m = b.find("matters", "id", r.f("id"));
            if (m == null) return fail("事项不存在");
            String type = r.f("type");
            if (type.equals("see")) {
                for (JsonObject msg : b.where("messages", "matterId", s(m, "id"))) {
                    if (s(msg, "userId").equals(r.userId())) msg.addProperty("see", "1");
                }
                return ok(null);
            }
            if (!s(m, "matterState").equals("0")) return fail("事项已关闭");
            List<String> handlers = ids(m, "handlers");
            if (type.equals("close")) {
                if (!s(m, "userId").equals(r.userId())) return fail("只有发起人可以关闭事项");
                m.addProperty("matterState", "1");
                m.addProperty("finishDate", LocalDate.now().toString());
                setIds(m, "handlers", new ArrayList<>());
                deal(b, m, r, "", "关闭", "关闭事项", r.f("content"), new JsonArray());
                return ok(null);
            }
            if (!handlers.contains(r.userId())) return fail("您不是该事项的当前处理人");
            JsonArray photos = appendix(r.f("appendix"));
            switch (type) {
                case "reply" -> {
                    boolean done = r.f("dealType").equals("1");
                    if (done) handlers.remove(r.userId());
                    deal(b, m, r, "", done ? "完成" : "回复", "", r.f("content"), photos);
                    notify(b, m, s(m, "userId"));
                }
                case "transmit", "goBack" -> {
                    String target = r.f("targetUserId");
                    List<String> people = ids(m, "participants");
                    boolean back = type.equals("goBack");
                    if (target.equals(r.userId()) || (back ? !people.contains(target) : !member(b, target, s(m, "projectId")))) {
                        return fail(back ? "只能回退给参与过该事项的人员" : "只能转交给项目成员");
                    }
                    handlers.remove(r.userId());
                    if (!handlers.contains(target)) handlers.add(target);
                    if (!people.contains(target)) people.add(target);
                    setIds(m, "participants", people);
                    String verb = back ? "回退" : "转交";
                    deal(b, m, r, target, verb, verb + "给" + userName(b, target), r.f("content"), photos);
                    notify(b, m, target);
                }
                default -> {
                    return fail("未知的处理方式");
                }
            }
            setIds(m, "handlers", handlers);
            return ok(null);
        });

        // Base: deletes one's own matter with its history and messages
        b.on("pmmatter/pmMatterController?deleteMatter", r -> {
            JsonObject m = b.find("matters", "id", r.f("id"));
            if (m == null) return fail("事项不存在");
            if (!s(m, "userId").equals(r.userId())) return fail("只能删除自己发起的事项");
            b.list("matters").remove(m);
            b.list("matterDeals").asList().removeIf(e -> s(e.getAsJsonObject(), "matterId").equals(s(m, "id")));
            b.list("messages").asList().removeIf(e -> s(e.getAsJsonObject(), "matterId").equals(s(m, "id")));
            return ok(null);
        });

        // UserModel{data: {userList: [User]}}: transmit: the project's other members; goBack: the others who took part
        b.on("pmmatteruser/pmMatterUserController?queryUserList", r -> {
            JsonObject m = b.find("matters", "id", r.f("id"));
            if (m == null) return fail("事项不存在");
            List<String> people = new ArrayList<>();
            if (r.f("userType").equals("goBack")) {
                people.addAll(ids(m, "participants"));
            } else {
                for (JsonObject pu : b.where("projectUsers", "projectId", s(m, "projectId"))) people.add(s(pu, "userId"));
            }
            JsonArray list = new JsonArray();
            for (String id : people) if (!id.equals(r.userId())) list.add(user(b, id, s(m, "projectId")));
            JsonObject d = new JsonObject();
            d.add("userList", list);
            return ok(d);
        });
    }
}
