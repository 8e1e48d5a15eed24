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

    /** {list: [...]} of the project's entries of a collection in the order by, with their appendix. */
    static void list(Backend b, String route, String coll, Comparator<JsonObject> by) {
        b.on(route, r -> {
            List<JsonObject> found = b.where(coll, "projectId", r.projectId());
            found.sort(by);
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
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject o) -> s(o, "date")).reversed();
        // members by their number sort (2 before 10)
        list(b, "bucsy/buSyzzjgController?querySyzzjg", "doubleStructures", Comparator.comparingDouble(o -> Double.parseDouble(s(o, "sort"))));
        list(b, "bucsy/buSygzController?querySygz", "doubleWorks", newest);
        list(b, "bucsy/buSyjhController?querySyjh", "doubleYearPlans", newest);
        list(b, "bucsy/buSyzjController?querySyzj", "doubleYearSummaries", newest);
    }
}
