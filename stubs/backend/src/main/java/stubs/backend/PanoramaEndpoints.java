// Stand-in for the app's backend: the project's BIM panoramas (pmbimpanorama/pmBimPanoramaController)
// and their comments (bimtopic/pmBimTopicController: list by panorama or by id, add with photos
// and reminded users, replies, delete), seeded from data/panorama.json. Panorama pages are
// placeholders served from files/panorama/. Photos arrive as the app's Appendix JSON after the
// upload to the OSS stand-in (OssStorage).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class PanoramaEndpoints {

    static List<JsonObject> replies(Backend b, String topicId) {
        return b.where("panoramaTopicReplies", "topicId", topicId);
    }

    /** A comment as model.PanoramaComment for user userId: names, reply count, "与我相关" (istome/aboutMe) filled in. */
    static JsonObject shown(Backend b, JsonObject t, String userId) {
        JsonObject o = t.deepCopy();
        List<String> about = List.of(s(t, "aboutPerson").split(","));
        List<String> names = new ArrayList<>();
        for (String id : about) if (!id.isEmpty()) names.add(MessageEndpoints.userName(b, id));
        String toMe = about.contains(userId) ? "1" : "0";
        o.addProperty("username", MessageEndpoints.userName(b, s(t, "userId")));
        JsonObject u = b.find("users", "userId", s(t, "userId"));
        o.addProperty("userImage", u == null ? "" : s(u, "image"));
        o.addProperty("projectName", MessageEndpoints.projectName(b, s(t, "projectId")));
        o.addProperty("replyNumber", String.valueOf(replies(b, s(t, "id")).size()));
        o.addProperty("aboutPersonName", String.join(",", names));
        o.addProperty("istome", toMe);
        o.addProperty("aboutMe", toMe);
        o.add("appendix", ConditionEndpoints.files(b, t.get("appendix")));
        return o;
    }

    static JsonObject list(JsonArray list) {
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    static void register(Backend b) {
        // PanoramaModel{data: {list: [Panorama]}}: the project's panorama versions, latest first
        // (date "-1": all; else those finished that day)
        b.on("pmbimpanorama/pmBimPanoramaController?queryList", r -> {
            List<JsonObject> found = b.where("panoramas", "projectId", r.projectId());
            found.removeIf(p -> !r.f("date").equals("-1") && !s(p, "finishDate").equals(r.f("date")));
            found.sort(Comparator.comparing((JsonObject p) -> s(p, "finishDate")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject p : found) {
                JsonObject o = p.deepCopy();
                o.addProperty("url", b.absolute(s(p, "url")));
                out.add(o);
            }
            return list(out);
        });

        // PanoramaCommentModel{data: {list: [PanoramaComment]}}: the comments of panorama
        // panoramaId (or the one comment of that id, as the details screen asks), newest first;
        // content filters by text
        b.on("bimtopic/pmBimTopicController?getTopics", r -> {
            List<JsonObject> found = b.where("panoramaTopics", null, null);
            found.removeIf(t -> !s(t, "panoramaId").equals(r.f("panoramaId")) && !s(t, "id").equals(r.f("panoramaId"))
                    || !s(t, "content").contains(r.f("content")));
            found.sort(Comparator.comparing((JsonObject t) -> s(t, "time")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject t : found) out.add(shown(b, t, r.userId()));
            return list(out);
        });

        // Base: a comment on panorama panoramaId with its uploaded photos and reminded users (userIdList)
        b.on("bimtopic/pmBimTopicController?insertTopic", r -> {
            JsonObject p = b.find("panoramas", "panoramaId", r.f("panoramaId"));
            if (p == null) return fail("该全景已被删除...");
            if (r.f("content").isEmpty()) return fail("内容不能为空");
            JsonObject t = new JsonObject();
            t.addProperty("id", Backend.newId());
            t.addProperty("panoramaId", s(p, "panoramaId"));
            t.addProperty("projectId", s(p, "projectId"));
            t.addProperty("userId", r.userId());
            t.addProperty("time", Backend.now());
            t.addProperty("content", r.f("content"));
            t.addProperty("aboutPerson", r.f("userIdList"));
            t.add("appendix", ConditionEndpoints.uploaded(r.f("appendix")));
            b.list("panoramaTopics").add(t);
            return ok(null);
        });

        // CommentModel{data: {list: [Comment]}}: the replies of comment id, oldest first
        b.on("bimtopic/pmBimTopicController?queryDetails", r -> {
            List<JsonObject> found = replies(b, r.f("id"));
            found.sort(Comparator.comparing((JsonObject c) -> s(c, "time")));
            JsonArray out = new JsonArray();
            for (JsonObject c : found) {
                JsonObject o = c.deepCopy();
                o.add("appendix", ConditionEndpoints.files(b, c.get("appendix")));
                out.add(o);
            }
            return list(out);
        });

        // Base: a reply (with photos, if any) to comment commentId
        b.on("bimtopic/pmBimTopicController?insertReply", r -> {
            if (b.find("panoramaTopics", "id", r.f("commentId")) == null) return fail("该评论已经被删除...");
            if (r.f("content").isEmpty()) return fail("内容不能为空");
            JsonObject c = TopicEndpoints.comment(b, r.userId(), r.f("content"), r.f("appendix"));
            c.addProperty("topicId", r.f("commentId"));
            b.list("panoramaTopicReplies").add(c);
            return ok(null);
        });

        // Base: deletes one's own comment with its replies
        b.on("bimtopic/pmBimTopicController?deleteTopic", r -> {
            JsonObject t = b.find("panoramaTopics", "id", r.f("id"));
            if (t == null) return fail("该评论已经被删除...");
            if (!s(t, "userId").equals(r.userId())) return fail("只能删除自己的评论");
            b.list("panoramaTopics").remove(t);
            b.list("panoramaTopicReplies").asList().removeIf(e -> s(e.getAsJsonObject(), "topicId").equals(r.f("id")));
            return ok(null);
        });
    }
}
