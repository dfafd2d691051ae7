/*
 * Runs an in-process HTTP server on a loopback port that answers the app's network calls for
 * tests, from the JSON in data.json and the resource files under standin/files. Every request goes
 * through handle, which logs it and keeps its body, applies the latency and down switches, then
 * serves /files/ paths directly and passes everything else to route. route picks a handler by the
 * first path segment, taken as the host: market, community, the audio-by-md5 lookup, cloudConfig
 * or the upload sinks. Likes and comments are kept in maps layered over data.json, and deletions
 * are written into the data itself, so changes made through the community API last for the
 * server's life and show in later lists. Tests construct it, call start, which publishes the base
 * URL in the system property, and call stop, which clears it.
 */
package com.cmcm.livelock.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers (market API, community API, media files, feedback, report upload, cloud
 * config), on a loopback port. It keeps its data in memory, loaded from standin/data.json, and serves the
 * files of standin/files. The app reaches it through the system property livelock.server, which
 * config/ServerSetting reads: http://service.example/x becomes http://127.0.0.1:port/service.example/x.
 */
public class StandInServer {

    public static final String PROPERTY = "livelock.server";

    private final HttpServer server;
    private final JSONObject data;
    private final String base;
    /**
     * Checked only after the request is logged and the latency has passed, so refused requests
     * still appear in getRequests.
     */
    private boolean down;
    private volatile long latency;
    /** Requests received, in order: "METHOD host/path?query" followed by the body (for uploads). */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keyed by host/path without the query, so each later request to the same path overwrites the
     * stored body.
     */
    private final Map<String, byte[]> bodies = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /**
     * Comment lists per video key, filled lazily from data's "comments" by commentsOf and only
     * touched inside the synchronized community method.
     */
    private final Map<String, List<JSONObject>> comments = new HashMap<>();
    /**
     * Like counts that have been changed; once a key is here, its count replaces the "likes" value
     * in data.json.
     */
    private final Map<String, Integer> likes = new HashMap<>();
    /**
     * Names as requested under /files/, including any "<id>-" prefix.
     */
    private final Set<String> damaged = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Ids for new comments start at 1000 and rise by one with each comment posted.
     */
    private long nextCommentId = 1000;

