// Stand-in for the app's backend: endpoints of the "double excellence" area (organisation
// structure, work entries, annual plans and summaries of the project), seeded from data/double.json.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class DoubleEndpoints {

    /** {list: [...]} of the project's entries of a collection, ordered by field (descending when newest), with their appendix. */
    static void list(Backend b, String route, String coll, String field, boolean newest) {
        b.on(route, r -> {
            List<JsonObject> found = b.where(coll, "projectId", r.projectId());
            Comparator<JsonObject> by = Comparator.comparing((JsonObject o) -> s(o, field));
            found.sort(newest ? by.reversed() : by);
            JsonArray list = new JsonArray();
            for (JsonObject o : found) {
                JsonObject x = o.deepCopy();
                x.add("appendix", ConditionEndpoints.files(b, o.get("appendix")));
                list.add(x);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });
    }

    static void register(Backend b) {
        // The app sends only a fixed token: every entry of the current project comes in one answer
        list(b, "bucsy/buSyzzjgController?querySyzzjg", "doubleStructures", "sort", false);
        list(b, "bucsy/buSygzController?querySygz", "doubleWorks", "date", true);
        list(b, "bucsy/buSyjhController?querySyjh", "doubleYearPlans", "date", true);
        list(b, "bucsy/buSyzjController?querySyzj", "doubleYearSummaries", "date", true);
    }
}
