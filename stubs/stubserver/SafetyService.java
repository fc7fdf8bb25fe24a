package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The safety SDK's service (part of the stand-in server, see {@link StubServer}), under "zensarix/v3/": device users
 * and their bearer tokens, the organisations and tip types of data.json, tips with their media and chat, the
 * broadcasts that an organisation sends its users with their check-in answers, locations and the sidekick deep links,
 * kept in memory.
 */
final class SafetyService {
    private final JsonObject data;
    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Map<Integer, JsonObject> tips = new LinkedHashMap<>();
    private final Map<Integer, byte[]> media = new HashMap<>();
    private final Map<Integer, List<JsonObject>> chats = new HashMap<>();
    private final Map<Integer, Integer> verifications = new HashMap<>();
    private int nextId = 1;

    SafetyService(JsonObject data) {
        this.data = data;
    }

    synchronized Response answer(Request r, String path) {
        Matcher m;
        if ((m = match("organizations/(\\d+)/?", path)) != null) {
            JsonObject org = organization(Integer.parseInt(m.group(1)));
            if (org != null && !org.has("cartel")) {
                // the group of organisations it belongs to: here each one on its own
                JsonObject cartel = new JsonObject();
                cartel.add("id", org.get("organizationId"));
                cartel.add("name", org.get("name"));
                org.add("cartel", cartel);
            }
            return org != null ? Response.json(org) : Response.error(404, 404, "no such organization");
        }
        if ((m = match("organizations/(\\d+)/features/?", path)) != null) {
            JsonObject org = organization(Integer.parseInt(m.group(1)));
            JsonObject o = new JsonObject();
            o.add("features", org != null ? org.get("features") : new JsonArray());
            return Response.json(o);
        }
        if (match("eventtypes/?", path) != null) {
            JsonArray types = new JsonArray();
            for (JsonElement org : data.getAsJsonArray("organizations")) {
                types.addAll(org.getAsJsonObject().getAsJsonArray("eventTypes"));
            }
            JsonObject o = new JsonObject();
            o.add("eventTypes", types);
            return Response.json(o);
        }
        if (match("users/?", path) != null && "POST".equals(r.method)) {
            if (r.header("LVSF-Vendor") == null) {
                return Response.error(401, 401, "no vendor key");
            }
            int id = nextId++;
            JsonObject user = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject().deepCopy() : new JsonObject();
            user.addProperty("userId", id);
            user.addProperty("token", UUID.randomUUID().toString());
            if (!user.has("organizationId") || user.get("organizationId").isJsonNull()) {
                // a new device user belongs to the vendor key's organisation: the first of data.json
                user.add("organizationId", data.getAsJsonArray("organizations").get(0).getAsJsonObject().get("organizationId"));
            }
            users.put(id, user);
            return Response.json(user);
        }
        if (match("sidekick/deeplinks/?", path) != null) {
            JsonObject body = r.json.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("deeplink", "zensarix://" + body.get("lsfeature").getAsString() + "?userId=" + body.get("userId").getAsInt()
                    + (body.has("organizationId") && !body.get("organizationId").isJsonNull()
                    ? "&organizationId=" + body.get("organizationId").getAsInt() : ""));
            return Response.json(o);
        }
        if ((m = match("users/(\\d+)(/.*)?", path)) == null) {
            return Response.error(404, 404, "no such endpoint: " + path);
        }
        int userId = Integer.parseInt(m.group(1));
        JsonObject user = users.get(userId);
        String auth = r.header("Authorization");
        // the vendor's key may also remove one of its device users
        boolean vendorDelete = "DELETE".equals(r.method) && m.group(2) == null && r.header("LVSF-Vendor") != null;
        if (user == null || !vendorDelete && (auth == null || !auth.equals("Bearer " + user.get("token").getAsString()))) {
            return Response.error(401, 401, "not authorized");
        }
        String rest = m.group(2) == null ? "" : m.group(2).replaceAll("/+$", "");
        JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        if (rest.isEmpty()) {
            if ("DELETE".equals(r.method)) {
                users.remove(userId);
                return empty();
            }
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                user.add(field.getKey(), field.getValue());
            }
            return empty();
        }
        if (rest.equals("/devices")) {
            user.add("deviceToken", body.get("deviceToken"));
            return empty();
        }
        if ((m = match("/organizations/(\\d+)", rest)) != null) {
            if (organization(Integer.parseInt(m.group(1))) == null) {
                return Response.error(404, 404, "no such organization");
            }
            user.addProperty("organizationId", Integer.parseInt(m.group(1)));
            return empty();
        }
        if (rest.equals("/phone")) {
            int verification = nextId++;
            user.add("phone", body.get("phone"));
            // the code the service would send by text message: the last four digits of the number
            String phone = body.get("phone").getAsString().replaceAll("\\D", "");
            verifications.put(verification, Integer.parseInt("0" + phone.substring(Math.max(0, phone.length() - 4))));
            JsonObject o = new JsonObject();
            o.addProperty("verificationId", verification);
            return Response.json(o);
        }
        if ((m = match("/phone/verify/(\\d+)", rest)) != null) {
            Integer code = verifications.get(Integer.parseInt(m.group(1)));
            if (code == null || Service.parseInt(body.get("code").getAsString(), -1) != code) {
                return Response.error(400, 400, "wrong code");
            }
            JsonObject o = new JsonObject();
            o.add("firstName", user.get("firstName"));
            o.add("lastName", user.get("lastName"));
            return Response.json(o);
        }
        if (rest.equals("/location")) {
            user.add("location", r.json);
            JsonObject o = new JsonObject();
            o.addProperty("timestamp", System.currentTimeMillis() / 1000);
            return Response.json(o);
        }
        if (rest.equals("/events/location")) {
            user.add("eventLocations", r.json);
            // a tracked tip's location follows the user's latest fix
            for (JsonElement fix : body.getAsJsonArray("locations")) {
                JsonObject at = new JsonObject();
                at.add("latitude", fix.getAsJsonObject().get("latitude"));
                at.add("longitude", fix.getAsJsonObject().get("longitude"));
                for (JsonElement tipId : fix.getAsJsonObject().getAsJsonArray("eventIds")) {
                    JsonObject tip = tips.get(tipId.getAsInt());
                    if (tip != null && tip.get("userId").getAsInt() == userId) {
                        tip.add("location", at);
                    }
                }
            }
            return empty();
        }
        if (rest.equals("/events")) {
            if ("POST".equals(r.method)) {
                JsonObject tip = body.deepCopy();
                int id = nextId++;
                tip.addProperty("eventId", id);
                tip.addProperty("userId", userId);
                tip.addProperty("dateCreated", System.currentTimeMillis() / 1000);
                if (user.has("organizationId")) {
                    tip.add("organizationId", user.get("organizationId"));
                }
                tip.add("media", new JsonArray());
                tips.put(id, tip);
                chats.put(id, new ArrayList<>());
                return Response.json(tip);
            }
            JsonArray list = new JsonArray();
            for (JsonObject tip : tips.values()) {
                if (tip.get("userId").getAsInt() == userId) {
                    list.add(tip);
                }
            }
            JsonObject o = new JsonObject();
            o.add("events", list);
            return Response.json(o);
        }
        if ((m = match("/events/(\\d+)(/.*)?", rest)) == null) {
            return Response.error(404, 404, "no such endpoint: " + path);
        }
        int tipId = Integer.parseInt(m.group(1));
        JsonObject tip = tips.get(tipId);
        if (tip == null || tip.get("userId").getAsInt() != userId) {
            return Response.error(404, 404, "no such tip");
        }
        String sub = m.group(2) == null ? "" : m.group(2);
        if (sub.isEmpty()) {
            return Response.json(tip);
        }
        if (sub.equals("/media")) {
            int mediaId = nextId++;
            media.put(mediaId, fileOf(r));
            JsonObject item = new JsonObject();
            item.addProperty("mediaId", mediaId);
            item.addProperty("fileName", "media-" + mediaId);
            item.addProperty("contentType", r.partTypes.getOrDefault("file", r.header("Content-Type")));
            tip.getAsJsonArray("media").add(item);
            JsonObject o = new JsonObject();
            o.add("media", item);
            return Response.json(o);
        }
        if ((m = match("/media/(\\d+)/data", sub)) != null) {
            byte[] bytes = media.get(Integer.parseInt(m.group(1)));
            return bytes != null ? new Response(200, "application/octet-stream", bytes) : Response.error(404, 404, "no such media");
        }
        if (sub.equals("/messages")) {
            List<JsonObject> list = chats.get(tipId);
            if ("POST".equals(r.method)) {
                JsonObject chat = body.deepCopy();
                chat.addProperty("messageId", nextId++);
                chat.addProperty("userId", userId);
                chat.addProperty("dateCreated", System.currentTimeMillis() / 1000);
                list.add(chat);
                return Response.json(chat);
            }
            long from = r.param("fromDate") != null ? Long.parseLong(r.param("fromDate")) : Long.MIN_VALUE;
            JsonArray out = new JsonArray();
            for (JsonObject chat : list) {
                if (chat.get("dateCreated").getAsLong() >= from) {
                    out.add(chat);
                }
            }
            if (r.param("fromDate") != null) {
                return Response.json(out);
            }
            JsonObject o = new JsonObject();
            o.add("messages", out);
            return Response.json(o);
        }
        if ((m = match("/messages/(\\d+)", sub)) != null) {
            for (JsonObject chat : chats.get(tipId)) {
                if (chat.get("messageId").getAsInt() == Integer.parseInt(m.group(1))) {
                    return Response.json(chat);
                }
            }
            return Response.error(404, 404, "no such message");
        }
        if (sub.equals("/broadcast") || sub.equals("/broadcast/checkin")) {
            if (!tip.has("body")) {
                return Response.error(404, 404, "no such broadcast");
            }
            JsonObject broadcast = broadcast(tip);
            if (sub.endsWith("checkin")) {
                JsonObject answer = body.deepCopy();
                answer.addProperty("dateCreated", System.currentTimeMillis() / 1000);
                // the answer as the app sent it (statusCodeType), recorded under the name it reads back
                answer.add("responseCode", body.get("statusCodeType"));
                tip.add("checkinResponse", answer);
                broadcast.add("checkinResponse", answer);
            }
            return Response.json(broadcast);
        }
        return Response.error(404, 404, "no such endpoint: " + path);
    }

    /**
     * The organisation sends a broadcast (event type 20; 1004 a check-in, 1005 a drill) to each of its users: it becomes
     * an event of each, its body as written (it may end in "[[id,id]]" shortcuts to tip types). Returns how many got it.
     */
    synchronized int sendBroadcast(int organizationId, int eventTypeId, String body) {
        int sent = 0;
        for (Map.Entry<Integer, JsonObject> user : users.entrySet()) {
            if (user.getValue().has("organizationId") && user.getValue().get("organizationId").getAsInt() == organizationId) {
                int id = nextId++;
                JsonObject event = new JsonObject();
                event.addProperty("eventId", id);
                event.addProperty("userId", user.getKey());
                event.addProperty("organizationId", organizationId);
                event.addProperty("eventTypeId", eventTypeId);
                event.addProperty("body", body);
                event.addProperty("dateCreated", System.currentTimeMillis() / 1000);
                event.add("media", new JsonArray());
                tips.put(id, event);
                chats.put(id, new ArrayList<>());
                sent++;
            }
        }
        return sent;
    }

    /** A broadcast as the app reads it: its organisation, its body, and the user's check-in answer once given. */
    private JsonObject broadcast(JsonObject tip) {
        JsonObject org = tip.has("organizationId") ? organization(tip.get("organizationId").getAsInt()) : null;
        JsonObject b = new JsonObject();
        b.add("organizationId", tip.get("organizationId"));
        b.add("eventId", tip.get("eventId"));
        b.addProperty("organizationName", org != null ? org.get("name").getAsString() : "");
        b.add("eventTypeId", tip.get("eventTypeId"));
        b.add("dateCreated", tip.get("dateCreated"));
        b.add("body", tip.get("body"));
        b.add("location", tip.get("location"));
        b.add("checkinResponse", tip.get("checkinResponse"));
        return b;
    }

    private JsonObject organization(int id) {
        for (JsonElement org : data.getAsJsonArray("organizations")) {
            if (org.getAsJsonObject().get("organizationId").getAsInt() == id) {
                return org.getAsJsonObject();
            }
        }
        return null;
    }

    /** The "file" part of a multipart upload, else the whole body. */
    private static byte[] fileOf(Request r) {
        byte[] file = r.parts.get("file");
        return file != null ? file : r.body;
    }

    private static Response empty() {
        return new Response(200, "application/json", new byte[0]);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }
}
