// Stand-in for the app's backend: endpoints of the project documents (projectdoc/pmProjectDocsController):
// one folder tree per project, permissions by role, categories, upload dynamics, and the
// folder and file operations (new folder, rename, move, copy, delete, upload).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Backend.s;

class DocumentEndpoints {

    /** Only the dynamics page (the app asks page 1 of folders, searches and categories, with load-more off). */
    static final int PAGE_SIZE = 20;
    /** No rights at all: the flag string of model.DataAuthority with every flag "0". */
    static final String NONE = "0000000000";

    /**
     * The ten rights (uploadFile, uploadFolder, newFolder, download, move, rename, delete, copy,
     * share, set) of the role on an item: the nearest own "authority" map (by userTag) from the item
     * up to the root, else the role's default from docRoles.
     */
    static String authority(Backend b, JsonObject item, String userTag) {
        for (JsonObject o = item; o != null; o = b.find("docs", "dataId", s(o, "higher"))) {
            JsonElement a = o.get("authority");
            if (a != null && a.isJsonObject() && a.getAsJsonObject().has(userTag)) return s(a.getAsJsonObject(), userTag);
            if (s(o, "higher").isEmpty()) break;
        }
        return rootAuthority(b, userTag);
    }

    static String rootAuthority(Backend b, String userTag) {
        JsonObject role = b.find("docRoles", "userTag", userTag);
        return role == null ? NONE : s(role, "authority");
    }

    /** Right number i (see {@link #authority}) of the role on a folder; folderId "" is the root. */
    static boolean may(Backend b, Backend.Req r, String folderId, int i) {
        JsonObject f = folderId.isEmpty() ? null : b.find("docs", "dataId", folderId);
        String a = f == null ? rootAuthority(b, r.f("userTag")) : authority(b, f, r.f("userTag"));
        return a.length() > i && a.charAt(i) == '1';
    }

