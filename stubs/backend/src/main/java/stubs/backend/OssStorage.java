// Stand-in for Aliyun OSS object storage, behind the real OSS Android SDK
// (com.aliyun.dpa:oss-android-sdk), plus the backend's STS token endpoint the app asks first.
//
// How an upload goes (for every area that attaches files):
//  1. UploadFilePresenter.getOssIdRequest(appendixList) posts cpmi-api/ossController/oss/policy
//     -> OssBean{results: OssTokenBean{statusCode "200", accessKeyId, accessKeySecret,
//     securityToken, expiration}}; the key id is remembered here.
//  2. OssClientHelper builds an OSSClient on OssClientConstant.endPoint, which
//     MyApplication.pointAtLocalServer sets from the setting scenemanage.oss (TestServer sets it to
//     endpoint()), else to the scenemanage.server port + 1, where Backend.main (the start
//     command) has the storage listen. The storage has its own small
//     HTTP server because the SDK looks response headers up case-sensitively ("Content-Type",
//     "ETag") and the JDK's HttpServer rewrites their case. With an IP endpoint the SDK sends
//     path-style requests /<bucket>/<object key>; the bucket is OssClientConstant.buketName.
//  3. ResumeFileUploadHelper.putObjectFromLocalFile(key = Appendix.filePath, e.g. "523/a.jpg")
//     runs the SDK's resumable upload: POST ?uploads (InitiateMultipartUpload), PUT
//     ?partNumber=N&uploadId=U (UploadPart), POST ?uploadId=U (CompleteMultipartUpload; ListParts
//     GET ?uploadId=U and abort DELETE ?uploadId=U are answered too). A plain PUT is PutObject.
//     Writes must carry "Authorization: OSS <an issued key id>:..." (else 403 AccessDenied).
//  4. OssFileUrlHelper.getFileCDNPath gives <endpoint>/<bucket>/<key>, the URL the app stores as
//     Appendix.fileUrl; GET (or HEAD) of it serves the stored bytes without credentials,
//     ignoring an x-oss-process thumbnail query.
// Objects live in memory for the life of the process; tests read them with
// TestServer.backend.oss.get(bucket, key) and keys().
package stubs.backend;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OssStorage {

    /** One stored object. */
    public record Obj(byte[] data, String contentType, String etag, Date modified) {
    }

    private record Upload(String bucket, String key, String contentType, TreeMap<Integer, byte[]> parts) {
    }

    private final Map<String, Obj> objects = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Set<String> keyIds = new HashSet<>();

    /** The backend's STS endpoint (ApiStores.getOSSId): a fresh temporary key valid for an hour. */
    static void register(Backend b) {
        b.on("ossController/oss/policy", r -> {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject t = new JsonObject();
            t.addProperty("statusCode", "200");
            t.addProperty("accessKeyId", b.oss.issue());
            t.addProperty("accessKeySecret", Backend.newId());
            t.addProperty("securityToken", Backend.newId());
            t.addProperty("expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
            JsonObject o = new JsonObject();
            o.add("results", t);
            return o;
        });
    }

    synchronized String issue() {
        String id = "STS." + Backend.newId();
        keyIds.add(id);
        return id;
    }

    /** The stored object, or null. */
    public synchronized Obj get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** "bucket/key" of every stored object, in upload order. */
    public synchronized List<String> keys() {
        return new ArrayList<>(objects.keySet());
    }

    private ServerSocket listener;

    /** Listens on 127.0.0.1:port (0 = any free port); see endpoint(). */
    void listen(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket s = listener.accept();
                    Thread c = new Thread(() -> serve(s), "oss-stand-in-connection");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "oss-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** The address to give the app as its OSS endpoint (setting scenemanage.oss). */
    public String endpoint() {
        return "http://127.0.0.1:" + listener.getLocalPort();
    }

    void close() throws IOException {
        listener.close();
    }

    /** One HTTP/1.1 connection: requests in turn until the client closes it. */
    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) continue;
                String[] start = line.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                while (!(line = readLine(in)).isEmpty()) {
                    int i = line.indexOf(':');
                    headers.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                }
                byte[] body;
                if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    int n;
                    while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                        all.write(in.readNBytes(n));
                        readLine(in);
                    }
                    while (!readLine(in).isEmpty()) ;
                    body = all.toByteArray();
                } else {
                    body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
                }
                Res res;
                try {
                    res = handle(start[0], URI.create(start[1]), headers, body);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    res = error(500, "InternalError", String.valueOf(e));
                }
                StringBuilder head = new StringBuilder("HTTP/1.1 " + res.code + " " + (res.code < 300 ? "OK" : "Error") + "\r\n");
                res.headers.putIfAbsent("x-oss-request-id", Backend.newId());
                res.headers.put("Content-Length", String.valueOf(start[0].equals("HEAD") ? res.headLength : res.body.length));
                res.headers.put("Date", httpDate(new Date()));
                res.headers.put("Server", "AliyunOSS");
                res.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (!start[0].equals("HEAD")) out.write(res.body);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("Connection"))) return;
            }
        } catch (IOException | RuntimeException e) {
            // connection dropped
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    /** A response: status, headers in the case OSS sends them (the SDK looks some up case-sensitively), body. */
    private static final class Res {
        final int code;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;
        int headLength;

        Res(int code, String contentType, byte[] body) {
            this.code = code;
            this.body = body;
            if (contentType != null) headers.put("Content-Type", contentType);
        }
    }

    private Res handle(String method, URI uri, Map<String, String> headers, byte[] body) {
        String path = uri.getPath().substring(1);
        Map<String, String> q = query(uri.getRawQuery());
        int slash = path.indexOf('/');
        String bucket = slash < 0 ? path : path.substring(0, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        // Reads need no credentials here, whatever the bucket. OSS allows anonymous reads only
        // when the bucket or object ACL permits public reading.
        boolean read = method.equals("GET") && !q.containsKey("uploadId") || method.equals("HEAD");
        // Any bucket name is accepted and serves as a plain key prefix. OSS answers 404
        // NoSuchBucket for a bucket that does not exist.
        if (bucket.isEmpty() || key.isEmpty()) return error(400, "InvalidArgument", "path-style /<bucket>/<object> expected");
        synchronized (this) {
            if (!read && !signed(headers.get("Authorization"))) return error(403, "AccessDenied", "no valid temporary access key");
            return route(method, bucket, key, q, headers.get("Content-Type"), headers.get("Host"), body);
        }
    }

    private boolean signed(String auth) {
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) return false;
        // Only the key id before the colon is checked; the signature after it and any security
        // token header are ignored. OSS recomputes the HMAC signature, requires the STS security
        // token and refuses credentials past their expiration. Ids issued here never lapse.
        return keyIds.contains(auth.substring(4, auth.indexOf(':')));
    }

    private Res route(String method, String bucket, String key, Map<String, String> q, String type, String host, byte[] body) {
        String uploadId = q.get("uploadId");
        Upload up = uploadId == null ? null : uploads.get(uploadId);
        if (uploadId != null && (up == null || !up.bucket.equals(bucket) || !up.key.equals(key))) {
            return error(404, "NoSuchUpload", "The specified upload does not exist.");
        }
        switch (method) {
            case "POST":
                if (q.containsKey("uploads")) {
                    String id = Backend.newId().toUpperCase(Locale.ROOT);
                    uploads.put(id, new Upload(bucket, key, type, new TreeMap<>()));
                    return xml(200, "<InitiateMultipartUploadResult><Bucket>" + esc(bucket) + "</Bucket><Key>"
                            + esc(key) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                }
                if (up != null) return complete(uploadId, up, host, new String(body, StandardCharsets.UTF_8));
                return error(400, "InvalidArgument", "unsupported POST");
            // A Content-MD5 header is not checked against the body, while OSS rejects a request
            // whose body does not match it.
            case "PUT": {
                Res res = new Res(200, null, new byte[0]);
                if (up != null) {
                    // The part number is stored without a range check and is 0 when absent. OSS
                    // accepts only part numbers 1 to 10000.
                    up.parts.put(Integer.parseInt(q.getOrDefault("partNumber", "0")), body);
                    res.headers.put("ETag", etag(body));
                } else {
                    Obj o = new Obj(body, type, etag(body), new Date());
                    objects.put(bucket + "/" + key, o);
                    res.headers.put("ETag", o.etag);
                }
                return res;
            }
            case "GET":
            case "HEAD": {
                if (up != null) return listParts(uploadId, up);
                // A Range header is ignored and the whole object goes out with 200, where OSS
                // answers a valid range with 206 Partial Content.
                Obj o = objects.get(bucket + "/" + key);
                if (o == null) return error(404, "NoSuchKey", "The specified key does not exist.");
                Res res = new Res(200, o.contentType == null ? "application/octet-stream" : o.contentType, o.data);
                res.headLength = o.data.length;
                res.headers.put("ETag", o.etag);
                res.headers.put("Last-Modified", httpDate(o.modified));
                return res;
            }
            case "DELETE":
                if (up != null) uploads.remove(uploadId);
                else objects.remove(bucket + "/" + key);
                return new Res(204, null, new byte[0]);
            default:
                return error(405, "MethodNotAllowed", method);
        }
    }

    /** Joins the parts named in the request body (in part-number order) into the object. */
    private Res complete(String uploadId, Upload up, String host, String body) {
        Matcher m = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(body);
        List<Integer> numbers = new ArrayList<>();
        while (m.find()) numbers.add(Integer.parseInt(m.group(1)));
        // ETags listed with the parts are ignored, and a body naming no part numbers joins every
        // uploaded part. OSS needs the part list and checks each ETag. It also refuses any part
        // but the last that is under its 100 KB minimum.
        if (numbers.isEmpty()) numbers.addAll(up.parts.keySet());
        numbers.sort(null);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int n : numbers) {
            byte[] part = up.parts.get(n);
            if (part == null) return error(400, "InvalidPart", "part " + n + " was not uploaded");
            all.writeBytes(part);
        }
        byte[] data = all.toByteArray();
        // The finished object's ETag is the MD5 of all its bytes, as for a plain PUT. OSS gives
        // objects built by multipart upload an ETag that is not the content MD5.
        Obj o = new Obj(data, up.contentType, etag(data), new Date());
        objects.put(up.bucket + "/" + up.key, o);
        uploads.remove(uploadId);
        return xml(200, "<CompleteMultipartUploadResult><Location>http://" + esc(host) + "/" + esc(up.bucket) + "/"
                + esc(up.key) + "</Location><Bucket>" + esc(up.bucket) + "</Bucket><Key>" + esc(up.key) + "</Key><ETag>"
                + esc(o.etag) + "</ETag></CompleteMultipartUploadResult>");
    }

    private Res listParts(String uploadId, Upload up) {
        StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>" + esc(up.bucket) + "</Bucket><Key>" + esc(up.key)
                + "</Key><UploadId>" + uploadId + "</UploadId><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
        for (Map.Entry<Integer, byte[]> p : up.parts.entrySet()) {
            // Each part's LastModified is the time of listing, not of the part's upload as in OSS.
            // MaxParts and IsTruncated are fixed, so the list is never paged however many parts
            // there are.
            sb.append("<Part><PartNumber>").append(p.getKey()).append("</PartNumber><LastModified>")
                    .append(isoDate(new Date())).append("</LastModified><ETag>").append(esc(etag(p.getValue())))
                    .append("</ETag><Size>").append(p.getValue().length).append("</Size></Part>");
        }
        return xml(200, sb.append("</ListPartsResult>").toString());
    }

    private static Res error(int code, String ossCode, String message) {
        return xml(code, "<Error><Code>" + ossCode + "</Code><Message>" + esc(message) + "</Message><RequestId>"
                + Backend.newId() + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    private static Res xml(int code, String xml) {
        return new Res(code, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String httpDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }

    private static String isoDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }
}
