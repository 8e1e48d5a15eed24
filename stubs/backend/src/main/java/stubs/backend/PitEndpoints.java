// Stand-in for the app's backend: foundation-pit monitoring (gcjc/gcjcController), seeded from
// data/pit.json: the project's monitor items (pitItems: GX/CJ displacement, CX inclinometer, ZL
// axial force, SW water level), their points with expected-alarm (预警) and alarm (报警)
// thresholds (pitPoints), the points' readings by day (pitReadings), break records
// (pitBreakRecords) and the site picture and model (pitSites). Every answer is computed from the
// readings: a reading's single change is against the point's previous reading, its accumulated
// change against its first; a point is in alarm on a day when either reaches a threshold.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class PitEndpoints {

    static final int PAGE_SIZE = 20;
    /** Days shown before the end date on the pit home page (the app's two weeks). */
    static final int WEEKS_DAYS = 14;
    static final String[] LEVELS = {"正常", "预警", "报警"};

    /** One point's reading of one day with its changes; per component (GX/CJ: v, h; CX: depths). */
    static final class State {
        JsonObject point, item, reading;
        String date;
        double[] cur, prev, single, acc;
        /** Days since the previous reading, 0 for the first. */
        long days;
        int level;
        /** The component that decides the state: highest level, then largest accumulated change. */
        int main;
        boolean byAcc;

        double rate(int k) {
            return days == 0 ? 0 : single[k] / days;
        }
    }

    static String fmt(double x) {
        String t = String.format("%.2f", x);
        return t.equals("-0.00") ? "0.00" : t;
    }

    static String type(JsonObject item) {
        return s(item, "monitorTableType");
    }

    /** A reading's values in the unit of its changes (water levels: m read, mm changes). */
    static double[] values(JsonObject item, JsonObject reading) {
        JsonElement v = reading.get("v");
        switch (type(item)) {
            case "GX", "CJ" -> {
                return new double[]{v.getAsDouble(), reading.has("h") ? reading.get("h").getAsDouble() : Double.NaN};
            }
            case "CX" -> {
                JsonArray a = v.getAsJsonArray();
                double[] out = new double[a.size()];
                for (int i = 0; i < out.length; i++) out[i] = a.get(i).getAsDouble();
                return out;
            }
            case "SW" -> {
                return new double[]{v.getAsDouble() * 1000};
            }
            default -> {
                return new double[]{v.getAsDouble()};
            }
        }
    }

    static double num(JsonObject o, String field) {
        return o.get(field).getAsDouble();
    }

    static List<JsonObject> items(Backend b, String projectId) {
        return b.where("pitItems", "projectId", projectId);
    }

    static List<JsonObject> points(Backend b, JsonObject item) {
        return b.where("pitPoints", "itemId", s(item, "monitorItemId"));
    }

    static List<JsonObject> projectPoints(Backend b, String projectId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items(b, projectId)) out.addAll(points(b, item));
        return out;
    }

    /** The point's readings, oldest first. */
    static List<JsonObject> readings(Backend b, JsonObject point) {
        List<JsonObject> l = b.where("pitReadings", "pointId", s(point, "pointId"));
        l.sort(Comparator.comparing((JsonObject r) -> s(r, "date")));
        return l;
    }

    /** The point's states of every reading, oldest first. */
    static List<State> states(Backend b, JsonObject point) {
        JsonObject item = b.find("pitItems", "monitorItemId", s(point, "itemId"));
        List<JsonObject> rs = readings(b, point);
        List<State> out = new ArrayList<>();
        double[] first = null, prev = null;
        String prevDate = null;
        for (JsonObject r : rs) {
            State st = new State();
            st.point = point;
            st.item = item;
            st.reading = r;
            st.date = s(r, "date");
            st.cur = values(item, r);
            if (first == null) first = prev = st.cur;
            st.prev = prev;
            st.single = new double[st.cur.length];
            st.acc = new double[st.cur.length];
            for (int k = 0; k < st.cur.length; k++) {
                st.single[k] = st.cur[k] - prev[k];
                st.acc[k] = st.cur[k] - first[k];
            }
            st.days = prevDate == null ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(prevDate), LocalDate.parse(st.date));
            st.level = -1;
            for (int k = 0; k < st.cur.length; k++) {
                if (Double.isNaN(st.cur[k])) continue;
                double sg = Math.abs(st.single[k]), ac = Math.abs(st.acc[k]);
                int lv = sg >= num(point, "singleAlarm") || ac >= num(point, "allAlarm") ? 2
                        : sg >= num(point, "singleExpect") || ac >= num(point, "allExpect") ? 1 : 0;
                if (lv > st.level || lv == st.level && ac > Math.abs(st.acc[st.main])) {
                    st.level = lv;
                    st.main = k;
                    st.byAcc = lv == 2 ? ac >= num(point, "allAlarm") : lv == 1 && ac >= num(point, "allExpect");
                }
            }
            out.add(st);
            prev = st.cur;
            prevDate = st.date;
        }
        return out;
    }

    static State stateOn(List<State> states, String date) {
        for (State st : states) if (st.date.equals(date)) return st;
        return null;
    }

    /** Readings in a row up to date (inclusive) at level or above. */
    static int daysAtLevel(List<State> states, String date, int level) {
        int n = 0;
        for (State st : states) {
            if (st.date.compareTo(date) > 0) break;
            n = st.level >= level ? n + 1 : 0;
        }
        return n;
    }

    /** The latest reading day of these points, today when they have none. */
    static String latest(Backend b, List<JsonObject> points) {
        String last = "";
        for (JsonObject p : points) {
            for (JsonObject r : readings(b, p)) if (s(r, "date").compareTo(last) > 0) last = s(r, "date");
        }
        return last.isEmpty() ? LocalDate.now().toString() : last;
    }

    /** The value of the component with the largest change (signed) and its index. */
    static int largest(double[] values) {
        int best = 0;
        for (int k = 0; k < values.length; k++) {
            if (!Double.isNaN(values[k]) && (Double.isNaN(values[best]) || Math.abs(values[k]) > Math.abs(values[best]))) best = k;
        }
        return best;
    }

    /** model.MonitorPoint rows of one day: per item its largest single and accumulated change and its worst state. */
    static JsonArray monitorPoints(Backend b, String projectId, String date) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items(b, projectId)) {
            State maxSingle = null, maxAcc = null;
            double rate = 0;
            int level = 0;
            for (JsonObject p : points(b, item)) {
                State st = stateOn(states(b, p), date);
                if (st == null) continue;
                if (maxSingle == null || Math.abs(st.single[largest(st.single)]) > Math.abs(maxSingle.single[largest(maxSingle.single)])) maxSingle = st;
                if (maxAcc == null || Math.abs(st.acc[largest(st.acc)]) > Math.abs(maxAcc.acc[largest(maxAcc.acc)])) maxAcc = st;
                rate = Math.max(rate, Math.abs(st.rate(largest(st.single))));
                level = Math.max(level, st.level);
            }
            if (maxSingle == null) continue;
            JsonObject m = new JsonObject();
            m.addProperty("monitorItemId", s(item, "monitorItemId"));
            m.addProperty("monitorTableType", type(item));
            m.addProperty("monitorContent", s(item, "monitorItemName"));
            m.addProperty("singleChangeNumber", s(maxSingle.point, "number"));
            m.addProperty("singleChangeValue", fmt(maxSingle.single[largest(maxSingle.single)]));
            m.addProperty("accumulateNumber", s(maxAcc.point, "number"));
            m.addProperty("accumulateValue", fmt(maxAcc.acc[largest(maxAcc.acc)]));
            m.addProperty("rateAlarm", fmt(rate));
            m.addProperty("changeAlarm", LEVELS[level]);
            out.add(m);
        }
        return out;
    }

    /** A row of the monitor item's table (PointDisplace, PointAxialForce, PointWaterLevel or PointSurvey). */
    static JsonObject row(State st) {
        JsonObject o = new JsonObject();
        o.addProperty("PRJ_POINTS_UID", s(st.point, "pointId"));
        o.addProperty("JC_TYPE_UID", s(st.item, "typeId"));
        o.addProperty("number", s(st.point, "number"));
        o.addProperty("isWarn", st.level > 0 ? "1" : "0");
        String remark = st.level > 0 ? LEVELS[st.level] : "";
        switch (type(st.item)) {
            case "GX", "CJ" -> {
                String[] names = {"vertical", "horizontal"};
                for (int k = 0; k < 2; k++) {
                    boolean measured = !Double.isNaN(st.cur[k]);
                    o.addProperty(names[k], measured ? fmt(st.single[k]) : "");
                    o.addProperty(names[k] + "Accumulate", measured ? fmt(st.acc[k]) : "");
                    o.addProperty(names[k] + "Remark", st.main == k ? remark : "");
                }
            }
            case "ZL" -> {
                o.addProperty("singleAxialForce", fmt(st.cur[0]));
                o.addProperty("lastAxialForce", fmt(st.prev[0]));
                o.addProperty("changeValue", fmt(st.single[0]));
                o.addProperty("remark", remark);
            }
            case "SW" -> {
                o.addProperty("buriedDepth", s(st.point, "buriedDepth"));
                o.addProperty("singleHigh", String.format("%.3f", st.cur[0] / 1000));
                o.addProperty("lastHigh", String.format("%.3f", st.prev[0] / 1000));
                o.addProperty("singleChange", fmt(st.single[0]));
                o.addProperty("accumulateChange", fmt(st.acc[0]));
                o.addProperty("remark", remark);
            }
            default -> {
                JsonArray depths = st.point.getAsJsonArray("depths");
                int a = largest(st.acc), d = largest(st.single);
                o.addProperty("accumulate", fmt(st.acc[a]));
                o.addProperty("accumulateDepth", fmt(depths.get(a).getAsDouble()));
                o.addProperty("displaceValue", fmt(st.single[d]));
                o.addProperty("displaceDepth", fmt(depths.get(d).getAsDouble()));
                o.addProperty("displaceRemark", remark);
            }
        }
        return o;
    }

    /** "field_asc" / "field_desc" on a row field; number as text, the others as numbers. */
    static Comparator<JsonObject> order(String sort) {
        int i = sort.lastIndexOf('_');
        String field = i < 0 ? "number" : sort.substring(0, i);
        Comparator<JsonObject> c = field.equals("number") ? Comparator.comparing((JsonObject o) -> s(o, "number"))
                : Comparator.comparingDouble((JsonObject o) -> s(o, field).isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(s(o, field)));
        return sort.endsWith("_desc") ? c.reversed() : c;
    }

    /** The point of pointId whose item is of type typeId, or null. */
    static JsonObject point(Backend b, String pointId, String typeId) {
        JsonObject p = b.find("pitPoints", "pointId", pointId);
        if (p == null) return null;
        JsonObject item = b.find("pitItems", "monitorItemId", s(p, "itemId"));
        return item != null && s(item, "typeId").equals(typeId) ? p : null;
    }

    static List<JsonObject> breakRecords(Backend b, String pointId) {
        List<JsonObject> l = b.where("pitBreakRecords", "pointId", pointId);
        l.sort(Comparator.comparing((JsonObject o) -> s(o, "breakDate")).reversed());
        return l;
    }

    /** {startDate, endDate}: the asked range, by default the two weeks up to the point's last reading. */
    static String[] range(Backend b, Backend.Req r, JsonObject point) {
        String end = r.f("endDate").isEmpty() ? latest(b, List.of(point)) : r.f("endDate");
        String start = r.f("startDate").isEmpty() ? LocalDate.parse(end).minusDays(WEEKS_DAYS).toString() : r.f("startDate");
        return new String[]{start, end};
    }

    static List<State> within(List<State> states, String[] range) {
        List<State> out = new ArrayList<>();
        for (State st : states) if (st.date.compareTo(range[0]) >= 0 && st.date.compareTo(range[1]) <= 0) out.add(st);
        return out;
    }

    static JsonObject list(JsonArray list) {
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    static void register(Backend b) {
        // AlarmPointInfoModel{data: {imageUrl, modelPath, alarmPointInfoList: [AlarmPointInfo]}}:
        // per day of the two weeks up to endDate (empty: the last monitoring day) the alarm and
        // expected-alarm counts, the points in alarm on this and their previous reading (with
        // their items) and the items' rows of the day
        b.on("gcjc/gcjcController?countPoint", r -> {
            List<JsonObject> pts = projectPoints(b, r.projectId());
            LocalDate end = LocalDate.parse(r.f("endDate").isEmpty() ? latest(b, pts) : r.f("endDate"));
            List<List<State>> all = new ArrayList<>();
            for (JsonObject p : pts) all.add(states(b, p));
            JsonArray days = new JsonArray();
            for (int i = WEEKS_DAYS; i >= 0; i--) {
                String date = end.minusDays(i).toString();
                int alarms = 0, expected = 0;
                Set<String> numbers = new LinkedHashSet<>(), names = new LinkedHashSet<>();
                for (List<State> states : all) {
                    State st = stateOn(states, date);
                    if (st == null) continue;
                    if (st.level == 2) alarms++;
                    if (st.level == 1) expected++;
                    if (st.level == 2 && daysAtLevel(states, date, 2) >= 2) {
                        numbers.add(s(st.point, "number"));
                        names.add(s(st.item, "monitorItemName"));
                    }
                }
                JsonObject day = new JsonObject();
                day.addProperty("date", date);
                day.addProperty("alarmNumber", String.valueOf(alarms));
                day.addProperty("expectAlarmNumber", String.valueOf(expected));
                day.addProperty("continueAlarmPoint", String.join("、", numbers));
                day.addProperty("continueAlarmMonitor", String.join("、", names));
                day.add("monitorPointList", monitorPoints(b, r.projectId(), date));
                days.add(day);
            }
            JsonObject site = null;
            for (JsonObject o : b.where("pitSites", "projectId", r.projectId())) site = o;
            JsonObject d = new JsonObject();
            d.addProperty("imageUrl", site == null ? "" : b.absolute(s(site, "imageUrl")));
            d.addProperty("modelPath", site == null ? "" : s(site, "modelPath"));
            d.add("alarmPointInfoList", days);
            return ok(d);
        });

        // MonitorPointModel{data: {list: [MonitorPoint]}}: the items' rows of day endDate
        b.on("gcjc/gcjcController?queryData", r -> list(monitorPoints(b, r.projectId(), r.f("endDate"))));

        // MonitorItemModel{data: {list: [MonitorItem]}}: the project's monitor items
        b.on("gcjc/gcjcController?queryReportObj", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject item : items(b, r.projectId())) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"monitorItemId", "monitorItemName", "monitorTableType"}) o.addProperty(k, s(item, k));
                boolean data = false;
                for (JsonObject p : points(b, item)) data |= !readings(b, p).isEmpty();
                o.addProperty("isHaveData", data ? "1" : "0");
                out.add(o);
            }
            return list(out);
        });

        // PointGlobalModel{data: {point...List, date, unit}}: the item's points read on date (empty:
        // its last reading day) as rows of its type, sorted by sort, a page of PAGE_SIZE
        b.on("gcjc/gcjcController?queryReport", r -> {
            JsonObject item = b.find("pitItems", "monitorItemId", r.f("monitorItemId"));
            if (item == null || !s(item, "projectId").equals(r.projectId())) return fail("监测项不存在");
            String date = r.f("date").isEmpty() ? latest(b, points(b, item)) : r.f("date");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : points(b, item)) {
                State st = stateOn(states(b, p), date);
                if (st != null) rows.add(row(st));
            }
            rows.sort(order(r.f("sort")));
            JsonArray page = new JsonArray();
            for (JsonObject o : Backend.page(rows, r.f("pageNum"), PAGE_SIZE)) page.add(o);
            JsonObject d = new JsonObject();
            for (String[] t : new String[][]{{"GX,CJ", "pointDisplaceList"}, {"ZL", "pointAxialForceList"},
                    {"SW", "pointWaterLevelList"}, {"CX", "pointSurveyList"}}) {
                d.add(t[1], List.of(t[0].split(",")).contains(type(item)) ? page : new JsonArray());
            }
            d.addProperty("date", date);
            d.addProperty("unit", s(item, "unit"));
            return ok(d);
        });

        // PointModel{data: {list: [Point]}}: the points in alarm (type B) or expected alarm (Y) on
        // endDate, with what set it off and for how many readings in a row
        b.on("gcjc/gcjcController?queryWarnByDate", r -> {
            int level = r.f("type").equals("B") ? 2 : r.f("type").equals("Y") ? 1 : -1;
            if (level < 0) return fail("类型错误");
            List<JsonObject> pts = projectPoints(b, r.projectId());
            String date = r.f("endDate").isEmpty() ? latest(b, pts) : r.f("endDate");
            JsonArray out = new JsonArray();
            for (JsonObject p : pts) {
                List<State> states = states(b, p);
                State st = stateOn(states, date);
                if (st == null || st.level != level) continue;
                String kind = level == 2 ? "Alarm" : "Expect";
                JsonObject o = new JsonObject();
                o.addProperty("PRJ_POINTS_UID", s(p, "pointId"));
                o.addProperty("JC_TYPE_UID", s(st.item, "typeId"));
                o.addProperty("isWarn", "1");
                o.addProperty("number", s(p, "number"));
                o.addProperty("pointType", s(st.item, "monitorItemName"));
                o.addProperty("singleChange", fmt(st.single[st.main]));
                o.addProperty("accumulate", fmt(st.acc[st.main]));
                o.addProperty("state", LEVELS[level]);
                o.addProperty("alarmType", (st.byAcc ? "累计变化量" : "单次变化量") + LEVELS[level]);
                o.addProperty("alarmValue", s(p, (st.byAcc ? "all" : "single") + kind) + s(st.item, "unit"));
                o.addProperty("alarmDay", String.valueOf(daysAtLevel(states, date, level)));
                out.add(o);
            }
            return list(out);
        });

        // PointDataModel{data: {list: [PointData], startDate, endDate}}: the point's readings in
        // the range (GX: horizontal, CJ: vertical displacement) with single and accumulated
        // change and the rate per day
        b.on("gcjc/gcjcController?queryJcPointData", r -> {
            JsonObject p = point(b, r.f("pointId"), r.f("type"));
            if (p == null) return fail("测点不存在");
            String[] range = range(b, r, p);
            JsonArray out = new JsonArray();
            for (State st : within(states(b, p), range)) {
                int k = type(st.item).equals("GX") ? 1 : type(st.item).equals("CX") ? st.main : 0;
                JsonObject o = new JsonObject();
                o.addProperty("testTime", st.date);
                o.addProperty("singleChange", fmt(st.single[k]));
                o.addProperty("totalVariation", fmt(st.acc[k]));
                o.addProperty("rate", fmt(st.rate(k)));
                out.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", out);
            d.addProperty("startDate", range[0]);
            d.addProperty("endDate", range[1]);
            return ok(d);
        });

        // SurveyDataModel{data: {list: [SurveyData], startDate, endDate}}: an inclinometer point's
        // accumulated displacement per depth at its first and last reading in the range
        b.on("gcjc/gcjcController?querySurveyDataList", r -> {
            JsonObject p = b.find("pitPoints", "pointId", r.f("pointId"));
            if (p == null || !p.has("depths")) return fail("测点不存在");
            String[] range = range(b, r, p);
            List<State> in = within(states(b, p), range);
            JsonArray out = new JsonArray();
            if (!in.isEmpty()) {
                State first = in.get(0), last = in.get(in.size() - 1);
                JsonArray depths = p.getAsJsonArray("depths");
                for (int k = 0; k < depths.size(); k++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("deep", String.format("%.1f", depths.get(k).getAsDouble()));
                    o.addProperty("firstTime", first.date);
                    o.addProperty("lastTime", last.date);
                    o.addProperty("firstValue", fmt(first.acc[k]));
                    o.addProperty("lastValue", fmt(last.acc[k]));
                    out.add(o);
                }
            }
            JsonObject d = new JsonObject();
            d.add("list", out);
            d.addProperty("startDate", range[0]);
            d.addProperty("endDate", range[1]);
            return ok(d);
        });

        // PointInfoModel{data: {list: [PointInfo]}}: the point with its thresholds, its state
        // (已破坏 while a break is not repaired, else that of its last reading) and break records
        b.on("gcjc/gcjcController?queryPoint", r -> {
            JsonObject p = point(b, r.f("pointId"), r.f("typeId"));
            if (p == null) return fail("测点不存在");
            JsonObject item = b.find("pitItems", "monitorItemId", s(p, "itemId"));
            List<State> states = states(b, p);
            List<JsonObject> breaks = breakRecords(b, s(p, "pointId"));
            boolean broken = false;
            for (JsonObject br : breaks) broken |= s(br, "repairDate").isEmpty();
            JsonObject site = null;
            for (JsonObject o : b.where("pitSites", "projectId", s(item, "projectId"))) site = o;
            String unit = s(item, "unit");
            JsonObject o = new JsonObject();
            o.addProperty("number", s(p, "number"));
            o.addProperty("state", broken ? "已破坏" : states.isEmpty() ? LEVELS[0] : LEVELS[states.get(states.size() - 1).level]);
            o.addProperty("pointType", s(item, "pointType"));
            o.addProperty("pointObject", s(p, "pointObject"));
            o.addProperty("monitorType", s(item, "monitorType"));
            o.addProperty("monitorProjectName", s(item, "monitorItemName"));
            o.addProperty("singleExpectWarningValue", s(p, "singleExpect") + unit);
            o.addProperty("allExpectWarningValue", s(p, "allExpect") + unit);
            o.addProperty("singleWarningValue", s(p, "singleAlarm") + unit);
            o.addProperty("allWarningValue", s(p, "allAlarm") + unit);
            o.addProperty("company", site == null ? "" : s(site, "company"));
            o.addProperty("threshold", s(p, "threshold"));
            o.addProperty("altitude", s(p, "altitude"));
            o.addProperty("position", s(p, "position"));
            JsonArray records = new JsonArray();
            for (JsonObject br : breaks) records.add(br.deepCopy());
            o.add("breakRecordList", records);
            JsonArray out = new JsonArray();
            out.add(o);
            return list(out);
        });

        // BreakRecordModel{data: {list: [BreakRecord]}}: the point's break records, latest first
        b.on("gcjc/gcjcController?getBreakRecord", r -> {
            JsonObject p = point(b, r.f("pointId"), r.f("typeId"));
            if (p == null) return fail("测点不存在");
            JsonArray out = new JsonArray();
            for (JsonObject br : breakRecords(b, s(p, "pointId"))) out.add(br.deepCopy());
            return list(out);
        });
    }
}
