// Stand-in for the app's backend: endpoints of the message area (message feed, work dynamics and
// their read marks; notices, announcements and meetings: list, details, read mark, publish, delete).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class MessageEndpoints {

    /** The app takes a page of fewer than 20 as the last one. */
    static final int PAGE_SIZE = 20;
    static final Set<String> NOTICE_SOURCES = Set.of("GG", "TZ", "HY");
    static final String[] DYNAMIC_FIELDS = {"messageId", "projectId", "messageTitle", "messageContent",
            "messageSource", "messageSourceId", "messageUserId", "messageTime"};

    /** Kind of a message as getMessageState (MainEndpoints) reads it from "messages". */
    static String kind(String source) {
        return source.equals("GG") ? "announce" : source.equals("TZ") || source.equals("HY") ? "notice" : "dynamic";
    }

    /** Stores a user message; the same object goes into "messages", so the tab badge follows its "see". */
    static void addMessage(Backend b, JsonObject m) {
        m.addProperty("kind", kind(s(m, "messageSource")));
        b.list("userMessages").add(m);
        b.list("messages").add(m);
    }

    static void removeMessages(Backend b, String sourceId) {
        for (String coll : new String[]{"userMessages", "messages"}) {
            b.list(coll).asList().removeIf(e -> s(e.getAsJsonObject(), "messageId").length() > 0
                    && s(e.getAsJsonObject(), "messageSourceId").equals(sourceId));
        }
    }

    static String userName(Backend b, String userId) {
        JsonObject u = b.find("users", "userId", userId);
        return u == null ? "" : s(u, "name");
    }

    static String projectName(Backend b, String projectId) {
        JsonObject p = b.find("projects", "projectId", projectId);
        return p == null ? "" : s(p, "projectName");
    }

    /** Newest first; the page after the item lastId when given, else page pageNum. */
    static List<JsonObject> page(List<JsonObject> all, String timeField, String idField, String lastId, String pageNum) {
        all.sort(Comparator.comparing((JsonObject o) -> s(o, timeField)).thenComparing(o -> s(o, idField)).reversed());
        if (lastId.isEmpty()) return Backend.page(all, pageNum, PAGE_SIZE);
        int from = 0;
        for (int i = 0; i < all.size(); i++) if (s(all.get(i), idField).equals(lastId)) from = i + 1;
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** DynamicModel{data: {noticeNumber, dynamicNumber, list: [Dynamic]}}: the user's messages (only the unread ones when unreadOnly). */
    static JsonObject dynamics(Backend b, Backend.Req r, boolean unreadOnly) {
        List<JsonObject> mine = new ArrayList<>();
        int notices = 0, dynamics = 0;
        for (JsonObject m : b.where("userMessages", "userId", r.userId())) {
            if (!r.projectId().isEmpty() && !s(m, "projectId").equals(r.projectId())) continue;
            boolean unread = s(m, "see").equals("0");
            if (unread && NOTICE_SOURCES.contains(s(m, "messageSource"))) notices++;
            else if (unread) dynamics++;
            if (unread || !unreadOnly) mine.add(m);
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : page(mine, "messageTime", "messageId", r.f("lastId"), r.f("pageNum"))) {
            JsonObject d = new JsonObject();
            for (String k : DYNAMIC_FIELDS) d.addProperty(k, s(m, k));
            d.addProperty("projectName", projectName(b, s(m, "projectId")));
            d.addProperty("messageUserName", userName(b, s(m, "messageUserId")));
            JsonObject from = b.find("users", "userId", s(m, "messageUserId"));
            d.addProperty("messageUserImage", from == null ? "" : s(from, "image"));
            d.addProperty("status", s(m, "see"));
            list.add(d);
        }
        JsonObject data = new JsonObject();
        data.addProperty("noticeNumber", String.valueOf(notices));
        data.addProperty("dynamicNumber", String.valueOf(dynamics));
        data.add("list", list);
        return ok(data);
    }

    /** A notice as the user sees it (model Notice): names filled in, aboutMe and see for this user. */
    static JsonObject view(Backend b, JsonObject n, String userId) {
        JsonObject o = n.deepCopy();
        JsonObject u = b.find("users", "userId", s(n, "userId"));
        o.addProperty("username", u == null ? "" : s(u, "name"));
        o.addProperty("userImage", u == null ? "" : s(u, "image"));
        o.addProperty("projectName", projectName(b, s(n, "projectId")));
        List<String> about = List.of(s(n, "aboutPerson").split(","));
        List<String> names = new ArrayList<>();
        for (String id : about) if (!id.isEmpty()) names.add(userName(b, id));
        o.addProperty("aboutPersonName", String.join(",", names));
        o.addProperty("aboutMe", about.contains(userId) ? "1" : "0");
        boolean seen = s(n, "userId").equals(userId);
        for (JsonElement p : n.getAsJsonArray("seePersonList")) seen |= s(p.getAsJsonObject(), "userId").equals(userId);
        o.addProperty("see", seen ? "1" : "0");
        return o;
    }

    static boolean pinned(JsonObject n) {
        return s(n, "top").equals("1") && s(n, "topDate").compareTo(Backend.now().substring(0, 10)) >= 0;
    }

    static void register(Backend b) {
        for (JsonElement e : b.list("userMessages")) {
            e.getAsJsonObject().addProperty("kind", kind(s(e.getAsJsonObject(), "messageSource")));
            b.list("messages").add(e);
        }

        // The feed: unread messages of all kinds, with the unread counts
        b.on("message/buUserMessageController?queryMessageList", r -> dynamics(b, r, true));

        // Work dynamics: all of the user's messages
        b.on("message/buUserMessageController?queryDynamicList", r -> dynamics(b, r, false));

        // Base: marks one of the user's messages read
        b.on("message/buUserMessageController?setMessageSee", r -> {
            for (JsonObject m : b.where("userMessages", "messageId", r.f("id"))) {
                if (!s(m, "userId").equals(r.userId())) continue;
                m.addProperty("see", "1");
                return ok(null);
            }
            return fail("消息不存在");
        });

        // NoticeModel{data: {list: [Notice]}}: one notice by id, or the notices of the user's
        // projects (projectId / noticeType filter when given), pinned ones first, then newest
        b.on("pmtzgg/pmTzggController?getNotice", r -> {
            List<JsonObject> found = new ArrayList<>();
            if (!r.f("id").isEmpty()) {
                JsonObject n = b.find("tzgg", "id", r.f("id"));
                if (n != null) found.add(n);
            } else {
                List<String> projects = new ArrayList<>();
                for (JsonObject m : b.where("projectUsers", "userId", r.userId())) projects.add(s(m, "projectId"));
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject n : b.where("tzgg", null, null)) {
                    if (!projects.contains(s(n, "projectId"))) continue;
                    if (!r.projectId().isEmpty() && !s(n, "projectId").equals(r.projectId())) continue;
                    if (!r.f("noticeType").isEmpty() && !s(n, "type").equals(r.f("noticeType"))) continue;
                    JsonObject o = n.deepCopy();
                    o.addProperty("sortKey", (pinned(n) ? "1" : "0") + s(n, "createTime"));
                    all.add(o);
                }
                found = page(all, "sortKey", "id", r.f("lastId"), r.f("pageNum"));
            }
            JsonArray list = new JsonArray();
            for (JsonObject n : found) {
                JsonObject o = view(b, n, r.userId());
                o.remove("sortKey");
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok(data);
        });

        // Base: the user has read the notice (seePersonList), and its messages are read
        b.on("pmtzgg/pmTzggController?setNoticeSee", r -> {
            JsonObject n = b.find("tzgg", "id", r.f("id"));
            if (n == null) return fail("该数据已被删除...");
            boolean seen = false;
            for (JsonElement p : n.getAsJsonArray("seePersonList")) seen |= s(p.getAsJsonObject(), "userId").equals(r.userId());
            if (!seen) {
                JsonObject p = new JsonObject();
                p.addProperty("userId", r.userId());
                p.addProperty("username", userName(b, r.userId()));
                p.addProperty("date", Backend.now());
                n.getAsJsonArray("seePersonList").add(p);
            }
            for (JsonObject m : b.where("userMessages", "messageSourceId", r.f("id"))) {
                if (s(m, "userId").equals(r.userId())) m.addProperty("see", "1");
            }
            return ok(null);
        });

        // Base: stores the notice (module: Notice JSON; appendix: uploaded files JSON; userIdList:
        // reminded users) and sends a message to every other member of its project
        b.on("pmtzgg/pmTzggController?insertNotice", r -> {
            JsonObject in = JsonParser.parseString(r.f("module")).getAsJsonObject();
            if (s(in, "title").isEmpty() || s(in, "content").isEmpty()) return fail("标题或内容不能为空!");
            String projectId = s(in, "projectId");
            List<JsonObject> members = b.where("projectUsers", "projectId", projectId);
            if (members.stream().noneMatch(m -> s(m, "userId").equals(r.userId()))) return fail("您不是该项目成员");
            JsonObject n = new JsonObject();
            n.addProperty("id", Backend.newId());
            n.addProperty("userId", r.userId());
            n.addProperty("projectId", projectId);
            n.addProperty("createTime", Backend.now());
            for (String k : new String[]{"type", "meetType", "title", "content", "position", "meetTime", "top", "topDate", "important"}) {
                n.addProperty(k, s(in, k));
            }
            n.add("appendix", r.f("appendix").isEmpty() ? new JsonArray() : JsonParser.parseString(r.f("appendix")));
            n.add("seePersonList", new JsonArray());
            n.addProperty("aboutPerson", r.f("userIdList"));
            b.list("tzgg").add(n);
            String source = s(n, "type").equals("G") ? "GG" : s(n, "type").equals("H") ? "HY" : "TZ";
            for (JsonObject member : members) {
                if (s(member, "userId").equals(r.userId())) continue;
                JsonObject m = new JsonObject();
                m.addProperty("messageId", Backend.newId());
                m.addProperty("userId", s(member, "userId"));
                m.addProperty("projectId", projectId);
                m.addProperty("messageSource", source);
                m.addProperty("messageSourceId", s(n, "id"));
                m.addProperty("messageUserId", r.userId());
                m.addProperty("messageTitle", s(n, "title"));
                m.addProperty("messageContent", s(n, "content"));
                m.addProperty("messageTime", s(n, "createTime"));
                m.addProperty("see", "0");
                addMessage(b, m);
            }
            return ok(null);
        });

        // Base: the publisher deletes a notice, and its messages go with it
        b.on("pmtzgg/pmTzggController?deleteNotice", r -> {
            JsonObject n = b.find("tzgg", "id", r.f("id"));
            if (n == null) return fail("该数据已被删除...");
            if (!s(n, "userId").equals(r.userId())) return fail("只能删除自己发布的通知");
            b.list("tzgg").remove(n);
            removeMessages(b, s(n, "id"));
            return ok(null);
        });
    }
}
