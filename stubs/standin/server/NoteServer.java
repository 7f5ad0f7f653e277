// Stand-in for the app's own API server (ApiUrls), the font SDK's server (api.fonts.example) and the
// font store (api.fontstore.example), none of which can be reached here. One small HTTP server on
// 127.0.0.1 keeps real state (users, notes, uploaded pictures, download counts), starts from
// stubs/standin/server/seed.json and its files/, and answers in the formats the app's own parsers read.
// The app reaches it through settings only: the current_server preference (ApiUrls base URL) and the
// JVM's http(s).proxyHost/proxyPort for the fixed *.example hosts (see installAsProxy). The font SDK's
// HTTPS calls come through a CONNECT tunnel that speaks TLS with a self-signed certificate for
// api.fonts.example (standin.p12 beside the seed), which installAsProxy makes this JVM trust.
// The font SDK's app-key check is a licence check: this stand-in always refuses it.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class NoteServer {

    /** System property that names the seed file; default {@link #DEFAULT_SEED}, relative to the working directory. */
    public static final String SEED_PROPERTY = "standin.seed";
    public static final String DEFAULT_SEED = "stubs/standin/server/seed.json";
    public static final String SDK_HOST = "api.fonts.example";
    public static final String STORE_HOST = "api.fontstore.example";

    /** Local background label id of the app (its 45 bundled papers); such notes carry no server URL. */
    private static final int LOCAL_BG_LABEL = 999999;

    private final HttpServer server;
    private final ServerSocket tunnel;
    private final SSLContext tls;
    private final ExecutorService executor;
    private final File filesDir;
    private final String baseUrl;
    private final Gson gson = new Gson();
    private final AtomicLong nextId = new AtomicLong(20001);

    // state; every access holds the server's monitor
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> notes = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> downloadCounts = new HashMap<>();
    private final JsonArray labelGroups;
    private final JsonArray images;
    private final JsonArray backgrounds;
    private final JsonArray stickers;
    private final JsonArray fontLabels;
    private final JsonArray fonts;
    private final JsonArray fontGroups;

    private NoteServer(File seedFile) throws IOException {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        filesDir = new File(seedFile.getAbsoluteFile().getParentFile(), "files");
        labelGroups = array(seed, "labelGroups");
        images = array(seed, "images");
        backgrounds = array(seed, "backgrounds");
        stickers = array(seed, "stickers");
        fontLabels = array(seed, "fontLabels");
        fonts = array(seed, "fonts");
        fontGroups = array(seed, "fontGroups");
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            if (!u.has("userType")) u.addProperty("userType", 0);
            if (!u.has("fonts")) u.add("fonts", new JsonArray());
            users.put(str(u, "userId"), u);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        tls = tlsContext(new File(seedFile.getAbsoluteFile().getParentFile(), "standin.p12"));
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::acceptTunnels);
    }

    /** TLS of the first provider (Conscrypt under Robolectric) with the stand-in's key, trusting only its certificate. */
    private static SSLContext tlsContext(File keyStoreFile) throws IOException {
        char[] password = "standin".toCharArray();
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Answers a proxy's CONNECT to the font SDK's host, takes the TLS inside it as that host and
     * relays the plain bytes both ways to this server's HTTP listener.
     */
    private void tunnel(Socket client) {
        try (Socket c = client;
             Socket target = new Socket(InetAddress.getLoopbackAddress(), port())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT " + SDK_HOST + ":")) {
                // other HTTPS hosts (WeChat, QQ, Weibo) stay out of reach
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(c, SDK_HOST, c.getPort(), false);
            secure.setUseClientMode(false);
            executor.execute(() -> {
                try {
                    relay(secure.getInputStream(), target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException ignored) {
                    // the other direction closes both sockets
                }
            });
            relay(target.getInputStream(), secure.getOutputStream());
        } catch (IOException ignored) {
            // a connection the client or the listener dropped
        }
    }

    private static void relay(InputStream from, OutputStream to) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = from.read(buffer)) >= 0; ) {
            to.write(buffer, 0, n);
            to.flush();
        }
    }

    /** Starts a server on a free port of 127.0.0.1, seeded from the file named by {@link #SEED_PROPERTY}. */
    public static NoteServer start() {
        try {
            return new NoteServer(new File(System.getProperty(SEED_PROPERTY, DEFAULT_SEED)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app server's base URL (with a trailing slash), for the current_server preference. */
    public String baseUrl() {
        return baseUrl;
    }

    /**
     * Points this JVM's HTTP and HTTPS proxies at the server, so the fixed *.example hosts reach it,
     * and makes HTTPS connections trust its certificate.
     */
    public void installAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
        executor.shutdownNow();
    }

    /** How often the font SDK reported a download of this font (addStaticsNum). */
    public synchronized int downloadCount(String fontId) {
        Integer n = downloadCounts.get(fontId);
        return n == null ? 0 : n;
    }

    /** Adds a store font to a user's own fonts (what the handwriting-font maker would do); false if either is unknown. */
    public synchronized boolean addUserFont(String userId, String fontId) {
        JsonObject u = users.get(userId);
        if (u == null || findFont(fontId) == null) return false;
        JsonArray list = u.getAsJsonArray("fonts");
        if (!list.contains(new JsonPrimitive(fontId))) list.add(fontId);
        return true;
    }

    public static void main(String[] args) throws InterruptedException {
        NoteServer s = start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
            }
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Req req = new Req(ex);
            if (SDK_HOST.equalsIgnoreCase(host)) {
                sendJson(ex, sdk(path, req));
            } else if (STORE_HOST.equalsIgnoreCase(host)) {
                sendJson(ex, store(path, req));
            } else if (path.startsWith("/files/") || path.startsWith("/uploads/") || path.startsWith("/fonts/")) {
                serveFile(ex, path);
            } else if (path.equals("/share/font")) {
                sendBytes(ex, 200, "text/html; charset=utf-8", sharePage(req.s("fontId")).getBytes(StandardCharsets.UTF_8));
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                JsonObject answer = api(name, req);
                if (answer == null) {
                    sendBytes(ex, 404, "application/json; charset=utf-8",
                            fail("404", "unknown endpoint " + path).toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, answer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendBytes(ex, 500, "application/json; charset=utf-8",
                    fail("200", "server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ the app's API (ApiUrls)

    private synchronized JsonObject api(String name, Req req) {
        switch (name) {
            case "addMobileUser": return register(req);
            case "findLoginUser": return login(req);
            case "addNewUser": return thirdPartyLogin(req);
            case "updatePassword": return resetPassword(req);
            case "findUserById": {
                JsonObject u = users.get(req.s("userId"));
                return u == null ? fail("301", "用户不存在") : ok0(publicUser(u));
            }
            case "getUserInfo": {
                JsonObject u = users.get(req.s("userId"));
                return u == null ? fail("301", "用户不存在") : ok1000(publicUser(u));
            }
            case "updateUserNick": return updateUser(req, "nick", req.s("nick"));
            case "changeSignature": return updateUser(req, "signature", req.s("signature"));
            case "updateUserIcon": return updateAvatar(req);
            case "updateUserBaseInfo": {
                JsonObject u = users.get(req.s("userId"));
                if (u == null) return fail("301", "用户不存在");
                for (String k : new String[]{"nick", "picture", "signature"}) {
                    if (req.s(k) != null) u.addProperty(k, req.s(k));
                }
                if (req.s("picture") != null) u.addProperty("pictureSecond", req.s("picture"));
                return ok1000(publicUser(u));
            }
            case "uploadPicture": return uploadPicture(req);
            case "editUserNote": return saveNote(req);
            case "getUserNote": return listNotes(req);
            case "getUserNoteById": {
                JsonObject note = notes.get(parseLong(req.s("unId")));
                if (note == null || (req.s("userId") != null && !req.s("userId").equals(str(note, "userId")))) {
                    return fail("404", "笔记不存在");
                }
                return ok1000(note);
            }
            case "deleteUserNote": {
                JsonObject note = notes.remove(parseLong(req.s("unId")));
                return note == null ? fail("404", "笔记不存在") : ok1000(noteArticle(note));
            }
            case "getLabelGroup": return ok1000(labelGroups);
            case "getCategory": {
                JsonArray list = new JsonArray();
                for (JsonElement e : labelGroups) {
                    JsonObject c = new JsonObject();
                    c.addProperty("categoryId", parseLong(str(e.getAsJsonObject(), "labelGroupId")));
                    c.addProperty("categoryName", str(e.getAsJsonObject(), "labelGroupName"));
                    list.add(c);
                }
                return ok1000(list);
            }
            case "getImageByLabelGroup": return ok1000(page(byGroup(images, req, "imageId", "imageUrl", null), req, 1, 21));
            case "getBgByLabelGroup":
            case "getNoteBgByLabelGroup": return ok1000(page(byGroup(backgrounds, req, "bgId", "bgUrl", "bgThum"), req, 1, 99));
            case "getPendantByLabelGroup": return ok1000(page(byGroup(stickers, req, "pendantId", "pendantUrl", null), req, 1, 99));
            case "getUserFont": {
                JsonObject u = users.get(req.s("userId"));
                if (u == null) return fail("301", "用户不存在");
                JsonArray list = new JsonArray();
                for (JsonElement id : u.getAsJsonArray("fonts")) {
                    JsonObject f = findFont(id.getAsString());
                    if (f != null) list.add(noteFont(f));
                }
                return ok1000(list);
            }
            default: return null;
        }
    }

    private JsonObject register(Req req) {
        String mobile = req.s("mobileNumber");
        String password = req.s("password");
        if (isEmpty(mobile) || isEmpty(password)) return fail("100", "参数不合法");
        if (userByMobile(mobile) != null) return fail("105", "手机号已注册");
        JsonObject u = newUser(0);
        u.addProperty("mobileNumber", mobile);
        u.addProperty("password", password);
        u.addProperty("nick", "");
        return ok0(publicUser(u));
    }

    private JsonObject login(Req req) {
        int userType = req.i("userType", 0);
        if (userType == 0) {
            String mobile = req.s("mobileNumber");
            String password = req.s("password");
            if (isEmpty(mobile) || isEmpty(password)) return fail("100", "参数不合法");
            JsonObject u = userByMobile(mobile);
            if (u == null) return fail("301", "用户未注册");
            if (!password.equalsIgnoreCase(str(u, "password"))) return fail("101", "密码错误");
            return ok0(publicUser(u));
        }
        return findOrCreateByOpenId(userType, req.s("openId"), req.s("nick"), req.s("picture"));
    }

    private JsonObject thirdPartyLogin(Req req) {
        int userType = req.i("userType", 0);
        if (userType == 0) return fail("401", "用户类型错误或为空");
        return findOrCreateByOpenId(userType, req.s("openId"), req.s("nick"), req.s("showPicUrl"));
    }

    private JsonObject findOrCreateByOpenId(int userType, String openId, String nick, String picture) {
        if (isEmpty(openId)) return fail("402", "openId不能为空");
        for (JsonObject u : users.values()) {
            if (openId.equals(str(u, "openId")) && userType == u.get("userType").getAsInt()) return ok0(publicUser(u));
        }
        JsonObject u = newUser(userType);
        u.addProperty("openId", openId);
        u.addProperty("nick", nick == null ? "" : nick);
        if (!isEmpty(picture)) {
            u.addProperty("picture", picture);
            u.addProperty("pictureSecond", picture);
        }
        return ok0(publicUser(u));
    }

    private JsonObject resetPassword(Req req) {
        String password = req.s("password");
        if (isEmpty(password)) return fail("100", "参数不合法");
        JsonObject u = userByMobile(req.s("mobileNumber"));
        if (u == null) return fail("301", "用户未注册");
        u.addProperty("password", password);
        return ok0(null);
    }

    private JsonObject updateUser(Req req, String key, String value) {
        JsonObject u = users.get(req.s("userId"));
        if (u == null) return fail("301", "用户不存在");
        if (value == null) return fail("100", "参数不合法");
        u.addProperty(key, value);
        return ok0(publicUser(u));
    }

    /** The app sends the avatar as Base64 PNG text in "file"; it is stored and its URL answered. */
    private JsonObject updateAvatar(Req req) {
        JsonObject u = users.get(req.s("userId"));
        if (u == null) return fail("301", "用户不存在");
        String file = req.s("file");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(file == null ? "" : file);
        } catch (IllegalArgumentException e) {
            return fail("100", "图片格式错误");
        }
        if (bytes.length == 0) return fail("100", "参数不合法");
        String url = storeUpload(bytes, "avatar_" + str(u, "userId"), extensionOf(bytes));
        u.addProperty("picture", url);
        u.addProperty("pictureSecond", url);
        JsonObject answer = ok0(null);
        answer.addProperty("responseData", url);
        return answer;
    }

    private JsonObject uploadPicture(Req req) {
        byte[] bytes = req.files.isEmpty() ? null : req.files.values().iterator().next();
        if (bytes == null || bytes.length == 0) return fail("100", "没有图片");
        String ext = extensionOf(bytes);
        String url = storeUpload(bytes, "pic", ext);
        int[] size = imageSize(bytes);
        JsonObject pic = new JsonObject();
        pic.addProperty("original", url);
        pic.addProperty("thumbnail", url);
        pic.addProperty("pictureName", url.substring(url.lastIndexOf('/') + 1));
        pic.addProperty("pictureType", ext);
        pic.addProperty("width", size[0]);
        pic.addProperty("height", size[1]);
        return ok1000(pic);
    }

    /** Saves a new note, or edits the user's note whose unId is sent. */
    private JsonObject saveNote(Req req) {
        JsonObject body = req.json;
        String userId = req.s("userId");
        if (body == null || users.get(userId) == null) return fail("301", "用户不存在");
        long now = System.currentTimeMillis();
        JsonObject note = notes.get(parseLong(req.s("unId")));
        if (note == null || !userId.equals(str(note, "userId"))) {
            note = new JsonObject();
            long unId = nextId.getAndIncrement();
            note.addProperty("unId", unId);
            note.addProperty("userId", userId);
            note.addProperty("appType", 0);
            note.addProperty("createDate", now);
            notes.put(unId, note);
        }
        note.addProperty("noteUrl", req.s("noteUrl"));
        note.addProperty("noteListUrl", req.s("noteListUrl"));
        note.addProperty("updateDate", now);
        JsonObject relation = body.has("relation") && body.get("relation").isJsonObject()
                ? body.getAsJsonObject("relation").deepCopy() : new JsonObject();
        int bgLabel = relation.has("bgLabelId") ? relation.get("bgLabelId").getAsInt() : LOCAL_BG_LABEL;
        if (bgLabel != LOCAL_BG_LABEL && relation.has("noteBgId")) {
            JsonObject bg = findById(backgrounds, "bgId", relation.get("noteBgId").getAsString());
            if (bg != null) relation.addProperty("bgUrl", fileUrl(str(bg, "file")));
        }
        note.add("relation", relation);
        note.add("detailsList", body.has("detailsList") && body.get("detailsList").isJsonArray()
                ? body.getAsJsonArray("detailsList").deepCopy() : new JsonArray());
        return ok1000(note);
    }

    private JsonObject listNotes(Req req) {
        String userId = req.s("userId");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : notes.values()) {
            if (str(n, "userId").equals(userId)) mine.add(noteArticle(n));
        }
        Collections.reverse(mine); // newest first
        JsonArray list = new JsonArray();
        for (JsonObject a : mine) list.add(a);
        return ok1000(page(list, req, 1, 20));
    }

    /** A note as an entry of the user's list (an Article of the app). */
    private JsonObject noteArticle(JsonObject note) {
        JsonObject a = new JsonObject();
        a.addProperty("unId", String.valueOf(note.get("unId").getAsLong()));
        for (String k : new String[]{"userId", "noteUrl", "noteListUrl", "createDate", "updateDate"}) {
            if (note.has(k)) a.add(k, note.get(k));
        }
        return a;
    }

    /** Items of one label group (labelGroupId sent), each with its id and the URL of its file. */
    private JsonArray byGroup(JsonArray items, Req req, String idKey, String urlKey, String thumbKey) {
        String group = req.s("labelGroupId");
        JsonArray list = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (!str(item, "labelGroupId").equals(group)) continue;
            JsonObject o = new JsonObject();
            o.add(idKey, item.get(idKey));
            o.addProperty(urlKey, fileUrl(str(item, "file")));
            if (thumbKey != null) {
                o.addProperty(thumbKey, fileUrl(str(item, "file")));
                o.addProperty("bgName", str(item, "bgName"));
                o.addProperty("categoryId", parseLong(group));
            }
            list.add(o);
        }
        return list;
    }

    /** The app's PageList: {list, total, pageNum, pageSize}; pageNum counts from 1. */
    private JsonObject page(JsonArray all, Req req, int firstPage, int defaultSize) {
        int size = Math.max(1, req.i("pageSize", defaultSize));
        int pageNum = Math.max(firstPage, req.i("pageNum", firstPage));
        int from = (pageNum - firstPage) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) list.add(all.get(i));
        JsonObject p = new JsonObject();
        p.add("list", list);
        p.addProperty("total", all.size());
        p.addProperty("pageNum", pageNum);
        p.addProperty("pageSize", size);
        return p;
    }

    private JsonObject newUser(int userType) {
        JsonObject u = new JsonObject();
        String id = String.valueOf(nextId.getAndIncrement());
        u.addProperty("userId", id);
        u.addProperty("userType", userType);
        u.addProperty("signature", "");
        u.add("fonts", new JsonArray());
        users.put(id, u);
        return u;
    }

    private JsonObject userByMobile(String mobile) {
        if (isEmpty(mobile)) return null;
        for (JsonObject u : users.values()) {
            if (mobile.equals(str(u, "mobileNumber"))) return u;
        }
        return null;
    }

    /** The user as the app's User reads it (no password, no open id). */
    private JsonObject publicUser(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "nick", "picture", "pictureSecond", "signature", "mobileNumber", "userType"}) {
            if (u.has(k)) o.add(k, u.get(k));
        }
        if (u.has("mobileNumber")) o.add("mobile", u.get("mobileNumber"));
        // a user without an avatar has empty avatar fields, as the app reads them without a null check
        for (String k : new String[]{"picture", "pictureSecond"}) {
            if (!o.has(k)) o.addProperty(k, "");
        }
        return o;
    }

    // ------------------------------------------------------------------ font SDK (api.fonts.example)

    private synchronized JsonObject sdk(String path, Req req) {
        if (path.equals("/fontstore/download/addStaticsNum")) {
            String fontId = req.s("fontId");
            if (isEmpty(fontId)) return sdkAnswer("100", "fontId is empty", null);
            Integer n = downloadCounts.get(fontId);
            downloadCounts.put(fontId, n == null ? 1 : n + 1);
            return sdkAnswer("0", "success", new JsonPrimitive(downloadCounts.get(fontId)));
        }
        if (path.equals("/fontstore/app/sdk/verifyAppkeyAndbundleId")) {
            // The licence check: no key passes here. The SDK reads data "false" as refused.
            return sdkAnswer("0", "appKey is not authorised for this bundleId", new JsonPrimitive("false"));
        }
        // Every other SDK query is an appKey-gated open-platform call: refused like the key itself.
        return sdkAnswer("403", "appKey is not authorised", null);
    }

    private static JsonObject sdkAnswer(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    // ------------------------------------------------------------------ font store (api.fontstore.example)

    private synchronized JsonObject store(String path, Req req) {
        String name = path.startsWith("/store/homepage/") ? path.substring("/store/homepage/".length()) : path;
        switch (name) {
            case "getfontdetail": {
                JsonObject f = findFont(req.s("fontId"));
                return f == null ? fail("404", "字体不存在") : ok0(fontDetail(f));
            }
            case "getlabels": return ok0(fontLabels);
            case "search": {
                String word = req.s("searchStr");
                JsonArray hits = new JsonArray();
                for (JsonElement e : fonts) {
                    JsonObject f = e.getAsJsonObject();
                    if (!isEmpty(word) && matches(f, word.trim())) hits.add(fontData(f));
                }
                return ok0(storePage(hits, req, "list"));
            }
            case "label/getfontlist": {
                String labelId = req.s("labelId");
                JsonArray hits = new JsonArray();
                for (JsonElement e : fonts) {
                    JsonObject f = e.getAsJsonObject();
                    if (labelId != null && f.has("labels") && f.getAsJsonArray("labels").contains(new JsonPrimitive(labelId))) {
                        hits.add(fontData(f));
                    }
                }
                return ok0(storePage(hits, req, "list"));
            }
            case "getrecommendgrouplist": {
                JsonArray groups = new JsonArray();
                for (JsonElement e : fontGroups) {
                    JsonObject g = e.getAsJsonObject();
                    JsonArray groupFonts = groupFonts(g);
                    JsonObject o = new JsonObject();
                    o.addProperty("groupId", str(g, "groupId"));
                    o.addProperty("groupName", str(g, "groupName"));
                    o.addProperty("picUrl", fileUrl(str(g, "picture")));
                    o.addProperty("subjectCount", g.has("subjectCount") ? g.get("subjectCount").getAsInt() : 0);
                    o.addProperty("fontCount", groupFonts.size());
                    JsonArray preview = new JsonArray();
                    for (int i = 0; i < Math.min(4, groupFonts.size()); i++) preview.add(groupFonts.get(i));
                    o.add("fontBos", preview);
                    groups.add(o);
                }
                return ok0(groups);
            }
            case "getmorerecommendgroups": {
                JsonObject g = findById(fontGroups, "groupId", req.s("groupId"));
                if (g == null) return fail("404", "分组不存在");
                return ok0(storePage(groupFonts(g), req, "fontBos"));
            }
            default: return fail("404", "unknown endpoint " + path);
        }
    }

    private JsonArray groupFonts(JsonObject group) {
        JsonArray list = new JsonArray();
        for (JsonElement id : group.getAsJsonArray("fontIds")) {
            JsonObject f = findFont(id.getAsString());
            if (f != null) list.add(fontData(f));
        }
        return list;
    }

    private boolean matches(JsonObject font, String word) {
        String w = word.toLowerCase(Locale.ROOT);
        if (str(font, "fontName").toLowerCase(Locale.ROOT).contains(w)) return true;
        if (font.has("labels")) {
            for (JsonElement l : font.getAsJsonArray("labels")) {
                JsonObject label = findById(fontLabels, "labelId", l.getAsString());
                if (label != null && str(label, "labelName").toLowerCase(Locale.ROOT).contains(w)) return true;
            }
        }
        return false;
    }

    /** The store's paging (BaseResponse fields): pageNumber counts from 0. */
    private JsonObject storePage(JsonArray all, Req req, String listKey) {
        int size = Math.max(1, req.i("pageSize", 10));
        int pageNum = Math.max(0, req.i("pageNumber", 0));
        int from = pageNum * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) list.add(all.get(i));
        boolean last = from + size >= all.size();
        JsonObject p = new JsonObject();
        p.add(listKey, list);
        p.addProperty("total", all.size());
        p.addProperty("pageNum", pageNum);
        p.addProperty("pageSize", size);
        p.addProperty("hasNextPage", !last);
        p.addProperty("isLastPage", last);
        return p;
    }

    /** FontDetailResponse.FontData: what the store's lists show. */
    private JsonObject fontData(JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("fontId", str(f, "fontId"));
        o.addProperty("fontName", str(f, "fontName"));
        o.addProperty("price", f.has("price") ? f.get("price").getAsInt() : 0);
        o.addProperty("showPicUrl", fileUrl(str(f, "preview")));
        return o;
    }

    /** The SDK's Font, as api2.FontManager.fetchFontDetail reads it. */
    private JsonObject fontDetail(JsonObject f) {
        JsonObject o = fontData(f);
        long size = new File(filesDir, str(f, "file")).length();
        String url = fontUrl(f);
        o.addProperty("fontSize", size);
        o.addProperty("fileSize", size);
        o.addProperty("fontDownloadUrl", url);
        o.addProperty("fontTTFDownUrl", url);
        o.addProperty("sdkShowPicUrl", fileUrl(str(f, "preview")));
        o.addProperty("versionId", str(f, "versionId"));
        o.addProperty("downloadCount", downloadCount(str(f, "fontId")));
        return o;
    }

    /** The app's NoteFont (a user's own font). */
    private JsonObject noteFont(JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("fontId", str(f, "fontId"));
        o.addProperty("fontName", str(f, "fontName"));
        o.addProperty("showPicUrl", fileUrl(str(f, "preview")));
        o.addProperty("ttfSize", new File(filesDir, str(f, "file")).length());
        o.addProperty("ttfUrl", fontUrl(f));
        o.addProperty("versionId", str(f, "versionId"));
        o.addProperty("createDate", 0);
        return o;
    }

    private String sharePage(String fontId) {
        JsonObject f;
        synchronized (this) {
            f = findFont(fontId);
        }
        if (f == null) return "<html><body><p>font not found</p></body></html>";
        String name = str(f, "fontName").replace("&", "&amp;").replace("<", "&lt;");
        return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name
                + "</h3><img src=\"" + fileUrl(str(f, "preview")) + "\" alt=\"" + name + "\"></body></html>";
    }

    private JsonObject findFont(String fontId) {
        return findById(fonts, "fontId", fontId);
    }

    private String fontUrl(JsonObject f) {
        return baseUrl + "fonts/" + str(f, "fontId") + ".ttf";
    }

    // ------------------------------------------------------------------ files

    private String fileUrl(String name) {
        return isEmpty(name) ? "" : baseUrl + "files/" + name;
    }

    private String storeUpload(byte[] bytes, String prefix, String ext) {
        String name = prefix + "_" + nextId.getAndIncrement() + "." + ext;
        uploads.put(name, bytes);
        return baseUrl + "uploads/" + name;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/uploads/")) {
            synchronized (this) {
                bytes = uploads.get(name);
            }
        } else {
            File file = null;
            if (path.startsWith("/fonts/") && name.endsWith(".ttf")) {
                JsonObject f;
                synchronized (this) {
                    f = findFont(name.substring(0, name.length() - 4));
                }
                if (f != null) file = new File(filesDir, str(f, "file"));
            } else if (!name.isEmpty() && !name.startsWith(".")) {
                file = new File(filesDir, name);
            }
            if (file != null && file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    bytes = readAll(in);
                }
            }
        }
        if (bytes == null) {
            sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".ttf") ? "application/octet-stream"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            long start = r[0].isEmpty() ? 0 : Long.parseLong(r[0].trim());
            long end = r.length > 1 && !r[1].trim().isEmpty() ? Long.parseLong(r[1].trim()) : bytes.length - 1;
            end = Math.min(end, bytes.length - 1);
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                sendBytes(ex, 416, type, new byte[0]);
                return;
            }
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(bytes, (int) start, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            sendBytes(ex, 206, type, part);
            return;
        }
        sendBytes(ex, 200, type, bytes);
    }

    private static String extensionOf(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "webp";
        return "bin";
    }

    /** Width and height read from the picture's header; 0 x 0 when no reader knows the format. */
    private static int[] imageSize(byte[] bytes) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    return new int[]{reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // unknown format
        }
        return new int[]{0, 0};
    }

    // ------------------------------------------------------------------ answers

    /** The app's ResultInfo envelope: code "1000", payload in resultData. */
    private static JsonObject ok1000(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "1000");
        o.addProperty("msg", "请求成功");
        o.add("resultData", data);
        return o;
    }

    /** The ResponseInfo / QsBase envelope: code "0", payload in responseData. */
    private static JsonObject ok0(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "success");
        o.add("responseData", data);
        return o;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private void sendJson(HttpExchange ex, JsonObject answer) throws IOException {
        sendBytes(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) {
            // the server sets no length for HEAD; a downloader reads the size from it
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        }
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (head) {
            return;
        }
        if (bytes.length == 0) {
            return;
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject findById(JsonArray items, String key, String id) {
        if (id == null) return null;
        for (JsonElement e : items) {
            if (id.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * One request's parameters from wherever the app put them: the query string, a form or multipart
     * body, or a JSON body (top level, then its paramMap / searchMap / parMap objects).
     */
    private static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        JsonObject json;

        Req(HttpExchange ex) throws IOException {
            addForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, type);
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    try {
                        json = new JsonParser().parse(text).getAsJsonObject();
                    } catch (RuntimeException e) {
                        json = null;
                    }
                } else {
                    addForm(text);
                }
            }
        }

        String s(String key) {
            if (params.containsKey(key)) return params.get(key);
            if (json == null) return null;
            for (String holder : new String[]{null, "paramMap", "searchMap", "parMap"}) {
                JsonObject o = holder == null ? json : json.has(holder) && json.get(holder).isJsonObject()
                        ? json.getAsJsonObject(holder) : null;
                if (o != null && o.has(key) && !o.get(key).isJsonNull()) {
                    JsonElement e = o.get(key);
                    return e.isJsonPrimitive() ? e.getAsString() : e.toString();
                }
            }
            return null;
        }

        int i(String key, int def) {
            String v = s(key);
            try {
                return v == null ? def : (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        private void addForm(String form) throws IOException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!k.isEmpty()) params.put(k, v);
            }
        }

        private void parseMultipart(byte[] body, String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = type.substring(b + 9).split(";")[0].trim();
            if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int next = indexOf(body, delim, dataStart);
                if (next < 0) break;
                byte[] data = new byte[Math.max(0, next - 2 - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String name = headerValue(headers, "name");
                if (name != null) {
                    if (headerValue(headers, "filename") != null) {
                        files.put(name, data);
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerValue(String headers, String key) {
            String lower = headers.toLowerCase(Locale.ROOT);
            int at = -1;
            int from = 0;
            while ((at = lower.indexOf(key + "=\"", from)) >= 0) {
                if (at == 0 || !Character.isLetter(lower.charAt(at - 1))) break;
                from = at + 1;
            }
            if (at < 0) return null;
            int start = at + key.length() + 2;
            int end = headers.indexOf('"', start);
            return end < 0 ? null : headers.substring(start, end);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
