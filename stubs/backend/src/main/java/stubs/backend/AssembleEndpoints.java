// Stand-in for the app's backend: endpoints of the prefabricated components area (statistics,
// component lists, a component and its state, delivery notes), seeded from data/assemble.json.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class AssembleEndpoints {

    static final int PAGE_SIZE = 20;
    /** State n (0..6) is left on stage STAGES[n]'s dates: planned "…Date0", actual "…Date1". */
    static final String[] STAGES = {"noProduce", "produce", "storehouse", "transport", "present", "install"};
    static final String[] STATE_NAMES = {"未生产", "已生产", "已入库", "运输中", "已到场", "已安装", "已完成"};
    static final String[] TRANSPORT_NAMES = {"待运输", "运输中", "已到场"};

    static int state(JsonObject c) {
        return Integer.parseInt(s(c, "state"));
    }

    /** Days past the planned end of the component's current stage, 0 when not late or completed. */
    static long delay(JsonObject c) {
        int st = state(c);
        String planned = st < STAGES.length ? s(c, STAGES[st] + "Date0") : "";
        if (planned.isEmpty()) return 0;
        return Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(planned), LocalDate.now()));
    }

    /** A stored component as model.Component. */
    static JsonObject component(Backend b, JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "projectId", "number", "name", "componentType", "volume", "weight", "state"}) o.addProperty(k, s(c, k));
        JsonObject project = b.find("projects", "projectId", s(c, "projectId"));
        o.addProperty("projectName", project == null ? "" : s(project, "projectName"));
        o.addProperty("stateName", STATE_NAMES[state(c)]);
        for (String st : STAGES) {
            o.addProperty(st + "Date0", s(c, st + "Date0"));
            o.addProperty(st + "Date1", s(c, st + "Date1"));
        }
        return o;
    }

    /** A list row: the two dates the list's header names for state n (ComponentListPresenter.addListTitle). */
    static JsonObject row(Backend b, JsonObject c, int n) {
        JsonObject o = component(b, c);
        o.addProperty("startDate", n == 0 ? s(c, "noProduceDate0") : n == 6 ? s(c, "installDate0") : s(c, STAGES[n - 1] + "Date1"));
        o.addProperty("endDate", n == 0 ? "" : n == 6 ? s(c, "installDate1") : s(c, STAGES[n] + "Date0"));
        o.addProperty("delayDay", "");
        return o;
    }

    static JsonObject list(JsonArray list) {
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    /** Moves a component to state n: stages it leaves get today as actual date, stages it returns to lose theirs. */
    static void setState(Backend b, JsonObject c, int n) {
        String today = LocalDate.now().toString();
        for (int i = 0; i < STAGES.length; i++) {
            String k = STAGES[i] + "Date1";
            if (i >= n) c.remove(k);
            else if (s(c, k).isEmpty()) c.addProperty(k, today);
        }
        c.addProperty("state", String.valueOf(n));
        JsonObject dyn = new JsonObject();
        dyn.addProperty("projectId", s(c, "projectId"));
        dyn.addProperty("number", s(c, "number"));
        dyn.addProperty("state", STATE_NAMES[n]);
        dyn.addProperty("time", Backend.now());
        b.list("pcDynamics").add(dyn);
    }

    static void register(Backend b) {
        // AssembleHomeModel{data: AssembleHome{delayNumber, dynamicList, stateCount}} of the project
        b.on("pccomponent/pcComponentController?countPcComponent", r -> {
            List<JsonObject> all = b.where("pcComponents", "projectId", r.projectId());
            int[] counts = new int[STATE_NAMES.length];
            int delayed = 0;
            for (JsonObject c : all) {
                counts[state(c)]++;
                if (delay(c) > 0) delayed++;
            }
            JsonObject count = new JsonObject();
            count.addProperty("all", String.valueOf(all.size()));
            String[] keys = {"noProduce", "produce", "storehouse", "transport", "present", "install", "complete"};
            for (int i = 0; i < keys.length; i++) count.addProperty(keys[i], String.valueOf(counts[i]));
            List<JsonObject> dyn = b.where("pcDynamics", "projectId", r.projectId());
            dyn.sort(Comparator.comparing((JsonObject o) -> s(o, "time")).reversed());
            JsonArray dynamics = new JsonArray();
            for (JsonObject o : dyn.subList(0, Math.min(10, dyn.size()))) {
                JsonObject x = o.deepCopy();
                x.remove("projectId");
                dynamics.add(x);
            }
            JsonObject d = new JsonObject();
            d.addProperty("delayNumber", String.valueOf(delayed));
            d.add("dynamicList", dynamics);
            d.add("stateCount", count);
            return ok(d);
        });

        // ComponentModel: the project's components in `state` whose number or name holds `key`, 20 a page
        b.on("pccomponent/pcComponentController?queryList", r -> {
            JsonArray list = new JsonArray();
            int n;
            try {
                n = Integer.parseInt(r.f("state"));
            } catch (NumberFormatException e) {
                return fail("构件状态错误");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : b.where("pcComponents", "projectId", r.projectId())) {
                if (state(c) == n && (s(c, "number").contains(r.f("key")) || s(c, "name").contains(r.f("key")))) found.add(c);
            }
            found.sort(Comparator.comparing((JsonObject c) -> s(c, "number")));
            for (JsonObject c : Backend.page(found, r.f("pageNum"), PAGE_SIZE)) list.add(row(b, c, n));
            return list(list);
        });

        // ComponentModel: the project's late components, most days late first, with the days late, 20 a page
        b.on("pccomponent/pcComponentController?queryLagList", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : b.where("pcComponents", "projectId", r.projectId())) if (delay(c) > 0) found.add(c);
            found.sort(Comparator.comparing(AssembleEndpoints::delay).reversed().thenComparing(c -> s(c, "number")));
            JsonArray list = new JsonArray();
            for (JsonObject c : Backend.page(found, r.f("pageNum"), PAGE_SIZE)) {
                JsonObject o = row(b, c, state(c));
                o.addProperty("delayDay", delay(c) + "天");
                list.add(o);
            }
            return list(list);
        });

        // ComponentModel: the component with `id` (an empty list when there is none)
        b.on("pccomponent/pcComponentController?queryById", r -> {
            JsonArray list = new JsonArray();
            JsonObject c = b.find("pcComponents", "id", r.f("id"));
            if (c != null) list.add(component(b, c));
            return list(list);
        });

        // Base: sets the component's state (0..6)
        b.on("pccomponent/pcComponentController?updateStatus", r -> {
            JsonObject c = b.find("pcComponents", "id", r.f("id"));
            if (c == null) return fail("构件不存在");
            int n;
            try {
                n = Integer.parseInt(r.f("state"));
            } catch (NumberFormatException e) {
                return fail("构件状态错误");
            }
            if (n < 0 || n >= STATE_NAMES.length) return fail("构件状态错误");
            setState(b, c, n);
            return ok(null);
        });

        // TransportModel{data: {data: Transport{…, list: [Component]}}}: a delivery note and its components
        b.on("pccomponent/pcTransportDocController?getPcTransportDoc", r -> {
            JsonObject t = b.find("pcTransports", "id", r.f("id"));
            if (t == null) return fail("运输单不存在");
            JsonObject o = t.deepCopy();
            JsonObject project = b.find("projects", "projectId", s(t, "projectId"));
            o.addProperty("projectName", project == null ? "" : s(project, "projectName"));
            o.addProperty("stateName", TRANSPORT_NAMES[Integer.parseInt(s(t, "state"))]);
            JsonArray list = new JsonArray();
            for (JsonObject c : b.where("pcComponents", "transportId", s(t, "id"))) list.add(component(b, c));
            o.add("list", list);
            JsonObject d = new JsonObject();
            d.add("data", o);
            return ok(d);
        });

        // Base: the note moves to `state` (1 on the way, 2 arrived); the components in selectIdList
        // go with it (3 运输中 / 4 已到场), those in deleteIdList are taken off the note
        b.on("pccomponent/pcTransportDocController?updateStatus", r -> {
            JsonObject t = b.find("pcTransports", "id", r.f("id"));
            if (t == null) return fail("运输单不存在");
            if (!Arrays.asList("1", "2").contains(r.f("state"))) return fail("运输单状态错误");
            t.addProperty("state", r.f("state"));
            for (String id : r.f("selectIdList").split(",")) {
                JsonObject c = b.find("pcComponents", "id", id);
                if (c != null && s(c, "transportId").equals(s(t, "id"))) setState(b, c, r.f("state").equals("1") ? 3 : 4);
            }
            for (String id : r.f("deleteIdList").split(",")) {
                JsonObject c = b.find("pcComponents", "id", id);
                if (c != null && s(c, "transportId").equals(s(t, "id"))) c.remove("transportId");
            }
            return ok(null);
        });
    }
}
