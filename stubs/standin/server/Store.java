package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the app's backend (which can't be had here): the stand-in server's in-memory data.
 * It loads seed.json (accounts, groups, episodes, messages, appointments, ICD-10 rows, countries ...)
 * and builds the JSON shapes the app's models read: accounts, users, episodes, messages and the
 * chat handles (JIDs) the app parses. Every change the server makes lives here until it stops.
 */
final class Store {
    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A chat: consult (diary/healthscreening, with a patient), group (pro chats and groups) or direct (one-to-one). */
    static final class Episode {
        int id, group_id, patient_id;
        String type, subject, password, status = "open", status_reason, status_by, avatar;
        long created, updated, status_at;
        boolean medical_certificate, prescription;
        List<Integer> members = new ArrayList<>(), admins = new ArrayList<>();
        Map<Integer, Integer> unread = new HashMap<>();
        List<Integer> archived = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
    }

    static final class Message {
        String object_id, payload_type, sub_type;
        int from;
        long time;
        JsonElement payload;
    }

    static final class Appointment {
        int id, episode_id, doctor_id, patient_id, duration;
        String status, type, cancellation_reason;
        long start, reserved;
        JsonObject consultation; // set by the first join
    }

    final String base, domain;
    final JsonObject seed;
    final long now0 = System.currentTimeMillis();
    final Map<Integer, JsonObject> accounts = new LinkedHashMap<>(), groups = new LinkedHashMap<>(),
            uploads = new LinkedHashMap<>(), emcs = new LinkedHashMap<>(), caseNotes = new LinkedHashMap<>();
    final Map<Integer, Episode> episodes = new LinkedHashMap<>();
    final Map<Integer, Appointment> appointments = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<JsonObject> rules = new ArrayList<>(), devices = new ArrayList<>();
    private int nextId = 10000;

