// Stand-in for the server's viewer pages the app opens in its WebViews: pmdw and viewer_mobile (a
// model's levels and elements, one picked through postData()), JKViewer (the points of a
// foundation-pit monitoring item) and xcjc (the checks at a check location). Plain pages computed
// from the store (elements in data/position.json), no renderer.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static stubs.backend.Backend.s;

class ViewerPages {

    /** Hands the checked element to the app's "scene" bridge (SelectPointActivity.getPointInfo); no camera, point or image without a renderer. */
    static final String POST_DATA = "function postData() { var c = document.querySelector('input:checked');"
            + " scene.getPointInfo(c ? '1' : '0', '', '', c ? c.value : '', c ? c.dataset.level : '', c ? c.dataset.levelName : '', ''); }";

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static String tag(String tag, String text) {
        return "<" + tag + ">" + esc(text) + "</" + tag + ">";
    }

    /** A plain page: the title as heading, then the rows (html). */
    static String page(String title, CharSequence rows, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + tag("title", title) + "<script>" + script + "</script></head><body>" + tag("h2", title) + rows + "</body></html>";
    }

    static void register(Backend b) {
        // A model (id, its url) with its levels and elements; the level asked for (levelid, or the
        // floor of the condition gkid) is marked and the condition's element checked
        Backend.Handler model = r -> {
            JsonObject m = b.find("bimModels", "url", r.f("id"));
            if (m == null) return page("模型不存在", "", "");
            JsonObject c = b.find("conditions", "id", r.f("gkid"));
            JsonElement loc = c == null ? null : c.get("sceneLocation");
            JsonObject at = loc != null && loc.isJsonObject() ? loc.getAsJsonObject() : new JsonObject();
            String level = c == null ? r.f("levelid") : s(at, "floorId");
            StringBuilder rows = new StringBuilder();
            String shown = null;
            for (JsonObject e : b.where("bimElements", "url", r.f("id"))) {
                if (!s(e, "levelId").equals(shown)) rows.append(tag("h3", s(e, "levelName") + (s(e, "levelId").equals(level) ? "（当前）" : "")));
                shown = s(e, "levelId");
                rows.append(String.format("<label><input type=\"radio\" name=\"element\" value=\"%s\" data-level=\"%s\" data-level-name=\"%s\"%s> %s</label><br>",
                        esc(s(e, "elementId")), esc(shown), esc(s(e, "levelName")), s(e, "elementId").equals(s(at, "elementId")) ? " checked" : "", esc(s(e, "elementName"))));
            }
            return page(s(m, "modelName"), rows, POST_DATA);
        };
        b.on("pmdw/viewer.html", model);
        b.on("viewer_mobile/viewer.html", model);

        // A pit's model (fileId, its modelPath) with the points of a monitoring item (pointId, the item's id)
        b.on("JKViewer/viewer.html", r -> {
            JsonObject site = b.find("pitSites", "modelPath", r.f("fileId"));
            JsonObject item = b.find("pitItems", "monitorItemId", r.f("pointId"));
            if (site == null || item == null) return page("测点不存在", "", "");
            StringBuilder rows = new StringBuilder(tag("p", s(site, "company")));
            for (JsonObject p : b.where("pitPoints", "itemId", s(item, "monitorItemId"))) {
                rows.append(tag("p", s(p, "number") + " " + s(p, "pointObject") + " " + s(p, "position")));
            }
            return page(s(item, "monitorItemName"), rows, "");
        });

        // The checks made at a check location (jcid)
        b.on("xcjc/viewer.html", r -> {
            List<JsonObject> checks = b.where("sceneChecks", "locationId", r.f("jcid"));
            if (checks.isEmpty()) return page("检查位置不存在", "", "");
            StringBuilder rows = new StringBuilder();
            for (JsonObject c : checks) rows.append(tag("p", s(c, "checkDate") + " " + s(c, "title") + "：" + s(c, "checkResult")));
            return page(s(checks.get(0), "location"), rows, "");
        });
    }
}
