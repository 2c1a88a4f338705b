package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.server.Store.Episode;
import standin.server.Store.Message;

import static standin.server.Store.obj;
import static standin.server.Store.pep;
import static standin.server.Store.s;

/**
 * Stand-in for the app's backend (which can't be had here): the chat socket at /ws/&lt;access token&gt;.
 * It answers "fetch" (dir: the conversation list page; more: a chat's history) with user, group,
 * message and state frames and the closing fetch echo; stores and stamps sent messages and fans
 * them out to every member, the sender included; relays typing, and widget commands to the bot they
 * name; sends read and state frames when REST calls change a chat; and sends an "auth" frame
 * without token for an unknown or revoked token. A message to a user's handle (doctor_12@...) goes to
 * their one-to-one chat with the sender (made on the first one), which each side knows by the other's
 * handle: its group frame shows the other user, and its messages are addressed to their recipient.
 * Keys ending in '?' ("exhaustive?", "typing?", "archived?") are the wire form the app expects.
 */
final class Chat {
    private final Store store;
    private final Map<Integer, List<Socket>> sockets = new HashMap<>();

    Chat(Store store) {
        this.store = store;
    }

    final class Socket extends NanoWSD.WebSocket {
        private final String token;
        private int account = -1;

        Socket(NanoHTTPD.IHTTPSession handshake) {
            super(handshake);
            String uri = handshake.getUri();
            token = uri.substring(uri.lastIndexOf('/') + 1);
        }

        @Override
        protected void onOpen() {
            synchronized (store) {
                Integer id = store.tokens.get(token);
                if (id == null) {
                    logout(this);
                    return;
                }
                account = id;
                sockets.computeIfAbsent(id, k -> new ArrayList<>()).add(this);
            }
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean byRemote) {
            synchronized (store) {
                List<Socket> list = sockets.get(account);
                if (list != null) list.remove(this);
            }
        }

        @Override
        protected void onMessage(NanoWSD.WebSocketFrame frame) {
            String text = frame.getTextPayload();
            if (text == null || text.trim().isEmpty()) return; // the app's keep-alive
            synchronized (store) {
                if (account > 0) handle(this, text);
            }
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException e) {
        }

        void send(JsonObject frame) {
            try {
                send(frame.toString());
            } catch (IOException ignored) {
                // a dead socket is dropped when it closes
            }
        }
    }

    // ---- frames the server sends

    JsonObject userFrame(int id) {
        JsonObject a = store.account(id);
        return obj("object_type", "user", "object_id", store.jid(a), "object_time", pep(store.now0),
                "payload", obj("display_name", store.name(a), "avatar", store.avatar(a), "gender", s(a, "gender")));
    }

    JsonObject groupFrame(Episode ep, int viewer) {
        JsonObject patient = ep.patient_id > 0 ? store.account(ep.patient_id) : null;
        if (store.direct(ep)) { // the other user, as its only member and owner
            JsonObject other = store.accountOf(store.jid(ep, viewer));
            JsonArray them = store.memberJids(List.of(other.get("id").getAsInt()));
            return obj("object_type", "group", "object_id", store.jid(other), "object_time", pep(ep.created), "id", ep.id, "created_at", pep(ep.created),
                    "payload", obj("display_name", store.name(other), "avatar", store.avatar(other), "members", them, "owners", them, "gender", s(other, "gender")));
        }
        return obj("object_type", "group", "object_id", store.jid(ep), "object_time", pep(ep.created), "id", ep.id, "created_at", pep(ep.created),
                "payload", obj("display_name", ep.subject, "avatar", store.episodeAvatar(ep), "members", store.memberJids(ep.members),
                        "owners", store.memberJids(ep.admins), "gender", s(patient, "gender"), "group_id", String.valueOf(ep.group_id)));
    }

    JsonObject messageFrame(Episode ep, Message m) {
        return obj("object_type", "message", "object_id", m.object_id, "object_time", pep(m.time), "from", store.jid(m.from),
                "to", store.jid(ep, m.from), "payload", m.payload, "payload_type", m.payload_type, "sub_type", m.sub_type);
    }

