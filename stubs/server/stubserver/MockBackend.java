// Stand-in for the app's backend server: an in-memory replacement (JDK HTTP server) for the API under /api/, the Qiniu upload host (/upload) and its file domain (/files/).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves every ApiService endpoint as POST /api/&lt;path&gt; (parameters from the JSON body the app's
 * HeaderInterceptor sends, or from the query string / a form body), answering in the app's envelope
 * {code, msg, data[, page]}. Everything lives in memory and starts from a small seed on each start().
 * Settings (system properties): stub.server.accessTtl / stub.server.refreshTtl (token lifetimes, seconds).
 */
public class MockBackend {
    /**
     * Holds every record in memory and answers each API call under the class lock, and also plays
     * Qiniu's upload host and file domain on its own port, where Qiniu uses separate hosts and
     * signs tokens with the account's secret key rather than a random one made at each start.
     */
    static final String OK = "000000", EXPIRED = "003001", NO_LOGIN = "003002", BAD_REFRESH = "003003",
            BAD_CODE = "003004", BAD_PARAM = "001001", NOT_FOUND = "002001", FORBIDDEN = "002003";

    private static HttpServer server;
    private static ExecutorService pool;
    private static Db db;
    private static final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private static final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom random = new SecureRandom();

    // ------------------------------------------------------------------ lifecycle and test accessors

    /** Starts a fresh server on 127.0.0.1 (port 0 = a free port) and returns its API base URL. */
    public static synchronized String start(int port) throws IOException {
        stop();
        db = new Db();
        files.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "mock-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", MockBackend::handle);
        server.start();
        seed("127.0.0.1:" + server.getAddress().getPort());
        return baseUrl();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** The API base URL the app is pointed at, e.g. http://127.0.0.1:PORT/api/ (null when stopped). */
    public static synchronized String baseUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The last verification code sent to a phone (what the SMS would have carried), or null. */
    public static synchronized String lastCode(String phone) {
        return db == null ? null : db.lastCodes.get(phone);
    }

    /** The IM token last given to the user of this phone (what getToken answered), or null. */
    public static synchronized String imToken(String phone) {
        return db == null ? null : db.users.values().stream().filter(u -> phone.equals(u.phone)).map(u -> u.imToken).findFirst().orElse(null);
    }

    /** Makes every access token issued so far expired (the next call with one gets "003001"). */
    public static synchronized void expireAccessTokens() {
        for (Token t : db.access.values()) t.expires = 0;
    }

    /** Adds an advert (as the operators' console would), picture from the file domain; returns its id. */
    public static synchronized String addAdvert(String name, int jumpType, String jumpUrl) {
        Ad a = new Ad();
        a.id = db.id();
        a.advert = true;
        a.name = name;
        a.pics = listOf("http://127.0.0.1:" + server.getAddress().getPort() + "/files/seed/banner.png");
        a.advType = "1";
        a.jumpType = jumpType;
        a.jumpUrl = jumpUrl;
        db.ads.put(a.id, a);
        return a.id;
    }

    /** How often an advert or banner was opened (openAdvertise / banner open). */
    public static synchronized int opens(String id) {
        return db.ads.get(id).opens;
    }

    /** Puts a file on the file domain (as an upload would) and returns its URL. */
    public static String putFile(String key, byte[] data) {
        files.put(key, new StoredFile(data, mime(key, data)));
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + key;
    }

    public static void main(String[] args) throws Exception {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(url);
    }

    // ------------------------------------------------------------------ model

    static class User {
        String id, phone = "", nickname, avatarUrl = "", motto = "", unionId, openId, imToken;
        long created = now(), quietUntil;
        Set<String> followees = new LinkedHashSet<>();
    }

    static class Content {
        String id, userId, title, text, html, ext, bizId, bizOrderId, bizUserId, videoSd, videoHd, videoCover,
                location, circleId;
        int type, bizType, width, height;
        double lat, lon;
        long created = now();
        List<String> pics, at, subjects;
        Set<String> likers = new LinkedHashSet<>();
    }

    static class Comment {
        String id, contentId, commentId, userId, toUserId, text;
        long created = now();
    }

    static class Topic {
        String id, title;
        int uses;
    }

    static class Circle {
        String id, masterId, name, avatarUrl, comment;
        Map<String, Long> seen = new HashMap<>();
    }

    static class Ad {
        String id, name, advType, jumpUrl;
        List<String> pics;
        int jumpType, bannerType, opens, exposures;
        boolean advert;
    }

    static class Biz {
        String idCode, name, content, address, publisher, picture;
        int type, monthSale, saleCount, groupNum;
        double lat, lon, price, originalPrice;
        long groupStart, groupEnd;
    }

    static class Proc {
        String id, userId, url, text, host;
        volatile int status;
        Map<String, Object> draft;
    }

    static class Msg {
        String toUserId, info, context;
        int type;
        long created = now();
    }

    static class Token {
        String userId;
        long expires;

        Token(String userId, long ttlSeconds) {
            this.userId = userId;
            this.expires = now() + ttlSeconds * 1000;
        }
    }

    static class StoredFile {
        final byte[] data;
        final String mime;

        StoredFile(byte[] data, String mime) {
            this.data = data;
            this.mime = mime;
        }
    }

    static class Db {
        int seq = 10000;
        final byte[] secret = new byte[20];
        final Map<String, User> users = new LinkedHashMap<>();
        final Map<String, Content> contents = new LinkedHashMap<>();
        final Map<String, Comment> comments = new LinkedHashMap<>();
        final Map<String, Comment> replies = new LinkedHashMap<>();
        final Map<String, Topic> topics = new LinkedHashMap<>();
        final Map<String, Circle> circles = new LinkedHashMap<>();
        final Map<String, Ad> ads = new LinkedHashMap<>();
        final Map<String, Biz> businesses = new LinkedHashMap<>();
        final Map<String, Proc> procs = new LinkedHashMap<>();
        final List<Msg> messages = new ArrayList<>();
        final Map<String, Token> access = new HashMap<>(), refresh = new HashMap<>();
        final Map<String, String> lastCodes = new HashMap<>();
        final Map<String, long[]> codes = new HashMap<>();
        final Map<String, String[]> wechatPending = new HashMap<>();
        final Map<String, String> replays = new HashMap<>();
        String instructions;

        Db() {
            random.nextBytes(secret);
        }

