// Stand-in for the app's backend: endpoints of the site conditions (现场工况) and photo reports
// (图文现场, condition type JD): list / by id, report, edit, delete, read marks, processing history
// and the next processing step, the condition statistics, and the users to remind; seeded from
// data/condition.json.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class ConditionEndpoints {

    static final int PAGE_SIZE = 20;
    static final String MODULE = "现场工况";
    static final String AUTHORITY_CODE = "120202";
    static final String PROCESS_NAME = "现场工况处理";
    static final String NEW = "新工况";
    static final String CLOSED = "已关闭";
    /** The processing steps: key and the step it leads to. */
    static final String[][] STEPS = {{"CLZ", "处理中"}, {"GB", CLOSED}};
    /** Condition types counted by the statistics, in the order of ConditionCount / TrendValue. */
    static final String[][] TYPES = {{"JDN", "progress", "jdNum"}, {"ZL", "quality", "zlNum"},
            {"AQ", "safe", "aqNum"}, {"WM", "civilization", "wmNum"}};

    /** new, process or close: the state of a condition after the given steps. */
    static String status(String state, String actStep) {
        if (state.equals("1") || actStep.equals(CLOSED)) return "close";
        return actStep.equals(NEW) ? "new" : "process";
    }

    /** Whether the condition passes a ModuleQuery's filters (type my/myFollow/myProcess, type, title, user, dates). */
    static boolean matches(Backend b, JsonObject c, JsonObject q, String userId) {
        String date = s(c, "createTime").split(" ")[0];
        boolean mine = switch (s(q, "type")) {
            case "my" -> s(c, "userId").equals(userId);
            case "myFollow" -> List.of(s(c, "aboutPerson").split(",")).contains(userId);
            case "myProcess" -> b.where("conditionProcesses", "targetUid", s(c, "id")).stream()
                    .anyMatch(p -> s(p, "type").equals("CL") && s(p, "userId").equals(userId));
            default -> true;
        };
        return mine && (s(q, "moduleType").isEmpty() || s(q, "moduleType").equals(s(c, "type")))
                && s(c, "title").contains(s(q, "title"))
                && s(c, "username").contains(s(q, "createUser"))
                && (s(q, "createStartDate").isEmpty() || date.compareTo(s(q, "createStartDate")) >= 0)
                && (s(q, "createEndDate").isEmpty() || date.compareTo(s(q, "createEndDate")) <= 0);
    }

    /** A condition as model.Condition for one user: read mark, absolute file addresses. */
    static JsonObject shown(Backend b, JsonObject c, String userId) {
        JsonObject o = c.deepCopy();
        boolean read = s(c, "userId").equals(userId) || b.where("reads", "targetUid", s(c, "id")).stream()
                .anyMatch(m -> s(m, "userId").equals(userId));
        o.addProperty("see", read ? "1" : "0");
        o.add("appendix", files(b, c.get("appendix")));
        return o;
    }

    static JsonArray files(Backend b, JsonElement appendix) {
        JsonArray out = new JsonArray();
        if (appendix == null || !appendix.isJsonArray()) return out;
        for (JsonElement e : appendix.getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("fileUrl", b.absolute(s(a, "fileUrl")));
            out.add(a);
        }
        return out;
    }

    /** The uploaded Appendix JSON the app sends ("" for none), each file given an id. */
    static JsonArray uploaded(String appendix) {
        JsonArray out = appendix.isEmpty() ? new JsonArray() : JsonParser.parseString(appendix).getAsJsonArray();
        for (JsonElement e : out) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "fileId").isEmpty()) a.addProperty("fileId", Backend.newId());
        }
        return out;
    }

    /** One entry of the processing history (type CL) or comments (type PL) of a condition. */
    static JsonObject process(Backend b, String targetUid, String type, String userId, String state, String content, JsonArray appendix) {
        JsonObject u = b.find("users", "userId", userId);
        JsonObject p = new JsonObject();
        p.addProperty("id", Backend.newId());
        p.addProperty("targetUid", targetUid);
        p.addProperty("type", type);
        p.addProperty("userId", userId);
        p.addProperty("username", u == null ? "" : s(u, "name"));
        p.addProperty("userImage", u == null ? "" : s(u, "image"));
        p.addProperty("time", Backend.now());
        p.addProperty("state", state);
        p.addProperty("content", content);
        p.add("appendix", appendix);
        b.list("conditionProcesses").add(p);
        return p;
    }

    /** The steps the user may take on the condition: none once closed or without the process right. */
    static List<String[]> nextSteps(Backend b, JsonObject c, String userId) {
        if (c == null || status(s(c, "state"), s(c, "actStep")).equals("close") || s(c, "type").equals("JD")) return List.of();
        for (JsonObject m : b.where("projectUsers", "userId", userId)) {
            if (!s(m, "projectId").equals(s(c, "projectId"))) continue;
            for (JsonObject a : b.where("authorities", "userTag", s(m, "userTag"))) {
                if (s(a, "code").equals(AUTHORITY_CODE) && List.of(s(a, "allow").split(",")).contains("process")) return List.of(STEPS);
            }
        }
        return List.of();
    }

    /** A dynamic (source GK) about the condition for each user, shown in their message tab. */
    static void notify(Backend b, JsonObject c, String from, String content, List<String> to) {
        for (String userId : to) {
            if (userId.isEmpty() || userId.equals(from)) continue;
            JsonObject m = new JsonObject();
            m.addProperty("messageId", Backend.newId());
            m.addProperty("userId", userId);
            m.addProperty("projectId", s(c, "projectId"));
            m.addProperty("messageSource", "GK");
            m.addProperty("messageSourceId", s(c, "id"));
            m.addProperty("messageUserId", from);
            m.addProperty("messageTitle", s(c, "title"));
            m.addProperty("messageContent", MessageEndpoints.userName(b, from) + content);
            m.addProperty("messageTime", Backend.now());
            m.addProperty("see", "0");
            MessageEndpoints.addMessage(b, m);
        }
    }

    /** The feed entry (home page) of a condition. */
    static void feed(Backend b, JsonObject c) {
        JsonObject f = b.find("feed", "id", s(c, "id"));
        if (f == null) {
            f = new JsonObject();
            b.list("feed").add(f);
        }
        for (String k : new String[]{"id", "module", "type", "title", "content", "projectId", "projectName", "userId", "username", "userImage", "createTime"}) f.addProperty(k, s(c, k));
        f.addProperty("state", s(c, "type").equals("JD") ? "" : s(c, "actStep"));
        f.addProperty("comment", "");
        f.add("appendix", c.get("appendix").deepCopy());
    }

    /** The project's conditions (photo reports left out) with their state on a day: {type, status} of those reported by then. */
    static List<String[]> statesOn(Backend b, String projectId, String day) {
        List<String[]> out = new ArrayList<>();
        for (JsonObject c : b.where("conditions", "projectId", projectId)) {
            if (s(c, "type").equals("JD") || s(c, "createTime").substring(0, 10).compareTo(day) > 0) continue;
            // the state first reported, then each processing step made by that day
            String actStep = s(c, "isRectify").equals("N") ? CLOSED : NEW;
            List<JsonObject> steps = new ArrayList<>();
            for (JsonObject p : b.where("conditionProcesses", "targetUid", s(c, "id"))) {
                if (s(p, "type").equals("CL") && !s(p, "step").isEmpty() && s(p, "time").substring(0, 10).compareTo(day) <= 0) steps.add(p);
            }
            steps.sort(Comparator.comparing((JsonObject p) -> s(p, "time")));
            for (JsonObject p : steps) actStep = s(p, "state");
            out.add(new String[]{s(c, "type"), status(actStep.equals(CLOSED) ? "1" : "0", actStep)});
        }
        return out;
    }

    /** The periods from start to end (DAY, WEEK from Monday, MONTH, QUARTER): label -> [first day, last day]. */
    static Map<String, LocalDate[]> periods(String type, String start, String end) {
        Map<String, LocalDate[]> out = new LinkedHashMap<>();
        LocalDate from = LocalDate.parse(start), to = LocalDate.parse(end);
        LocalDate d = switch (type) {
            case "WEEK" -> from.with(DayOfWeek.MONDAY);
            case "MONTH" -> from.withDayOfMonth(1);
            case "QUARTER" -> from.withDayOfMonth(1).withMonth((from.getMonthValue() - 1) / 3 * 3 + 1);
            default -> from;
        };
        for (int i = 0; !d.isAfter(to) && i < 400; i++) {
            LocalDate next = switch (type) {
                case "WEEK" -> d.plusWeeks(1);
                case "MONTH" -> d.plusMonths(1);
                case "QUARTER" -> d.plusMonths(3);
                default -> d.plusDays(1);
            };
            String label = switch (type) {
                case "MONTH" -> d.toString().substring(0, 7);
                case "QUARTER" -> d.getYear() + "-Q" + ((d.getMonthValue() - 1) / 3 + 1);
                default -> d.toString();
            };
            LocalDate last = next.minusDays(1);
            out.put(label, new LocalDate[]{d.isBefore(from) ? from : d, last.isAfter(to) ? to : last});
            d = next;
        }
        return out;
    }

    static JsonObject trends(JsonArray list) {
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    static JsonObject trendValue(String date) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"allNum", "jdNum", "zlNum", "aqNum", "wmNum", "xNum", "cNum", "gNum"}) v.addProperty(k, "0");
        v.addProperty("date", date);
        return v;
    }

    static void add(JsonObject v, String field) {
        v.addProperty(field, String.valueOf(Integer.parseInt(s(v, field)) + 1));
    }

    static String typeField(String type) {
        for (String[] t : TYPES) if (t[0].equals(type)) return t[2];
        return null;
    }

    static void register(Backend b) {
        // ConditionModel{data: {list: [Condition]}}: one by id (query type getByIdType), or the
        // filtered conditions of projectId (of all the user's projects when empty), newest first
        b.on("pmxianchang/pmXianchangController?queryXianchang", r -> {
            JsonObject q = JsonParser.parseString(r.f("query")).getAsJsonObject();
            List<String> projects = r.projectId().isEmpty() ? CheckEndpoints.projectsOf(b, r.userId()) : List.of(r.projectId());
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : b.where("conditions", null, null)) {
                if (s(q, "type").equals("getByIdType") ? s(c, "id").equals(s(q, "id"))
                        : projects.contains(s(c, "projectId")) && matches(b, c, q, r.userId())) found.add(c);
            }
            found.sort(Comparator.comparing((JsonObject c) -> s(c, "createTime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject c : Backend.page(found, s(q, "pageNum"), PAGE_SIZE)) list.add(shown(b, c, r.userId()));
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // Base: stores the condition sent as `module` with its uploaded `appendix` and the
        // reminded users; its first history entry is the report; it also goes into the feed
        b.on("pmxianchang/pmXianchangController?insertXcZkInfo", r -> {
            JsonObject c = JsonParser.parseString(r.f("module")).getAsJsonObject();
            JsonArray appendix = uploaded(r.f("appendix"));
            boolean jd = s(c, "type").equals("JD");
            if (jd ? s(c, "content").isEmpty() : s(c, "title").isEmpty() || s(c, "content").isEmpty()) return fail("标题和内容不能为空");
            if (jd && appendix.size() < 3) return fail("图片不能少于3张");
            JsonObject u = b.find("users", "userId", r.userId());
            JsonObject p = b.find("projects", "projectId", s(c, "projectId"));
            if (u == null || p == null) return fail("用户或项目不存在");
            String id = Backend.newId();
            c.addProperty("id", id);
            c.addProperty("ID", id);
            c.addProperty("actId", Backend.newId());
            c.addProperty("module", MODULE);
            c.addProperty("userId", r.userId());
            c.addProperty("username", s(u, "name"));
            c.addProperty("userImage", s(u, "image"));
            c.addProperty("projectName", s(p, "projectName"));
            c.addProperty("createTime", Backend.now());
            c.add("appendix", appendix);
            c.add("photoList", new JsonArray());
            List<String> names = new ArrayList<>();
            for (String uid : r.f("userIdList").split(",")) {
                JsonObject a = b.find("users", "userId", uid);
                if (a != null) names.add(s(a, "name"));
            }
            c.addProperty("aboutPerson", r.f("userIdList"));
            c.addProperty("aboutPersonName", String.join(",", names));
            JsonElement loc = c.get("sceneLocation");
            boolean located = loc != null && loc.isJsonObject() && !s(loc.getAsJsonObject(), "buildId").isEmpty();
            c.addProperty("haveLocation", located ? "1" : "0");
            c.addProperty("COMMENT", located ? s(loc.getAsJsonObject(), "buildName") + "-" + s(loc.getAsJsonObject(), "floorName") : "");
            b.list("conditions").add(c);
            if (!jd) process(b, id, "CL", r.userId(), s(c, "actStep"), s(c, "content"), new JsonArray());
            feed(b, c);
            notify(b, c, r.userId(), jd ? "发布了图文现场" : "发布了现场工况", List.of(r.f("userIdList").split(",")));
            return ok(null);
        });

        // Base: edits a photo report: the text, the photos removed (deleteImage ids), the new
        // descriptions of those kept (updateImage) and the new uploads (appendix)
        b.on("pmxianchang/pmXianchangController?updateXcZkInfo", r -> {
            JsonObject sent = JsonParser.parseString(r.f("module")).getAsJsonObject();
            JsonObject c = b.find("conditions", "id", s(sent, "id"));
            if (c == null) return fail("该数据已被删除...");
            if (s(sent, "content").isEmpty()) return fail("内容描述不能为空");
            List<String> deleted = List.of(r.f("deleteImage").split(","));
            Map<String, String> describe = new LinkedHashMap<>();
            if (!r.f("updateImage").isEmpty()) {
                for (JsonElement e : JsonParser.parseString(r.f("updateImage")).getAsJsonArray()) {
                    describe.put(s(e.getAsJsonObject(), "fileId"), s(e.getAsJsonObject(), "describe"));
                }
            }
            JsonArray files = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("appendix")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                if (deleted.contains(s(a, "fileId"))) continue;
                if (describe.containsKey(s(a, "fileId"))) a.addProperty("fileDescribe", describe.get(s(a, "fileId")));
                files.add(a);
            }
            files.addAll(uploaded(r.f("appendix")));
            if (s(c, "type").equals("JD") && files.size() < 3) return fail("图片不能少于3张");
            c.addProperty("title", s(sent, "title"));
            c.addProperty("content", s(sent, "content"));
            c.add("appendix", files);
            feed(b, c);
            return ok(null);
        });

        // Base: removes the condition (the reporter's own), its history, comments and feed entry
        b.on("pmxianchang/pmXianchangController?deleteXcZkInfo", r -> {
            JsonObject c = b.find("conditions", "id", r.f("id"));
            if (c == null) return fail("该数据已被删除...");
            if (!s(c, "userId").equals(r.userId())) return fail("只能删除自己发布的记录");
            b.list("conditions").remove(c);
            b.list("conditionProcesses").asList().removeIf(p -> s(p.getAsJsonObject(), "targetUid").equals(r.f("id")));
            JsonObject f = b.find("feed", "id", r.f("id"));
            if (f != null) b.list("feed").remove(f);
            MessageEndpoints.removeMessages(b, r.f("id"));
            return ok(null);
        });

        // Base: marks a record (targetUid, of kind targetCode) read by the current user
        b.on("commons/commonsController?insertReadInfo", r -> {
            if (r.f("targetUid").isEmpty()) return fail("记录不存在");
            boolean known = b.where("reads", "targetUid", r.f("targetUid")).stream().anyMatch(m -> s(m, "userId").equals(r.userId()));
            if (!known) {
                JsonObject m = new JsonObject();
                m.addProperty("targetUid", r.f("targetUid"));
                m.addProperty("targetCode", r.f("targetCode"));
                m.addProperty("userId", r.userId());
                m.addProperty("time", Backend.now());
                b.list("reads").add(m);
            }
            return ok(null);
        });

        // ProcessModel{data: {list: [Process]}}: the processing history (type CL) or the comments
        // (type PL) of a condition, newest first
        b.on("pmywdafu/pmYwDafuController?getYwDafu", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : b.where("conditionProcesses", "targetUid", r.f("target_uid"))) {
                if (s(p, "type").equals(r.f("type"))) found.add(p);
            }
            found.sort(Comparator.comparing((JsonObject p) -> s(p, "time")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject p : found) {
                JsonObject o = p.deepCopy();
                o.add("appendix", files(b, p.get("appendix")));
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // StatusModel{data: {mapList: [Status], processName}}: the steps the current user may take
        // on the condition of actId (none once closed or without the process right)
        b.on("commons/commonsController?getNextTask", r -> {
            JsonObject c = b.find("conditions", "actId", r.f("actId"));
            if (c == null) return fail("流程不存在");
            JsonArray map = new JsonArray();
            for (String[] step : nextSteps(b, c, r.userId())) {
                JsonObject o = new JsonObject();
                o.addProperty("key", step[0]);
                o.addProperty("value", step[1]);
                map.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("mapList", map);
            d.addProperty("processName", PROCESS_NAME);
            return ok(d);
        });

        // Base: one processing step (key of getNextTask) with its text and photos; the condition
        // moves on to that step
        b.on("pmxianchang/pmXianchangController?insertConditionYwDafuChuli", r -> {
            JsonObject c = b.find("conditions", "id", r.f("id"));
            if (c == null) return fail("该数据已被删除...");
            if (r.f("content").isEmpty()) return fail("内容不能为空");
            String[] step = nextSteps(b, c, r.userId()).stream().filter(t -> t[0].equals(r.f("key"))).findFirst().orElse(null);
            if (step == null) return fail("没有处理权限或该工况已关闭");
            JsonObject p = process(b, s(c, "id"), "CL", r.userId(), step[1], r.f("content"), uploaded(r.f("appendix")));
            p.addProperty("step", step[0]);
            c.addProperty("actStep", step[1]);
            feed(b, c);
            List<String> to = new ArrayList<>(List.of(r.f("userIdList").split(",")));
            to.add(s(c, "userId"));
            notify(b, c, r.userId(), "处理了现场工况", to.stream().distinct().toList());
            return ok(null);
        });

        // ConditionCountModel{data: {list: [ConditionCount]}}: the current project's conditions
        // by type (progress JDN, quality ZL, safe AQ, civilization WM) and state (new, process, close)
        b.on("pmxianchang/pmXianchangController?countXianchangAll", r -> {
            JsonObject count = new JsonObject();
            Map<String, Integer> n = new LinkedHashMap<>();
            for (String[] t : TYPES) for (String st : new String[]{"New", "Process", "Close"}) n.put(t[1] + st, 0);
            for (JsonObject c : b.where("conditions", "projectId", r.projectId())) {
                String st = status(s(c, "state"), s(c, "actStep"));
                for (String[] t : TYPES) {
                    if (t[0].equals(s(c, "type"))) n.merge(t[1] + Character.toUpperCase(st.charAt(0)) + st.substring(1), 1, Integer::sum);
                }
            }
            n.forEach((k, v) -> count.addProperty(k, String.valueOf(v)));
            JsonArray list = new JsonArray();
            list.add(count);
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // TrendValueModel{data: {list: [TrendValue]}}: per period from startDate to endDate, the
        // conditions reported so far by type (jd/zl/aq/wm)
        b.on("pmxianchang/pmXianchangController?countXianchangBySum", r -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, LocalDate[]> e : periods(r.f("type"), r.f("startDate"), r.f("endDate")).entrySet()) {
                JsonObject v = trendValue(e.getKey());
                for (String[] c : statesOn(b, r.projectId(), e.getValue()[1].toString())) {
                    if (typeField(c[0]) != null) {
                        add(v, typeField(c[0]));
                        add(v, "allNum");
                    }
                }
                list.add(v);
            }
            return trends(list);
        });

        // TrendValueModel: per period, the conditions reported in it, all and by type
        b.on("pmxianchang/pmXianchangController?countXianchangByPublish", r -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, LocalDate[]> e : periods(r.f("type"), r.f("startDate"), r.f("endDate")).entrySet()) {
                JsonObject v = trendValue(e.getKey());
                for (JsonObject c : b.where("conditions", "projectId", r.projectId())) {
                    String day = s(c, "createTime").substring(0, 10);
                    if (typeField(s(c, "type")) == null || day.compareTo(e.getValue()[0].toString()) < 0
                            || day.compareTo(e.getValue()[1].toString()) > 0) continue;
                    add(v, typeField(s(c, "type")));
                    add(v, "allNum");
                }
                list.add(v);
            }
            return trends(list);
        });

        // TrendValueModel: per period, the conditions reported by its end, all and by the state
        // they were in then (x new, c processing, g closed)
        b.on("pmxianchang/pmXianchangController?countXianchangByStatus", r -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, LocalDate[]> e : periods(r.f("type"), r.f("startDate"), r.f("endDate")).entrySet()) {
                JsonObject v = trendValue(e.getKey());
                for (String[] c : statesOn(b, r.projectId(), e.getValue()[1].toString())) {
                    if (typeField(c[0]) == null) continue;
                    add(v, switch (c[1]) {
                        case "new" -> "xNum";
                        case "process" -> "cNum";
                        default -> "gNum";
                    });
                    add(v, "allNum");
                }
                list.add(v);
            }
            return trends(list);
        });

        // UserModel{data: {userList: [User]}}: the people of the project to remind, grouped by
        // organisation: each group entry (userId "G"+org id) followed by its members
        b.on("commons/commonsController?queryUser", r -> {
            JsonArray people = PersonEndpoints.projectUsers(b, r.f("projectId"));
            JsonArray list = new JsonArray();
            for (JsonObject o : b.where("orgs", "projectId", r.f("projectId"))) {
                List<JsonObject> members = new ArrayList<>();
                for (JsonElement e : people) {
                    if (s(e.getAsJsonObject(), "orgId").equals(s(o, "projectOrgUid"))) members.add(e.getAsJsonObject());
                }
                if (members.isEmpty()) continue;
                JsonObject g = new JsonObject();
                g.addProperty("userId", "G" + s(o, "projectOrgUid"));
                g.addProperty("name", s(o, "orgName"));
                g.addProperty("username", s(o, "orgName"));
                g.addProperty("groupName", s(o, "groupName"));
                list.add(g);
                members.forEach(list::add);
            }
            JsonObject d = new JsonObject();
            d.add("userList", list);
            return ok(d);
        });
    }
}
