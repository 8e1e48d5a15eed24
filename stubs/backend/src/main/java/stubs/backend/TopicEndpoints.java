// Stand-in for the app's backend: endpoints of the topics (问题讨论: list / by id, publish, delete,
// replies) and of the comments on topics and on site conditions; seeded from data/topic.json.
// Attachments arrive as the app's Appendix JSON after the upload to the OSS stand-in (OssStorage).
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

class TopicEndpoints {

    /** The app takes a page of fewer than 20 as the last one. */
    static final int PAGE_SIZE = 20;
    static final String MODULE = "问题讨论";
    static final String DYNAMIC_SOURCE = "WT";

    static List<JsonObject> replies(Backend b, String topicId) {
        return b.where("topicReplies", "topicId", topicId);
    }

    /** Whether the topic passes a ModuleQuery's filters (type my/myFollow, title, creator, dates). */
    static boolean matches(JsonObject t, JsonObject q, String userId) {
        String date = s(t, "createTime").split(" ")[0];
        boolean mine = switch (s(q, "type")) {
            case "my" -> s(t, "userId").equals(userId);
            case "myFollow" -> List.of(s(t, "aboutPerson").split(",")).contains(userId);
            default -> true;
        };
        return mine && s(t, "title").contains(s(q, "title"))
                && s(t, "username").contains(s(q, "createUser"))
                && (s(q, "createStartDate").isEmpty() || date.compareTo(s(q, "createStartDate")) >= 0)
                && (s(q, "createEndDate").isEmpty() || date.compareTo(s(q, "createEndDate")) <= 0);
    }

    /** A topic as model.Topic: names, project name and the number of replies filled in. */
    static JsonObject shown(Backend b, JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonObject u = b.find("users", "userId", s(t, "userId"));
        JsonObject p = b.find("projects", "projectId", s(t, "projectId"));
        o.addProperty("username", u == null ? "" : s(u, "name"));
        o.addProperty("userImage", u == null ? "" : s(u, "image"));
        o.addProperty("projectName", p == null ? "" : s(p, "projectName"));
        o.addProperty("comment", String.valueOf(replies(b, s(t, "id")).size()));
        o.add("appendix", ConditionEndpoints.files(b, t.get("appendix")));
        return o;
    }

    /** A dynamic (source WT) about the topic for each user, shown in their message tab. */
    static void notify(Backend b, JsonObject t, String from, String content, List<String> to) {
        for (String userId : to) {
            if (userId.isEmpty() || userId.equals(from)) continue;
            JsonObject m = new JsonObject();
            m.addProperty("messageId", Backend.newId());
            m.addProperty("userId", userId);
            m.addProperty("projectId", s(t, "projectId"));
            m.addProperty("messageSource", DYNAMIC_SOURCE);
            m.addProperty("messageSourceId", s(t, "id"));
            m.addProperty("messageUserId", from);
            m.addProperty("messageTitle", s(t, "title"));
            m.addProperty("messageContent", content);
            m.addProperty("messageTime", Backend.now());
            m.addProperty("see", "0");
            MessageEndpoints.addMessage(b, m);
        }
    }

    /** The home feed entry of a topic (MainEndpoints' getIndexData). */
    static void feed(Backend b, JsonObject t) {
        JsonObject f = b.find("feed", "id", s(t, "id"));
        if (f == null) {
            f = new JsonObject();
            b.list("feed").add(f);
        }
        JsonObject shown = shown(b, t);
        for (String k : new String[]{"id", "title", "content", "projectId", "projectName", "userId", "username", "userImage", "createTime", "state"}) {
            f.addProperty(k, s(shown, k));
        }
        f.addProperty("module", MODULE);
        f.addProperty("type", "");
        f.addProperty("comment", s(shown, "comment") + "条回复");
    }

    static JsonObject comment(Backend b, String userId, String content, String appendix) {
        JsonObject u = b.find("users", "userId", userId);
        JsonObject c = new JsonObject();
        c.addProperty("id", Backend.newId());
        c.addProperty("userId", userId);
        c.addProperty("username", u == null ? "" : s(u, "name"));
        c.addProperty("userImage", u == null ? "" : s(u, "image"));
        c.addProperty("time", Backend.now());
        c.addProperty("content", content);
        c.add("appendix", ConditionEndpoints.uploaded(appendix));
        return c;
    }

    /** The users a comment tells: the reminded ones (userIdList) and, with pushFlag "1", the author of what it is on. */
    static List<String> told(Backend.Req r, String author) {
        List<String> to = new ArrayList<>(List.of(r.f("userIdList").split(",")));
        if (r.f("pushFlag").equals("1")) to.add(author);
        return to.stream().distinct().toList();
    }