    Store(String base) throws Exception {
        this.base = base;
        String seedFile = System.getProperty("standin.seed", "stubs/standin/server/seed.json");
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        domain = seed.get("domain").getAsString();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            put(accounts, e.getAsJsonObject());
            e.getAsJsonObject().addProperty("chat_password", secret(12));
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) put(groups, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            files.put(f.get("name").getAsString(), Base64.getDecoder().decode(f.get("base64").getAsString()));
        }
        for (Map.Entry<String, JsonElement> t : seed.getAsJsonObject("tokens").entrySet()) tokens.put(t.getKey(), t.getValue().getAsInt());
        for (JsonElement e : seed.getAsJsonArray("episodes")) {
            Episode ep = GSON.fromJson(e, Episode.class);
            ep.created = ep.updated = minutes(e.getAsJsonObject().get("at").getAsInt());
            if (ep.password == null) ep.password = secret(8);
            episodes.put(ep.id, ep);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            Episode ep = episodes.get(m.get("episode").getAsInt());
            JsonElement payload = JsonParser.parseString(m.get("payload").toString().replace("${media}", base + "/api/v2/media/message"));
            Message msg = message(m.get("from").getAsInt(), payload, m.get("payload_type").getAsString(), minutes(m.get("at").getAsInt()));
            ep.messages.add(msg);
            ep.updated = Math.max(ep.updated, msg.time);
            ep.unread.remove(msg.from);
            for (int member : ep.members) if (member != msg.from) ep.unread.merge(member, 1, Integer::sum);
        }
        for (JsonElement e : seed.getAsJsonArray("read")) { // [episode, account]: read up to the last message
            episodes.get(e.getAsJsonArray().get(0).getAsInt()).unread.remove(e.getAsJsonArray().get(1).getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("appointments")) {
            Appointment a = GSON.fromJson(e, Appointment.class);
            a.start = minutes(e.getAsJsonObject().get("at").getAsInt());
            a.reserved = now0;
            appointments.put(a.id, a);
        }
        for (JsonElement e : seed.getAsJsonArray("rules")) rules.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("emcs")) { // issued and sent: the file is under media/emc
            put(emcs, e.getAsJsonObject());
            e.getAsJsonObject().addProperty("url", media("emc", s(e.getAsJsonObject(), "fileName")));
        }
        for (JsonElement e : seed.getAsJsonArray("case_notes")) caseNotes.put(e.getAsJsonObject().get("episode_id").getAsInt(), e.getAsJsonObject());
    }

    private static void put(Map<Integer, JsonObject> map, JsonObject o) {
        map.put(o.get("id").getAsInt(), o);
    }

    long minutes(int fromStart) {
        return now0 + fromStart * 60_000L;
    }

    synchronized int newId() {
        return ++nextId;
    }

    static String secret(int length) {
        String chars = "abcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    Message message(int from, JsonElement payload, String payloadType, long time) {
        Message m = new Message();
        m.object_id = UUID.randomUUID().toString();
        m.from = from;
        m.payload = payload;
        m.payload_type = payloadType;
        m.time = time;
        return m;
    }

    // ---- times: PEP times are yyyy-MM-dd'T'HH:mm:ss.<six digits of microseconds><offset, e.g. +0000>

    static String pep(long ms) {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", ms);
    }

    static String iso(long ms) {
        return format("yyyy-MM-dd'T'HH:mm:ss'Z'", ms);
    }

    static String format(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static long parsePep(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
            return f.parse(s.replaceFirst("(\\.\\d{3})\\d+", "$1")).getTime();
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    // ---- small JSON helpers

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> list = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsInt());
        return list;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject copy(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) c.add(k, o.has(k) ? o.get(k).deepCopy() : JsonNull.INSTANCE);
        return c;
    }

    // ---- accounts, users and chat handles

    JsonObject account(int id) {
        return accounts.get(id);
    }

    static boolean is(JsonObject account, String type) {
        return account != null && account.getAsJsonArray("type").toString().contains("\"" + type + "\"");
    }

    String jid(JsonObject account) {
        return account.getAsJsonArray("type").get(0).getAsString() + "_" + s(account, "id") + "@" + domain;
    }

    String jid(int accountId) {
        return jid(account(accountId));
    }

    /** The account of a user handle such as doctor_12@chat.example; null when there is none. */
    JsonObject accountOf(String jid) {
        try {
            JsonObject a = account(Integer.parseInt(jid.substring(0, jid.indexOf('@')).split("_")[1]));
            return a != null && jid(a).equals(jid) ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    String name(JsonObject a) {
        String title = s(a, "title");
        return ((title == null ? "" : title + " ") + s(a, "first_name") + " " + s(a, "last_name")).trim();
    }

    String media(String bucket, String file) {
        return file == null || file.isEmpty() ? null : file.startsWith("http") ? file : base + "/api/v2/media/" + bucket + "/" + file;
    }

    String avatar(JsonObject a) {
        return media("avatar", s(a, "image_url"));
    }

    List<Integer> groupIds(JsonObject a) {
        return ints(a, "groups");
    }

    boolean shareGroup(JsonObject a, JsonObject b) {
        for (int g : groupIds(a)) if (groupIds(b).contains(g)) return true;
        return false;
    }

    /** The account as the app's AccountPro reads it (the chat password only for its owner). */
    JsonObject accountView(JsonObject a, boolean own) {
        JsonObject v = copy(a, "id", "type", "email", "title", "first_name", "last_name", "gender", "dob", "status", "contact");
        v.addProperty("display_name", name(a));
        v.addProperty("image_url", avatar(a));
        v.addProperty("chat_id_username", jid(a));
        v.addProperty("updated_at", iso(a.has("updated") ? a.get("updated").getAsLong() : now0));
        if (own) v.add("chat_id", obj("username", jid(a), "password", s(a, "chat_password"), "badge", badge(a.get("id").getAsInt())));
        v.add("groups", new JsonArray());
        return v;
    }

    int badge(int accountId) {
        int n = 0;
        for (Episode ep : episodes.values()) n += ep.unread.getOrDefault(accountId, 0);
        return n;
    }

    /** accountView plus the profile parts: addresses, extras, info, full groups. */
    JsonObject profileView(JsonObject a) {
        JsonObject v = accountView(a, false);
        for (String k : new String[]{"addresses", "extras", "emergency_contacts", "roles"})
            v.add(k, a.has(k) ? a.get(k).deepCopy() : new JsonArray());
        v.add("groups", groupsOf(a, false));
        v.addProperty("birthdate", s(a, "dob"));
        v.addProperty("allergies", s(a, "allergies"));
        v.addProperty("email_error", false);
        JsonObject info = a.has("info") ? a.getAsJsonObject("info").deepCopy() : new JsonObject();
        info.addProperty("gender", s(a, "gender"));
        info.addProperty("birthdate", s(a, "dob"));
        v.add("info", obj("patient", info));
        return v;
    }

    JsonArray groupsOf(JsonObject a, boolean full) {
        JsonArray list = new JsonArray();
        for (int g : groupIds(a)) list.add(full ? groups.get(g).deepCopy() : copy(groups.get(g), "id", "name"));
        return list;
    }

    /** The user frame payload and the member/sender shapes of REST answers. */
    JsonObject member(int id) {
        JsonObject a = account(id);
        JsonObject m = copy(a, "id", "title", "first_name", "last_name", "type");
        m.addProperty("avatar_url", avatar(a));
        m.addProperty("image_url", avatar(a));
        m.addProperty("chat_id_username", jid(a));
        m.addProperty("updated_at", iso(now0));
        return m;
    }

    // ---- episodes

    String jid(Episode ep) {
        return ep.patient_id > 0 ? ep.type + "_" + ep.patient_id + "_" + ep.id + "_" + ep.group_id + "@muc." + domain
                : ep.type + "_" + ep.password + "_" + ep.id + "@muc." + domain;
    }

    /** A one-to-one chat: each of its two members knows it by the other's user handle (type "direct"). */
    boolean direct(Episode ep) {
        return "direct".equals(ep.type);
    }

    /** The handle the viewer knows the chat by. */
    String jid(Episode ep, int viewer) {
        return direct(ep) ? jid(ep.members.get(ep.members.get(0) == viewer ? 1 : 0)) : jid(ep);
    }

    /** The chat the viewer knows by this handle: a group or consult, or their one-to-one chat with that user. */
    Episode episode(String jid, int viewer) {
        for (Episode ep : episodes.values())
            if (direct(ep) ? ep.members.contains(viewer) && jid(ep, viewer).equals(jid) : jid(ep).equals(jid)) return ep;
        return null;
    }

    boolean consult(Episode ep) {
        return ep.patient_id > 0;
    }

    String episodeAvatar(Episode ep) {
        return ep.avatar == null ? null : media("episode", ep.avatar);
    }

    JsonArray memberJids(List<Integer> ids) {
        JsonArray a = new JsonArray();
        for (int id : ids) a.add(jid(id));
        return a;
    }

    /** The REST shape of a chat message (ConversationMessage / EpisodeData.message). */
    JsonObject messageView(Episode ep, Message m, int reader) {
        JsonElement content = m.payload.isJsonPrimitive() ? m.payload : new JsonPrimitive(m.payload.toString());
        return obj("id", ep.messages.indexOf(m) + 1, "object_id", m.object_id, "type", m.payload_type, "sub_type", m.sub_type,
                "content", content, "published_at", pep(m.time), "created_at", pep(m.time), "updated_at", pep(m.time),
                "sender", member(m.from), "read", obj("status", ep.unread.getOrDefault(reader, 0) == 0, "timestamp", pep(m.time)));
    }

    /** ConversationData / NewEpisodeData: the list shape of an episode. */
    JsonObject episodeRow(Episode ep, int reader) {
        JsonObject o = obj("id", ep.id, "type", ep.type, "subject", ep.subject, "group_id", ep.group_id,
                "account_id", ep.admins.isEmpty() ? 0 : ep.admins.get(0), "password", ep.password, "chat_id_username", jid(ep, reader),
                "status", ep.status, "status_by", ep.status_by, "image_url", episodeAvatar(ep), "referring_episode_id", null,
                "created_at", pep(ep.created), "updated_at", pep(ep.updated), "deleted_at", null,
                "member_count", ep.members.size(), "message_count", ep.messages.size(),
                "unread", obj("count", ep.unread.getOrDefault(reader, 0), "timestamp", pep(ep.updated)));
        JsonArray members = new JsonArray(), admins = new JsonArray();
        for (int id : ep.members) members.add(member(id));
        for (int id : ep.admins) admins.add(member(id));
        o.add("members", members);
        o.add("administrators", admins);
        o.add("message", ep.messages.isEmpty() ? JsonNull.INSTANCE : messageView(ep, ep.messages.get(ep.messages.size() - 1), reader));
        return o;
    }
}
