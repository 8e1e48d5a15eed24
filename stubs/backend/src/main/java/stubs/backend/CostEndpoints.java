// Stand-in for the app's backend: endpoints of the investment control area (a month's figures and
// its detail by cost item), computed from the cost items and monthly records of data/cost.json.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.util.List;

import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class CostEndpoints {

    /** The month asked for ("yyyy-MM", anything after is ignored); when empty the project's last month with records. */
    static String month(Backend b, Backend.Req r) {
        String date = r.f("date");
        if (date.length() >= 7) return date.substring(0, 7);
        String last = "";
        for (JsonObject c : b.where("costRecords", "projectId", r.projectId())) {
            if (s(c, "month").compareTo(last) > 0) last = s(c, "month");
        }
        return last.isEmpty() ? YearMonth.now().toString() : last;
    }

    static BigDecimal num(JsonObject o, String field) {
        return s(o, field).isEmpty() ? BigDecimal.ZERO : new BigDecimal(s(o, field));
    }

    static String text(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    static boolean under(Backend b, String itemId, String rootId) {
        for (String id = itemId; !id.isEmpty(); ) {
            if (id.equals(rootId)) return true;
            JsonObject item = b.find("costItems", "id", id);
            id = item == null ? "" : s(item, "parentId");
        }
        return false;
    }

    /** {monthSign, totalSign, monthPay, totalPay} of the records of the project under item rootId (all when null) up to month. */
    static BigDecimal[] sums(Backend b, String projectId, String rootId, String month) {
        BigDecimal[] v = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (JsonObject c : b.where("costRecords", "projectId", projectId)) {
            if (s(c, "month").compareTo(month) > 0 || rootId != null && !under(b, s(c, "itemId"), rootId)) continue;
            boolean now = s(c, "month").equals(month);
            if (now) v[0] = v[0].add(num(c, "sign"));
            v[1] = v[1].add(num(c, "sign"));
            if (now) v[2] = v[2].add(num(c, "pay"));
            v[3] = v[3].add(num(c, "pay"));
        }
        return v;
    }

    /** The project's items under parentId in tree order, as model.CostInfo rows with level depth. */
    static void rows(Backend b, String projectId, String parentId, int level, String month, JsonArray out) {
        for (JsonObject item : b.where("costItems", "parentId", parentId)) {
            if (!s(item, "projectId").equals(projectId)) continue;
            BigDecimal[] v = sums(b, projectId, s(item, "id"), month);
            JsonObject o = new JsonObject();
            o.addProperty("costName", s(item, "costName"));
            o.addProperty("costCommon", text(num(item, "costCommon")));
            String[] keys = {"monthSign", "totalSign", "monthPay", "totalPay"};
            for (int i = 0; i < keys.length; i++) o.addProperty(keys[i], text(v[i]));
            o.addProperty("level", String.valueOf(level));
            out.add(o);
            rows(b, projectId, s(item, "id"), level + 1, month, out);
        }
    }

    static void register(Backend b) {
        // CostControlModel{data: {costControlList: [CostControl], costChartList: [CostChart]}}: the
        // project's figures of the month and, per top-level item, its estimate and the month's payment
        b.on("buprojectpbs/buProjectPbsController?queryTouzi", r -> {
            String month = month(b, r);
            BigDecimal[] v = sums(b, r.projectId(), null, month);
            JsonObject control = new JsonObject();
            control.addProperty("date", month);
            String[] keys = {"monthSign", "totalSign", "monthPay", "totalPay"};
            for (int i = 0; i < keys.length; i++) control.addProperty(keys[i], text(v[i]));
            JsonArray controls = new JsonArray();
            controls.add(control);
            JsonArray chart = new JsonArray();
            List<JsonObject> top = b.where("costItems", "parentId", "");
            for (JsonObject item : top) {
                if (!s(item, "projectId").equals(r.projectId())) continue;
                JsonObject o = new JsonObject();
                o.addProperty("costName", s(item, "costName"));
                o.addProperty("estimate", text(num(item, "costCommon")));
                o.addProperty("costCommon", text(num(item, "costCommon")));
                o.addProperty("monthPay", text(sums(b, r.projectId(), s(item, "id"), month)[2]));
                chart.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("costControlList", controls);
            d.add("costChartList", chart);
            return ok(d);
        });

        // CostInfoModel{data: {costInfoList: [CostInfo]}}: every cost item of the project in tree
        // order with its estimate and the month's and cumulative signed and paid sums
        b.on("buprojectpbs/buProjectPbsController?queryMonth", r -> {
            JsonArray list = new JsonArray();
            rows(b, r.projectId(), "", 1, month(b, r), list);
            JsonObject d = new JsonObject();
            d.add("costInfoList", list);
            return ok(d);
        });
    }
}