    static void register(Backend b) {
        // TopicModel{data: {list: [Topic]}}: one topic (type getByIdType) or a page of the project's
        // topics (all projects when projectId is empty), newest first, filtered by the ModuleQuery
        b.on("pmprojecttopic/pmProjectTopicController?queryProjectTopic", r -> {
            JsonObject q = JsonParser.parseString(r.f("query")).getAsJsonObject();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject t : b.where("topics", null, null)) {
                if (s(q, "type").equals("getByIdType") ? s(t, "id").equals(s(q, "id"))
                        : (r.projectId().isEmpty() || s(t, "projectId").equals(r.projectId())) && matches(t, q, r.userId())) {
                    found.add(t);
                }
            }
            found.sort(Comparator.comparing((JsonObject t) -> s(t, "createTime")).thenComparing(t -> s(t, "id")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject t : Backend.page(found, s(q, "pageNum"), PAGE_SIZE)) list.add(shown(b, t));
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // Base: stores the topic (module = Topic JSON) with its uploaded files; the reminded users
        // (userIdList) get a dynamic
        b.on("pmprojecttopic/pmProjectTopicController?insertTopic", r -> {
            JsonObject in = JsonParser.parseString(r.f("module")).getAsJsonObject();
            if (s(in, "title").isEmpty() || s(in, "content").isEmpty()) return fail("标题和内容不能为空");
            if (b.find("projects", "projectId", r.projectId()) == null) return fail("项目不存在");
            JsonObject t = new JsonObject();
            t.addProperty("id", Backend.newId());
            t.addProperty("projectId", r.projectId());
            t.addProperty("userId", r.userId());
            t.addProperty("title", s(in, "title"));
            t.addProperty("content", s(in, "content"));
            t.addProperty("createTime", Backend.now());
            t.addProperty("type", "");
            t.addProperty("state", s(in, "state").isEmpty() ? "1" : s(in, "state"));
            t.addProperty("aboutPerson", r.f("userIdList"));
            t.add("appendix", ConditionEndpoints.uploaded(r.f("appendix")));
            b.list("topics").add(t);
            feed(b, t);
            notify(b, t, r.userId(), "提醒您查看问题讨论：" + s(t, "title"), List.of(r.f("userIdList").split(",")));
            return ok(null);
        });

        // CommentModel{data: {list: [Comment]}}: the replies of a topic, newest first
        b.on("pmprojecttopic/pmProjectTopicController?getReplyByTopicUid", r -> {
            List<JsonObject> found = replies(b, r.f("id"));
            found.sort(Comparator.comparing((JsonObject c) -> s(c, "time")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject c : found) {
                JsonObject o = c.deepCopy();
                o.add("appendix", ConditionEndpoints.files(b, c.get("appendix")));
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // Base: a reply with photos; pushFlag "1" tells the topic's author, userIdList the reminded users
        b.on("pmprojecttopic/pmProjectTopicController?insertReply", r -> {
            JsonObject t = b.find("topics", "id", r.f("id"));
            if (t == null) return fail("该数据已被删除...");
            if (s(t, "state").equals("-1")) return fail("该问题讨论已关闭");
            if (r.f("content").isEmpty()) return fail("内容不能为空");
            JsonObject c = comment(b, r.userId(), r.f("content"), r.f("appendix"));
            c.addProperty("topicId", s(t, "id"));
            b.list("topicReplies").add(c);
            feed(b, t);
            notify(b, t, r.userId(), "评论了问题讨论：" + r.f("content"), told(r, s(t, "userId")));
            return ok(null);
        });

        // Base: deletes a topic (its author or a user with the delete right) with its replies,
        // feed entry and dynamics
        b.on("pmprojecttopic/pmProjectTopicController?deleteTopic", r -> {
            JsonObject t = b.find("topics", "id", r.f("id"));
            if (t == null) return fail("该数据已被删除...");
            if (!s(t, "userId").equals(r.userId()) && !allowed(b, s(t, "projectId"), r.userId(), "delete")) return fail("没有删除权限");
            b.list("topics").remove(t);
            b.list("topicReplies").asList().removeIf(e -> s(e.getAsJsonObject(), "topicId").equals(s(t, "id")));
            b.list("feed").asList().removeIf(e -> s(e.getAsJsonObject(), "id").equals(s(t, "id")));
            MessageEndpoints.removeMessages(b, s(t, "id"));
            return ok(null);
        });

        // Base: a comment (type PL) on a site condition, read back by getYwDafu (ConditionEndpoints);
        // the reminded users and, with pushFlag "1", the condition's reporter get a dynamic (GK)
        b.on("pmxianchang/pmXianchangController?insertConditionYwDafuPinglun", r -> {
            JsonObject c = b.find("conditions", "id", r.f("id"));
            if (c == null) return fail("该数据已被删除...");
            if (r.f("content").isEmpty()) return fail("内容不能为空");
            JsonObject p = comment(b, r.userId(), r.f("content"), r.f("appendix"));
            p.addProperty("targetUid", s(c, "id"));
            p.addProperty("type", r.f("type"));
            p.addProperty("state", r.f("state"));
            b.list("conditionProcesses").add(p);
            ConditionEndpoints.notify(b, c, r.userId(), "评论了现场工况：" + r.f("content"), told(r, s(c, "userId")));
            return ok(null);
        });
    }

    /** Whether the user's role in the project has the right (e.g. "delete") on topics (1201). */
    static boolean allowed(Backend b, String projectId, String userId, String right) {
        for (JsonObject m : b.where("projectUsers", "userId", userId)) {
            if (!s(m, "projectId").equals(projectId)) continue;
            for (JsonObject a : b.where("authorities", "userTag", s(m, "userTag"))) {
                if (s(a, "code").equals("1201") && List.of(s(a, "allow").split(",")).contains(right)) return true;
            }
        }
        return false;
    }
}