    /** The path of names from the root down to the folder, e.g. "/施工图纸/结构". */
    static String path(Backend b, String folderId) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject f = b.find("docs", "dataId", folderId); f != null; f = b.find("docs", "dataId", s(f, "higher"))) {
            sb.insert(0, "/" + s(f, "name"));
            if (s(f, "higher").isEmpty()) break;
        }
        return sb.toString();
    }

    static List<JsonObject> children(Backend b, String projectId, String folderId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : b.where("docs", "projectId", projectId)) if (s(o, "higher").equals(folderId)) out.add(o);
        return out;
    }

    /** The folder and everything under it. */
    static List<JsonObject> subtree(Backend b, JsonObject item) {
        List<JsonObject> out = new ArrayList<>();
        out.add(item);
        for (int i = 0; i < out.size(); i++) {
            if (s(out.get(i), "type").equals("DIR")) out.addAll(children(b, s(item, "projectId"), s(out.get(i), "dataId")));
        }
        return out;
    }

    /**
     * model.Data of a stored item: higher is the folder holding it and parentId that folder's parent
     * (what "返回上一级" goes back to), docNum the folder's item count, authority the caller's rights.
     */
    static JsonObject data(Backend b, JsonObject o, String userTag) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"dataId", "higher", "name", "time", "size", "type", "FILE_EXT_NAME", "FILE_UID", "ATTACHMENT_UID"}) d.addProperty(k, s(o, k));
        JsonObject holder = b.find("docs", "dataId", s(o, "higher"));
        d.addProperty("parentId", holder == null ? "" : s(holder, "higher"));
        d.addProperty("docNum", s(o, "type").equals("DIR") ? String.valueOf(children(b, s(o, "projectId"), s(o, "dataId")).size()) : "");
        d.addProperty("dataPath", path(b, s(o, "higher")));
        String url = b.absolute(s(o, "FILE_PATH"));
        d.addProperty("FILE_PATH", url);
        d.addProperty("filePath", url);
        d.addProperty("authority", authority(b, o, userTag));
        return d;
    }

    /** Folders first, then files, each ordered as the app's sortName asks (time, timeReverse, name, nameReverse). */
    static void sort(List<JsonObject> items, String sortName) {
        Comparator<JsonObject> c = sortName.startsWith("name") ? Comparator.comparing(o -> s(o, "name")) : Comparator.comparing(o -> s(o, "time"));
        if (sortName.endsWith("Reverse")) c = c.reversed();
        items.sort(Comparator.comparing((JsonObject o) -> s(o, "type").equals("DIR") ? 0 : 1).thenComparing(c));
    }

    static JsonObject list(Backend b, List<JsonObject> items, String userTag) {
        JsonArray list = new JsonArray();
        for (JsonObject o : items) list.add(data(b, o, userTag));
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    /** Records an operation for the dynamics list (type I, UP, C, U, M or D). */
    static void dynamic(Backend b, Backend.Req r, JsonObject item, String type, String content) {
        JsonObject holder = b.find("docs", "dataId", s(item, "higher"));
        JsonObject d = new JsonObject();
        d.addProperty("id", Backend.newId());
        d.addProperty("projectId", s(item, "projectId"));
        d.addProperty("dataId", s(item, "dataId"));
        d.addProperty("higher", s(item, "higher"));
        d.addProperty("parentId", holder == null ? "" : s(holder, "higher"));
        d.addProperty("content", content);
        d.addProperty("time", Backend.now());
        d.addProperty("type", type);
        d.addProperty("userId", r.userId());
        b.list("docDynamics").add(d);
    }

    static boolean nameTaken(Backend b, String projectId, String folderId, String name, String type) {
        for (JsonObject o : children(b, projectId, folderId)) if (s(o, "name").equals(name) && s(o, "type").equals(type)) return true;
        return false;
    }

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1);
    }

    static void register(Backend b) {
        // DataRootAuthority: uploadFile, uploadFolder, newFolder of the root ("1" allowed), top level
        b.on("projectdoc/pmProjectDocsController?getRootAuth", r -> {
            String a = rootAuthority(b, r.f("userTag"));
            JsonObject o = ok(null);
            o.addProperty("uploadFile", a.substring(0, 1));
            o.addProperty("uploadFolder", a.substring(1, 2));
            o.addProperty("newFolder", a.substring(2, 3));
            return o;
        });

        // DataModel{data: {list: [Data]}}: the items of folder dataId ("" the root) of the project
        b.on("projectdoc/pmProjectDocsController?getFiles", r -> {
            List<JsonObject> items = children(b, r.projectId(), r.f("dataId"));
            sort(items, r.f("sortName"));
            return list(b, items, r.f("userTag"));
        });

        // DataModel: the items under folder dataId (at any depth) whose name holds queryName
        b.on("projectdoc/pmProjectDocsController?fileSearch", r -> {
            List<JsonObject> items = new ArrayList<>();
            JsonObject folder = b.find("docs", "dataId", r.f("dataId"));
            List<JsonObject> scope = folder == null ? b.where("docs", "projectId", r.projectId()) : subtree(b, folder);
            for (JsonObject o : scope) if (o != folder && s(o, "name").contains(r.f("queryName"))) items.add(o);
            sort(items, r.f("sortName"));
            return list(b, items, r.f("userTag"));
        });

        // MenuModel{data: {list: [Menu]}}: the file categories
        b.on("projectdoc/pmProjectDocsController?getFileType", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : b.where("docTypes", null, null)) {
                JsonObject m = c.deepCopy();
                m.remove("exts");
                list.add(m);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // DataModel: the project's files of category type (by extension), newest first
        b.on("projectdoc/pmProjectDocsController?getFileByType", r -> {
            JsonObject c = b.find("docTypes", "type", r.f("type"));
            if (c == null) return fail("没有该分类");
            List<String> exts = List.of(s(c, "exts").split(","));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject o : b.where("docs", "projectId", r.projectId())) {
                if (s(o, "type").equals("DOC") && exts.contains(s(o, "FILE_EXT_NAME").toLowerCase())) items.add(o);
            }
            items.sort(Comparator.comparing((JsonObject o) -> s(o, "time")).reversed());
            return list(b, items, r.f("userTag"));
        });

        // FileDynamicModel{data: {list: [FileDynamic]}}: the project's operations of type ("" all), newest first, paged
        b.on("projectdoc/pmProjectDocsController?queryFileDynamic", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject d : b.where("docDynamics", "projectId", r.projectId())) {
                if (r.f("type").isEmpty() || s(d, "type").equals(r.f("type"))) items.add(d);
            }
            items.sort(Comparator.comparing((JsonObject d) -> s(d, "time")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject d : Backend.page(items, r.f("pageNum"), PAGE_SIZE)) list.add(d.deepCopy());
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });

        // Base: a new folder folderName inside folder dataId
        b.on("projectdoc/pmProjectDocsController?saveDir", r -> {
            if (!may(b, r, r.f("dataId"), 2)) return fail("没有新建文件夹的权限");
            if (nameTaken(b, r.projectId(), r.f("dataId"), r.f("folderName"), "DIR")) return fail("该文件夹已存在");
            JsonObject f = new JsonObject();
            f.addProperty("dataId", Backend.newId());
            f.addProperty("projectId", r.projectId());
            f.addProperty("higher", r.f("dataId"));
            f.addProperty("name", r.f("folderName"));
            f.addProperty("type", "DIR");
            f.addProperty("time", Backend.now());
            f.addProperty("createUserId", r.userId());
            b.list("docs").add(f);
            dynamic(b, r, f, "I", r.f("folderName"));
            return ok(null);
        });

        // Base: renames item dataId to newName
        b.on("projectdoc/pmProjectDocsController?updateDir", r -> {
            JsonObject o = b.find("docs", "dataId", r.f("dataId"));
            if (o == null) return fail("文件不存在");
            if (authority(b, o, r.f("userTag")).charAt(5) != '1') return fail("没有重命名的权限");
            if (nameTaken(b, s(o, "projectId"), s(o, "higher"), r.f("newName"), s(o, "type"))) return fail("该名称已存在");
            o.addProperty("name", r.f("newName"));
            if (s(o, "type").equals("DOC")) o.addProperty("FILE_EXT_NAME", ext(r.f("newName")));
            dynamic(b, r, o, "U", s(o, "name"));
            return ok(null);
        });

        // Base: moves item dataId into folder folderId; authFalg "1" keeps its own rights, "0" takes the target's
        b.on("projectdoc/pmProjectDocsController?moveFile", r -> {
            JsonObject o = b.find("docs", "dataId", r.f("dataId"));
            if (o == null) return fail("文件不存在");
            if (authority(b, o, r.f("userTag")).charAt(4) != '1') return fail("没有移动的权限");
            JsonObject target = b.find("docs", "dataId", r.f("folderId"));
            if (target != null && subtree(b, o).contains(target)) return fail("不能移动到自身或其子文件夹");
            if (nameTaken(b, s(o, "projectId"), r.f("folderId"), s(o, "name"), s(o, "type"))) return fail("目标文件夹已有同名文件");
            o.addProperty("higher", r.f("folderId"));
            if (!r.f("authFalg").equals("1")) o.remove("authority");
            dynamic(b, r, o, "M", s(o, "name"));
            return ok(null);
        });

        // Base: copies file dataId into folder folderId, with the same stored file
        b.on("projectdoc/pmProjectDocsController?copyFile", r -> {
            JsonObject o = b.find("docs", "dataId", r.f("dataId"));
            if (o == null || !s(o, "type").equals("DOC")) return fail("文件不存在");
            if (authority(b, o, r.f("userTag")).charAt(7) != '1') return fail("没有复制的权限");
            if (nameTaken(b, s(o, "projectId"), r.f("folderId"), s(o, "name"), "DOC")) return fail("目标文件夹已有同名文件");
            JsonObject c = o.deepCopy();
            c.addProperty("dataId", Backend.newId());
            c.addProperty("higher", r.f("folderId"));
            c.addProperty("time", Backend.now());
            c.addProperty("createUserId", r.userId());
            if (!r.f("authFalg").equals("1")) c.remove("authority");
            b.list("docs").add(c);
            dynamic(b, r, c, "C", s(c, "name"));
            return ok(null);
        });

        // Base: deletes item dataId, a folder with everything in it
        b.on("projectdoc/pmProjectDocsController?deleteFiles", r -> {
            JsonObject o = b.find("docs", "dataId", r.f("dataId"));
            if (o == null) return fail("文件不存在");
            if (authority(b, o, r.f("userTag")).charAt(6) != '1') return fail("没有删除的权限");
            List<JsonObject> gone = subtree(b, o);
            b.list("docs").asList().removeIf(e -> gone.contains(e.getAsJsonObject()));
            dynamic(b, r, o, "D", s(o, "name"));
            return ok(null);
        });

        // Base: files uploaded to the storage (appendix: [Appendix] with fileUrl) become files of folder folderId
        b.on("projectdoc/pmProjectDocsController?uploadFile", r -> {
            if (!may(b, r, r.f("folderId"), 0)) return fail("没有上传文件的权限");
            if (r.f("appendix").isEmpty()) return fail("没有上传的文件");
            for (JsonElement e : JsonParser.parseString(r.f("appendix")).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                JsonObject f = new JsonObject();
                f.addProperty("dataId", Backend.newId());
                f.addProperty("projectId", r.projectId());
                f.addProperty("higher", r.f("folderId"));
                f.addProperty("name", s(a, "fileName"));
                f.addProperty("type", "DOC");
                f.addProperty("time", Backend.now());
                f.addProperty("size", s(a, "fileSize"));
                f.addProperty("FILE_PATH", s(a, "fileUrl"));
                f.addProperty("FILE_EXT_NAME", s(a, "fileExtName").isEmpty() ? ext(s(a, "fileName")) : s(a, "fileExtName"));
                f.addProperty("FILE_UID", Backend.newId());
                f.addProperty("ATTACHMENT_UID", Backend.newId());
                f.addProperty("createUserId", r.userId());
                b.list("docs").add(f);
                dynamic(b, r, f, "UP", s(f, "name"));
            }
            return ok(null);
        });
    }
}
