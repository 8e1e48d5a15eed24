// Stand-in for the app's backend: comments on BIM models (pmmodeltopic/pmModelTopicController:
// list by model or by id, add from the model viewer, replies, delete), seeded from
// data/browse.json. The buildings and models themselves (getDefBimModel, getBimModel) are
// PositionEndpoints'; the model archives are served from files/gcdata/ (see MyApplication).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class BrowseEndpoints {

    static List<JsonObject> replies(Backend b, String commentId) {
        return b.where("modelTopicReplies", "topicId", commentId);
    }

    /** A comment as model.BrowseComment: user, project, building and model names and the reply count filled in. */
    static JsonObject shown(Backend b, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("base64");
        JsonObject m = b.find("bimModels", "modelId", s(c, "modelId"));
        JsonObject build = m == null ? null : b.find("bimBuilds", "floorId", s(m, "buildId"));
        JsonObject u = b.find("users", "userId", s(c, "userId"));
        o.addProperty("username", u == null ? "" : s(u, "name"));
        o.addProperty("userImage", u == null ? "" : s(u, "image"));
        o.addProperty("projectId", m == null ? "" : s(m, "projectId"));
        o.addProperty("projectName", m == null ? "" : MessageEndpoints.projectName(b, s(m, "projectId")));
        o.addProperty("modelName", m == null ? "" : s(m, "modelName"));
        o.addProperty("buildId", m == null ? "" : s(m, "buildId"));
        o.addProperty("buildName", build == null ? "" : s(build, "floorName"));
        o.addProperty("replyNumber", String.valueOf(replies(b, s(c, "commentId")).size()));
        o.add("appendix", new JsonArray());
        return o;
    }

    static void register(Backend b) {
        // BrowseCommentModel{data: {list: [BrowseComment]}}: the comments of model modelId, or the
        // one comment commentId, newest first; content filters by text
        b.on("pmmodeltopic/pmModelTopicController?queryModelTopic", r -> {
            List<JsonObject> found = b.where("modelTopics", null, null);
            found.removeIf(c -> !r.f("modelId").isEmpty() && !s(c, "modelId").equals(r.f("modelId"))
                    || !r.f("commentId").isEmpty() && !s(c, "commentId").equals(r.f("commentId"))
                    || !s(c, "content").contains(r.f("content")));
            found.sort(Comparator.comparing((JsonObject c) -> s(c, "time")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject c : found) list.add(shown(b, c));
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // Base: a comment on the model from the viewer: camera pose, marks, screenshot (base64),
        // major and section as the page gives them
        b.on("pmmodeltopic/pmModelTopicController?insertTopic", r -> {
            if (b.find("bimModels", "modelId", r.f("modelId")) == null) return fail("该模型已被删除...");
            if (r.f("content").isEmpty()) return fail("内容不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("commentId", Backend.newId());
            c.addProperty("modelId", r.f("modelId"));
            c.addProperty("userId", r.userId());
            c.addProperty("time", Backend.now());
            for (String k : new String[]{"content", "cameraInfo", "marks", "major", "section", "base64"}) c.addProperty(k, r.f(k));
            b.list("modelTopics").add(c);
            return ok(null);
        });

        // CommentModel{data: {list: [Comment]}}: the replies of comment id, oldest first
        b.on("pmmodeltopic/pmModelTopicController?queryDetails", r -> {
            List<JsonObject> found = replies(b, r.f("id"));
            found.sort(Comparator.comparing((JsonObject c) -> s(c, "time")));
            JsonArray list = new JsonArray();
            for (JsonObject c : found) list.add(c.deepCopy());
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // Base: a reply to comment commentId
        b.on("pmmodeltopic/pmModelTopicController?insertReply", r -> {
            if (b.find("modelTopics", "commentId", r.f("commentId")) == null) return fail("该评论已经被删除...");
            if (r.f("content").isEmpty()) return fail("内容不能为空");
            JsonObject c = TopicEndpoints.comment(b, r.userId(), r.f("content"), "");
            c.addProperty("topicId", r.f("commentId"));
            b.list("modelTopicReplies").add(c);
            return ok(null);
        });

        // Base: deletes one's own comment with its replies
        b.on("pmmodeltopic/pmModelTopicController?deleteSWTopic", r -> {
            JsonObject c = b.find("modelTopics", "commentId", r.f("id"));
            if (c == null) return fail("该评论已经被删除...");
            if (!s(c, "userId").equals(r.userId())) return fail("只能删除自己的评论");
            b.list("modelTopics").remove(c);
            b.list("modelTopicReplies").asList().removeIf(e -> s(e.getAsJsonObject(), "topicId").equals(r.f("id")));
            return ok(null);
        });
    }
}
