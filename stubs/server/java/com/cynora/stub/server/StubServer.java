/*
 * Stand-in of the app's backend (stubs/server): the REST API that the app's code calls,
 * served over plain HTTP on 127.0.0.1 with the JDK's com.sun.net.httpserver and Gson, on the in-memory Store.
 *
 * API under /v1.0/ (see baseUrl()); files the server holds (seeded and uploaded avatars, thumbnails and videos) under
 * /media/{name}; share links of videos under /v/{id}. Every answer is application/json; charset=utf-8, except media.
 * Error codes: 2001 no valid session or missing data, 2002 e-mail taken, 2003 user name taken, 2004 e-mail not
 * registered, 2005 wrong login, 2006 wrong old password, 403 not allowed, 404 not found.
 */
package com.cynora.stub.server;

import com.cynora.stub.server.Store.ActivityRec;
import com.cynora.stub.server.Store.CommentRec;
import com.cynora.stub.server.Store.Media;
import com.cynora.stub.server.Store.UserRec;
import com.cynora.stub.server.Store.VideoRec;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final String HOST = "127.0.0.1";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The state; tests may read it (findUserByEmail, videoById, activitiesOf, the public maps). */
    public volatile Store store;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String root;

    private StubServer(int port) throws IOException {
        store = Store.load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        root = "http://" + HOST + ":" + server.getAddress().getPort() + "/";
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:{port}/v1.0/": the app appends relative paths such as "users/login". */
    public String baseUrl() {
        return root + "v1.0/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor sustituto del backend en " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ HTTP

    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: method, path segments after /v1.0/, the form/query parameters and the token's user. */
    class Req {
        String method;
        String[] seg;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        UserRec viewer;

        String s(String k) {
            List<String> l = params.get(k);
            return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
        }

        boolean has(String k) {
            String v = s(k);
            return v != null && v.length() > 0;
        }

        int i(String k, int def) {
            try {
                return has(k) ? Integer.parseInt(s(k).trim()) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        UserRec me() {
            if (viewer == null) throw new ApiError(401, 2001, "Sesión no válida");
            return viewer;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/media/")) {
                sendMedia(ex, path.substring(7));
                return;
            }
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), r.params);
            synchronized (store) {
                Integer uid = r.has("token") ? store.tokens.get(r.s("token")) : null;
                r.viewer = uid == null ? null : store.users.get(uid);
                if (path.startsWith("/v/")) {
                    out = getVideo(r, video(path.substring(3)));
                } else if (path.startsWith("/v1.0/")) {
                    r.seg = path.substring(6).replaceAll("/+$", "").split("/");
                    out = route(r);
                } else {
                    throw new ApiError(404, 404, "Recurso no encontrado");
                }
            }
        } catch (ApiError e) {
            status = e.status;
            out = fail(e.code, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = fail(500, "Error interno: " + e);
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        o.addProperty("success", false);
        o.add("error", e);
        return o;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private void sendMedia(HttpExchange ex, String name) throws IOException {
        Media m;
        synchronized (store) {
            m = store.media.get(name);
        }
        if (m == null) {
            send(ex, 404, "application/json; charset=utf-8",
                    GSON.toJson(fail(404, "Archivo no encontrado")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher mr = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (mr != null && mr.matches() && m.data.length > 0 && (mr.group(1).length() > 0 || mr.group(2).length() > 0)) {
            int len = m.data.length;
            int from = mr.group(1).isEmpty() ? Math.max(0, len - Integer.parseInt(mr.group(2))) : Integer.parseInt(mr.group(1));
            int to = mr.group(1).isEmpty() || mr.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(mr.group(2)));
            if (from < len && from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(m.data, from, part, 0, part.length);
                send(ex, 206, m.type, part);
                return;
            }
        }
        send(ex, 200, m.type, m.data);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** application/x-www-form-urlencoded (query or body); each value is read as UTF-8 when valid, else as Latin-1. */
    static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = text(percent(eq < 0 ? pair : pair.substring(0, eq)));
            String v = eq < 0 ? "" : text(percent(pair.substring(eq + 1)));
            List<String> l = into.get(k);
            if (l == null) into.put(k, l = new ArrayList<String>());
            l.add(v);
        }
    }

    static byte[] percent(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') b.write(' ');
            else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else b.write(c & 0xff);
        }
        return b.toByteArray();
    }

    static String text(byte[] b) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    /** Undoes UTF-8 that was read as Latin-1 once more (LoginRequest sends the user name's UTF-8 bytes as Latin-1 text). */
    static String undouble(String s) {
        if (s == null) return null;
        boolean high = false;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0xff) return s;
            high |= s.charAt(i) >= 0x80;
        }
        return high ? text(s.getBytes(StandardCharsets.ISO_8859_1)) : s;
    }

    // ------------------------------------------------------------------ routing

    private JsonElement route(Req r) {
        String[] s = r.seg;
        int n = s.length;
        String m = r.method;
        boolean get = m.equals("GET"), put = m.equals("PUT");
        if (s[0].equals("users")) {
            if (n == 1 && m.equals("POST")) return signUp(r);
            if (n == 1 && get) return searchUsers(r);
            if (n == 2 && m.equals("POST") && s[1].equals("login")) return login(r);
            if (n == 2 && get && s[1].equals("remind-password")) return remindPassword(r);
            if (n == 2 && get) return "true".equals(r.s("feed")) ? feed(r, user(s[1])) : profile(r, user(s[1]));
            if (n == 2 && m.equals("PATCH")) return updateUser(r, user(s[1]));
            if (n == 3 && get && s[2].equals("videos")) return userVideos(r, user(s[1]));
            if (n == 3 && get && s[2].equals("starred")) return starred(r, user(s[1]));
            if (n == 3 && get && s[2].equals("followers")) return follows(r, user(s[1]), true);
            if (n == 3 && get && s[2].equals("followings")) return follows(r, user(s[1]), false);
            if (n == 3 && put && s[2].equals("follow")) return follow(r, user(s[1]), true);
            if (n == 3 && put && s[2].equals("unfollow")) return follow(r, user(s[1]), false);
        } else if (s[0].equals("videos")) {
            if (n == 1 && get) return searchVideos(r);
            if (n == 1 && m.equals("POST")) return upload(r);
            if (n == 2 && m.equals("POST") && s[1].equals("live")) return live(r);
            if (n == 2 && get && s[1].equals("platformTimeline")) return timeline(r);
            if (n == 2 && get) return getVideo(r, video(s[1]));
            if (n == 2 && m.equals("PATCH")) return patchVideo(r, video(s[1]));
            if (n == 2 && m.equals("DELETE")) return deleteVideo(r, video(s[1]));
            if (n == 3 && put) return videoAction(r, video(s[1]), s[2]);
        } else if (s[0].equals("comments")) {
            if (n == 3 && get && s[1].equals("video")) return comments(r, video(s[2]));
            if (n == 3 && m.equals("POST") && s[1].equals("sek") && s[2].equals("hook")) return comment(r);
        } else if (s[0].equals("categories")) {
            if (n == 1 && get) return categories();
            if (n == 3 && get && s[1].equals("groups")) {
                JsonObject o = ok();
                o.add("categoryGroups", platform(s[2]) ? store.categoryGroups.deepCopy() : new JsonArray());
                return o;
            }
        } else if (s[0].equals("platforms") && n == 3 && get && s[2].equals("rolegroups")) {
            JsonObject o = ok();
            o.add("roleGroups", platform(s[1]) ? store.roleGroups.deepCopy() : new JsonArray());
            return o;
        } else if (s[0].equals("badges") && n == 3 && get && s[1].equals("user")) {
            user(s[2]);
            return new JsonArray();
        }
        throw new ApiError(404, 404, "Recurso no encontrado");
    }

    private boolean platform(String p) {
        return p.equals(String.valueOf(store.platform));
    }

    private UserRec user(String id) {
        UserRec u = null;
        try {
            u = store.users.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            // not an id
        }
        if (u == null) throw new ApiError(404, 404, "Usuario no encontrado");
        return u;
    }

    private VideoRec video(String id) {
        VideoRec v = null;
        try {
            v = store.videos.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            // not an id
        }
        if (v == null) throw new ApiError(404, 404, "Vídeo no encontrado");
        return v;
    }

    private VideoRec own(Req r, VideoRec v) {
        if (v.userId != r.me().id) throw new ApiError(403, 403, "El vídeo no es tuyo");
        return v;
    }

    // ------------------------------------------------------------------ JSON views

    String mediaUrl(String name) {
        if (name == null) return null;
        return name.contains("://") ? name : root + "media/" + name;
    }

    String liveServer() {
        return HOST + store.liveServerPath;
    }

    JsonObject userJson(UserRec u, UserRec viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("name", u.name);
        o.addProperty("lastname", u.lastname);
        if (viewer != null && viewer.id == u.id) o.addProperty("email", u.email);
        o.addProperty("channel_name", u.channelName);
        o.addProperty("description", u.description);
        o.addProperty("avatar", mediaUrl(u.avatar));
        o.addProperty("banner", mediaUrl(u.banner));
        o.addProperty("slug", u.username);
        o.addProperty("account_type", u.accountType);
        o.addProperty("active", u.active);
        if (viewer != null && viewer.id == u.id) {
            o.addProperty("facebook_token", u.facebookToken);
            o.addProperty("twitter_token", u.twitterToken);
        }
        o.addProperty("country", u.country);
        o.addProperty("created_at", u.createdAt);
        o.addProperty("updated_at", u.updatedAt);
        o.addProperty("following", viewer != null && viewer.following.contains(u.id));
        if (viewer != null && viewer.id == u.id) {
            JsonObject nt = new JsonObject();
            for (Map.Entry<String, Boolean> e : u.notifications.entrySet()) nt.addProperty(e.getKey(), e.getValue());
            o.add("notifications", nt);
        }
        o.addProperty("p_live", u.pLive);
        o.addProperty("p_upload", u.pUpload);
        o.addProperty("p_audience", u.pAudience);
        return o;
    }

    JsonObject videoJson(VideoRec v, UserRec viewer) {
        boolean like = viewer != null && v.likedBy.contains(viewer.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("title", v.title);
        o.addProperty("thumbnail", mediaUrl(v.thumbnail));
        o.addProperty("video", mediaUrl(v.video));
        o.addProperty("url", root + "v/" + v.id);
        o.addProperty("description", v.description);
        o.addProperty("duration", v.duration);
        o.addProperty("starred", like);
        o.addProperty("created_at", v.createdAt);
        o.add("user", userJson(store.users.get(v.userId), viewer));
        o.addProperty("like", like);
        o.addProperty("followers", v.likedBy.size());
        o.addProperty("plays", v.plays);
        JsonObject c = v.categoryId == null ? null : store.subcategories.get(v.categoryId);
        if (c != null) o.add("category", categoria(c));
        JsonArray tags = new JsonArray();
        for (String t : v.tags) {
            JsonObject tg = new JsonObject();
            tg.addProperty("name", t);
            tags.add(tg);
        }
        o.add("tags", tags);
        JsonArray roles = new JsonArray();
        for (Integer id : v.roles) {
            JsonObject sr = store.subroles.get(id);
            if (sr == null) continue;
            JsonObject ro = new JsonObject();
            for (String k : new String[]{"id", "name", "parent", "default_role", "anonymous_role"}) ro.add(k, sr.get(k));
            roles.add(ro);
        }
        o.add("roles", roles);
        o.addProperty("comment", v.comments.size());
        o.addProperty("number_of_likes", v.likedBy.size());
        return o;
    }

    /** A subcategory as the app's Categoria reads it, with its group ("public_" keeps the underscore). */
    JsonObject categoria(JsonObject c) {
        JsonObject g = new JsonObject();
        for (JsonElement e : store.categoryGroups) {
            if (e.getAsJsonObject().get("id").equals(c.get("parentID"))) g = e.getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("name", c.get("name"));
        o.add("public_", c.get("public"));
        o.add("default_logged", c.get("default_logged"));
        o.add("assignable", c.get("assignable"));
        o.add("parentID", g.get("id"));
        o.add("parentName", g.get("name"));
        o.add("parentPublic", g.get("public"));
        o.add("parent_default_logged", g.get("default_logged"));
        return o;
    }

    JsonObject completeUser(UserRec u, UserRec viewer) {
        JsonObject o = new JsonObject();
        o.add("user", userJson(u, viewer));
        o.addProperty("following", viewer != null && viewer.following.contains(u.id));
        o.addProperty("follower", viewer != null && u.following.contains(viewer.id));
        return o;
    }

    /** The 1-based page "from"/"num" of a list. */
    static <T> List<T> page(List<T> l, Req r, int num) {
        int from = Math.max(1, r.i("from", 1)) - 1;
        int to = Math.min(l.size(), from + Math.max(0, r.i("num", num)));
        return from >= to ? new ArrayList<T>() : l.subList(from, to);
    }

    /** Ready videos that the viewer may see, newest first. */
    List<VideoRec> visibleVideos(UserRec viewer) {
        List<VideoRec> l = new ArrayList<VideoRec>();
        for (VideoRec v : store.videos.values()) if (v.ready && store.visible(v, viewer)) l.add(v);
        Collections.sort(l, new Comparator<VideoRec>() {
            public int compare(VideoRec a, VideoRec b) {
                int c = b.createdAt.compareTo(a.createdAt);
                return c != 0 ? c : b.id - a.id;
            }
        });
        return l;
    }

    JsonObject videoList(String key, List<VideoRec> all, Req r, int num) {
        JsonObject o = ok();
        o.addProperty("count", all.size());
        JsonArray a = new JsonArray();
        for (VideoRec v : page(all, r, num)) a.add(videoJson(v, r.viewer));
        o.add(key, a);
        return o;
    }

    // ------------------------------------------------------------------ users

    JsonObject session(UserRec u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, u.id);
        JsonObject o = ok();
        o.addProperty("token", token);
        o.add("user", userJson(u, u));
        o.addProperty("live_server", liveServer());
        return o;
    }

    private JsonElement login(Req r) {
        String email = r.s("email"), username = undouble(r.s("username"));
        if ("fb".equals(r.s("type"))) {
            // The server can't ask Facebook: the identity is the e-mail sent (as "email", or as "username" when the
            // app's e-mail check rejects it), or else the user that this oauth_token already signed in.
            String token = r.s("oauth_token");
            if (token == null || token.isEmpty()) throw new ApiError(401, 2005, "Token de Facebook no válido");
            String mail = email != null && !email.isEmpty() ? email : username != null && username.contains("@") ? username : null;
            UserRec u = mail != null ? store.findUserByEmail(mail) : null;
            if (u == null && mail == null) {
                for (UserRec x : store.users.values()) if (token.equals(x.facebookToken)) u = x;
            }
            if (u == null) {
                String base = mail != null ? mail.substring(0, mail.indexOf('@')).replaceAll("[^A-Za-z0-9_.]", "") : "fb";
                if (base.isEmpty()) base = "fb";
                String name = base;
                for (int i = 2; store.findUserByUsername(name) != null; i++) name = base + i;
                u = store.newUser(name, mail, null);
            }
            u.facebookToken = token;
            return session(u);
        }
        UserRec u = email != null && !email.isEmpty() ? store.findUserByEmail(email) : null;
        if (u == null && username != null && !username.isEmpty()) {
            u = store.findUserByUsername(username);
            if (u == null) u = store.findUserByEmail(username);
        }
        if (u == null || u.password == null || !u.password.equals(r.s("password")))
            throw new ApiError(401, 2005, "Usuario o contraseña incorrectos");
        return session(u);
    }

    private JsonElement signUp(Req r) {
        String username = r.s("username"), email = r.s("email"), password = r.s("password");
        if (username == null || username.trim().isEmpty() || email == null || email.trim().isEmpty()
                || password == null || password.isEmpty())
            throw new ApiError(400, 2001, "Faltan datos para el registro");
        if (store.findUserByEmail(email.trim()) != null) throw new ApiError(409, 2002, "El e-mail ya está registrado");
        if (store.findUserByUsername(username.trim()) != null)
            throw new ApiError(409, 2003, "El nombre de usuario ya existe");
        UserRec u = store.newUser(username.trim(), email.trim(), password);
        return session(u);
    }

    private JsonElement remindPassword(Req r) {
        UserRec u = store.findUserByEmail(r.s("email"));
        if (u == null) throw new ApiError(404, 2004, "El e-mail no está registrado");
        store.passwordReminders.add(u.email);
        JsonObject o = ok();
        o.addProperty("message", "Te hemos enviado un e-mail para recuperar tu contraseña");
        return o;
    }

    private JsonElement profile(Req r, UserRec u) {
        JsonObject o = ok();
        o.add("user", userJson(u, r.viewer));
        o.addProperty("following", r.viewer != null && r.viewer.following.contains(u.id));
        o.addProperty("follower", r.viewer != null && u.following.contains(r.viewer.id));
        return o;
    }

    private JsonElement feed(Req r, UserRec u) {
        if (r.me().id != u.id) throw new ApiError(403, 403, "Solo puedes ver tu propia actividad");
        JsonArray a = new JsonArray();
        for (ActivityRec e : page(store.activitiesOf(u.id), r, 50)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(e.id));
            o.addProperty("message", e.message);
            o.addProperty("created_at", e.createdAt);
            o.addProperty("type", e.type);
            VideoRec v = store.videos.get(e.videoId);
            if (v != null) o.add("video", videoJson(v, u));
            UserRec sender = store.users.get(e.senderId);
            if (sender != null) o.add("sender", userJson(sender, u));
            o.add("user", userJson(u, u));
            a.add(o);
        }
        JsonObject o = ok();
        o.add("data", a);
        return o;
    }

    private JsonElement updateUser(Req r, UserRec u) {
        if (r.me().id != u.id) throw new ApiError(403, 403, "Solo puedes editar tu propio perfil");
        if (r.has("password")) {
            if (u.password != null && !u.password.equals(r.s("password_old")))
                throw new ApiError(400, 2006, "La contraseña actual no coincide");
        }
        if (r.has("email") && !r.s("email").equalsIgnoreCase(u.email) && store.findUserByEmail(r.s("email")) != null)
            throw new ApiError(409, 2002, "El e-mail ya está registrado");
        if (r.has("username") && !r.s("username").equalsIgnoreCase(u.username)
                && store.findUserByUsername(r.s("username")) != null)
            throw new ApiError(409, 2003, "El nombre de usuario ya existe");
        if (r.has("password")) u.password = r.s("password");
        if (r.has("email")) u.email = r.s("email");
        if (r.has("username")) u.username = r.s("username");
        if (r.params.containsKey("channel_name")) u.channelName = r.s("channel_name");
        if (r.params.containsKey("name")) u.name = r.s("name");
        if (r.params.containsKey("lastname")) u.lastname = r.s("lastname");
        if (r.params.containsKey("description")) u.description = r.s("description");
        if (r.has("avatar")) u.avatar = storeImage("avatar-" + u.id, r.s("avatar"));
        if (r.has("banner")) u.banner = storeImage("banner-" + u.id, r.s("banner"));
        if (r.has("facebook_token")) u.facebookToken = r.s("facebook_token");
        if (r.has("twitter_token")) u.twitterToken = r.s("twitter_token");
        if (r.has("country")) u.country = r.s("country");
        if (r.has("language")) u.language = r.s("language");
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            String k = e.getKey();
            if (k.startsWith("notifications_") && u.notifications.containsKey(k.substring(14)))
                u.notifications.put(k.substring(14), "true".equalsIgnoreCase(r.s(k)));
        }
        u.updatedAt = Store.now();
        JsonObject o = ok();
        o.add("user", userJson(u, u));
        return o;
    }

    private JsonElement userVideos(Req r, UserRec u) {
        List<VideoRec> l = new ArrayList<VideoRec>();
        for (VideoRec v : visibleVideos(r.viewer)) if (v.userId == u.id) l.add(v);
        return videoList("videos", l, r, 10);
    }

    private JsonElement starred(Req r, UserRec u) {
        List<VideoRec> l = new ArrayList<VideoRec>();
        for (int i = u.starred.size() - 1; i >= 0; i--) {
            VideoRec v = store.videos.get(u.starred.get(i));
            if (v != null && store.visible(v, r.viewer)) l.add(v);
        }
        JsonObject o = videoList("videos", l, r, 10);
        o.addProperty("statusCode", "200");
        return o;
    }

    private JsonElement follows(Req r, UserRec u, boolean followers) {
        List<UserRec> l = new ArrayList<UserRec>();
        for (UserRec x : store.users.values()) {
            if (followers ? x.following.contains(u.id) : u.following.contains(x.id)) l.add(x);
        }
        return userList(l, r);
    }

    JsonObject userList(List<UserRec> l, Req r) {
        JsonObject o = ok();
        o.addProperty("count", l.size());
        JsonArray a = new JsonArray();
        for (UserRec x : page(l, r, 20)) a.add(completeUser(x, r.viewer));
        o.add("users", a);
        return o;
    }

    private JsonElement follow(Req r, UserRec u, boolean follow) {
        UserRec me = r.me();
        if (me.id == u.id) throw new ApiError(400, 403, "No puedes seguirte a ti mismo");
        if (follow) me.following.add(u.id);
        else me.following.remove(u.id);
        return ok();
    }

    private JsonElement searchUsers(Req r) {
        String q = fold(r.s("criteria"));
        List<UserRec> l = new ArrayList<UserRec>();
        for (UserRec u : store.users.values()) {
            String hay = fold(u.username + " " + u.name + " " + u.lastname + " " + u.email);
            if (q.isEmpty() || hay.contains(q)) l.add(u);
        }
        return userList(l, r);
    }

    /** Lower case without accents, for searches. */
    static String fold(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    // ------------------------------------------------------------------ videos

    private JsonElement timeline(Req r) {
        List<Integer> cats = new ArrayList<Integer>();
        if (r.has("categories")) {
            for (String c : r.s("categories").split(",")) {
                try {
                    cats.add(Integer.parseInt(c.trim()));
                } catch (NumberFormatException e) {
                    // skip
                }
            }
        }
        List<VideoRec> l = new ArrayList<VideoRec>();
        for (VideoRec v : visibleVideos(r.viewer)) if (cats.isEmpty() || cats.contains(v.categoryId)) l.add(v);
        return videoList("timeline", l, r, 20);
    }

    private JsonElement searchVideos(Req r) {
        String q = fold(r.s("criteria"));
        List<VideoRec> l = new ArrayList<VideoRec>();
        for (VideoRec v : visibleVideos(r.viewer)) {
            UserRec u = store.users.get(v.userId);
            StringBuilder hay = new StringBuilder(v.title + " " + v.description + " " + u.username + " " + u.name);
            for (String t : v.tags) hay.append(' ').append(t);
            if (fold(hay.toString()).contains(q)) l.add(v);
        }
        return videoList("videos", l, r, 20);
    }

    private JsonElement getVideo(Req r, VideoRec v) {
        if (!store.visible(v, r.viewer)) throw new ApiError(403, 403, "No puedes ver este vídeo");
        JsonObject o = ok();
        o.add("video", videoJson(v, r.viewer));
        return o;
    }

    private JsonElement videoAction(Req r, VideoRec v, String action) {
        if (!store.visible(v, r.viewer)) throw new ApiError(403, 403, "No puedes ver este vídeo");
        if (action.equals("play")) {
            v.plays++;
        } else if (action.equals("like")) {
            UserRec me = r.me();
            if (v.likedBy.add(me.id)) {
                me.starred.add(v.id);
                if (v.userId != me.id) {
                    store.addActivity(v.userId, me.id, v.id, "USER_LIKE_VIDEO",
                            "A " + fullName(me) + " le gusta tu vídeo «" + v.title + "»");
                }
            }
        } else if (action.equals("unlike")) {
            UserRec me = r.me();
            v.likedBy.remove(me.id);
            me.starred.remove(Integer.valueOf(v.id));
        } else if (action.equals("report")) {
            v.reportedBy.add(r.me().id);
        } else {
            throw new ApiError(404, 404, "Recurso no encontrado");
        }
        return ok();
    }

    static String fullName(UserRec u) {
        String n = ((u.name == null ? "" : u.name) + " " + (u.lastname == null ? "" : u.lastname)).trim();
        return n.isEmpty() ? u.username : n;
    }

    /** Title, description, category, tags and roles of a new video (upload or live). */
    private VideoRec newVideo(Req r, UserRec owner) {
        VideoRec v = new VideoRec();
        v.id = store.nextVideo++;
        v.userId = owner.id;
        v.createdAt = Store.now();
        v.title = r.has("title") ? r.s("title") : "Sin título";
        v.description = r.s("description");
        v.categoryId = category(r);
        v.tags = tags(r.s("tags"));
        v.roles = roles(r);
        store.videos.put(v.id, v);
        return v;
    }

    private Integer category(Req r) {
        int c = r.i("category_id", -1);
        if (!store.subcategories.containsKey(c)) throw new ApiError(400, 2001, "Categoría no válida");
        return c;
    }

    /** tags arrives as ["a","b"]: each tag in quotes, not escaped. */
    static List<String> tags(String raw) {
        List<String> l = new ArrayList<String>();
        if (raw == null) return l;
        Matcher m = Pattern.compile("\"(.*?)\"(?=\\s*(,|\\]|$))").matcher(raw);
        while (m.find()) if (!m.group(1).trim().isEmpty()) l.add(m.group(1).trim());
        return l;
    }

    private List<Integer> roles(Req r) {
        List<Integer> l = new ArrayList<Integer>();
        List<String> raw = r.params.get("roles[]");
        if (raw != null) {
            for (String s : raw) {
                try {
                    int id = Integer.parseInt(s.trim());
                    if (store.subroles.containsKey(id) && !l.contains(id)) l.add(id);
                } catch (NumberFormatException e) {
                    // skip
                }
            }
        }
        return l;
    }

    private JsonElement upload(Req r) {
        UserRec me = r.me();
        if (!me.pUpload) throw new ApiError(403, 403, "No tienes permiso para subir vídeos");
        if (r.i("part", 1) != 1) throw new ApiError(400, 2001, "La primera parte se envía con POST");
        VideoRec v = newVideo(r, me);
        return part(r, v);
    }

    private JsonElement patchVideo(Req r, VideoRec v) {
        own(r, v);
        if (r.params.containsKey("part") || r.params.containsKey("file")) return part(r, v);
        // Edit: title and description come only when changed or set; what a request leaves out is kept.
        if (r.has("title")) v.title = r.s("title");
        if (r.has("description")) v.description = r.s("description");
        if (r.has("thumbnail")) v.thumbnail = storeImage("thumb-" + v.id, r.s("thumbnail"));
        if (r.has("category_id") && r.i("category_id", -1) != -1) v.categoryId = category(r);
        v.tags = tags(r.s("tags"));
        v.roles = roles(r);
        JsonObject o = ok();
        o.add("video", videoJson(v, r.viewer));
        return o;
    }

    /** One upload part: "data:video/{ext};base64,..." decoded on its own; the last one joins the parts in order. */
    private JsonElement part(Req r, VideoRec v) {
        if (v.ready) throw new ApiError(400, 2001, "El vídeo ya está completo");
        int part = r.i("part", 1), total = r.i("total_parts", 1);
        String file = r.s("file");
        if (file == null || file.isEmpty() || part < 1 || total < part)
            throw new ApiError(400, 2001, "Parte de vídeo no válida");
        v.parts.put(part, decodeBase64(file));
        v.totalParts = total;
        if (v.thumbnail == null && r.has("thumbnail")) v.thumbnail = storeImage("thumb-" + v.id, r.s("thumbnail"));
        if (v.parts.size() == total && v.parts.lastKey() == total) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] b : v.parts.values()) all.write(b, 0, b.length);
            v.parts.clear();
            Matcher m = Pattern.compile("^data:(video/([A-Za-z0-9.+-]+))").matcher(file);
            boolean typed = m.find();
            String type = typed ? m.group(1) : "video/mp4", ext = typed ? m.group(2) : "mp4";
            ext = ext.equals("quicktime") ? "mov" : ext.equals("3gpp") ? "3gp" : ext;
            String name = "video-" + v.id + "." + ext;
            store.media.put(name, new Media(type, all.toByteArray()));
            v.video = name;
            v.duration = mp4Duration(all.toByteArray());
            v.ready = true;
            notifyFollowers(v, "NEW_VIDEO_PLATFORM", " ha subido un vídeo nuevo: «" + v.title + "»");
        }
        JsonObject o = ok();
        o.add("video", videoJson(v, r.viewer));
        return o;
    }

    private void notifyFollowers(VideoRec v, String type, String text) {
        UserRec owner = store.users.get(v.userId);
        if (store.isPrivate(v)) return;
        for (UserRec u : store.users.values()) {
            if (u.following.contains(owner.id)) store.addActivity(u.id, owner.id, v.id, type, fullName(owner) + text);
        }
    }

    /** "mm:ss" from the mvhd box of an MP4/3GP/MOV file; "--:--" when it has none. */
    static String mp4Duration(byte[] d) {
        for (int i = 4; i + 24 <= d.length; i++) {
            if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
                boolean v1 = d[i + 4] == 1;
                if (v1 && i + 36 > d.length) break;
                long scale = v1 ? num(d, i + 24, 4) : num(d, i + 16, 4), dur = v1 ? num(d, i + 28, 8) : num(d, i + 20, 4);
                if (scale <= 0) break;
                long secs = Math.max(1, (dur + scale - 1) / scale);
                return String.format(Locale.ROOT, "%02d:%02d", secs / 60, secs % 60);
            }
        }
        return "--:--";
    }

    static long num(byte[] d, int at, int len) {
        long n = 0;
        for (int i = 0; i < len; i++) n = (n << 8) | (d[at + i] & 0xff);
        return n;
    }

    static byte[] decodeBase64(String s) {
        int comma = s.startsWith("data:") ? s.indexOf(',') : -1;
        // A '+' that was not percent-encoded arrives as a space; base64 has no spaces of its own.
        return Base64.getMimeDecoder().decode(s.substring(comma + 1).replace(' ', '+'));
    }

    /** Stores a base64 image (with or without a data: prefix) as media and returns its name. */
    private String storeImage(String prefix, String base64) {
        byte[] b = decodeBase64(base64);
        String type = "image/jpeg", ext = "jpg";
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
            type = "image/png";
            ext = "png";
        } else if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            type = "image/gif";
            ext = "gif";
        } else if (b.length > 12 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            type = "image/webp";
            ext = "webp";
        }
        String name = prefix + "-" + (store.nextMedia++) + "." + ext;
        store.media.put(name, new Media(type, b));
        return name;
    }

    private JsonElement live(Req r) {
        UserRec me = r.me();
        if (!me.pLive) throw new ApiError(403, 403, "No tienes permiso para emitir en directo");
        VideoRec v = newVideo(r, me);
        v.streamPoint = r.s("stream_point");
        v.duration = "00:00";
        v.video = "rtmp://" + liveServer() + "/mp4:" + v.streamPoint;
        v.thumbnail = me.avatar;
        v.ready = true;
        notifyFollowers(v, "NEW_LIVE_VIDEO_PLATFORM", " está emitiendo en directo: «" + v.title + "»");
        JsonObject o = ok();
        o.add("video", videoJson(v, me));
        o.addProperty("url", root + "v/" + v.id);
        return o;
    }

    private JsonElement deleteVideo(Req r, VideoRec v) {
        own(r, v);
        store.removeVideo(v);
        return ok();
    }

    // ------------------------------------------------------------------ comments and categories

    private JsonElement comments(Req r, VideoRec v) {
        if (!store.visible(v, r.viewer)) throw new ApiError(403, 403, "No puedes ver este vídeo");
        List<CommentRec> l = new ArrayList<CommentRec>(v.comments);
        Collections.reverse(l);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        JsonArray a = new JsonArray();
        for (CommentRec c : page(l, r, 40)) {
            JsonObject o = new JsonObject(), body = new JsonObject(), u = new JsonObject();
            body.addProperty("body", c.body);
            u.addProperty("id", c.userId);
            u.addProperty("name", c.name);
            u.addProperty("lastname", c.lastname);
            u.addProperty("created", f.format(new Date(c.millis)));
            o.add("comment", body);
            o.add("user", u);
            a.add(o);
        }
        return a;
    }

    private JsonElement comment(Req r) {
        VideoRec v = video(r.s("channel") == null ? "" : r.s("channel"));
        if (!r.has("body")) throw new ApiError(400, 2001, "El comentario está vacío");
        CommentRec c = new CommentRec();
        c.userId = r.i("id", 0);
        UserRec u = store.users.get(c.userId);
        c.name = r.has("name") && !"null".equals(r.s("name")) ? r.s("name") : u != null ? u.name : null;
        c.lastname = r.has("lastname") && !"null".equals(r.s("lastname")) ? r.s("lastname") : u != null ? u.lastname : null;
        c.body = r.s("body");
        c.millis = System.currentTimeMillis();
        try {
            if (r.has("create_at")) c.millis = Long.parseLong(r.s("create_at").trim()) * 1000;
        } catch (NumberFormatException e) {
            // keep the arrival time
        }
        v.comments.add(c);
        if (u != null && u.id != v.userId) {
            store.addActivity(v.userId, u.id, v.id, "NEW_VIDEO_COMMENT_PLATFORM",
                    fullName(u) + " ha comentado tu vídeo «" + v.title + "»");
        }
        return ok();
    }

    private JsonElement categories() {
        JsonArray a = new JsonArray();
        for (JsonObject c : store.subcategories.values()) a.add(categoria(c));
        JsonObject o = ok();
        o.add("categories", a);
        return o;
    }
}
