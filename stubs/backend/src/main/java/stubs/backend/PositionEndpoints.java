// Stand-in for the app's backend: the project's BIM buildings and the models of a building
// (commons/pmBimModelController), seeded from data/position.json.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class PositionEndpoints {

    static void register(Backend b) {
        // FloorModel{data: {list: [Floor]}}: the buildings of the current project
        b.on("commons/pmBimModelController?getDefBimModel", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject f : b.where("bimBuilds", "projectId", r.projectId())) {
                JsonObject o = f.deepCopy();
                o.remove("projectId");
                if (!o.has("appendix")) o.add("appendix", new JsonArray());
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // BrowseModel{data: {list: [Browse]}}: the model versions of building buildId
        b.on("commons/pmBimModelController?getBimModel", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : b.where("bimModels", "buildId", r.f("buildId"))) list.add(m.deepCopy());
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });
    }
}
