// Stand-in for the app's HTTP backend (http/ApiStores.kt): answers the app's form POSTs on
// 127.0.0.1 from an in-memory store seeded from the data files in stubs/backend/data/.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Routes "relative/path?selector" (path after the context plus the raw query) to one handler each;
 * an area class adds its endpoints with {@link #on}. Base folder: system property backend.dir,
 * default "stubs/backend" (seed in data/, SMS log in out/, static files in files/ under /file/).
 */
public class Backend {

    public static final String CONTEXT = "/cpmi-api/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** One endpoint: gets the request, returns the object written as JSON. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Form fields of one request (the app's own fields and the basic params of every POST). */
    public static class Req {
        public final Map<String, String> form;

        Req(Map<String, String> form) {
            this.form = form;
        }

        /** A form field, "" when absent. */
        public String f(String name) {
            return form.getOrDefault(name, "");
        }

        public String userId() {
            return f("userId");
        }

        public String projectId() {
            return f("projectId");
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    final Path dir;
    final JsonObject store;
    private HttpServer server;
    /** The offline viewer bundle (browseVersion's url), served as built by {@link #bundle}. */
    static final String VIEWER_BUNDLE = "viewer/ttekpm_api.zip";
    private final byte[] viewerBundle;
    /** OSS storage stand-in, on its own port (see OssStorage). */
    public final OssStorage oss = new OssStorage();

    Backend(Path dir) throws IOException {
        this.dir = dir;
        this.store = new JsonObject();
        reset();
        viewerBundle = bundle(dir.resolve("files").resolve(VIEWER_BUNDLE));
        LoginEndpoints.register(this);
        MainEndpoints.register(this);
        CameraEndpoints.register(this);
        PitEndpoints.register(this);
        AssembleEndpoints.register(this);
        CostEndpoints.register(this);
        DoubleEndpoints.register(this);
        ConditionEndpoints.register(this);
        RecordEndpoints.register(this);
        OssStorage.register(this);
        TopicEndpoints.register(this);
        MessageEndpoints.register(this);
        MineEndpoints.register(this);
        DocumentEndpoints.register(this);
        MatterEndpoints.register(this);
        CheckEndpoints.register(this);
        ReformEndpoints.register(this);
        PositionEndpoints.register(this);
        PersonEndpoints.register(this);
        BrowseEndpoints.register(this);
        PanoramaEndpoints.register(this);
        ViewerPages.register(this);
    }

    /**
     * The entries of a zip (the viewer bundle's one page) plus 1 MB of stored padding: MainPresenter
     * takes a bundle under 1 MB for a broken download and downloads it again on every start.
     */
    static byte[] bundle(Path zip) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip)); ZipOutputStream z = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                z.putNextEntry(new ZipEntry(e.getName()));
                in.transferTo(z);
            }
            z.setLevel(Deflater.NO_COMPRESSION);
            z.putNextEntry(new ZipEntry("ttekpm_api/padding.bin"));
            z.write(new byte[1024 * 1024]);
        }
        return out.toByteArray();
    }

    /** Drops what was stored and loads the seed again: seed.json and one data file per area, each with its own top-level keys. */
    public synchronized void reset() throws IOException {
        for (String key : new ArrayList<>(store.keySet())) store.remove(key);
        try (var files = Files.list(dir.resolve("data"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                JsonObject part = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                part.entrySet().forEach(e -> store.add(e.getKey(), e.getValue()));
            }
        }
    }

    public static Backend start(int port) throws IOException {
        Backend b = new Backend(Paths.get(System.getProperty("backend.dir", "stubs/backend")));
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext(CONTEXT, b::api);
        b.server.createContext("/file/", b::file);
        b.server.start();
        b.oss.listen(port == 0 ? 0 : port + 1);
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + CONTEXT;
    }

    public void stop() {
        server.stop(0);
        try {
            oss.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The last SMS code "sent" to a phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** A stored collection as the endpoints keep it, e.g. for a test to read what a request stored. */
    public synchronized JsonArray stored(String name) {
        return list(name);
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("backend stand-in at " + b.baseUrl());
        System.out.println("OSS storage stand-in at " + b.oss.endpoint() + " (setting scenemanage.oss)");
    }

    /** Registers the handler of one endpoint, e.g. on("user/userInfoController?userLogin", r -> ...). */
    public void on(String route, Handler h) {
        routes.put(route, h);
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(CONTEXT.length());
        String query = ex.getRequestURI().getRawQuery();
        Handler h = routes.get(query == null ? path : path + "?" + query);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (h == null && query != null && path.endsWith(".html")) {
            // a page (ViewerPages): its query holds its fields
            h = routes.get(path);
            body = query;
        }
        if (h == null) {
            send(ex, 404, "text/plain", "no endpoint".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            // The endpoint's own field comes before the basic param of the same name
            form.putIfAbsent(k, v);
        }
        Object answer;
        try {
            synchronized (this) {
                answer = h.handle(new Req(form));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer instanceof String page) send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        Path root = dir.resolve("files").toAbsolutePath().normalize();
        String rel = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/file/".length()), StandardCharsets.UTF_8);
        if (rel.equals(VIEWER_BUNDLE)) {
            send(ex, 200, "application/octet-stream", viewerBundle);
            return;
        }
        Path p = root.resolve(rel).normalize();
        if (!p.startsWith(root) || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(p));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- helpers for the endpoint classes ----

    /** Envelope of model.Base: state 1 and message, plus data when given. */
    static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 1);
        o.addProperty("message", "成功");
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 0);
        o.addProperty("message", message);
        return o;
    }

    /** A stored collection, created empty when the seed has none. */
    JsonArray list(String name) {
        if (!store.has(name)) store.add(name, new JsonArray());
        return store.getAsJsonArray(name);
    }

    /** Items of a collection whose field equals value (all items when field is null). */
    List<JsonObject> where(String coll, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(coll)) {
            JsonObject o = e.getAsJsonObject();
            if (field == null || value.equals(s(o, field))) out.add(o);
        }
        return out;
    }

    JsonObject find(String coll, String field, String value) {
        List<JsonObject> l = where(coll, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** String value of a field, "" when absent or null. */
    static String s(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Page pageNum (from 1) of size items; an unparsable page number reads as 1. */
    static <T> List<T> page(List<T> all, String pageNum, int size) {
        int p;
        try {
            p = Math.max(1, Integer.parseInt(pageNum));
        } catch (NumberFormatException e) {
            p = 1;
        }
        int from = Math.min(all.size(), (p - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A stored address relative to the server root made absolute, e.g. "file/app/x.apk". */
    String absolute(String url) {
        return url.isEmpty() || url.startsWith("http") ? url : "http://127.0.0.1:" + port() + "/" + url;
    }

    /** Keeps the code where a user can read it: stdout and out/sms.log. */
    synchronized void sms(String phone, String code, String template) throws IOException {
        lastSms.put(phone, code);
        String line = now() + " SMS to " + phone + " (" + template + "): code " + code;
        System.out.println(line);
        Path out = dir.resolve("out");
        Files.createDirectories(out);
        Files.writeString(out.resolve("sms.log"), line + System.lineSeparator(), StandardCharsets.UTF_8,
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }
}