        String id() {
            return String.valueOf(++seq);
        }
    }

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Page {
        final List<?> list;
        final int pageNum, pageSize, total;

        Page(List<?> all, int pageNum, int pageSize) {
            this.pageNum = Math.max(1, pageNum);
            this.pageSize = pageSize < 1 ? 10 : Math.min(pageSize, 100);
            this.total = all.size();
            int from = Math.min(total, (this.pageNum - 1) * this.pageSize);
            this.list = new ArrayList<>(all.subList(from, Math.min(total, from + this.pageSize)));
        }

        /** The same page with its items turned into views. */
        Page(Page src, List<?> views) {
            this.list = views;
            this.pageNum = src.pageNum;
            this.pageSize = src.pageSize;
            this.total = src.total;
        }
    }

    /** One API call: its parameters, the caller (if any) and the host it was reached on. */
    static class Req {
        final Map<String, List<String>> params = new HashMap<>();
        String path, host, token;
        User user;

        String s(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0).trim();
        }

        int i(String name, int def) {
            try {
                return (int) Double.parseDouble(s(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String name) {
            try {
                return Double.parseDouble(s(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            for (String key : new String[]{name, name + "[]"}) {
                for (String v : params.getOrDefault(key, new ArrayList<>())) out.addAll(splitIds(v));
            }
            return out;
        }

        User me() {
            if (user == null) throw new Fail(NO_LOGIN, "请先登录");
            return user;
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                StoredFile f = files.get(path.substring(7));
                // Only a single bytes=N- or bytes=N-M range is honoured, e.g. bytes=100- on a
                // 1000-byte file gives 206 with bytes 100-999/1000; a suffix range such as
                // bytes=-500, several ranges, or a start at or past the end get the whole file
                // with 200, which HTTP lets a server send in place of a partial answer.
                Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
                if (f == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else if (range.matches() && Integer.parseInt(range.group(1)) < f.data.length) {
                    // players ask for parts of a video
                    int from = Integer.parseInt(range.group(1));
                    int to = range.group(2).isEmpty() ? f.data.length - 1 : Math.min(f.data.length - 1, Integer.parseInt(range.group(2)));
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.data.length);
                    send(ex, 206, f.mime, Arrays.copyOfRange(f.data, from, to + 1));
                } else {
                    ex.getResponseHeaders().set("Accept-Ranges", "bytes");
                    send(ex, 200, f.mime, f.data);
                }
            } else if (path.equals("/upload")) {
                upload(ex);
            } else if (path.startsWith("/api/") && routes.containsKey(path.substring(5))) {
                api(ex, path.substring(5));
            } else {
                send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.path = path;
        r.host = hostOf(ex);
        parseForm(ex.getRequestURI().getRawQuery(), r);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonArray()) {
                    for (JsonElement item : v.getAsJsonArray()) r.add(e.getKey(), item.isJsonPrimitive() ? item.getAsString() : item.toString());
                } else if (!v.isJsonNull()) {
                    r.add(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else if (!body.isEmpty()) {
            parseForm(body, r);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth == null ? "" : auth.replaceFirst("^(?i)bearer\\s+", "").trim();
        Map<String, Object> env = new LinkedHashMap<>();
        synchronized (MockBackend.class) {
            try {
                if (!r.token.isEmpty() && !path.startsWith("v1/open/account/")) {
                    Token t = db.access.get(r.token);
                    if (t != null && t.expires <= now()) throw new Fail(EXPIRED, "登录已过期");
                    if (t != null) r.user = db.users.get(t.userId);
                }
                // A request token makes the call idempotent: a replayed call gets the first answer again.
                String replayKey = r.s("reqToken").isEmpty() ? null : path + "|" + r.s("reqToken") + "|" + (r.user == null ? "" : r.user.id);
                if (replayKey != null && db.replays.containsKey(replayKey)) {
                    send(ex, 200, "application/json; charset=utf-8", db.replays.get(replayKey).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object data = routes.get(path).apply(r);
                env.put("code", OK);
                env.put("msg", "ok");
                if (data instanceof Page) {
                    Page p = (Page) data;
                    env.put("data", p.list);
                    env.put("page", m("pageNum", p.pageNum, "pageSize", p.pageSize, "total", p.total));
                } else {
                    env.put("data", data);
                }
                if (replayKey != null) db.replays.put(replayKey, gson.toJson(env));
            } catch (Fail e) {
                env.put("code", e.code);
                env.put("msg", e.getMessage());
            }
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu-style upload: POST /upload?key=K, header "Authorization: UpToken &lt;token&gt;", the file bytes as body. */
    private static void upload(HttpExchange ex) throws IOException {
        Req r = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), r);
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String token = auth.startsWith("UpToken ") ? auth.substring(8).trim() : "";
        byte[] data = ex.getRequestBody().readAllBytes();
        String[] parts = token.split(":");
        String error = null;
        String key = r.s("key");
        // The token must be three colon-separated parts whose middle is the HMAC of the last under
        // this start's random secret, so tokens from an earlier start are refused; the first part,
        // the access key in Qiniu's format, is never checked, unlike Qiniu, which looks the key
        // up.
        if (parts.length != 3 || !parts[1].equals(sign(parts[2]))) {
            error = "bad token";
        } else {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            String scope = policy.get("scope").getAsString();
            if (policy.get("deadline").getAsLong() * 1000 < now()) error = "expired token";
            else if (scope.contains(":") && !scope.substring(scope.indexOf(':') + 1).equals(key)) error = "key doesn't match with scope";
            else if (key.isEmpty()) key = "files/" + sha1(data);
            else if (data.length == 0) error = "file is empty";
        }
        if (error != null) {
            send(ex, 401, "application/json", gson.toJson(m("error", error)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        files.put(key, new StoredFile(data, mime(key, data)));
        // hash is the hex SHA-1 of the body, and a keyless upload is stored as files/ plus that
        // value; Qiniu answers with its own etag, a different encoding, and names a keyless file
        // by that etag.
        send(ex, 200, "application/json", gson.toJson(m("key", key, "hash", sha1(data), "fsize", data.length)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parseForm(String raw, Req r) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                r.add(URLDecoder.decode(k, "UTF-8").replaceAll("\\{}$", ""), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
    }

    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + server.getAddress().getPort();
    }

    // ------------------------------------------------------------------ helpers

    static long now() {
        return System.currentTimeMillis();
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return map;
    }

    static <T> List<T> listOf(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    static List<String> splitIds(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String part : s.replaceAll("[\\[\\]\"]", "").split(",")) if (!part.trim().isEmpty()) out.add(part.trim());
        return out;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(db.secret, "HmacSHA1"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String mime(String key, byte[] data) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".webp")) return "image/webp";
        if (k.endsWith(".mp4") || isMp4(data)) return "video/mp4";
        return "application/octet-stream";
    }

    static boolean isMp4(byte[] d) {
        return d != null && d.length > 8 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p';
    }

    static int num(String s, String name) {
        Matcher mt = Pattern.compile("[?&]" + name + "=(\\d+)").matcher(s == null ? "" : s);
        return mt.find() ? Integer.parseInt(mt.group(1)) : 0;
    }

    static String need(Req r, String name, String what) {
        String v = r.s(name);
        if (v.isEmpty()) throw new Fail(BAD_PARAM, what + "不能为空");
        return v;
    }

    static <T> T found(T t, String what) {
        if (t == null) throw new Fail(NOT_FOUND, what + "不存在");
        return t;
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    static long ttl(String name, long def) {
        return Long.getLong("stub.server." + name, def);
    }

    static byte[] png(int w, int h, Color color) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) img.setRGB(x, y, color.getRGB() ^ ((x / 16 + y / 16) % 2 == 0 ? 0 : 0x202020));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ views (field names as the app's entities)

    static Map<String, Object> person(User u, User viewer) {
        int fans = 0, contents = 0;
        for (User o : db.users.values()) if (o.followees.contains(u.id)) fans++;
        for (Content c : db.contents.values()) if (c.userId.equals(u.id)) contents++;
        return m("userId", u.id, "nickname", u.nickname, "nickName", u.nickname, "avatarUrl", u.avatarUrl, "motto", u.motto,
                "telephone", mask(u.phone), "hasFollowed", viewer != null && viewer.followees.contains(u.id), "show", true,
                "fansNum", fans, "followNum", u.followees.size(), "contentNum", contents);
    }

    static Map<String, Object> author(String userId) {
        User u = db.users.get(userId);
        return m("userId", userId, "nickname", u == null ? "" : u.nickname, "avatarUrl", u == null ? "" : u.avatarUrl);
    }

    static List<Comment> commentsOf(String contentId) {
        return db.comments.values().stream().filter(c -> c.contentId.equals(contentId))
                .sorted(Comparator.comparingLong((Comment c) -> c.created).reversed()).collect(Collectors.toList());
    }

    static List<Comment> repliesOf(String commentId) {
        return db.replies.values().stream().filter(c -> c.commentId.equals(commentId)).collect(Collectors.toList());
    }

    static Map<String, Object> reply(Comment c) {
        User from = db.users.get(c.userId), to = c.toUserId == null ? null : db.users.get(c.toUserId);
        return m("id", c.id, "createTime", time(c.created), "content", c.text, "replyFromUserId", c.userId,
                "replyFromUserName", from.nickname, "replyFromUserAvatarUrl", from.avatarUrl,
                "replyToUserId", to == null ? "" : to.id, "replyToUserName", to == null ? "" : to.nickname,
                "replyToUserAvatarUrl", to == null ? "" : to.avatarUrl,
                "commentId", c.commentId == null ? c.id : c.commentId, "contentId", c.contentId);
    }

    static Map<String, Object> comment(Comment c) {
        List<Comment> replies = repliesOf(c.id);
        return m("id", c.id, "contentId", c.contentId, "userId", c.userId, "content", c.text, "createTime", time(c.created),
                "socialPerson", author(c.userId), "replyCount", replies.size(),
                "latestReplyList", replies.stream().limit(3).map(MockBackend::reply).collect(Collectors.toList()));
    }

    static Map<String, Object> content(Content c, User viewer) {
        List<Comment> comments = commentsOf(c.id);
        int replies = 0;
        for (Comment cm : comments) replies += repliesOf(cm.id).size();
        Circle circle = c.circleId == null ? null : db.circles.get(c.circleId);
        return m("id", c.id, "userId", c.userId, "title", c.title, "content", c.text, "contentHtml", c.html, "contentExt", c.ext,
                "type", c.type, "bizType", c.bizType, "bizId", c.bizId, "bizOrderId", c.bizOrderId, "bizUserId", c.bizUserId,
                "width", c.width, "height", c.height, "author", author(c.userId),
                "pictureUrlList", c.pics, "pictureSmallUrlList", c.pics, "pictureScaleSmallUrlList", c.pics,
                "videoSdUrl", c.videoSd, "videoHdUrl", c.videoHd, "videoCoverUrl", c.videoCover, "videoCoverSmallUrl", c.videoCover,
                "atPersonList", c.at, "subjectIdList", c.subjects, "subjectId", c.subjects.isEmpty() ? "" : c.subjects.get(0),
                "publishLocation", c.location, "latitude", c.lat, "longitude", c.lon, "districtId", "",
                "createTime", time(c.created), "updateTime", time(c.created), "version", 1, "deleteFlag", 0, "openess", 0, "pointsFlag", 0,
                "likeCount", c.likers.size(), "hasLiked", viewer != null && c.likers.contains(viewer.id),
                "commentCount", comments.size() + replies,
                "latestReplyList", comments.stream().limit(3).map(MockBackend::reply).collect(Collectors.toList()),
                "circleId", c.circleId, "circleName", circle == null ? "" : circle.name, "circleAvatarUrl", circle == null ? "" : circle.avatarUrl);
    }

    static List<Content> newest(java.util.function.Predicate<Content> filter) {
        return db.contents.values().stream().filter(filter)
                .sorted(Comparator.comparingLong((Content c) -> c.created).reversed()).collect(Collectors.toList());
    }

    static Page contentPage(Req r, java.util.function.Predicate<Content> filter) {
        Page p = new Page(newest(filter), r.i("pageNum", 1), r.i("pageSize", 10));
        List<Object> views = new ArrayList<>();
        for (Object c : p.list) views.add(content((Content) c, r.user));
        return new Page(p, views);
    }

    static List<User> recommended(User viewer) {
        List<User> list = db.users.values().stream().filter(u -> viewer == null || !u.id.equals(viewer.id)).collect(Collectors.toList());
        Map<String, Integer> fans = new HashMap<>();
        for (User u : db.users.values()) for (String f : u.followees) fans.merge(f, 1, Integer::sum);
        list.sort(Comparator.comparingInt((User u) -> -fans.getOrDefault(u.id, 0)).thenComparingLong(u -> u.created));
        return list;
    }

    static Page userPage(Req r, List<User> users, boolean withContents) {
        Page p = new Page(users, r.i("pageNum", 1), r.i("pageSize", 10));
        List<Object> views = new ArrayList<>();
        for (Object o : p.list) {
            User u = (User) o;
            Map<String, Object> v = person(u, r.user);
            if (withContents) {
                v.put("latestContents", newest(c -> c.userId.equals(u.id)).stream().limit(3).map(c -> content(c, r.user)).collect(Collectors.toList()));
            }
            views.add(v);
        }
        return new Page(p, views);
    }

    static List<Circle> myCircles(User u) {
        return db.circles.values().stream().filter(c -> c.masterId.equals(u.id) || u.followees.contains(c.masterId)).collect(Collectors.toList());
    }

    static Map<String, Object> circle(Circle c, User viewer) {
        int fans = 1, unread = 0;
        for (User u : db.users.values()) if (u.followees.contains(c.masterId)) fans++;
        boolean member = viewer != null && myCircles(viewer).contains(c);
        long seen = member ? c.seen.getOrDefault(viewer.id, 0L) : Long.MAX_VALUE;
        for (Content ct : db.contents.values()) if (c.id.equals(ct.circleId) && ct.created > seen && !ct.userId.equals(viewer.id)) unread++;
        return m("id", c.id, "name", c.name, "avatarUrl", c.avatarUrl, "comment", c.comment, "fansNum", fans,
                "masterId", c.masterId, "unreadNum", unread);
    }

    static Map<String, Object> ad(Ad a) {
        return m("id", a.id, "advertiseName", a.name, "pictureUrlList", a.pics, "advertiseType", a.advType,
                "jumpUrl", a.jumpUrl, "jumpType", a.jumpType, "openCount", a.opens, "exposureCount", a.exposures);
    }

    static Map<String, Object> loginUser(User u, boolean tokens) {
        Map<String, Object> v = m("accessToken", "", "refreshToken", "", "reqId", "", "userName", u.nickname, "avatarUrl", u.avatarUrl,
                "bindTelephone", !u.phone.isEmpty(), "wechatUnionId", u.unionId, "wechatOpenId", u.openId, "distinctId", u.id, "userId", u.id);
        if (tokens) {
            String a = randomHex(16), f = randomHex(16);
            db.access.put(a, new Token(u.id, ttl("accessTtl", 7200)));
            db.refresh.put(f, new Token(u.id, ttl("refreshTtl", 30L * 24 * 3600)));
            v.put("accessToken", a);
            v.put("refreshToken", f);
        }
        return v;
    }

    static User userByPhone(String phone, String nickname) {
        for (User u : db.users.values()) if (u.phone.equals(phone)) return u;
        User u = newUser(nickname == null || nickname.isEmpty() ? mask(phone) : nickname, "");
        u.phone = phone;
        return u;
    }

    static User newUser(String nickname, String avatarUrl) {
        User u = new User();
        u.id = java.util.UUID.randomUUID().toString();
        u.nickname = nickname;
        u.avatarUrl = avatarUrl;
        db.users.put(u.id, u);
        message(u.id, 4, "系统通知", "欢迎加入，" + nickname);
        return u;
    }

    static void message(String to, int type, String info, String context) {
        Msg msg = new Msg();
        msg.toUserId = to;
        msg.type = type;
        msg.info = info;
        msg.context = context;
        db.messages.add(msg);
    }

    static void checkCode(String phone, String code) {
        long[] c = db.codes.get(phone);
        if (c == null || c[1] < now()) throw new Fail(BAD_CODE, "验证码已失效，请重新获取");
        if (!String.format("%06d", c[0]).equals(code)) throw new Fail(BAD_CODE, "验证码错误");
        db.codes.remove(phone);
    }

    static Topic topicByTitle(String title) {
        String t = title.replaceFirst("^#", "").trim();
        if (t.isEmpty()) throw new Fail(BAD_PARAM, "话题名称不能为空");
        for (Topic topic : db.topics.values()) if (topic.title.equals(t)) return topic;
        Topic topic = new Topic();
        topic.id = db.id();
        topic.title = t;
        db.topics.put(topic.id, topic);
        return topic;
    }

    static Map<String, Object> qiniuToken(Req r, String key) {
        long deadline = now() / 1000 + 3600;
        String upHost = "http://" + r.host;
        String policy = Base64.getUrlEncoder().withoutPadding().encodeToString(gson.toJson(m("scope", "public:" + key, "deadline", deadline, "upHost", upHost)).getBytes(StandardCharsets.UTF_8));
        String noKey = Base64.getUrlEncoder().withoutPadding().encodeToString(gson.toJson(m("scope", "public", "deadline", deadline, "upHost", upHost)).getBytes(StandardCharsets.UTF_8));
        // The upload host and file domain are this server, reached through the Host the app used,
        // and the access key part is the fixed word stub, so these tokens work only against this
        // server; Qiniu would check the signature with the account's own key.
        return m("key", key, "upToken", "stub:" + sign(policy) + ":" + policy, "domainName", upHost + "/files",
                "keySm", key, "smUrl", upHost + "/files", "noKeyUpToken", "stub:" + sign(noKey) + ":" + noKey);
    }

    static String extension(String fileName, String def) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
        return ext.matches("[A-Za-z0-9]{1,5}") ? ext.toLowerCase() : def;
    }

    // ------------------------------------------------------------------ third-party link fetch (a process polled until done)

    static final Pattern URL_RE = Pattern.compile("https?://[^\\s\"'<>，。]+");

    static void fetchThird(Proc p) {
        try {
            byte[][] got = get(p.url);
            byte[] video = null, cover = null;
            if (isMp4(got[1]) || new String(got[0], StandardCharsets.UTF_8).startsWith("video/")) {
                video = got[1];
            } else {
                String page = new String(got[1], StandardCharsets.UTF_8);
                Matcher v = Pattern.compile("https?://[^\\s\"'<>]+\\.mp4[^\\s\"'<>]*").matcher(page);
                if (v.find()) video = get(v.group())[1];
                Matcher c = Pattern.compile("https?://[^\\s\"'<>]+\\.(jpe?g|png|webp)[^\\s\"'<>]*").matcher(page);
                if (c.find()) cover = get(c.group())[1];
            }
            if (video == null || !isMp4(video)) throw new IOException("no video at " + p.url);
            String base = "http://" + p.host + "/files/";
            files.put("third/" + p.id + ".mp4", new StoredFile(video, "video/mp4"));
            String coverUrl = "";
            if (cover != null) {
                files.put("third/" + p.id + ".jpg", new StoredFile(cover, mime("c.jpg", cover)));
                coverUrl = base + "third/" + p.id + ".jpg";
            }
            synchronized (MockBackend.class) {
                List<Map<String, Object>> subjects = new ArrayList<>();
                Matcher t = Pattern.compile("#([^#\\s@]+)").matcher(p.text);
                while (t.find()) {
                    Topic topic = topicByTitle(t.group(1));
                    subjects.add(m("index", t.start(), "subjectId", topic.id, "subjectName", topic.title));
                }
                p.draft = m("draftId", p.id, "sourceType", "douyin", "mediaType", "video", "content", p.text,
                        "videoInfo", m("videoHdUrl", base + "third/" + p.id + ".mp4", "coverUrl", coverUrl, "duration", duration(video)),
                        "imageInfo", m("pictureUrlList", coverUrl.isEmpty() ? new ArrayList<>() : listOf(coverUrl)),
                        "subjectIdList", subjects);
                p.status = 1;
            }
        } catch (Exception e) {
            p.status = 2;
        }
    }

    /** GET a URL: {content type, body}. */
    static byte[][] get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        c.setInstanceFollowRedirects(true);
        if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
        try (InputStream in = c.getInputStream()) {
            return new byte[][]{String.valueOf(c.getContentType()).getBytes(StandardCharsets.UTF_8), in.readAllBytes()};
        }
    }

    /** Seconds, read from the MP4 movie header box ("0" when absent). */
    static String duration(byte[] d) {
        for (int i = 4; i + 36 < d.length; i++) {
            if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
                boolean v1 = d[i + 4] == 1;
                long scale = be(d, v1 ? i + 24 : i + 16, 4), dur = be(d, v1 ? i + 28 : i + 20, v1 ? 8 : 4);
                return scale == 0 ? "0" : String.valueOf(dur / (double) scale);
            }
        }
        return "0";
    }

    static long be(byte[] d, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) v = (v << 8) | (d[off + i] & 0xff);
        return v;
    }

    // ------------------------------------------------------------------ endpoints

    static void route(String path, Function<Req, Object> f) {
        routes.put(path, f);
    }

    static {
        // accounts and login
        route("v1/open/account/getVerificationCode", r -> {
            String phone = r.s("telephone");
            if (!phone.matches("1\\d{10}")) throw new Fail(BAD_PARAM, "请输入正确手机号码");
            int code = random.nextInt(1000000);
            db.codes.put(phone, new long[]{code, now() + 5 * 60 * 1000});
            db.lastCodes.put(phone, String.format("%06d", code));
            // No SMS is sent: the code is only printed and kept for lastCode.
            System.out.println("[mock-backend] sms to " + phone + ": " + String.format("%06d", code));
            return 60;
        });
        route("v1/open/account/loginWithVerificationCode", r -> {
            String phone = need(r, "telephone", "手机号");
            checkCode(phone, need(r, "verificationCode", "验证码"));
            return loginUser(userByPhone(phone, r.s("userName")), true);
        });
        route("v1/open/account/loginWithUmengOneClick", r -> {
            String token = need(r, "umengToken", "一键登录令牌");
            // Takes the phone number from the token text, or from its Base64 decoding, so a token
            // with no visible number fails here; a U-Verify token carries no readable number and
            // is exchanged through Umeng's service for it.
            Matcher mt = Pattern.compile("1\\d{10}").matcher(token);
            if (!mt.find()) {
                try {
                    mt = Pattern.compile("1\\d{10}").matcher(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException ignored) {
                }
                if (!mt.find(0)) throw new Fail("003006", "一键登录失败，请使用其他方式登录");
            }
            return loginUser(userByPhone(mt.group(), null), true);
        });
        route("v1/open/account/loginWithWechatMiniOauthor", r -> {
            // The code stands for the WeChat user who authorised; the same code always names the same user.
            String hash = sha1(need(r, "wechatCode", "微信授权码").getBytes(StandardCharsets.UTF_8));
            String unionId = "wxu" + hash.substring(0, 20), openId = "wxo" + hash.substring(20);
            for (User u : db.users.values()) if (unionId.equals(u.unionId)) return loginUser(u, true);
            String reqId = randomHex(8);
            String name = "微信用户" + hash.substring(0, 4);
            db.wechatPending.put(reqId, new String[]{unionId, openId, name});
            return m("accessToken", "", "refreshToken", "", "reqId", reqId, "userName", name, "avatarUrl", "",
                    "bindTelephone", false, "wechatUnionId", unionId, "wechatOpenId", openId, "distinctId", "");
        });
        route("v1/open/account/bindTelephone", r -> {
            String phone = need(r, "telephone", "手机号");
            String[] pending = db.wechatPending.get(r.s("reqId"));
            if (pending == null || !pending[0].equals(r.s("wechatUnionId"))) throw new Fail(BAD_PARAM, "微信授权已失效，请重新登录");
            checkCode(phone, need(r, "verificationCode", "验证码"));
            User u = userByPhone(phone, r.s("userName").isEmpty() ? pending[2] : r.s("userName"));
            if (u.unionId != null && !u.unionId.equals(pending[0])) throw new Fail(FORBIDDEN, "该手机号已绑定其他微信");
            u.unionId = pending[0];
            u.openId = pending[1];
            if (u.avatarUrl.isEmpty()) u.avatarUrl = r.s("avatarUrl");
            db.wechatPending.remove(r.s("reqId"));
            return loginUser(u, true);
        });
        route("v1/open/account/loginRefresh", r -> {
            // a refresh token stays good until its own lifetime ends, so overlapping refreshes all succeed
            Token t = db.refresh.get(r.s("refreshToken"));
            if (t == null || t.expires <= now() || !db.users.containsKey(t.userId)) throw new Fail(BAD_REFRESH, "登录已失效，请重新登录");
            return loginUser(db.users.get(t.userId), true);
        });

        // persons and follows
        route("v1/open/social/person/getPersonByUserId", r -> person(r.s("id").isEmpty() ? r.me() : found(db.users.get(r.s("id")), "用户"), r.user));
        route("v1/social/person/follow", r -> {
            User me = r.me(), other = found(db.users.get(need(r, "id", "用户id")), "用户");
            if (other == me) throw new Fail(BAD_PARAM, "不能关注自己");
            boolean followed = me.followees.add(other.id);
            if (followed) message(other.id, 3, "新增关注", me.nickname + " 关注了你");
            else me.followees.remove(other.id);
            return m("isDel", followed ? 0 : 1, "autoScrollNext", false);
        });
        route("v1/social/person/getFolloweeStatus", r -> {
            Map<String, Boolean> status = new LinkedHashMap<>();
            for (String id : r.list("followerUserIds")) status.put(id, r.me().followees.contains(id));
            return status;
        });
        route("v1/social/person/search", r -> {
            String kw = r.s("nickname").toLowerCase();
            return userPage(r, recommended(r.me()).stream().filter(u -> u.nickname.toLowerCase().contains(kw)).collect(Collectors.toList()), false);
        });
        route("v1/open/social/person/getRecommendPersonPage", r -> userPage(r, recommended(r.user), false));
        route("v1/open/social/person/getRecommendPersonWithContentPage", r -> userPage(r,
                recommended(r.user).stream().filter(u -> db.contents.values().stream().anyMatch(c -> c.userId.equals(u.id))).collect(Collectors.toList()), true));
        route("v1/open/social/person/getRecommendPersonWithquietStatusPage", r ->
                r.user != null && r.user.quietUntil > now() ? new ArrayList<>() : userPage(r, recommended(r.user), false).list);
        route("v1/social/person/updateRecommendPersonQuietStatus", r -> {
            r.me().quietUntil = now() + 24L * 3600 * 1000;
            return time(r.me().quietUntil);
        });
        route("v1/social/person/isRecommendQuietNow", r -> m("quietFlag", r.me().quietUntil > now()));

        // contents, likes, comments and replies
        Function<Req, Object> create = r -> {
            User me = r.me();
            Content c = new Content();
            c.pics = splitIds(r.s("pictureUrlList"));
            c.videoHd = r.s("videoHdUrl");
            c.videoSd = r.s("videoSdUrl").isEmpty() ? c.videoHd : r.s("videoSdUrl");
            c.videoCover = r.s("videoCoverUrl");
            if (c.pics.isEmpty() && c.videoHd.isEmpty()) throw new Fail(BAD_PARAM, "请上传图片或视频");
            if (c.pics.size() > 9) throw new Fail(BAD_PARAM, "最多上传9张图片");
            c.subjects = splitIds(r.s("subjectIdList")).stream().filter(db.topics::containsKey).collect(Collectors.toList());
            c.at = splitIds(r.s("atPersonList"));
            c.circleId = r.s("circleId").isEmpty() ? null : r.s("circleId");
            if (c.circleId != null && !myCircles(me).contains(found(db.circles.get(c.circleId), "圈子"))) throw new Fail(FORBIDDEN, "你还不是该圈子的成员");
            c.id = db.id();
            c.userId = me.id;
            c.type = r.i("type", 0);
            c.bizType = r.i("bizType", 0);
            c.bizId = r.s("bizId");
            c.bizOrderId = r.s("bizOrderId");
            c.bizUserId = r.s("bizUserId");
            c.title = r.s("title");
            c.text = r.s("content");
            c.html = r.s("contentHtml");
            c.ext = r.s("contentExt");
            c.location = r.s("publishLocation");
            c.lat = r.d("latitude");
            c.lon = r.d("longitude");
            String first = c.pics.isEmpty() ? "" : c.pics.get(0);
            c.width = num(first, "width");
            c.height = num(first, "height");
            db.contents.put(c.id, c);
            for (String s : c.subjects) db.topics.get(s).uses++;
            for (String u : c.at) if (db.users.containsKey(u)) message(u, 0, "@我的", me.nickname + " 在动态中提到了你");
            return c.id;
        };
        route("v1/social/content/create", create);
        route("v1/open/social/content/getRecommendContentPage", r -> contentPage(r, c -> true));
        route("v1/open/social/content/getMyFolloweeContentPage", r -> contentPage(r, c -> r.user != null && r.user.followees.contains(c.userId)));
        route("v1/social/content/like", r -> {
            User me = r.me();
            Content c = found(db.contents.get(need(r, "id", "动态id")), "动态");
            boolean liked = c.likers.add(me.id);
            if (!liked) c.likers.remove(me.id);
            else if (!c.userId.equals(me.id)) message(c.userId, 2, "赞", me.nickname + " 赞了你的动态");
            return m("isDel", liked ? 0 : 1, "autoScrollNext", false);
        });
        route("v1/open/social/content/getContentCommentPage", r -> {
            found(db.contents.get(need(r, "id", "动态id")), "动态");
            Page p = new Page(commentsOf(r.s("id")), r.i("pageNum", 1), r.i("pageSize", 10));
            return new Page(p, p.list.stream().map(c -> comment((Comment) c)).collect(Collectors.toList()));
        });
        route("v1/open/social/content/getReplyPage", r -> {
            found(db.comments.get(need(r, "id", "评论id")), "评论");
            Page p = new Page(repliesOf(r.s("id")), r.i("pageNum", 1), r.i("pageSize", 10));
            return new Page(p, p.list.stream().map(c -> reply((Comment) c)).collect(Collectors.toList()));
        });
        route("v1/social/content/createComment", r -> {
            User me = r.me();
            Content ct = found(db.contents.get(need(r, "contentId", "动态id")), "动态");
            Comment c = new Comment();
            c.id = db.id();
            c.contentId = ct.id;
            c.userId = me.id;
            c.text = need(r, "content", "评论内容");
            db.comments.put(c.id, c);
            if (!ct.userId.equals(me.id)) message(ct.userId, 1, "评论", me.nickname + " 评论了你的动态：" + c.text);
            return comment(c);
        });
        route("v1/social/content/createReply", r -> {
            User me = r.me();
            Comment parent = found(db.comments.get(need(r, "commentId", "评论id")), "评论");
            Comment c = new Comment();
            c.id = db.id();
            c.contentId = parent.contentId;
            c.commentId = parent.id;
            c.userId = me.id;
            c.toUserId = db.users.containsKey(r.s("replyToUserId")) ? r.s("replyToUserId") : parent.userId;
            c.text = need(r, "content", "回复内容");
            db.replies.put(c.id, c);
            if (!c.toUserId.equals(me.id)) message(c.toUserId, 1, "评论", me.nickname + " 回复了你：" + c.text);
            return reply(c);
        });
        route("v1/social/content/deleteComment", r -> {
            User me = r.me();
            List<String> ids = splitIds(need(r, "id", "评论id"));
            for (String id : ids) {
                if (!found(db.comments.get(id), "评论").userId.equals(me.id)) throw new Fail(FORBIDDEN, "只能删除自己的评论");
            }
            for (String id : ids) {
                db.comments.remove(id);
                db.replies.values().removeIf(c -> c.commentId.equals(id));
            }
            return String.join(",", ids);
        });
        route("v1/social/content/deleteReply", r -> {
            Comment c = found(db.replies.get(need(r, "id", "回复id")), "回复");
            if (!c.userId.equals(r.me().id)) throw new Fail(FORBIDDEN, "只能删除自己的回复");
            db.replies.remove(c.id);
            return c.id;
        });

        // topics
        route("v1/social/content/getRecommendSubjectPage", r -> {
            r.me();
            String kw = r.s("title").replaceFirst("^#", "").toLowerCase();
            List<Map<String, Object>> list = db.topics.values().stream().filter(t -> t.title.toLowerCase().contains(kw))
                    .sorted(Comparator.comparingInt((Topic t) -> -t.uses)).map(t -> m("id", t.id, "title", t.title, "useCount", t.uses))
                    .collect(Collectors.toList());
            return new Page(list, r.i("pageNum", 1), r.i("pageSize", 10));
        });
        route("v1/social/content/createSubject", r -> {
            r.me();
            Topic t = topicByTitle(need(r, "title", "话题名称"));
            if (t.title.length() > 20) throw new Fail(BAD_PARAM, "话题名称不能超过20个字");
            return m("id", t.id, "title", t.title);
        });
        route("v1/social/content/getInstructions", r -> {
            r.me();
            return db.instructions;
        });

        // circles
        route("v1/open/social/circle/getMainCircle", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            if (r.user != null) {
                for (Circle c : myCircles(r.user)) {
                    mine.add(circle(c, r.user));
                    c.seen.put(r.user.id, now());
                }
            }
            List<Map<String, Object>> hot = db.circles.values().stream().map(c -> circle(c, r.user))
                    .sorted(Comparator.comparingInt(v -> -(Integer) v.get("fansNum"))).collect(Collectors.toList());
            return m("hasJoinFlag", !mine.isEmpty(), "myCircleList", mine, "hotCircleList", hot);
        });
        route("v1/open/social/circle/getMyCircleContent", r -> {
            Set<String> ids = new HashSet<>();
            for (Circle c : r.user == null ? db.circles.values() : myCircles(r.user)) ids.add(c.id);
            return contentPage(r, c -> c.circleId != null && ids.contains(c.circleId));
        });
        route("v1/social/circle/getCirclePersonPageByPerson", r -> {
            String kw = r.s("circleName").toLowerCase();
            List<Map<String, Object>> list = myCircles(r.me()).stream().filter(c -> c.name.toLowerCase().contains(kw))
                    .map(c -> circle(c, r.user)).collect(Collectors.toList());
            return new Page(list, r.i("pageNum", 1), r.i("pageSize", 10));
        });

        // banners and adverts
        route("v1/open/character/banner/getList", r -> db.ads.values().stream().filter(a -> !a.advert && a.bannerType == r.i("type", -1))
                .map(MockBackend::ad).collect(Collectors.toList()));
        route("v1/open/character/banner/open", r -> {
            Ad a = found(db.ads.get(need(r, "id", "id")), "banner");
            return String.valueOf(++a.opens);
        });
        route("v1/open/character/advertising/getList", r -> db.ads.values().stream().filter(a -> a.advert).map(a -> a.id).collect(Collectors.toList()));
        route("v1/open/character/advertising/exposureAdvertise", r -> {
            Ad a = found(db.ads.get(need(r, "id", "id")), "广告");
            if (!a.advert) throw new Fail(NOT_FOUND, "广告不存在");
            a.exposures++;
            return ad(a);
        });
        route("v1/open/character/advertising/openAdvertise", r -> {
            Ad a = found(db.ads.get(need(r, "id", "id")), "广告");
            return String.valueOf(++a.opens);
        });

        // business lists
        route("v1/open/business/market/getBusinessList", r -> {
            List<String> types = r.list("types");
            String kw = r.s("keyword").toLowerCase();
            double lat = r.d("latitude"), lon = r.d("longitude");
            boolean located = lat != 0 || lon != 0;
            List<Biz> list = db.businesses.values().stream().filter(b -> types.isEmpty() || types.contains(String.valueOf(b.type)))
                    .filter(b -> (b.name + b.content).toLowerCase().contains(kw)).collect(Collectors.toList());
            if (located) list.sort(Comparator.comparingDouble(b -> metres(lat, lon, b.lat, b.lon)));
            Page p = new Page(list, r.i("pageNum", 1), r.i("pageSize", 10));
            List<Object> views = new ArrayList<>();
            for (Object o : p.list) {
                Biz b = (Biz) o;
                double dist = metres(lat, lon, b.lat, b.lon);
                views.add(m("idCode", b.idCode, "type", b.type, "name", b.name, "content", b.content, "shopAddress", b.address,
                        "latitude", b.lat, "longitude", b.lon,
                        "distance", !located ? "" : dist < 1000 ? String.valueOf(Math.round(dist)) : String.format("%.1f", dist / 1000),
                        "distanceUnit", !located ? "" : dist < 1000 ? "m" : "km",
                        "mediaList", listOf(m("url", "http://" + r.host + "/files/" + b.picture, "type", 0)),
                        "groupStartTime", b.type == 2 ? time(b.groupStart) : "", "groupEndTime", b.type == 2 ? time(b.groupEnd) : "",
                        "remainingTime", b.type == 2 ? Math.max(0, (b.groupEnd - now()) / 1000) : 0, "remainingGroupNum", b.groupNum,
                        "publisherNickName", b.publisher, "publishIdCode", b.idCode, "monthSale", b.monthSale,
                        "originalPrice", b.originalPrice, "salePrice", b.price, "saleCount", b.saleCount));
            }
            return new Page(p, views);
        });

        // QR codes: the scanned text; query parameters of a scanned link become the data map
        route("v1/open/resource/qrCode/parse", r -> {
            String text = need(r, "hashId", "二维码内容");
            Map<String, String> data = new LinkedHashMap<>();
            int q = text.indexOf('?');
            if (q >= 0) {
                Req parsed = new Req();
                parseForm(text.substring(q + 1), parsed);
                for (String k : parsed.params.keySet()) data.put(k, parsed.s(k));
            }
            data.put("hashId", text);
            boolean ours = data.containsKey("qrId");
            String redirect = data.getOrDefault("redirect", ours ? text.replaceFirst("^[A-Za-z]+://[^/?]*", "") : "");
            return m("type", ours ? 1 : 2, "miniRedirectUrl", redirect, "dataMap", data);
        });

        // third-party resources and drafts
        route("v1/resource/third/fetchRes", r -> {
            User me = r.me();
            if (!"douyin".equals(r.s("thirdResType"))) throw new Fail(BAD_PARAM, "不支持的资源类型");
            String share = need(r, "share", "分享内容");
            Matcher mt = URL_RE.matcher(share);
            if (!mt.find()) throw new Fail(BAD_PARAM, "未识别到链接");
            Proc p = new Proc();
            p.id = db.id();
            p.userId = me.id;
            p.url = mt.group();
            p.text = share.replace(mt.group(), "").trim();
            p.host = r.host;
            db.procs.put(p.id, p);
            pool.execute(() -> fetchThird(p));
            return m("processId", p.id);
        });
        route("v1/resource/third/checkThirdResResult", r -> {
            Proc p = found(db.procs.get(need(r, "processId", "processId")), "任务");
            return m("status", p.status, "processId", p.id);
        });
        route("v1/resource/third/getDraftById", r -> {
            Proc p = found(db.procs.get(need(r, "id", "草稿id")), "草稿");
            if (!p.userId.equals(r.me().id)) throw new Fail(FORBIDDEN, "无权查看该草稿");
            if (p.draft == null) throw new Fail(NOT_FOUND, "草稿尚未生成");
            return p.draft;
        });
        route("v1/social/content/parseThirdLink", r -> {
            r.me();
            if (!"jingdong".equals(r.s("type"))) throw new Fail(BAD_PARAM, "不支持的链接类型");
            String text = need(r, "linkText", "链接");
            Matcher mt = URL_RE.matcher(text);
            if (!mt.find() || !mt.group().matches("https?://([a-z0-9-]+\\.)*jd\\.(com|hk)(/.*)?")) throw new Fail(BAD_PARAM, "请粘贴正确的京东商品链接");
            Matcher sku = Pattern.compile("/(\\d+)\\.html").matcher(mt.group());
            String id = sku.find() ? sku.group(1) : mt.group().replaceAll("^.*/", "").replaceAll("\\?.*$", "");
            String title = text.replace(mt.group(), "").trim();
            return m("outLinkId", id, "outLinkTitle", title.isEmpty() ? "京东商品 " + id : title, "bizType", 3);
        });

        // uploads (Qiniu preparation)
        route("v1/resource/public/picture/prepare", r -> qiniuToken(r, "pictures/" + r.me().id + "/" + randomHex(8) + "." + extension(r.s("fileName"), "jpg")));
        route("v1/resource/public/video/prepare", r -> qiniuToken(r, "videos/" + r.me().id + "/" + randomHex(8) + "."
                + (r.s("format").isEmpty() ? extension(r.s("fileName"), "mp4") : extension("." + r.s("format"), "mp4"))));

        // messages and IM
        route("v1/message/user/getNotReadMessageCount", r -> {
            User me = r.me();
            String[] titles = {"@我的", "评论", "赞", "新增关注", "系统通知"};
            List<Map<String, Object>> navis = new ArrayList<>();
            for (int type = 0; type < titles.length; type++) {
                final int t = type;
                List<Msg> mine = db.messages.stream().filter(x -> x.toUserId.equals(me.id) && x.type == t).collect(Collectors.toList());
                Msg last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
                Map<String, Object> navi = m("type", type, "title", titles[type], "content", last == null ? "" : last.context,
                        "count", mine.size(), "hasNotRead", !mine.isEmpty());
                if (last != null) navi.put("messageBusinessListRespDTO", m("type", type, "messageInfo", last.info,
                        "messageType", String.valueOf(type), "messageContext", last.context, "createTime", time(last.created)));
                navis.add(navi);
            }
            return navis;
        });
        route("v1/third/rongCloud/getToken", r -> {
            User me = r.me();
            if (!r.s("name").isEmpty()) me.nickname = r.s("name");
            if (!r.s("portrait").isEmpty()) me.avatarUrl = r.s("portrait");
            me.imToken = "im-" + randomHex(16);
            return m("userId", me.id, "token", me.imToken);
        });
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ seed (data, not answers)

    static synchronized void seed(String host) {
        String base = "http://" + host + "/files/";
        files.put("seed/avatar1.png", new StoredFile(png(96, 96, new Color(0x4a90d9)), "image/png"));
        files.put("seed/avatar2.png", new StoredFile(png(96, 96, new Color(0xe67e22)), "image/png"));
        files.put("seed/photo1.png", new StoredFile(png(640, 480, new Color(0x2ecc71)), "image/png"));
        files.put("seed/banner.png", new StoredFile(png(750, 300, new Color(0x9b59b6)), "image/png"));
        files.put("seed/shop.png", new StoredFile(png(200, 200, new Color(0xf1c40f)), "image/png"));
        User lin = newUser("小林", base + "seed/avatar1.png");
        lin.phone = "13800000001";
        lin.motto = "用镜头记录生活";
        User jie = newUser("阿杰", base + "seed/avatar2.png");
        jie.phone = "13800000002";
        jie.motto = "美食探店";
        jie.followees.add(lin.id);
        Circle circle = new Circle();
        circle.id = db.id();
        circle.masterId = lin.id;
        circle.name = "小林的摄影圈";
        circle.avatarUrl = base + "seed/avatar1.png";
        circle.comment = "分享每天的照片";
        db.circles.put(circle.id, circle);
        Topic travel = topicByTitle("旅行");
        topicByTitle("美食");
        Content c = new Content();
        c.id = db.id();
        c.userId = lin.id;
        c.title = "周末的公园";
        c.text = "阳光正好 #旅行";
        c.html = "";
        c.ext = "";
        c.pics = new ArrayList<>(listOf(base + "seed/photo1.png?width=640&height=480"));
        c.width = 640;
        c.height = 480;
        c.subjects = new ArrayList<>(listOf(travel.id));
        c.at = new ArrayList<>();
        c.circleId = circle.id;
        c.videoHd = c.videoSd = c.videoCover = c.location = c.bizId = c.bizOrderId = c.bizUserId = "";
        travel.uses++;
        db.contents.put(c.id, c);
        for (int type : new int[]{2, 3}) {
            Ad banner = new Ad();
            banner.id = db.id();
            banner.name = type == 2 ? "广场活动" : "圈子推荐";
            banner.pics = listOf(base + "seed/banner.png");
            banner.advType = "0";
            banner.jumpType = type == 2 ? 1 : 2;
            banner.jumpUrl = type == 2 ? c.id : circle.id;
            banner.bannerType = type;
            db.ads.put(banner.id, banner);
        }
        Ad advert = new Ad();
        advert.id = db.id();
        advert.advert = true;
        advert.name = "新人福利";
        advert.pics = listOf(base + "seed/banner.png");
        advert.advType = "1";
        advert.jumpType = 0;
        advert.jumpUrl = base + "seed/banner.png";
        db.ads.put(advert.id, advert);
        Object[][] shops = {{0, "街角咖啡馆", "手冲与甜点", 31.2304, 121.4737, 0.0}, {0, "城南书店", "二手书与文创", 31.2200, 121.4600, 0.0},
                {1, "上门保洁 2小时", "专业保洁，自带工具", 31.2330, 121.4800, 99.0}, {2, "双人下午茶套餐", "两杯咖啡 + 两份甜点", 31.2304, 121.4737, 68.0}};
        for (Object[] s : shops) {
            Biz b = new Biz();
            b.idCode = db.id();
            b.type = (Integer) s[0];
            b.name = (String) s[1];
            b.content = (String) s[2];
            b.address = "人民路 " + b.idCode + " 号";
            b.lat = (Double) s[3];
            b.lon = (Double) s[4];
            b.price = (Double) s[5];
            b.originalPrice = b.price * 1.5;
            b.publisher = jie.nickname;
            b.picture = "seed/shop.png";
            b.groupStart = now();
            b.groupEnd = now() + 48L * 3600 * 1000;
            b.groupNum = 5;
            db.businesses.put(b.idCode, b);
        }
        db.instructions = "发布须知：\n1. 请发布真实、合法的内容；\n2. 图片最多9张，视频请小于100M；\n3. 带 #话题 可以让更多人看到你的动态。";
    }
}
