/*
 * Stand-in of the app's backend (stubs/server): the in-memory state of the stand-in server, seeded from the one data
 * file stubserver/seed.json on the class path (category groups, role groups, defaults for new users, one user with
 * two videos, and the seeded media files).
 *
 * Seeded login: e-mail "ana@example.com" (user name "ana"), password "cynora123".
 */
package com.cynora.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Store {

    public static class UserRec {
        public int id;
        public String username, email, password, name, lastname, description, channelName, country, language;
        /** Media names (served under /media/) or null. */
        public String avatar, banner;
        public String accountType, facebookToken, twitterToken, createdAt, updatedAt;
        public boolean active = true, pLive, pUpload, pAudience;
        public final Map<String, Boolean> notifications = new LinkedHashMap<String, Boolean>();
        /** Ids of the users this user follows. */
        public final Set<Integer> following = new LinkedHashSet<Integer>();
        /** Ids of the videos this user liked, oldest first (the "starred" list). */
        public final List<Integer> starred = new ArrayList<Integer>();
    }

    public static class VideoRec {
        public int id, userId, plays;
        public String title, description, duration, createdAt, streamPoint;
        /** Media names (served under /media/), or an absolute URL for a live video. */
        public String thumbnail, video;
        public Integer categoryId;
        public List<String> tags = new ArrayList<String>();
        public List<Integer> roles = new ArrayList<Integer>();
        public final Set<Integer> likedBy = new LinkedHashSet<Integer>();
        public final Set<Integer> reportedBy = new LinkedHashSet<Integer>();
        public final List<CommentRec> comments = new ArrayList<CommentRec>();
        /** False while an upload still waits for parts. */
        public boolean ready;
        public int totalParts;
        public final TreeMap<Integer, byte[]> parts = new TreeMap<Integer, byte[]>();
    }

    public static class CommentRec {
        public int userId;
        public String name, lastname, body;
        public long millis;
    }

    public static class ActivityRec {
        public int id, userId, senderId, videoId;
        public String type, message, createdAt;
    }

    public static class Media {
        public final String type;
        public final byte[] data;

        public Media(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public final Map<Integer, UserRec> users = new LinkedHashMap<Integer, UserRec>();
    public final Map<Integer, VideoRec> videos = new LinkedHashMap<Integer, VideoRec>();
    public final Map<String, Integer> tokens = new HashMap<String, Integer>();
    public final List<ActivityRec> activities = new ArrayList<ActivityRec>();
    public final Map<String, Media> media = new HashMap<String, Media>();
    /** E-mails that asked for a password reminder, in order. */
    public final List<String> passwordReminders = new ArrayList<String>();

    int platform;
    String liveServerPath;
    JsonObject newUser;
    public JsonArray categoryGroups, roleGroups;
    /** Subcategory / subrole id -> its JSON, with the group's id and name added under "parentID"/"parentName". */
    final Map<Integer, JsonObject> subcategories = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> subroles = new LinkedHashMap<Integer, JsonObject>();
    int nextUser = 1, nextVideo = 1, nextActivity = 1, nextMedia = 1;

    public static Store load() {
        InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) throw new IllegalStateException("stubserver/seed.json no está en el class path");
        JsonObject s;
        try {
            s = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            in.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Store st = new Store();
        st.platform = s.get("platform").getAsInt();
        st.liveServerPath = s.get("live_server_path").getAsString();
        st.newUser = s.getAsJsonObject("new_user");
        st.categoryGroups = s.getAsJsonArray("categoryGroups");
        st.roleGroups = s.getAsJsonArray("roleGroups");
        for (JsonElement g : st.categoryGroups) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("categories")) {
                JsonObject o = c.getAsJsonObject();
                o.add("parentID", g.getAsJsonObject().get("id"));
                st.subcategories.put(o.get("id").getAsInt(), o);
            }
        }
        for (JsonElement g : st.roleGroups) {
            for (JsonElement r : g.getAsJsonObject().getAsJsonArray("platform_roles")) {
                JsonObject o = r.getAsJsonObject();
                st.subroles.put(o.get("id").getAsInt(), o);
                o.add("parent", g.getAsJsonObject().get("id"));
            }
        }
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("media").entrySet()) {
            JsonObject m = e.getValue().getAsJsonObject();
            st.media.put(e.getKey(), new Media(m.get("type").getAsString(),
                    Base64.getDecoder().decode(m.get("base64").getAsString())));
        }
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            UserRec u = st.newUser(str(o, "username"), str(o, "email"), str(o, "password"));
            st.users.remove(u.id);
            u.id = o.get("id").getAsInt();
            st.users.put(u.id, u);
            st.nextUser = Math.max(st.nextUser, u.id + 1);
            u.name = str(o, "name");
            u.lastname = str(o, "lastname");
            u.description = str(o, "description");
            u.avatar = str(o, "avatar");
            if (o.has("account_type")) u.accountType = str(o, "account_type");
            u.createdAt = u.updatedAt = str(o, "created_at");
        }
        for (JsonElement e : s.getAsJsonArray("videos")) {
            JsonObject o = e.getAsJsonObject();
            VideoRec v = new VideoRec();
            v.id = o.get("id").getAsInt();
            st.nextVideo = Math.max(st.nextVideo, v.id + 1);
            v.userId = o.get("user").getAsInt();
            v.title = str(o, "title");
            v.description = str(o, "description");
            v.video = str(o, "video");
            v.thumbnail = str(o, "thumbnail");
            v.duration = str(o, "duration");
            v.categoryId = o.get("category").getAsInt();
            for (JsonElement t : o.getAsJsonArray("tags")) v.tags.add(t.getAsString());
            for (JsonElement r : o.getAsJsonArray("roles")) v.roles.add(r.getAsInt());
            v.plays = o.get("plays").getAsInt();
            v.createdAt = str(o, "created_at");
            v.ready = true;
            st.videos.put(v.id, v);
        }
        return st;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A new user with the seed's defaults for new users (account type, p_* flags, notifications). */
    UserRec newUser(String username, String email, String password) {
        UserRec u = new UserRec();
        u.id = nextUser++;
        u.username = username;
        u.email = email;
        u.password = password;
        u.accountType = str(newUser, "account_type");
        u.pLive = newUser.get("p_live").getAsBoolean();
        u.pUpload = newUser.get("p_upload").getAsBoolean();
        u.pAudience = newUser.get("p_audience").getAsBoolean();
        u.active = newUser.get("active").getAsBoolean();
        for (Map.Entry<String, JsonElement> e : newUser.getAsJsonObject("notifications").entrySet()) {
            u.notifications.put(e.getKey(), e.getValue().getAsBoolean());
        }
        u.createdAt = u.updatedAt = now();
        users.put(u.id, u);
        return u;
    }

    public synchronized UserRec findUserByEmail(String email) {
        if (email == null) return null;
        for (UserRec u : users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    public synchronized UserRec findUserByUsername(String username) {
        if (username == null) return null;
        for (UserRec u : users.values()) if (username.equalsIgnoreCase(u.username)) return u;
        return null;
    }

    public synchronized VideoRec videoById(int id) {
        return videos.get(id);
    }

    /** The feed entries of a user, newest first. */
    public synchronized List<ActivityRec> activitiesOf(int userId) {
        List<ActivityRec> l = new ArrayList<ActivityRec>();
        for (int i = activities.size() - 1; i >= 0; i--) if (activities.get(i).userId == userId) l.add(activities.get(i));
        return l;
    }

    boolean isPrivate(VideoRec v) {
        for (Integer r : v.roles) {
            JsonObject o = subroles.get(r);
            if (o != null && "_private_".equalsIgnoreCase(o.get("name").getAsString())) return true;
        }
        return false;
    }

    /**
     * Who may see a video: a "_private_" one only its owner; one without roles everybody; otherwise signed-in users,
     * and signed-out viewers only when one of its roles is an anonymous role.
     */
    boolean visible(VideoRec v, UserRec viewer) {
        if (viewer != null && viewer.id == v.userId) return true;
        if (!v.ready || isPrivate(v)) return false;
        if (v.roles.isEmpty() || viewer != null) return true;
        for (Integer r : v.roles) {
            JsonObject o = subroles.get(r);
            if (o != null && o.get("anonymous_role").getAsBoolean()) return true;
        }
        return false;
    }

    void addActivity(int userId, int senderId, int videoId, String type, String message) {
        ActivityRec a = new ActivityRec();
        a.id = nextActivity++;
        a.userId = userId;
        a.senderId = senderId;
        a.videoId = videoId;
        a.type = type;
        a.message = message;
        a.createdAt = now();
        activities.add(a);
    }

    void removeVideo(VideoRec v) {
        videos.remove(v.id);
        for (UserRec u : users.values()) u.starred.remove(Integer.valueOf(v.id));
        for (int i = activities.size() - 1; i >= 0; i--) if (activities.get(i).videoId == v.id) activities.remove(i);
        // Only the files made for this video go (a live video shows its owner's avatar as thumbnail).
        if (v.thumbnail != null && v.thumbnail.startsWith("thumb-" + v.id + "-")) media.remove(v.thumbnail);
        if (v.video != null) media.remove(v.video);
    }
}
