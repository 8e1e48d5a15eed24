// Stand-in for the app's backend: the project's EZViz cameras (pmcamera/pmCameraController) and
// the focus commands it passes on to a camera (monitor/monitorController), seeded from
// data/camera.json. There is no EZViz cloud behind it: a command is checked against the stored
// cameras and their access token and kept in "cameraCommands" as the camera would receive it.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class CameraEndpoints {

    static final int PAGE_SIZE = 10;

    /** CameraMsgModel: the camera's answer to a start (action "start") or stop of a focus move. */
    static Object command(Backend b, Backend.Req r, String action) {
        JsonObject camera = null;
        for (JsonObject c : b.where("cameras", "deviceSerial", r.f("deviceSerial"))) {
            if (s(c, "cameraNo").equals(r.f("channelNo"))) camera = c;
        }
        if (camera == null) return fail("设备不存在");
        if (!s(camera, "accessToken").equals(r.f("accessToken"))) return fail("accessToken异常或过期");
        JsonObject c = new JsonObject();
        for (String k : new String[]{"deviceSerial", "channelNo", "direction", "speed"}) c.addProperty(k, r.f(k));
        c.addProperty("action", action);
        c.addProperty("userId", r.userId());
        c.addProperty("time", Backend.now());
        b.list("cameraCommands").add(c);
        JsonObject msg = new JsonObject();
        msg.addProperty("code", "200");
        msg.addProperty("msg", "操作成功");
        return ok(msg);
    }

    static void register(Backend b) {
        // ProjectCameraModel{data: {list: [ProjectCamera]}}: the current project's cameras, a page
        // of PAGE_SIZE
        b.on("pmcamera/pmCameraController?getPmCamera", r -> {
            List<JsonObject> found = b.where("cameras", "projectId", r.projectId());
            JsonArray list = new JsonArray();
            for (JsonObject c : Backend.page(found, r.f("pageNum"), PAGE_SIZE)) list.add(c.deepCopy());
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        b.on("monitor/monitorController/executeCommandStart", r -> command(b, r, "start"));
        b.on("monitor/monitorController/executeCommandStop", r -> command(b, r, "stop"));
    }
}