    JsonObject stateFrame(Episode ep, int user, boolean removed) {
        return obj("object_type", "state", "object_id", store.jid(ep, user), "from", store.jid(ep, user), "object_time", pep(ep.updated),
                "unread_count", ep.unread.getOrDefault(user, 0), "archived?", ep.archived.contains(user), "status", ep.status,
                "removed", removed, "status_by", ep.status_by);
    }

    private static JsonObject error(String ref, String scope, String text) {
        return obj("object_type", "error", "ref_code", ref, "scope", scope, "context", obj("validation_error", text, "dispatch", null));
    }

    // ---- what the app sends

    private void handle(Socket socket, String text) {
        JsonObject f;
        try {
            f = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            socket.send(error("MSG-400", "frame", "Malformed JSON Object"));
            return;
        }
        String type = String.valueOf(s(f, "object_type"));
        if (type.equals("fetch") && "more".equals(s(f, "fetch_type"))) more(socket, f);
        else if (type.equals("fetch")) dir(socket, f);
        else if (type.equals("message")) post(socket, f);
        else if (type.equals("status")) typing(socket.account, f);
        else if (type.equals("command")) command(socket.account, f);
    }

    private static int number(JsonObject f, String key, int fallback) {
        try {
            return f.has(key) && !f.get(key).isJsonNull() ? f.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A page of the caller's conversations: "patient" = consults, "pro" = chats with pros and groups. */
    private void dir(Socket socket, JsonObject f) {
        int me = socket.account;
        boolean consults = "patient".equals(s(f, "fetch_object"));
        List<Episode> list = new ArrayList<>();
        for (Episode ep : store.episodes.values())
            if (ep.members.contains(me) && !ep.archived.contains(me) && store.consult(ep) == consults) list.add(ep);
        list.sort(Comparator.comparingLong((Episode ep) -> ep.updated).reversed());
        int page = Math.max(1, number(f, "page", 1)), size = Math.max(1, number(f, "page_size", 15));
        int from = Math.min(list.size(), (page - 1) * size), to = Math.min(list.size(), from + size);
        Set<Integer> users = new HashSet<>();
        for (Episode ep : list.subList(from, to)) {
            for (int member : ep.members) if (users.add(member)) socket.send(userFrame(member));
            socket.send(groupFrame(ep, me));
            if (!ep.messages.isEmpty()) socket.send(messageFrame(ep, ep.messages.get(ep.messages.size() - 1)));
            socket.send(stateFrame(ep, me, false));
        }
        echo(socket, f, to >= list.size());
    }

    /** A chat's history: up to page_size messages before the "before" stamp (newest when absent). */
    private void more(Socket socket, JsonObject f) {
        Episode ep = store.episode(String.valueOf(s(f, "fetch_object")), socket.account);
        List<Message> older = new ArrayList<>();
        if (ep != null && ep.members.contains(socket.account)) {
            long before = s(f, "before") == null ? Long.MAX_VALUE : Store.parsePep(s(f, "before"));
            for (Message m : ep.messages) if (m.time < before) older.add(m);
        }
        int size = Math.max(1, number(f, "page_size", 15));
        List<Message> page = older.subList(Math.max(0, older.size() - size), older.size());
        Set<Integer> users = new HashSet<>();
        for (Message m : page) if (users.add(m.from)) socket.send(userFrame(m.from));
        for (Message m : page) socket.send(messageFrame(ep, m));
        echo(socket, f, older.size() <= size);
    }

    private void echo(Socket socket, JsonObject f, boolean exhaustive) {
        JsonObject echo = f.deepCopy();
        echo.remove("exhaustive");
        echo.addProperty("exhaustive?", exhaustive);
        echo.addProperty("from", store.jid(socket.account));
        echo.addProperty("object_time", pep(System.currentTimeMillis()));
        socket.send(echo);
    }

    private void post(Socket socket, JsonObject f) {
        Episode ep = store.episode(String.valueOf(s(f, "to")), socket.account);
        JsonObject user = ep == null ? store.accountOf(String.valueOf(s(f, "to"))) : null;
        if (user != null && user.get("id").getAsInt() != socket.account) ep = direct(socket.account, user.get("id").getAsInt());
        if (ep == null || !ep.members.contains(socket.account)) {
            socket.send(error("MSG-403", "message", "You are not a member of this conversation."));
        } else if ("closed".equals(ep.status) && !ep.admins.contains(socket.account) && store.consult(ep)) {
            socket.send(error("MSG-409", "message", "This consult is closed."));
        } else {
            Message m = store.message(socket.account, f.has("payload") ? f.get("payload") : new JsonObject(),
                    s(f, "payload_type") == null ? "text" : s(f, "payload_type"), System.currentTimeMillis());
            if (s(f, "object_id") != null) m.object_id = s(f, "object_id");
            m.sub_type = s(f, "sub_type");
            deliver(ep, m);
        }
    }

    /** The one-to-one chat of two users; a new one is shown to both. */
    Episode direct(int me, int other) {
        Episode ep = store.episode(store.jid(other), me);
        if (ep == null) {
            ep = new Episode();
            ep.id = store.newId();
            ep.type = "direct";
            ep.created = ep.updated = System.currentTimeMillis();
            ep.members.add(me);
            ep.members.add(other);
            store.episodes.put(ep.id, ep);
            announce(ep, ep.members);
        }
        return ep;
    }

    /** Stores a message and sends it, and each member's new state, to every member. */
    void deliver(Episode ep, Message m) {
        ep.messages.add(m);
        ep.updated = m.time;
        ep.archived.clear();
        ep.unread.remove(m.from); // a sender has read the chat
        for (int member : ep.members) if (member != m.from) ep.unread.merge(member, 1, Integer::sum);
        JsonObject frame = messageFrame(ep, m);
        for (int member : ep.members) {
            send(member, frame);
            send(member, stateFrame(ep, member, false));
        }
    }

    private void typing(int me, JsonObject f) {
        Episode ep = store.episode(String.valueOf(s(f, "to")), me);
        if (ep == null || !ep.members.contains(me)) return;
        JsonObject frame = obj("object_type", "status", "to", store.jid(ep, me), "from", store.jid(me), "typing?", f.has("typing?") && f.get("typing?").getAsBoolean());
        for (int member : ep.members) if (member != me) send(member, frame);
    }

    /** A widget's command goes, as sent and stamped with its sender, to the account (a bot) it is addressed to. */
    private void command(int me, JsonObject f) {
        JsonObject bot = store.accountOf(String.valueOf(s(f, "to")));
        if (bot == null) return;
        JsonObject frame = f.deepCopy();
        frame.addProperty("from", store.jid(me));
        send(bot.get("id").getAsInt(), frame);
    }

    // ---- pushes that REST calls cause

    void send(int account, JsonObject frame) {
        for (Socket socket : new ArrayList<>(sockets.getOrDefault(account, new ArrayList<>()))) socket.send(frame);
    }

    /** The chat as a conversation row (users, group, state) to the given members. */
    void announce(Episode ep, List<Integer> to) {
        for (int user : to) {
            for (int member : ep.members) send(user, userFrame(member));
            send(user, groupFrame(ep, user));
            send(user, stateFrame(ep, user, false));
        }
    }

    void states(Episode ep) {
        for (int member : ep.members) send(member, stateFrame(ep, member, false));
    }

    void removed(Episode ep, int user) {
        send(user, stateFrame(ep, user, true));
    }

    void read(Episode ep, int reader) {
        for (int member : ep.members)
            send(member, obj("object_type", "read", "object_id", store.jid(ep, member), "from", store.jid(reader), "object_time", pep(System.currentTimeMillis())));
        send(reader, stateFrame(ep, reader, false));
    }

    /** "auth" without a token: the app closes the socket and logs out. */
    void logout(Socket socket) {
        socket.send(obj("object_type", "auth", "object_id", UUID.randomUUID().toString(), "object_time", pep(System.currentTimeMillis())));
        try {
            socket.close(NanoWSD.WebSocketFrame.CloseCode.PolicyViolation, "unauthorized", false);
        } catch (IOException ignored) {
        }
    }

    /** Closes the sockets opened with a token that was revoked. */
    void revoked(String token) {
        for (List<Socket> list : sockets.values())
            for (Socket socket : new ArrayList<>(list)) if (socket.token.equals(token)) logout(socket);
    }
}
