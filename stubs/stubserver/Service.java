package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The stand-in web service's endpoints and state (part of the stand-in server, see {@link StubServer}): users and
 * sessions, the per-user sync stores (favourites, notes, feedback, survey answers), streams, polls, messages and
 * the social stream, all in memory on top of data.json; the databases it hands out by file name; the safety SDK's
 * service ({@link SafetyService}).
 */
public final class Service {
    /** Seconds a session token lives; the app refreshes it with the refresh token. */
    static final int TOKEN_SECONDS = 3600;
    static final int ERROR_UP_TO_DATE = 4016;
    static final int ERROR_AUTH = 4010;
    static final int ERROR_NOT_FOUND = 4040;

    private final JsonObject data;
    private final Map<String, byte[]> databases;
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private final Map<String, SyncStore> stores = new HashMap<>();
    private final Map<Long, Map<Long, JsonElement>> pollAnswers = new HashMap<>();
    private final Map<String, Set<Long>> likes = new HashMap<>();
    private final List<String> attendeeChanges = new ArrayList<>();
    private final Map<String, List<String>> databaseChanges = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** Game actions done, per user: action key, then what tells its uses apart (a code, a hash or the time). */
    private final Map<Long, Map<String, Set<String>>> gameActions = new HashMap<>();
    private final List<String[]> outbox = new ArrayList<>();
    /** Analytics hits received (the safety SDK's), each as its parameters. */
    private final List<Map<String, String>> analyticsHits = new ArrayList<>();
    private final List<JsonElement> footfall = new ArrayList<>();
    private final SafetyService safety;
    private final SignInService signIn;