    public StandInServer() throws IOException, JSONException {
        data = new JSONObject(new String(read("standin/data.json"), StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, and backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The root context sends every path to handle, which does its own routing.
        server.createContext("/", this::handle);
    }

    /**
     * Returns this so a test can write new StandInServer().start().
     */
    public StandInServer start() {
        server.start();
        System.setProperty(PROPERTY, base);
        return this;
    }

    public void stop() {
        // A delay of 0 stops without waiting for open exchanges to finish.
        server.stop(0);
        System.clearProperty(PROPERTY);
    }

    /** While down, every request is refused with 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Each answer comes this many ms after its request, as across a network (0 until set). */
    public void setLatency(long millis) {
        this.latency = millis;
    }

    /** While damaged, the file is served with one byte changed (it arrives corrupted); lists keep its md5. */
    public void setDamaged(String file, boolean isDamaged) {
        if (isDamaged) {
            damaged.add(file);
        } else {
            damaged.remove(file);
        }
    }

    public String getBase() {
        return base;
    }

    public List<String> getRequests() {
        // Copies under the list's own lock so the caller can iterate while handler threads keep
        // adding.
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The body of the last request to host/path (path without query), or null. */
    public byte[] getBody(String hostAndPath) {
        return bodies.get(hostAndPath);
    }

    public String fileUrl(String name) {
        return base + "/files/" + name;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            // The body is read first so that it is kept even when the server is down or the route
            // fails.
            byte[] body = readAll(ex.getRequestBody());
            // Dropping the leading slash gives entries such as "GET
            // service.example/livelock/audio/list?page=1".
            requests.add(ex.getRequestMethod() + " " + path.substring(1) + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            bodies.put(path.substring(1), body);
            // The sleep comes before the down check, so refused requests are delayed as well.
            if (latency > 0) {
                Thread.sleep(latency);
            }
            if (down) {
                send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> q = query(uri.getRawQuery());
            if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                byte[] file = read("standin/files/" + name);
                // Requires a non-empty prefix before the '-'; "42-clip.mp4" falls back to
                // "clip.mp4" only when no file is named "42-clip.mp4" itself.
                if (file == null && name.indexOf('-') > 0) {
                    // "<id>-<file>": one file served under a name of its own per item
                    file = read("standin/files/" + name.substring(name.indexOf('-') + 1));
                }
                if (file == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    if (damaged.contains(name)) {
                        file = file.clone();
                        // For a 10-byte file, index 5 is XORed with 0x55, so the bytes no longer
                        // match the md5 the lists give.
                        file[file.length / 2] ^= 0x55;
                    }
                    send(ex, 200, "application/octet-stream", file);
                }
                return;
            }
            // "/service.example/livelock/x" gives host "service.example" and rest "/livelock/x";
            // "/feedback.example" gives rest "/".
            int slash = path.indexOf('/', 1);
            String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String rest = slash < 0 ? "/" : path.substring(slash);
            Object answer = route(host, rest, q, body);
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (answer instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) answer);
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Returns a JSONObject, raw bytes, or null for 404. */
    private Object route(String host, String path, Map<String, String> q, byte[] body) throws Exception {
        switch (host) {
            case "service.example":
                return market(path, q);
            case "locker.example":
                return community(path, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            case "media.example":
                if (path.startsWith("/livelock/audio/")) {
                    // Audio is fetched by the md5 of its file rather than by its name, so the md5
                    // from the audio list is what locates it.
                    return fileByMd5("audios", path.substring("/livelock/audio/".length()));
                }
                return null;
            case "cloudconfig.example":
                // The cloud config file from "answers", with {files}/<name> and {md5:<name>} filled in for
                // the stand-in's files it names.
                return cloudConfig(data.getJSONObject("answers").getString(host + path));
            default:
                // The upload sinks the app calls (feedback, report upload, crash dump) take what they get.
                List<String> sinks = Arrays.asList("feedback.example/report", "report.example/livelock/kinfoc", "crash.example/dump");
                // The key joins host and path, e.g. "crash.example/dump"; any other host or path
                // gets null and so a 404.
                return sinks.contains(host + path) ? new JSONObject().put("code", 0) : null;
        }
    }

    /** From now on host/path is answered with the given file of standin/files (see "answers" in data.json). */
    public void answer(String hostAndPath, String file) throws JSONException {
        // Changes the loaded data in place, so the next cloud config request to that host/path
        // reads the new file.
        data.getJSONObject("answers").put(hostAndPath, file);
    }

    private byte[] cloudConfig(String file) throws Exception {
        // {files} is replaced first with the absolute base plus /files, so links in the config
        // point at this server.
        String text = new String(read("standin/files/" + file), StandardCharsets.UTF_8).replace("{files}", base + "/files");
        Matcher m = Pattern.compile("\\{md5:([^}]+)\\}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // Each {md5:name} becomes the hex digest of that file; hex contains no $ or \, so
            // appendReplacement copies it literally.
            m.appendReplacement(out, md5(m.group(1)));
        }
        m.appendTail(out);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONObject market(String path, Map<String, String> q) throws Exception {
        // Paging defaults to page 1 with 20 items per page; community uses 8 instead.
        int page = Integer.parseInt(q.containsKey("page") ? q.get("page") : "1");
        int pageNum = Integer.parseInt(q.containsKey("pagenum") ? q.get("pagenum") : "20");
        switch (path) {
            case "/livelock/category/list": {
                JSONArray all = data.getJSONArray("categories");
                return ok(data.optInt("category_version", 1), all.length(), page(all, page, pageNum));
            }
            case "/livelock/category/video/list": {
                // cateid is required, and 0 selects every video whatever its category.
                int cate = Integer.parseInt(q.get("cateid"));
                JSONArray all = new JSONArray();
                JSONArray videos = data.getJSONArray("videos");
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject v = videos.getJSONObject(i);
                    if (cate == 0 || v.getInt("cate_id") == cate) {
                        all.put(video(v));
                    }
                }
                return ok(data.optInt("video_version", 1), all.length(), page(all, page, pageNum));
            }
            case "/livelock/audio/version":
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("version", data.optInt("audio_version", 1)));
            case "/livelock/audio/list": {
                JSONArray all = new JSONArray();
                JSONArray audios = data.getJSONArray("audios");
                for (int i = 0; i < audios.length(); i++) {
                    // Copied through toString so the fields added below do not change the entries
                    // in data.
                    JSONObject a = new JSONObject(audios.getJSONObject(i).toString());
                    a.put("md5", md5(a.getString("file"))).put("audio_url", fileUrl(a.getString("file")))
                            .put("image_url", fileUrl(a.getString("image")));
                    all.put(a);
                }
                // Only this market list adds "code": 0 to the result ok builds.
                return ok(data.optInt("audio_version", 1), all.length(), page(all, page, pageNum)).put("code", 0);
            }
            case "/livelock/emoticon/list": {
                JSONArray all = new JSONArray();
                JSONArray groups = data.getJSONArray("emoticons");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject g = groups.getJSONObject(i);
                    JSONArray icons = new JSONArray();
                    JSONArray files = g.getJSONArray("files");
                    for (int j = 0; j < files.length(); j++) {
                        icons.put(new JSONObject().put("md5", md5(files.getString(j))).put("url", fileUrl(files.getString(j))));
                    }
                    all.put(new JSONObject().put("id", g.getInt("id")).put("priority", g.getInt("priority"))
                            .put("titles", g.getJSONArray("titles")).put("emoticons", icons));
                }
                // The emoticon list always reports version 1.
                return ok(1, all.length(), page(all, page, pageNum));
            }
            default:
                return null;
        }
    }

    /**
     * Builds one market video entry from its data.json item.
     */
    private JSONObject video(JSONObject v) throws Exception {
        JSONObject out = new JSONObject();
        String file = v.getString("file");
        String id = String.valueOf(v.getLong("id"));
        // The URLs carry the id as a "<id>-" prefix, so each video has its own name that handle
        // maps back to the shared file, while md5 is taken from the bare file.
        out.put("id", v.getLong("id")).put("cate_id", v.getInt("cate_id"))
                .put("video_url", fileUrl(id + "-" + file)).put("md5", md5(file))
                .put("share_url", fileUrl(id + "-" + file))
                .put("frame_url", fileUrl(v.getString("frame"))).put("frame_color", v.optString("frame_color", "#333333"))
                .put("type", v.optInt("type")).put("score", v.optInt("score")).put("truncate", v.optInt("truncate"))
                .put("likes", likes(id, v)).put("comments", v.optInt("comments"));
        if (v.has("file480")) {
            // The "<id>_480-" prefix still splits at the first '-', e.g. "7_480-clip480.mp4" is
            // served from "clip480.mp4".
            out.put("video480_url", fileUrl(id + "_480-" + v.getString("file480"))).put("video480_md5", md5(v.getString("file480")));
        }
        if (v.has("md5")) {
            // a video whose file does not match the md5 the list gives (a corrupt download)
            out.put("md5", v.getString("md5"));
        }
        return out;
    }

    /** The community API (POST with a JSON body). */
    private synchronized JSONObject community(String path, JSONObject req) throws Exception {
        int page = req.optInt("page", 1);
        int pageNum = req.optInt("pagenum", 8);
        JSONArray videos = data.optJSONArray("community");
        switch (path) {
            case "/livelock/community/video/list":
            case "/livelock/community/video/mylist": {
                boolean mine = path.endsWith("mylist");
                JSONArray all = new JSONArray();
                for (int i = 0; videos != null && i < videos.length(); i++) {
                    JSONObject v = videos.getJSONObject(i);
                    // Deleted items are skipped, and mylist keeps only items whose userid equals
                    // the request's; when both userids are absent, both read as "" and so match.
                    if (v.optBoolean("deleted") || (mine && !v.optString("userid").equals(req.optString("userid")))) {
                        continue;
                    }
                    String key = v.getString("key");
                    all.put(new JSONObject().put("key", key).put("video_url", fileUrl(key + "-" + v.getString("file")))
                            .put("frame_url", fileUrl(v.getString("frame"))).put("md5", md5(v.getString("file")))
                            .put("likes", likes(key, v)).put("title", v.optString("title"))
                            .put("createtime", v.optInt("createtime")).put("time_diff", v.optInt("time_diff"))
                            .put("comments", commentsOf(key).size())
                            .put("userinfo", new JSONObject().put("userid", v.optString("userid"))
                                    .put("avatar", fileUrl(v.optString("avatar"))).put("nickname", v.optString("nickname"))));
                }
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("counts", all.length()).put("items", page(all, page, pageNum)));
            }
            case "/livelock/community/video/like": {
                String key = req.getString("key");
                JSONObject liked = findCommunity(key);
                // An unknown community key falls back to a market video by id, so market likes
                // count too; a video with likes 5 stores 6, and an unknown key stores 1.
                likes.put(key, likes(key, liked != null ? liked : find("videos", "id", key)) + 1);
                return new JSONObject().put("code", 0);
            }
            case "/livelock/community/video/delete": {
                List<String> deleted = new ArrayList<>();
                // Accepts a string such as ["a", "b"] or a,b: brackets, quotes and spaces are
                // stripped and the rest is split on commas, giving a and b.
                for (String key : req.getString("keys").replaceAll("[\\[\\]\" ]", "").split(",")) {
                    JSONObject v = findCommunity(key);
                    if (v != null && v.optString("userid").equals(req.optString("userid"))) {
                        // Marks the item in data itself, and only when the requester's userid
                        // equals the owner's.
                        v.put("deleted", true);
                        deleted.add(key);
                    }
                }
                // deleted_keys is sent as a string such as "[a,b]", not as a JSON array.
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("deleted_keys", "[" + String.join(",", deleted) + "]"));
            }
            case "/livelock/community/video/comment/list": {
                JSONArray all = new JSONArray(commentsOf(req.getString("key")));
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("items", page(all, page, pageNum)));
            }
            case "/livelock/community/video/comment": {
                // The timestamp is in seconds, and the comment's nickname is the requester's
                // userid.
                long id = nextCommentId++;
                long now = System.currentTimeMillis() / 1000;
                // Inserted at index 0, so the comment list shows the newest comment first.
                commentsOf(req.getString("key")).add(0, new JSONObject().put("id", id).put("comment", req.getString("comment"))
                        .put("createtime", now).put("userinfo", new JSONObject().put("avatar", "").put("nickname", req.optString("userid"))));
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("id", id).put("createtime", now));
            }
            default:
                return null;
        }
    }

    private JSONObject findCommunity(String key) throws JSONException {
        return find("community", "key", key);
    }

    /** The item of the data's list whose field is the key (a market video by "id", a community one by "key"). */
    private JSONObject find(String list, String field, String key) throws JSONException {
        JSONArray items = data.optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).optString(field).equals(key)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private int likes(String key, JSONObject v) {
        Integer n = likes.get(key);
        // A changed count comes first, then the item's own "likes", then 0 when there is no item.
        return n != null ? n : (v == null ? 0 : v.optInt("likes"));
    }

    /**
     * Copies data's comments for the key once; later posts add to the cached list, which still
     * holds the same JSONObjects.
     */
    private List<JSONObject> commentsOf(String key) throws JSONException {
        List<JSONObject> list = comments.get(key);
        if (list == null) {
            list = new ArrayList<>();
            JSONArray given = data.optJSONObject("comments") == null ? null : data.getJSONObject("comments").optJSONArray(key);
            for (int i = 0; given != null && i < given.length(); i++) {
                list.add(given.getJSONObject(i));
            }
            comments.put(key, list);
        }
        return list;
    }

    /**
     * Hashes each file of the section in turn on every request, and the first match wins.
     */
    private byte[] fileByMd5(String section, String md5) throws Exception {
        JSONArray items = data.getJSONArray(section);
        for (int i = 0; i < items.length(); i++) {
            String file = items.getJSONObject(i).getString("file");
            if (md5(file).equals(md5)) {
                return read("standin/files/" + file);
            }
        }
        return null;
    }

    /**
     * Wraps version, total count and the page's items in "data", without a "code" field.
     */
    private static JSONObject ok(int version, int counts, JSONArray items) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("version", version).put("counts", counts).put("items", items));
    }

    private static JSONArray page(JSONArray all, int page, int pageNum) throws JSONException {
        JSONArray out = new JSONArray();
        // Pages start at 1: with 20 items and pagenum 8, page 2 gives indices 8 to 15, page 3
        // gives 16 to 19, and later pages are empty.
        for (int i = (page - 1) * pageNum; i < Math.min(all.length(), page * pageNum); i++) {
            out.put(all.get(i));
        }
        return out;
    }

    /** The md5 of a file of standin/files, as lowercase hex. */
    public static String md5(String file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(read("standin/files/" + file));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Formatting a byte with %02x uses its unsigned value, so -1 becomes "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Splits the raw query on '&'; pairs without '=' or with an empty name are dropped, only
     * values are URL-decoded, and a repeated name keeps its last value.
     */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    static byte[] read(String resource) throws IOException {
        // Looks the name up on the test classpath and gives null, not an exception, when the
        // resource is absent.
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(resource);
        return in == null ? null : readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read gives -1 at the end of the stream, which ends the loop; the stream is closed once
        // all of it is read.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body, so empty answers such as 404 and 503
        // send headers only.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        // Closing the response body completes the exchange.
        out.close();
    }
}