    Service(JsonObject data, Map<String, byte[]> databases) {
        this.data = data;
        this.databases = databases;
        this.safety = new SafetyService(data);
        this.signIn = new SignInService(data, users);
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("id").getAsLong(), u.getAsJsonObject());
        }
    }

    static final class Session {
        final long userId;
        final String token;
        final String refresh;
        final long expires;

        Session(long userId) {
            this.userId = userId;
            this.token = UUID.randomUUID().toString().replace("-", "");
            this.refresh = UUID.randomUUID().toString().replace("-", "");
            this.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        }
    }

    /**
     * Items kept by key, each with the store version at which it last changed; a client that sends the version it
     * has gets back the items changed since, and the new version.
     */
    static final class SyncStore {
        int version;
        final Map<String, JsonObject> items = new LinkedHashMap<>();
        final Map<String, Integer> changedAt = new HashMap<>();
        /** Keys whose posted item lost to a later stored one: the next answer carries the stored one. */
        final Set<String> refused = new HashSet<>();

        /** Keeps the item unless the stored one carries a later timestamp; true when it was kept. */
        synchronized boolean put(String key, JsonObject item) {
            JsonObject old = items.get(key);
            String oldTime = old != null && old.has("timestamp") ? old.get("timestamp").getAsString() : null;
            String newTime = item.has("timestamp") && !item.get("timestamp").isJsonNull() ? item.get("timestamp").getAsString() : null;
            if (oldTime != null && newTime != null && newTime.compareTo(oldTime) < 0) {
                refused.add(key);
                return false;
            }
            items.remove(key);
            items.put(key, item);
            changedAt.put(key, version + 1);
            return true;
        }

        synchronized void commit(boolean changed) {
            if (changed) {
                version++;
            }
        }

        /**
         * One exchange with a client: keeps the posted items (a JSON array, else none), each under the key that keyOf
         * gives it, then answers the items changed since the client's version under itemsKey, with the store's
         * version under versionKey.
         */
        synchronized JsonObject exchange(JsonElement posted, Function<JsonObject, String> keyOf, String clientVersion,
                String versionKey, String itemsKey) {
            boolean changed = false;
            for (JsonElement e : posted instanceof JsonArray ? (JsonArray) posted : new JsonArray()) {
                changed |= put(keyOf.apply(e.getAsJsonObject()), e.getAsJsonObject());
            }
            commit(changed);
            JsonObject answer = new JsonObject();
            answer.addProperty(versionKey, String.valueOf(version));
            answer.add(itemsKey, toArray(since(clientVersion)));
            return answer;
        }

        synchronized List<JsonObject> since(String clientVersion) {
            int from = parseInt(clientVersion, 0);
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : items.entrySet()) {
                if (from > version || changedAt.get(e.getKey()) > from || refused.contains(e.getKey())) {
                    out.add(e.getValue());
                }
            }
            refused.clear();
            return out;
        }
    }

    Set<String> databaseNames() {
        return databases.keySet();
    }

    /** The analytics hits received, each as its parameters. */
    public synchronized List<Map<String, String>> analyticsHits() {
        return new ArrayList<>(analyticsHits);
    }

    /**
     * The safety organisation sends a broadcast (event type 20; 1004 a check-in, 1005 a drill; the body may end in
     * "[[id,id]]" tip type shortcuts) to each of its device users, as its dispatcher would; returns how many got it.
     */
    public int sendSafetyBroadcast(int organizationId, int eventTypeId, String body) {
        return safety.sendBroadcast(organizationId, eventTypeId, body);
    }

    /** The indoor positions received by the footfall service (CONFIG_indoor_footfall_track_url). */
    public synchronized List<JsonElement> footfall() {
        return new ArrayList<>(footfall);
    }

    /** The mails the server has sent (magic links), as {to, subject, body}. */
    public synchronized List<String[]> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The social stream of a pid as the app reads it: each message posted (comments too) with its likes and comments. */
    public List<JsonObject> stream(String pid) {
        SyncStore store = store("psn/" + pid);
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonObject o : store.items.values()) {
                out.add(withLikes(store, o));
            }
        }
        return out;
    }

    /** The event catalogue it serves (data.json's), which a test may change as the organiser would. */
    public JsonObject catalogue() {
        return data.getAsJsonObject("catalogue");
    }

    /** The surveys it serves (data.json's), which a test may change as the organiser would. */
    public JsonArray surveys() {
        return data.getAsJsonArray("surveys");
    }

    /** Ends every session as its time running out does; their refresh tokens stay valid. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    Response answer(Request r) {
        String p = r.path;
        Matcher m;
        if ((m = match("db/(.+)/changes/(\\d+)/?", p)) != null) {
            return databaseChangelist(m.group(1), Integer.parseInt(m.group(2)));
        }
        if (p.startsWith("db/")) {
            return file(p.substring(3));
        }
        if (p.startsWith("v1/admin/product/database/get-update")) {
            return databaseUpdates(r);
        }
        if (p.startsWith("v1/live/authenticate")) {
            return r.param("refresh") != null ? refresh(r) : r.param("sso_id") != null ? ssoLogin(r) : login(r, null);
        }
        if (match("oauth2/[^/]+/v1/logout/?", p) != null) {
            return ok(); // the sign-in service's logout: the server keeps no browser session to end
        }
        if ((m = match("oauth2/([^/]+)/v1/(authorize|token)/?", p)) != null) {
            return signIn.answer(r, m.group(1), m.group(2));
        }
        if ((m = match("v3/events/([^/]+)/request-magic-link/?", p)) != null) {
            return magicLink(r, m.group(1));
        }
        if (p.startsWith("v1/admin/info/cluster/guides")) {
            return catalogue(r);
        }
        if ((m = match("v1/static/banners_cid_(.+)\\.json", p)) != null) {
            JsonElement banners = data.getAsJsonObject("catalogue").getAsJsonObject("banners").get(m.group(1));
            return banners != null ? Response.json(banners) : Response.error(404, ERROR_NOT_FOUND, "no banners");
        }
        if ((m = match("maps/([^/]+)/(live|testing)/([^/]+)", p)) != null) {
            return deepMaps(m.group(1), m.group(2), m.group(3));
        }
        if ((m = match("tiles/([\\w-]+)\\.zip", p)) != null) {
            return mapTiles(m.group(1));
        }
        if (p.startsWith("sponsorships")) {
            return sponsorships(r);
        }
        if (p.startsWith("zensarix/v3/")) {
            return safety.answer(r, p.substring(12));
        }
        if ((m = match("images/([\\w-]+\\.png)", p)) != null) {
            byte[] image;
            synchronized (this) {
                image = images.get(m.group(1));
            }
            return image != null ? new Response(200, "image/png", image) : Response.error(404, ERROR_NOT_FOUND, "no such image");
        }
        if (match("images/?", p) != null && "POST".equals(r.method)) {
            return uploadImage(r);
        }
        if ((m = match("v1/(favs|contact_me)/([^/]+)/?", p)) != null) {
            return proxy(r, m.group(1));
        }
        if (match("collect/?", p) != null) {
            // the safety SDK's analytics (Measurement Protocol): each hit is kept, as the analytics service would
            synchronized (this) {
                analyticsHits.add(new LinkedHashMap<>(r.params));
            }
            // The hit is answered with an empty body, where the Measurement Protocol's collect
            // endpoint returns a one-pixel GIF image.
            return new Response(200, "image/gif", new byte[0]);
        }
        if (match("indoor/track/?", p) != null && r.json != null && r.json.isJsonArray()) {
            // the footfall service: keeps each position the app sends
            synchronized (this) {
                r.json.getAsJsonArray().forEach(footfall::add);
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("status", "success");
            return Response.json(ok);
        }
        if ((m = match("docs/(.+)", p)) != null) {
            // the event's documents, which sessions' pages link to
            JsonElement document = data.getAsJsonObject("documents").get(m.group(1));
            return document != null ? new Response(200, "application/pdf", document.getAsString().getBytes(StandardCharsets.UTF_8))
                    : Response.error(404, ERROR_NOT_FOUND, "no such document");
        }
        if (match("tickets/status/?", p) != null) {
            // the ticket service: the sessions' ticket statuses (API_ticket_status_url)
            JsonObject statuses = new JsonObject();
            statuses.add("schedule", data.getAsJsonArray("tickets"));
            return Response.json(statuses);
        }
        if (p.startsWith("v1/session/info")) {
            return sessionInfo(r);
        }
        Session session = session(r);
        if (session == null) {
            return Response.error(401, ERROR_AUTH, "not signed in");
        }
        long user = session.userId;
        if (p.startsWith("sqlite/")) {
            return file(p.substring(7));
        }
        if (p.startsWith("v1/attendee-list/get-updates")) {
            return attendeeListUpdates(r);
        }
        if ((m = match("v1/attendee-list/changes/(\\d+)/?", p)) != null) {
            return attendeeListChanges(Integer.parseInt(m.group(1)));
        }
        if (p.startsWith("v1/live/add-identity")) {
            return login(r, session);
        }
        if (p.startsWith("v1/live/logout")) {
            synchronized (this) {
                sessions.remove(session.token);
                refreshTokens.remove(session.refresh);
            }
            return ok();
        }
        if (p.startsWith("v1/favorite/sync")) {
            return listSync(r, "favorites", user);
        }
        if (p.startsWith("v1/note/sync")) {
            return listSync(r, "notes", user);
        }
        if (p.startsWith("v2/feedback/sync")) {
            return feedbackSync(r, user);
        }
        if (p.startsWith("v1/profile/update")) {
            return profileUpdate(r, user);
        }
        if (p.startsWith("v1/profile/get-categories")) {
            return Response.json(data.getAsJsonArray("profile_categories"));
        }
        if (p.startsWith("v1/profile/get-data")) {
            return profileData(r);
        }
        if (p.startsWith("v1/stream/sync")) {
            return streamSync(r, user);
        }
        if (p.startsWith("v1/poll/sync")) {
            return pollSync(r, user);
        }
        if (p.startsWith("v1/poll/object")) {
            return sessionsWithPolls(r);
        }
        if (p.startsWith("v1/message/sync")) {
            return messageSync(r, user);
        }
        if (p.startsWith("v1/message/email")) {
            return messageEmail(r, user);
        }
        if ((m = match("v2/streams/([^/]+)/messages/?([^/]*)/?(likes)?/?", p)) != null) {
            return socialStream(r, user, m.group(1), m.group(2), m.group(3) != null);
        }
        if (p.startsWith("v1/action/get-sections")) {
            return gameSections(user);
        }
        if (p.startsWith("v1/action/get-rank")) {
            return Response.json(gameRank(user));
        }
        if (p.startsWith("v1/action/leaderboard")) {
            return gameLeaderboard(r);
        }
        if (p.startsWith("v1s/action/add-actions")) {
            return gameAddActions(r, user);
        }
        if (p.startsWith("v1/surveys/sync")) {
            return surveys(r);
        }
        if (p.startsWith("v1/surveys/answers")) {
            return surveyAnswers(r, user);
        }
        if (p.startsWith("v2/profile/matches") || p.startsWith("v1/profile/matches")) {
            return matches(r, user);
        }
        if ((m = match("v4/conversational-bot/schedule/([^/]+)/query/?", p)) != null) {
            return bot(r, m.group(1));
        }
        return Response.error(404, ERROR_NOT_FOUND, "no such endpoint: " + p);
    }

    // ---- event database ----

    private Response file(String name) {
        byte[] bytes = databases.get(name);
        if (bytes == null) {
            return Response.error(404, ERROR_NOT_FOUND, "no such file: " + name);
        }
        return new Response(200, "application/octet-stream", databaseChanges.containsKey(name) ? published(name, bytes) : bytes);
    }

    /**
     * The database as published: the file with the changes published since (those that apply to it; one that does
     * not was never in the content team's database), at the database's version.
     */
    private synchronized byte[] published(String name, byte[] bytes) {
        try {
            File file = File.createTempFile("stubserver", ".sqlite");
            Files.write(file.toPath(), bytes);
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getPath())) {
                for (String sql : databaseChanges.get(name)) {
                    try (java.sql.Statement s = c.createStatement()) {
                        s.executeUpdate(sql);
                    } catch (SQLException e) {
                        System.out.println("stubserver: a published change does not apply to " + name + ": " + e.getMessage());
                    }
                }
                try (PreparedStatement s = c.prepareStatement("UPDATE info SET db_version = ? WHERE serial = 1")) {
                    s.setInt(1, databaseVersion(name));
                    s.executeUpdate();
                }
            }
            byte[] database = Files.readAllBytes(file.toPath());
            file.delete();
            return database;
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("cannot publish " + name, e);
        }
    }

    /** The name of a database that the server holds for a pid such as "ces" or "ces_en", or null. */
    private String databaseFor(String pid) {
        if (pid == null) {
            return null;
        }
        if (databases.containsKey(pid + ".sqlite")) {
            return pid + ".sqlite";
        }
        int underscore = pid.lastIndexOf('_');
        return underscore > 0 && databases.containsKey(pid.substring(0, underscore) + ".sqlite")
                ? pid.substring(0, underscore) + ".sqlite" : null;
    }

    /** SQLite's user_version, bytes 60..63 of the file's header; the SQL files set it to info's version. */
    static int fileVersion(byte[] sqlite) {
        return sqlite.length < 64 ? 0 : ((sqlite[60] & 0xff) << 24) | ((sqlite[61] & 0xff) << 16)
                | ((sqlite[62] & 0xff) << 8) | (sqlite[63] & 0xff);
    }

    /**
     * Publishes a change to an event database (as the content team would): the SQL statements, run in the app in
     * one transaction, raise the database's version by one. Answers the new version.
     */
    public synchronized int publish(String databaseName, String sql) {
        databaseChanges.computeIfAbsent(databaseName, k -> new ArrayList<>()).add(sql);
        return databaseVersion(databaseName);
    }

    private synchronized int databaseVersion(String name) {
        return fileVersion(databases.get(name)) + databaseChanges.getOrDefault(name, new ArrayList<>()).size();
    }

    /**
     * The version check: up to date (error 4016), the change list since the version asked when the app holds the
     * file or a later version, else the file.
     */
    private Response databaseUpdates(Request r) {
        String name = databaseFor(r.param("pid"));
        if (name == null) {
            return Response.error(404, ERROR_NOT_FOUND, "unknown pid " + r.param("pid"));
        }
        int asked = parseInt(r.param("version"), 0);
        if (asked >= databaseVersion(name)) {
            return Response.error(404, ERROR_UP_TO_DATE, "up to date");
        }
        JsonObject o = new JsonObject();
        if (asked >= fileVersion(databases.get(name))) {
            o.addProperty("type", "changelist");
            o.addProperty("content", r.baseUrl() + "db/" + name + "/changes/" + asked + "/");
        } else {
            o.addProperty("type", "sqlite");
            o.addProperty("content", r.baseUrl() + "db/" + name);
        }
        return Response.json(o);
    }

    /** The statements published since a version, then the new version into info; separated by ";;;;;" lines. */
    private synchronized Response databaseChangelist(String name, int from) {
        if (!databases.containsKey(name)) {
            return Response.error(404, ERROR_NOT_FOUND, "no such file: " + name);
        }
        List<String> changes = databaseChanges.getOrDefault(name, new ArrayList<>());
        StringBuilder sql = new StringBuilder();
        for (int i = Math.max(0, from - fileVersion(databases.get(name))); i < changes.size(); i++) {
            sql.append(changes.get(i)).append("\n;;;;;\n");
        }
        sql.append("UPDATE info SET db_version = ").append(databaseVersion(name)).append(" WHERE serial = 1");
        return new Response(200, "text/plain; charset=utf-8", sql.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- accounts ----

    private synchronized Session session(Request r) {
        String token = r.param("token");
        if (token == null) {
            token = r.header("Authorization-Token");
        }
        if (token == null && r.header("Authorization") != null) {
            token = r.header("Authorization").replaceFirst("^Bearer\\s+", "");
        }
        Session s = token != null ? sessions.get(token) : null;
        return s != null && s.expires > System.currentTimeMillis() ? s : null;
    }

    private JsonObject findUser(String login) {
        if (login == null) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (login.equalsIgnoreCase(u.get("email").getAsString()) || login.equals(u.get("id").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /** Sign-in (or, with a session, another identity of the same person): answers a new session for the user. */
    private Response login(Request r, Session current) {
        JsonObject user = findUser(r.param("user"));
        if (user == null || !user.get("password").getAsString().equals(r.param("pass"))) {
            return Response.error(401, ERROR_AUTH, "Wrong e-mail or password");
        }
        if (current != null && current.userId != user.get("id").getAsLong()) {
            return Response.error(409, 4090, "This identity belongs to another account");
        }
        return Response.json(sessionJson(newSession(user.get("id").getAsLong()), user));
    }

    /**
     * Single sign-on of a device (the assistant): sso_id is "pid:device id", sso_token the HMAC-SHA256 of the
     * device id with the shared secret. Answers a session of a guest, who is no attendee. A sign-in at the sign-in
     * service instead (sso_id "provider:::user id", sso_token its access token) answers the user's session.
     */
    private Response ssoLogin(Request r) {
        String ssoId = r.param("sso_id");
        if (ssoId.contains(":::")) {
            // a sign-in at the organiser's sign-in service: "provider:::user id" with the access token it issued
            String user = signIn.userOf(r.param("sso_token"));
            if (user == null || !ssoId.endsWith(":::" + user)) {
                return Response.error(401, ERROR_AUTH, "Bad single sign-on token");
            }
            return Response.json(sessionJson(newSession(Long.parseLong(user)), users.get(Long.parseLong(user))));
        }
        String device = ssoId.substring(ssoId.indexOf(':') + 1);
        String expected;
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(
                    data.get("sso_secret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(device.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            expected = hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        if (!expected.equals(r.param("sso_token"))) {
            return Response.error(401, ERROR_AUTH, "Bad single sign-on token");
        }
        return Response.json(sessionJson(newSession(-(ssoId.hashCode() & 0x7fffffffL) - 1), guest()));
    }

    /** A signed-in device that is no attendee: no profile, roles or permissions. */
    private static JsonObject guest() {
        JsonObject guest = new JsonObject();
        guest.addProperty("email", "");
        guest.add("data", new JsonObject());
        guest.add("ua_tags", new JsonArray());
        guest.add("roles", new JsonObject());
        guest.add("permissions", new JsonObject());
        guest.addProperty("attendee_group_code", "");
        return guest;
    }

    private synchronized Session newSession(long userId) {
        Session s = new Session(userId);
        sessions.put(s.token, s);
        refreshTokens.put(s.refresh, s);
        return s;
    }

    private Response refresh(Request r) {
        Session old;
        synchronized (this) {
            old = refreshTokens.remove(r.param("refresh"));
        }
        if (old == null) {
            return Response.error(401, ERROR_AUTH, "Unknown refresh token");
        }
        JsonObject user = users.containsKey(old.userId) ? users.get(old.userId) : guest();
        return Response.json(sessionJson(newSession(old.userId), user));
    }

    private JsonObject sessionJson(Session s, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("token", s.token);
        o.addProperty("seconds", TOKEN_SECONDS);
        o.addProperty("refresh", s.refresh);
        JsonObject u = new JsonObject();
        u.addProperty("id", s.userId);
        JsonObject profile = new JsonObject();
        profile.addProperty("email", user.get("email").getAsString());
        profile.addProperty("active", 1);
        profile.addProperty("populated", true);
        profile.add("data", user.getAsJsonObject("data"));
        u.add("profile", profile);
        u.add("ua_tags", user.get("ua_tags"));
        o.add("user", u);
        JsonObject rolesMap = user.getAsJsonObject("roles");
        JsonArray roles = new JsonArray();
        for (Map.Entry<String, JsonElement> e : rolesMap.entrySet()) {
            roles.add(e.getValue());
        }
        o.addProperty("roles", roles.toString());
        o.add("roles_map", rolesMap);
        o.addProperty("permissions", user.get("permissions").toString());
        o.addProperty("game_role", "");
        o.addProperty("attendee_group_code", user.get("attendee_group_code").getAsString());
        return o;
    }

    /** Sends the sign-in link to a known address (kept in the outbox, printed); the link carries a new session. */
    private Response magicLink(Request r, String pid) {
        JsonObject user = findUser(r.param("email"));
        if (user == null) {
            return Response.error(404, ERROR_NOT_FOUND, "Unknown e-mail");
        }
        Session s = newSession(user.get("id").getAsLong());
        // an app link (the event code's scheme, no host, as the app's router takes links) to the app's "/magic-link"
        // path, which signs in with its tokens
        String link = pid + ":///magic-link?token=" + s.token + "&refresh=" + s.refresh;
        synchronized (this) {
            outbox.add(new String[] {user.get("email").getAsString(), "Your sign-in link", link});
        }
        System.out.println("stubserver: magic link for " + user.get("email").getAsString() + ": " + link);
        return ok();
    }

    // ---- sync stores ----

    private synchronized SyncStore store(String name) {
        return stores.computeIfAbsent(name, k -> new SyncStore());
    }

    /** Favourites and notes: {"version", container: {list name: [{object_id, timestamp, ...}]}} both ways. */
    private Response listSync(Request r, String container, long user) {
        JsonObject lists = jsonParam(r, container) instanceof JsonObject ? (JsonObject) jsonParam(r, container) : new JsonObject();
        JsonArray posted = new JsonArray();
        for (Map.Entry<String, JsonElement> list : lists.entrySet()) {
            for (JsonElement item : list.getValue().getAsJsonArray()) {
                JsonObject o = item.getAsJsonObject().deepCopy();
                o.addProperty("_list", list.getKey());
                posted.add(o);
            }
        }
        JsonObject answer = store(container + "/" + user).exchange(posted, o -> text(o, "_list") + "/" + text(o, "object_id"),
                r.param("version"), "version", container);
        JsonObject out = new JsonObject();
        for (JsonElement e : answer.getAsJsonArray(container)) {
            JsonObject copy = e.getAsJsonObject().deepCopy();
            String list = copy.remove("_list").getAsString();
            if (!out.has(list)) {
                out.add(list, new JsonArray());
            }
            out.getAsJsonArray(list).add(copy);
        }
        answer.add(container, out);
        return Response.json(answer);
    }

    private Response feedbackSync(Request r, long user) {
        return Response.json(store("feedback/" + user).exchange(jsonParam(r, "feedback"), o -> text(o, "object_id") + "/"
                + text(o, "type") + "/" + text(o, "question_set_id") + "/" + text(o, "question_id"), r.param("version"),
                "version", "feedback"));
    }

    // ---- profile and attendee list ----

    /** Applies {"data": {...}, "categories": ...} to the user and records the change for the attendee list. */
    private Response profileUpdate(Request r, long userId) {
        JsonElement updates = jsonParam(r, "updates");
        if (!(updates instanceof JsonObject)) {
            return Response.error(400, 4000, "updates missing");
        }
        JsonObject user = users.get(userId);
        String changelist;
        synchronized (this) {
            JsonObject userData = user.getAsJsonObject("data");
            JsonObject newData = ((JsonObject) updates).getAsJsonObject("data");
            if (newData != null) {
                for (Map.Entry<String, JsonElement> e : newData.entrySet()) {
                    userData.add(e.getKey(), e.getValue());
                }
            }
            changelist = attendeeRowSql(userId, user);
            JsonElement categories = ((JsonObject) updates).get("categories");
            if (categories != null && !categories.isJsonNull()) {
                changelist += "\n;;;;;\nDELETE FROM attendee_category_links WHERE attendee = " + userId;
                for (String c : categories.getAsString().split(",")) {
                    if (!c.trim().isEmpty()) {
                        changelist += "\n;;;;;\nINSERT INTO attendee_category_links (attendee, category) VALUES (" + userId
                                + ", " + parseLong(c, 0) + ")";
                    }
                }
            }
            attendeeChanges.add(changelist);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if ("1".equals(r.param("changelist"))) {
            answer.addProperty("changelist", Base64.getEncoder().encodeToString(
                    (changelist + "\n;;;;;\n" + versionSql()).getBytes(StandardCharsets.UTF_8)));
        }
        return Response.json(answer);
    }

    /** The attendee row of a user as it now stands: replaced when visible, removed when hidden. */
    private String attendeeRowSql(long userId, JsonObject user) {
        JsonObject d = user.getAsJsonObject("data");
        if ("0".equals(text(d, "profile_visible"))) {
            return "DELETE FROM attendee WHERE serial = " + userId;
        }
        String subtitle = join(text(d, "title"), text(d, "company"));
        return "INSERT OR REPLACE INTO attendee (serial, first_name, last_name, subtitle, email, picture_url, active, sort_order,"
                + " original_serial) VALUES (" + userId + ", " + quote(text(d, "first_name")) + ", " + quote(text(d, "last_name"))
                + ", " + quote(subtitle) + ", " + quote(user.get("email").getAsString()) + ", " + quote(text(d, "picture_url"))
                + ", 1, " + quote(text(d, "last_name") + " " + text(d, "first_name")) + ", " + quote(text(d, "original_serial")) + ")";
    }

    private synchronized int attendeeVersion() {
        byte[] file = databases.get("attendees.sqlite");
        return (file != null ? fileVersion(file) : 0) + attendeeChanges.size();
    }

    private String versionSql() {
        return "UPDATE info SET value = '" + attendeeVersion() + "' WHERE key = 'version'";
    }

    /**
     * The attendee list: the full file (with the file's own version) for a client without one, else the changes
     * made since the client's version, or the same version when there are none.
     */
    private Response attendeeListUpdates(Request r) {
        byte[] file = databases.get("attendees.sqlite");
        if (file == null) {
            return Response.error(404, ERROR_NOT_FOUND, "no attendee list");
        }
        int base = fileVersion(file);
        int asked = parseInt(r.param("version"), -1);
        JsonObject o = new JsonObject();
        if (asked < base) {
            o.addProperty("version", String.valueOf(base));
            o.addProperty("content", r.baseUrl() + "sqlite/attendees.sqlite");
        } else {
            o.addProperty("version", String.valueOf(attendeeVersion()));
            o.addProperty("content", r.baseUrl() + "v1/attendee-list/changes/" + asked + "/");
        }
        return Response.json(o);
    }

    private synchronized Response attendeeListChanges(int from) {
        int base = fileVersion(databases.get("attendees.sqlite"));
        StringBuilder sql = new StringBuilder();
        for (int i = Math.max(0, from - base); i < attendeeChanges.size(); i++) {
            sql.append(attendeeChanges.get(i)).append("\n;;;;;\n");
        }
        sql.append(versionSql());
        return new Response(200, "text/plain; charset=utf-8", sql.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Profile data of other attendees who show their profile: {id: {data}} for the ids asked (comma separated). */
    private Response profileData(Request r) {
        JsonObject out = new JsonObject();
        String ids = r.param("profile_user_id");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject u = users.get(parseLong(id.trim(), -1));
            if (u != null && !"0".equals(text(u.getAsJsonObject("data"), "profile_visible"))) {
                // the app keeps each key as a block of the attendee's extra data (AuxAttendeeSyncApi)
                for (Map.Entry<String, JsonElement> field : u.getAsJsonObject("data").entrySet()) {
                    JsonObject block = new JsonObject();
                    block.add("value", field.getValue());
                    out.add(field.getKey(), block);
                }
            }
        }
        return Response.json(out);
    }

    // ---- live: streams, polls, messages ----

    private Response sessionInfo(Request r) {
        String sessionId = r.param("session_id");
        JsonObject o = new JsonObject();
        o.addProperty("messages", store("stream/" + sessionId).since(null).size());
        int polls = 0;
        for (JsonElement p : data.getAsJsonArray("polls")) {
            if (p.getAsJsonObject().get("session_id").getAsString().equals(sessionId)) {
                polls++;
            }
        }
        o.addProperty("polls", polls);
        return Response.json(o);
    }

    /** Session Q&A: posted messages (a JSON text or array) join the stream, with their sender; answers what is new. */
    private Response streamSync(Request r, long user) {
        JsonArray posted = fromSender(jsonParam(r, "messages"), user);
        for (JsonElement e : posted) {
            // no moderator here: a question is shown as it comes in
            e.getAsJsonObject().addProperty("status", "allowed");
            e.getAsJsonObject().addProperty("visible", 1);
        }
        return Response.json(store("stream/" + r.param("stream_id")).exchange(posted, o -> text(o, "uuid"), r.param("version"),
                "version", "messages"));
    }

    /** Live polls of a session: stores the user's answers, answers the polls with results counted over all users. */
    private Response pollSync(Request r, long user) {
        String sessionId = r.param("session_id");
        JsonElement posted = jsonParam(r, "answers");
        JsonArray polls = new JsonArray();
        JsonArray mine = new JsonArray();
        synchronized (this) {
            if (posted instanceof JsonArray) {
                for (JsonElement e : (JsonArray) posted) {
                    JsonObject a = e.getAsJsonObject();
                    pollAnswers.computeIfAbsent(a.get("poll_id").getAsLong(), k -> new HashMap<>()).put(user, a.get("answers"));
                }
            }
            for (JsonElement pe : data.getAsJsonArray("polls")) {
                JsonObject poll = pe.getAsJsonObject();
                if (sessionId != null && !poll.get("session_id").getAsString().equals(sessionId)) {
                    continue;
                }
                long id = poll.get("id").getAsLong();
                Map<Long, JsonElement> answers = pollAnswers.getOrDefault(id, new HashMap<>());
                JsonArray options = poll.getAsJsonArray("options");
                int[] counts = new int[options.size()];
                for (JsonElement a : answers.values()) {
                    for (JsonElement chosen : a.isJsonArray() ? a.getAsJsonArray() : single(a)) {
                        for (int i = 0; i < options.size(); i++) {
                            if (options.get(i).getAsString().equals(chosen.getAsString())
                                    || chosen.getAsString().equals(String.valueOf(i))) {
                                counts[i]++;
                            }
                        }
                    }
                }
                JsonObject out = poll.deepCopy();
                out.remove("session_id");
                out.addProperty("options", options.toString());
                JsonArray results = new JsonArray();
                for (int c : counts) {
                    results.add(c);
                }
                out.addProperty("results", results.toString());
                out.addProperty("num_users", answers.size());
                polls.add(out);
                if (answers.containsKey(user)) {
                    JsonObject a = new JsonObject();
                    a.addProperty("poll_id", id);
                    a.add("answers", answers.get(user));
                    mine.add(a);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("polls", polls);
        answer.add("answers", mine);
        return Response.json(answer);
    }

    /** The sessions (original serials) that have polls in the status asked ("open", "closed", or any). */
    private Response sessionsWithPolls(Request r) {
        String status = r.param("status");
        Set<String> seen = new HashSet<>();
        JsonArray out = new JsonArray();
        for (JsonElement pe : data.getAsJsonArray("polls")) {
            JsonObject poll = pe.getAsJsonObject();
            boolean open = !poll.get("open").isJsonNull() && poll.get("closed").isJsonNull();
            if ((status == null || status.isEmpty() || "open".equals(status) == open)
                    && seen.add(poll.get("session_id").getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("guid", poll.get("session_id").getAsString());
                out.add(o);
            }
        }
        return Response.json(out);
    }

    /** Direct messages: posted ones are kept from this user; answers the user's conversations since the version. */
    private Response messageSync(Request r, long user) {
        JsonObject answer = store("messages").exchange(fromSender(jsonParam(r, "messages"), user), o -> text(o, "uuid"),
                r.param("version"), "version", "messages");
        JsonArray out = new JsonArray();
        for (JsonElement e : answer.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("sender_id").getAsLong() == user || String.valueOf(user).equals(text(o, "recipient_id"))) {
                out.add(o);
            }
        }
        answer.add("messages", out);
        return Response.json(answer);
    }

    private Response messageEmail(Request r, long user) {
        JsonObject to = users.get(parseLong(r.param("recipient_id"), -1));
        if (to == null) {
            return Response.error(404, ERROR_NOT_FOUND, "Unknown recipient");
        }
        synchronized (this) {
            outbox.add(new String[] {to.get("email").getAsString(), r.param("subject"),
                    "From " + users.get(user).get("email").getAsString() + ":\n" + r.param("message")});
        }
        return ok();
    }

    /** The social stream of an event: list (by hashtag, after a message), post, read, delete, like and unlike. */
    private Response socialStream(Request r, long user, String pid, String uuid, boolean like) {
        SyncStore store = store("psn/" + pid);
        if (like) {
            synchronized (this) {
                Set<Long> set = likes.computeIfAbsent(uuid, k -> new HashSet<>());
                if ("DELETE".equals(r.method)) {
                    set.remove(user);
                } else {
                    set.add(user);
                }
            }
            return ok();
        }
        if (!uuid.isEmpty()) {
            JsonObject message;
            synchronized (store) {
                message = store.items.get(uuid);
                if (message != null && "DELETE".equals(r.method)) {
                    if (message.get("sender_id").getAsLong() != user) {
                        return Response.error(403, 4030, "Not your message");
                    }
                    message = message.deepCopy();
                    message.addProperty("visible", 0);
                    store.put(uuid, message);
                    store.commit(true);
                }
                if (message == null) {
                    return Response.error(404, ERROR_NOT_FOUND, "No such message");
                }
                JsonObject answer = new JsonObject();
                answer.add("messages", new JsonArray());
                answer.getAsJsonArray("messages").add(withLikes(store, message));
                return Response.json(answer);
            }
        }
        if ("POST".equals(r.method)) {
            JsonArray saved = fromSender(jsonParam(r, "messages"), user);
            synchronized (store) {
                for (JsonElement e : saved) {
                    JsonObject o = e.getAsJsonObject();
                    if (!o.has("visible")) {
                        o.addProperty("visible", 1);
                    }
                    o.addProperty("status", "allowed");
                    o.addProperty("anonymous", 0);
                    o.add("hashtags", hashtags(text(o, "message")));
                    store.put(o.get("uuid").getAsString(), o);
                }
                store.commit(saved.size() > 0);
            }
            JsonObject answer = new JsonObject();
            answer.add("messages", saved);
            return Response.json(answer);
        }
        String hashtag = r.param("hashtags");
        String since = r.param("since_message_uuid");
        JsonArray out = new JsonArray();
        synchronized (store) {
            boolean after = since == null || since.isEmpty();
            for (JsonObject o : store.items.values()) {
                if (after && (hashtag == null || hashtag.isEmpty() || o.getAsJsonArray("hashtags").contains(new JsonPrimitive(hashtag)))) {
                    out.add(withLikes(store, o));
                }
                after |= o.get("uuid").getAsString().equals(since);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", out);
        return Response.json(answer);
    }

    /** A message as the app reads it: who likes it ({attendee_id, name} each) and its comments (the messages posted under it). */
    private synchronized JsonObject withLikes(SyncStore store, JsonObject message) {
        JsonObject copy = message.deepCopy();
        JsonArray liked = new JsonArray();
        for (long id : likes.getOrDefault(message.get("uuid").getAsString(), new HashSet<>())) {
            JsonObject like = new JsonObject();
            like.addProperty("attendee_id", id);
            JsonObject data = users.containsKey(id) ? users.get(id).getAsJsonObject("data") : new JsonObject();
            like.addProperty("name", (text(data, "first_name") + " " + text(data, "last_name")).trim());
            liked.add(like);
        }
        copy.add("likes", liked);
        JsonArray comments = new JsonArray();
        for (JsonObject c : store.items.values()) {
            if (copy.get("uuid").getAsString().equals(text(c, "parent_uuid"))) {
                comments.add(c);
            }
        }
        copy.add("comments", comments);
        return copy;
    }

    private static JsonArray hashtags(String message) {
        JsonArray tags = new JsonArray();
        Matcher m = Pattern.compile("#(\\w+)").matcher(message == null ? "" : message);
        while (m.find()) {
            tags.add(m.group(1));
        }
        return tags;
    }

    /**
     * An image upload (social posts, profile pictures): keeps the picture and a thumbnail at most 200 pixels wide,
     * and answers where each is, with its size.
     */
    private Response uploadImage(Request r) {
        java.awt.image.BufferedImage image;
        try {
            image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(r.body));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return Response.error(400, 4000, "not an image");
        }
        String id = r.header("X-UUID") != null ? r.header("X-UUID").replaceAll("[^\\w-]", "") : UUID.randomUUID().toString();
        int width = Math.min(200, image.getWidth());
        int height = Math.max(1, image.getHeight() * width / image.getWidth());
        java.awt.image.BufferedImage thumb = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(thumb, "png", out);
        } catch (IOException e) {
            return Response.error(500, 5000, e.getMessage());
        }
        synchronized (this) {
            images.put(id + ".png", r.body);
            images.put(id + "-thumb.png", out.toByteArray());
        }
        JsonObject o = new JsonObject();
        o.add("picture", picture(r.baseUrl() + "images/" + id + "-thumb.png", width, height));
        o.add("picture_big", picture(r.baseUrl() + "images/" + id + ".png", image.getWidth(), image.getHeight()));
        return Response.json(o);
    }

    private static JsonObject picture(String url, int width, int height) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("width", width);
        o.addProperty("height", height);
        return o;
    }

    // ---- the registration system's proxy ----

    /**
     * The proxy to the organiser's registration system, keyed by the external sign-in id (sso_id, with an access token
     * of the sign-in service for it as sso_token): favourites kept
     * like the favourite sync (each item answered with error_code 0, then all the person's items), and contact
     * requests kept.
     */
    private Response proxy(Request r, String method) {
        String ssoId = r.param("sso_id");
        if (ssoId == null || !ssoId.equals(signIn.userOf(r.param("sso_token")))) {
            return Response.error(401, ERROR_AUTH, "no sign-in of the organiser's sign-in service");
        }
        JsonElement posted = jsonParam(r, "data");
        SyncStore store = store("proxy-" + method + "/" + ssoId);
        JsonArray items = new JsonArray();
        synchronized (store) {
            boolean changed = false;
            if ("contact_me".equals(method) && posted != null) {
                JsonObject o = posted.getAsJsonObject().deepCopy();
                o.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
                changed = store.put(UUID.randomUUID().toString(), o);
            }
            for (JsonElement e : "favs".equals(method) && posted instanceof JsonArray ? (JsonArray) posted : new JsonArray()) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                changed |= store.put(text(o, "type") + "/" + text(o, "object_id"), o);
            }
            store.commit(changed);
            for (JsonObject o : store.since(null)) {
                JsonObject copy = o.deepCopy();
                copy.addProperty("error_code", 0);
                items.add(copy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("request_id", UUID.randomUUID().toString());
        answer.addProperty("msg", "ok");
        answer.addProperty("error_code", 0);
        answer.add("data", items);
        return Response.json(answer);
    }

    // ---- game ----

    /** The game's tabs (data.json) with the user's count and points on each action, and the user's network. */
    private Response gameSections(long user) {
        JsonArray tabs = data.getAsJsonArray("game_sections").deepCopy();
        synchronized (this) {
            Map<String, Set<String>> done = gameActions.getOrDefault(user, new HashMap<>());
            for (JsonElement t : tabs) {
                JsonObject tab = t.getAsJsonObject();
                if (tab.has("actions")) {
                    for (JsonElement a : tab.getAsJsonArray("actions")) {
                        JsonObject action = a.getAsJsonObject();
                        int count = uses(action, done.get(action.get("key").getAsString()));
                        JsonObject u = new JsonObject();
                        u.addProperty("count", count);
                        u.addProperty("points", count * action.get("value").getAsInt());
                        if (count >= action.get("max_uses").getAsInt()) {
                            u.addProperty("unlocked_timestamp", "");
                        }
                        action.add("user", u);
                    }
                }
                if ("my_network".equals(tab.get("type").getAsString())) {
                    JsonArray attendees = new JsonArray();
                    for (String code : done.getOrDefault("code", new HashSet<>())) {
                        for (long other : users.keySet()) {
                            if (code.equals(text(users.get(other).getAsJsonObject("data"), "qr_code"))) {
                                attendees.add(other);
                            }
                        }
                    }
                    tab.add("attendees", attendees);
                }
            }
        }
        return Response.json(tabs);
    }

    /** An action's uses that score: at most max_uses. */
    private static int uses(JsonObject action, Set<String> done) {
        return done == null ? 0 : Math.min(done.size(), action.get("max_uses").getAsInt());
    }

    private synchronized int gameScore(long user) {
        int score = 0;
        Map<String, Set<String>> done = gameActions.getOrDefault(user, new HashMap<>());
        for (JsonElement t : data.getAsJsonArray("game_sections")) {
            JsonArray actions = t.getAsJsonObject().getAsJsonArray("actions");
            for (JsonElement a : actions == null ? new JsonArray() : actions) {
                JsonObject action = a.getAsJsonObject();
                score += uses(action, done.get(action.get("key").getAsString())) * action.get("value").getAsInt();
            }
        }
        return score;
    }

    /** Players ranked by score, highest first; equal scores share a rank. */
    private synchronized List<long[]> gameRanking() {
        List<long[]> ranking = new ArrayList<>();
        for (long user : gameActions.keySet()) {
            ranking.add(new long[] {user, gameScore(user), 0});
        }
        ranking.sort((a, b) -> Long.compare(b[1], a[1]));
        for (int i = 0; i < ranking.size(); i++) {
            ranking.get(i)[2] = i > 0 && ranking.get(i)[1] == ranking.get(i - 1)[1] ? ranking.get(i - 1)[2] : i + 1;
        }
        return ranking;
    }

    private JsonObject gameRank(long user) {
        List<long[]> ranking = gameRanking();
        JsonObject o = new JsonObject();
        o.addProperty("score", gameScore(user));
        o.addProperty("players", ranking.size());
        o.addProperty("rank", 0);
        for (long[] row : ranking) {
            if (row[0] == user) {
                o.addProperty("rank", row[2]);
            }
        }
        return o;
    }

    private Response gameLeaderboard(Request r) {
        JsonArray out = new JsonArray();
        for (long[] row : gameRanking()) {
            JsonObject leader = new JsonObject();
            leader.addProperty("id", row[0]);
            JsonObject d = users.get(row[0]).getAsJsonObject("data");
            leader.addProperty("name", "1".equals(r.param("show_names"))
                    ? join(text(d, "first_name"), text(d, "last_name")).replace(", ", " ") : "");
            leader.addProperty("points", row[1]);
            leader.addProperty("rank", row[2]);
            out.add(leader);
        }
        return Response.json(out);
    }

    /**
     * Records the user's actions ({key, data, timestamp}): a use counts once per scanned code (data.code, the code of
     * another attendee in data.json's users), or per hash, or per timestamp. Answers the user's rank and one result per action.
     */
    private Response gameAddActions(Request r, long user) {
        JsonElement posted = jsonParam(r, "actions");
        JsonArray results = new JsonArray();
        synchronized (this) {
            Map<String, Set<String>> done = gameActions.computeIfAbsent(user, k -> new HashMap<>());
            String ownCode = text(users.get(user).getAsJsonObject("data"), "qr_code");
            for (JsonElement e : posted instanceof JsonArray ? (JsonArray) posted : new JsonArray()) {
                JsonObject action = e.getAsJsonObject();
                String key = text(action, "key");
                JsonObject d = action.has("data") && action.get("data").isJsonObject() ? action.getAsJsonObject("data") : new JsonObject();
                String use = d.has("code") ? text(d, "code") : r.param("hash") != null ? r.param("hash") : text(action, "timestamp");
                JsonObject result = new JsonObject();
                if (d.has("code") && use.equals(ownCode)) {
                    result.addProperty("error", "That is your own code.");
                } else if (d.has("code") && users.values().stream().noneMatch(u -> use.equals(text(u.getAsJsonObject("data"), "qr_code")))) {
                    result.addProperty("error", "Unknown code.");
                } else if (!done.computeIfAbsent(key, k -> new HashSet<>()).add(use)) {
                    result.addProperty("error", "Already counted.");
                } else {
                    result.addProperty("info", "Points added.");
                }
                results.add(result);
            }
        }
        JsonObject o = new JsonObject();
        o.add("rank", gameRank(user));
        o.add("request", results);
        return Response.json(o);
    }

    // ---- indoor maps ----

    /**
     * The map vendor's download service: a customer's map list (maps.json) and each package, a zip made from
     * data.json's deep_maps holding package.json (what the package is) and map.json (its levels and features).
     */
    private Response deepMaps(String customer, String instance, String file) {
        JsonArray projects = data.getAsJsonObject("deep_maps").getAsJsonArray(customer);
        if (projects == null) {
            return Response.error(404, ERROR_NOT_FOUND, "unknown customer " + customer);
        }
        JsonArray maps = new JsonArray();
        for (JsonElement e : projects) {
            JsonObject project = e.getAsJsonObject();
            if (project.get("live").getAsBoolean() != "live".equals(instance)) {
                continue;
            }
            byte[] zip = mapPackage(customer, project);
            if (file.equals(text(project, "file"))) {
                return new Response(200, "application/zip", zip);
            }
            JsonObject version = versionOf(project, zip.length);
            JsonObject map = new JsonObject();
            map.addProperty("project_name", text(project, "project_name"));
            map.add("versions", single(version));
            maps.add(map);
        }
        if (!file.equals("maps.json")) {
            return Response.error(404, ERROR_NOT_FOUND, "no such map package: " + file);
        }
        JsonObject o = new JsonObject();
        o.addProperty("customer_name", customer);
        o.addProperty("instance", instance);
        o.add("maps", maps);
        return Response.json(o);
    }

    private static JsonObject versionOf(JsonObject project, long size) {
        JsonObject version = new JsonObject();
        for (String key : new String[] {"file", "updated", "comment"}) {
            version.add(key, project.get(key));
        }
        version.addProperty("size", size);
        return version;
    }

    /** The package's zip; its package.json names the zip's own size (made again until the size holds). */
    private static byte[] mapPackage(String customer, JsonObject project) {
        JsonObject levels = new JsonObject();
        levels.add("levels", project.get("levels"));
        levels.add("features", project.get("features"));
        byte[] zip = new byte[0];
        long size;
        do {
            size = zip.length;
            JsonObject info = versionOf(project, size);
            info.addProperty("customer_name", customer);
            for (String key : new String[] {"project_name", "live", "target_sdk_version"}) {
                info.add(key, project.get(key));
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(out)) {
                for (String[] entry : new String[][] {{"package.json", info.toString()}, {"map.json", levels.toString()}}) {
                    z.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
                    z.write(entry[1].getBytes(StandardCharsets.UTF_8));
                    z.closeEntry();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            zip = out.toByteArray();
        } while (zip.length != size);
        return zip;
    }

    /** A map region's overlay tiles (data.json's map_tiles), zipped as the app unpacks them: name/z/x/y.png, each a blank tile. */
    private Response mapTiles(String name) {
        JsonArray tiles = data.getAsJsonObject("map_tiles").getAsJsonArray(name);
        if (tiles == null) {
            return Response.error(404, ERROR_NOT_FOUND, "no tiles " + name);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(out)) {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
            Set<String> folders = new HashSet<>();
            for (JsonElement tile : tiles) {
                String entry = name + "/" + tile.getAsString() + ".png";
                // each folder its own entry first, as zip tools write them (the app makes only those)
                for (int i = entry.indexOf('/'); i > 0; i = entry.indexOf('/', i + 1)) {
                    if (folders.add(entry.substring(0, i + 1))) {
                        z.putNextEntry(new java.util.zip.ZipEntry(entry.substring(0, i + 1)));
                        z.closeEntry();
                    }
                }
                z.putNextEntry(new java.util.zip.ZipEntry(entry));
                z.write(png.toByteArray());
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Response(200, "application/zip", out.toByteArray());
    }

    // ---- catalogue, sponsorship ----

    /** The event catalogue: the cluster's events, the featured ones apart, and the categories with their counts. */
    private Response catalogue(Request r) {
        JsonObject catalogue = data.getAsJsonObject("catalogue");
        String cid = r.param("cid");
        if (cid != null && !cid.isEmpty() && !cid.equals(catalogue.get("cid").getAsString())) {
            return Response.error(404, ERROR_NOT_FOUND, "unknown cluster " + cid);
        }
        JsonArray featured = new JsonArray();
        JsonArray events = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            boolean isFeatured = event.remove("featured").getAsBoolean();
            (isFeatured ? featured : events).add(event);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("cluster_group", catalogue.get("cluster_group").getAsString());
        JsonArray categories = catalogue.getAsJsonArray("categories").deepCopy();
        for (JsonElement c : categories) {
            int count = 0;
            for (JsonElement e : catalogue.getAsJsonArray("events")) {
                count += e.getAsJsonObject().get("category").getAsInt() == c.getAsJsonObject().get("id").getAsInt() ? 1 : 0;
            }
            c.getAsJsonObject().addProperty("count", String.valueOf(count));
        }
        JsonObject o = new JsonObject();
        o.add("featured", featured);
        o.add("events", events);
        o.add("categories", categories);
        o.add("meta", meta);
        return Response.json(o);
    }

    private Response sponsorships(Request r) {
        JsonObject all = data.getAsJsonObject("sponsorships");
        JsonObject event = all.getAsJsonObject(r.param("event_code") == null ? "" : r.param("event_code"));
        if (event == null) {
            return Response.error(404, ERROR_NOT_FOUND, "no sponsorships for " + r.param("event_code"));
        }
        JsonObject configuration = new JsonObject();
        configuration.add("displayInterval", event.get("displayInterval"));
        JsonObject d = new JsonObject();
        d.add("configuration", configuration);
        d.add("assets", event.get("assets"));
        return okData(d).header("Cache-Control", "max-age=" + event.get("max_age_seconds").getAsInt());
    }

    // ---- surveys ----

    private Response surveys(Request r) {
        JsonObject d = new JsonObject();
        d.addProperty("data_version", "1");
        // the surveys changed since the version asked: all of data.json's are version 1
        d.add("surveys", parseInt(r.param("data_version"), 0) < 1 ? data.getAsJsonArray("surveys") : new JsonArray());
        return okData(d);
    }

    /** Survey answers per user, by survey and linked object: posted ones are kept (a new answer gets an id); answers those since the version. */
    private Response surveyAnswers(Request r, long user) {
        JsonArray posted = new JsonArray();
        if ("POST".equals(r.method) && jsonParam(r, "surveys") instanceof JsonArray) {
            for (JsonElement e : (JsonArray) jsonParam(r, "surveys")) {
                JsonObject survey = e.getAsJsonObject().deepCopy();
                survey.addProperty("is_submitted", true);
                for (JsonElement q : survey.getAsJsonArray("questions")) {
                    JsonObject answer = q.getAsJsonObject().getAsJsonObject("answer");
                    if (!answer.has("id")) {
                        answer.addProperty("id", UUID.randomUUID().toString()); // a new answer gets the server's id
                    }
                }
                posted.add(survey);
            }
        }
        return okData(store("surveys/" + user).exchange(posted, o -> text(o, "id") + "/" + o.get("links"),
                r.param("data_version"), "data_version", "surveys"));
    }

    // ---- recommendations, bot ----

    /**
     * Recommendations from what the users share: attendees whose favourites overlap the user's (the shared ones as
     * the reason), and the sessions those attendees chose that the user has not.
     */
    private Response matches(Request r, long user) {
        Map<String, JsonObject> mine = favourites(user);
        String filters = r.param("filters");
        JsonArray out = new JsonArray();
        Set<String> offered = new HashSet<>();
        for (long other : users.keySet()) {
            if (other == user || "0".equals(text(users.get(other).getAsJsonObject("data"), "profile_visible"))) {
                continue;
            }
            Map<String, JsonObject> theirs = favourites(other);
            JsonArray shared = new JsonArray();
            for (String key : theirs.keySet()) {
                if (mine.containsKey(key)) {
                    shared.add(key.substring(key.indexOf('/') + 1));
                }
            }
            if (shared.size() == 0) {
                continue;
            }
            if (filters == null || filters.contains("\"a\"")) {
                out.add(match(String.valueOf(other), "a", "favorites", "You both chose these", shared));
            }
            for (String key : theirs.keySet()) {
                if (key.startsWith("schedule_list/") && !mine.containsKey(key) && offered.add(key)
                        && (filters == null || filters.contains("\"e\""))) {
                    out.add(match(key.substring(14), "e", "connection", "Chosen by attendees like you", shared));
                }
            }
        }
        return Response.json(out);
    }

    private Map<String, JsonObject> favourites(long user) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        SyncStore store = store("favorites/" + user);
        synchronized (store) {
            for (Map.Entry<String, JsonObject> e : store.items.entrySet()) {
                if (e.getValue().has("value") && e.getValue().get("value").getAsInt() > 0) {
                    out.put(e.getKey(), e.getValue());
                }
            }
        }
        return out;
    }

    private static JsonObject match(String serial, String type, String matchType, String phrase, JsonArray serials) {
        JsonObject m = new JsonObject();
        m.addProperty("type", matchType);
        m.addProperty("phrase", phrase);
        m.add("serials", serials);
        JsonObject o = new JsonObject();
        o.addProperty("serial", serial);
        o.addProperty("type", type);
        o.add("match", m);
        return o;
    }

    /**
     * The assistant: finds the sessions, speakers and exhibitors of the event database whose names or descriptions
     * hold the words asked (read with the SQLite JDBC driver when it is on the class path).
     */
    private Response bot(Request r, String pid) {
        String term = r.param("term");
        if (term != null && term.contains("%")) {
            term = java.net.URLDecoder.decode(term, StandardCharsets.UTF_8);
        }
        String name = databaseFor(pid);
        if (name == null || term == null) {
            return Response.error(404, ERROR_NOT_FOUND, "unknown pid or no question");
        }
        List<String> found = new ArrayList<>();
        JsonArray serials = new JsonArray();
        JsonArray sessions = new JsonArray();
        try {
            File file = File.createTempFile("stubserver", ".sqlite");
            Files.write(file.toPath(), databases.get(name));
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getPath())) {
                for (String word : term.toLowerCase(Locale.ROOT).split("\\W+")) {
                    if (word.length() < 4) {
                        continue;
                    }
                    String like = "%" + word + "%";
                    try (PreparedStatement s = c.prepareStatement("SELECT 'e', serial, name FROM event WHERE lower(name) LIKE ?"
                            + " OR lower(description) LIKE ? UNION SELECT 'i', serial, name FROM event_type"
                            + " WHERE lower(name) LIKE ? OR lower(subtitle) LIKE ? OR lower(description) LIKE ?")) {
                        for (int i = 1; i <= 5; i++) {
                            s.setString(i, like);
                        }
                        try (ResultSet rs = s.executeQuery()) {
                            while (rs.next()) {
                                if (!found.contains(rs.getString(3))) {
                                    found.add(rs.getString(3));
                                    serials.add(rs.getString(1) + rs.getLong(2));
                                    if ("e".equals(rs.getString(1))) {
                                        sessions.add(rs.getLong(2));
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                file.delete();
            }
        } catch (SQLException | IOException e) {
            return Response.error(503, 5030, "the assistant cannot read the event database: " + e.getMessage());
        }
        JsonObject meta = new JsonObject();
        // sessions found come back as cards (a "compound" reply), the rest as text
        meta.addProperty("type", sessions.size() > 0 ? "compound" : "search");
        meta.addProperty("intent", found.isEmpty() ? "fallback" : "search");
        meta.addProperty("query", term);
        String conversation = r.json != null && r.json.isJsonObject() && r.json.getAsJsonObject().has("conversation_id")
                && !r.json.getAsJsonObject().get("conversation_id").isJsonNull()
                ? r.json.getAsJsonObject().get("conversation_id").getAsString() : UUID.randomUUID().toString();
        meta.addProperty("conversation_id", conversation);
        meta.add("context", JsonNull.INSTANCE);
        JsonObject d = new JsonObject();
        d.addProperty("text", found.isEmpty() ? "Sorry, I found nothing about \"" + term + "\"."
                : "Here is what I found: " + String.join(", ", found) + ".");
        d.add("serials", serials);
        // the sessions found, as the app's key map names them (CONFIG_conversation_bot_data_key_map_eventbase)
        d.add("FEED_session", sessions);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("data", d);
        return Response.json(o);
    }

    // ---- helpers ----

    /** A parameter that carries JSON, as a member of the JSON body or as JSON text in a form or query parameter. */
    private static JsonElement jsonParam(Request r, String name) {
        if (r.json != null && r.json.isJsonObject() && r.json.getAsJsonObject().has(name)) {
            JsonElement e = r.json.getAsJsonObject().get(name);
            if (!e.isJsonPrimitive()) {
                return e;
            }
        }
        String text = r.param(name);
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The answer of the services that wrap their data: {"msg": "ok", "data": ...}. */
    private static Response okData(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", "ok");
        o.add("data", d);
        return Response.json(o);
    }

    /** Posted messages (a JSON text or array) as sent by the user, each with its uuid (a new one when it has none). */
    private static JsonArray fromSender(JsonElement posted, long user) {
        JsonArray messages = new JsonArray();
        for (JsonElement e : posted instanceof JsonArray ? (JsonArray) posted : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("sender_id", user);
            if (!o.has("uuid")) {
                o.addProperty("uuid", UUID.randomUUID().toString());
            }
            messages.add(o);
        }
        return messages;
    }

    private static Response ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return Response.json(o);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String join(String a, String b) {
        return a.isEmpty() ? b : b.isEmpty() ? a : a + ", " + b;
    }

    private static String quote(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    static int parseInt(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static long parseLong(String s, long otherwise) {
        try {
            return s == null ? otherwise : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
