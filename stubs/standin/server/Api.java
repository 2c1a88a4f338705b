/*
 * Answers the app's REST calls from the in-memory Store: handle tries its route tests in order,
 * the first that passes picks the handler, and a request that matches none gets a 404 envelope.
 * Handlers find the caller through the request's me id and check access by shared groups, episode
 * membership or account type. They then change the Store's shared maps and lists in place and tell
 * Chat, so connected clients see new members, subjects, states and messages. Lists go through
 * page, which returns 15 items per page, or 10 for appointments.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import standin.server.StandInServer.Req;
import standin.server.StandInServer.Res;
import standin.server.Store.Appointment;
import standin.server.Store.Episode;
import standin.server.Store.Message;

import static standin.server.Store.copy;
import static standin.server.Store.ints;
import static standin.server.Store.iso;
import static standin.server.Store.obj;
import static standin.server.Store.pep;
import static standin.server.Store.s;

/**
 * Stand-in for the app's backend (which can't be had here): the REST routes the app's Retrofit
 * interfaces (api/*) call, answered from the in-memory {@link Store}: OAuth tokens, accounts and
 * profile updates, groups, lists, countries, ICD-10, patients (profiles, records, identities,
 * conversations), episodes and their members/status/files, uploads and media, appointments and
 * video consults, case notes, referrals, eMCs and availability rules. Answers use the envelope
 * {code, success, message, timestamp, data} (the v4 account: camelCase, no envelope).
 */
final class Api {
    private final Store store;
    private final Chat chat;

    Api(Store store, Chat chat) {
        this.store = store;
        this.chat = chat;
    }

    // ---- answers

    static Res ok(String message, JsonElement data) {
        JsonObject body = envelope(data);
        body.addProperty("message", message);
        return new Res(200, body);
    }

    static Res ok(JsonElement data) {
        return ok("OK", data);
    }

    static Res err(int status, String message, String field, JsonElement text) {
        JsonObject body = obj("code", status, "success", false, "message", message);
        if (field != null) body.add("errors", obj(field, text));
        return new Res(status, body);
    }

    static Res err(int status, String message) {
        return err(status, message, null, null);
    }

    private static Res invalid(String field, String text) {
        return err(400, "The given data was invalid.", field, new JsonPrimitive(text));
    }

    static JsonObject envelope(JsonElement data) {
        return obj("code", 200, "success", true, "message", "OK", "timestamp", iso(System.currentTimeMillis()), "data", data);
    }

    /** A page of items with the paging fields the app reads; next_page_url is "" on the last page. */
    private Res page(Req r, List<JsonElement> items, int per, String path) {
        int page = Math.max(1, r.q("page") != null ? parse(r.q("page")) : r.n("page", 1));
        int last = Math.max(1, (items.size() + per - 1) / per);
        int from = Math.min(items.size(), (page - 1) * per), to = Math.min(items.size(), from + per);
        JsonArray data = new JsonArray();
        for (JsonElement e : items.subList(from, to)) data.add(e);
        String url = store.base + "/" + path + (path.contains("?") ? "&" : "?") + "page=";
        JsonObject body = envelope(data);
        body.addProperty("current_page", page);
        body.addProperty("last_page", last);
        body.addProperty("per_page", per);
        body.addProperty("total", items.size());
        body.addProperty("from", from + 1);
        body.addProperty("to", to);
        body.addProperty("next_page_url", page < last ? url + (page + 1) : "");
        body.addProperty("prev_page_url", page > 1 ? url + (page - 1) : "");
        return new Res(200, body);
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    // ---- routes

    Res handle(Req r) {
        // login and accounts
        if (r.is("POST", "oauth/access_token")) return login(r);
        if (r.is("DELETE", "oauth/logout")) return logout(r);
        if (r.is("POST", "api/v2/passwords")) return ok("If the address belongs to an account, a reset link is on its way.", JsonNull.INSTANCE);
        if (r.is("GET", "api/v2/accounts")) return ok(store.accountView(me(r), true));
        if (r.is("GET", "api/v2/lists/language")) return ok(store.seed.get("languages"));
        if (r.is("GET", "api/v2/lists/specialty")) return ok(store.seed.get("specialties"));
        if (r.is("GET", "api/v2/public/countries")) return ok(store.seed.get("countries"));
        if (r.is("GET", "v4/accounts/*")) return v4Account(r);
        if (r.is("POST", "api/v2/accounts/devices")) return device(r);
        if (r.is("POST", "api/v2/groups/accounts")) return groupAccounts(r);
        if (r.is("GET", "api/v2/groups/*/requirements")) return requirements(null, store.groups.get(r.id(0)));
        if (r.is("GET", "api/v2/countries/*/requirements")) return ok(countryRequirements(r.id(0)));
        if (r.seg.length >= 4 && r.seg[3].equals("icd10") && r.method.equals("GET")) return icd(r);
        // episodes and chat
        if (r.is("POST", "api/v2/accounts/episodes")) return createEpisode(r);
        if (r.is("PUT", "api/v2/accounts/episodes/read")) return read(r);
        if (r.is("POST", "api/v2/accounts/episodes/archive")) return archive(r);
        if (r.is("GET", "api/v2/accounts/episodes/*")) return details(r, episode(r, r.id(0), false));
        if (r.is("GET", "api/v2/accounts/episodes/*/messages")) return messages(r);
        if (r.is("PUT", "api/v2/accounts/episodes/*/open")) return status(r, "open");
        if (r.is("PUT", "api/v2/accounts/episodes/*/close")) return status(r, "closed");
        if (r.is("PUT", "api/v2/accounts/episodes/*")) return subject(r);
        if (r.is("DELETE", "api/v2/accounts/episodes/*")) return delete(r);
        if (r.is("POST", "api/v2/accounts/episodes/*/members/attach")) return attach(r);
        if (r.is("POST", "api/v2/accounts/episodes/*/members/detach")) return detach(r);
        if (r.is("GET", "v4/episodes/*/closeReasons")) return closeReasons(r);
        if (r.is("GET", "api/v2/episodes/*/files") || r.is("GET", "api/v2/episodes/*/files/*")) return files(r);
        if (r.is("POST", "api/v2/upload/*")) return upload(r);
        // consults, notes, referrals, certificates
        if (r.is("GET", "api/v2/doctors/*/appointments")) return appointments(r);
        if (r.is("POST", "api/v2/oneClickVideoConsult")) return oneClick(r);
        if (r.is("POST", "api/v2/appointments/*/consultations/join")) return join(r);
        if (r.is("POST", "api/v2/appointments/*/consultations/setConnectionId")) return connectionId(r);
        if (r.is("PUT", "api/v2/appointments/*")) return changeAppointment(r);
        if (r.is("POST", "api/v2/casenotes") || r.is("PUT", "api/v2/casenotes")) return caseNote(r);
        if (r.is("POST", "api/v2/accounts/doctors/referrals/create")) return referral(r);
        if (r.is("GET", "api/v2/accounts/emc")) return emcList(r, store.emcs.values().stream().filter(e -> e.get("doctor_id").getAsInt() == r.me).toList());
        if (r.is("POST", "api/v2/accounts/emc")) return createEmc(r);
        if (r.is("POST", "api/v2/accounts/emc/*/send")) return sendEmc(r);
        // one account
        if (r.is("GET", "api/v2/accounts/*")) return account(r);
        if (r.is("PUT", "api/v2/accounts/*")) return updateAccount(r);
        if (r.is("PUT", "api/v2/accounts/*/passwords")) return password(r);
        if (r.is("GET", "api/v2/accounts/*/groups")) return groups(r);
        if (r.is("GET", "api/v2/accounts/*/patients")) return patients(r);
        if (r.is("GET", "api/v2/accounts/*/profile")) return profile(r);
        if (r.is("GET", "api/v2/accounts/*/patientRecord")) return record(r);
        if (r.is("GET", "api/v2/accounts/*/conversations")) return conversations(r);
        if (r.is("POST", "api/v2/accounts/*/identities/*/verify")) return verify(r);
        if (r.is("GET", "api/v2/accounts/*/files/emc")) return patientEmcs(r);
        if (r.is("GET", "api/v2/accounts/*/groups/*/requirements")) return requirements(patient(r), store.groups.get(r.id(1)));
        if (r.is("GET", "api/v2/accounts/*/schedules/rules")) return rules(r);
        if (r.is("PUT", "api/v2/accounts/*/schedules/rules")) return updateRule(r);
        if (r.is("GET", "api/v2/accounts/*/*")) return peers(r);
        return err(404, "Not found: " + r.method + " /" + String.join("/", r.seg));
    }

    private JsonObject me(Req r) {
        return store.account(r.me);
    }

    // ---- tokens

    private Res login(Req r) {
        String grant = String.valueOf(r.f("grant_type"));
        Integer id = null;
        if (grant.equals("password")) {
            for (JsonObject a : store.accounts.values())
                if (String.valueOf(r.f("username")).equalsIgnoreCase(s(a, "email")) && s(a, "password").equals(r.f("password"))) id = a.get("id").getAsInt();
            if (id == null) return err(401, "Invalid credentials.", "username", names("These credentials do not match our records."));
        } else if (grant.equals("refresh_token")) {
            id = store.refreshTokens.remove(String.valueOf(r.f("refresh_token")));
            if (id == null) return err(401, "The refresh token is invalid.", "username", names("Your session has expired. Please log in again."));
        } else {
            return err(400, "The authorization grant type is not supported.", "grant_type", names("Use password or refresh_token."));
        }
        if (r.f("device_id") != null) store.devices.add(obj("account_id", id, "device_id", r.f("device_id")));
        String access = Store.secret(40), refresh = Store.secret(40);
        store.tokens.put(access, id);
        store.refreshTokens.put(refresh, id);
        return new Res(200, obj("code", 200, "success", true, "message", "Logged in.", "access_token", access, "refresh_token", refresh,
                "token_type", "Bearer", "expires_in", 86400, "data", store.accountView(store.account(id), true)));
    }

    private static JsonArray names(String... texts) {
        JsonArray a = new JsonArray();
        for (String t : texts) a.add(t);
        return a;
    }

    private Res logout(Req r) {
        List<String> revoked = new ArrayList<>();
        for (Map.Entry<String, Integer> t : store.tokens.entrySet())
            if (t.getKey().equals(r.token) || (r.n("global", 0) == 1 && t.getValue() == r.me)) revoked.add(t.getKey());
        for (String token : revoked) {
            store.tokens.remove(token);
            chat.revoked(token);
        }
        if (r.n("global", 0) == 1) store.refreshTokens.values().removeIf(id -> id == r.me);
        return ok("Logged out.", JsonNull.INSTANCE);
    }

    // ---- accounts

    private Res account(Req r) {
        JsonObject a = store.account(r.id(0));
        if (a == null) return err(404, "Account not found.");
        if (r.me != r.id(0) && !store.shareGroup(a, me(r))) return err(403, "This account is not in your groups.");
        JsonObject v = store.profileView(a);
        if (r.me == r.id(0)) v.add("chat_id", store.accountView(a, true).get("chat_id"));
        return ok(v);
    }

    /** Own account, or a patient of one's groups: the fields sent replace the stored ones. */
    private Res updateAccount(Req r) {
        JsonObject a = store.account(r.id(0));
        if (a == null) return err(404, "Account not found.");
        if (r.me != r.id(0) && !(Store.is(me(r), "doctor") && Store.is(a, "patient") && store.shareGroup(a, me(r))))
            return err(403, "You cannot change this account.");
        for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
            String k = e.getKey();
            if (k.equals("specialty") || k.equals("language") || k.equals("statement")) setExtras(a, k, e.getValue());
            else if (k.equals("birthdate")) a.add("dob", e.getValue());
            else if (!List.of("id", "type", "password", "groups", "group_id", "chat_password", "identities").contains(k)) a.add(k, e.getValue());
        }
        a.addProperty("updated", System.currentTimeMillis());
        return ok("Profile updated.", store.profileView(a));
    }

    private static void setExtras(JsonObject a, String type, JsonElement values) {
        JsonArray extras = new JsonArray();
        if (a.has("extras")) for (JsonElement x : a.getAsJsonArray("extras")) if (!type.equals(s(x.getAsJsonObject(), "type"))) extras.add(x);
        for (JsonElement v : values.isJsonArray() ? values.getAsJsonArray() : names(values.getAsString()))
            extras.add(obj("type", type, "value", v.getAsString()));
        a.add("extras", extras);
    }

    private Res password(Req r) {
        JsonObject a = me(r);
        if (r.me != r.id(0)) return err(403, "You can only change your own password.");
        if (!s(a, "password").equals(r.f("current_password"))) return err(400, "The current password is incorrect.", "current_password", names("The current password is incorrect."));
        String password = r.f("password");
        if (password == null || password.length() < 8) return err(400, "The password must be at least 8 characters.", "password", names("The password must be at least 8 characters."));
        if (!password.equals(r.f("password_confirmation"))) return err(400, "The password confirmation does not match.", "password", names("The password confirmation does not match."));
        a.addProperty("password", password);
        return ok("Your password has been changed.", JsonNull.INSTANCE);
    }

    private Res groups(Req r) {
        JsonObject a = store.account(r.id(0));
        if (a == null || r.me != r.id(0)) return err(403, "You can only list your own groups.");
        List<JsonElement> list = new ArrayList<>();
        store.groupsOf(a, true).forEach(list::add);
        return page(r, list, 15, String.join("/", r.seg));
    }

    private Res v4Account(Req r) {
        JsonObject a = store.account(r.id(0));
        if (a == null) return new Res(404, obj("message", "Account not found."));
        JsonObject v = obj("id", a.get("id"), "firstName", s(a, "first_name"), "lastName", s(a, "last_name"), "title", s(a, "title"),
                "gender", s(a, "gender"), "birthdate", s(a, "dob"), "contact", s(a, "contact"), "username", s(a, "email"),
                "email", s(a, "email"), "chatIdUsername", store.jid(a), "imageUrl", store.avatar(a), "status", s(a, "status"),
                "type", a.get("type"), "roles", a.has("roles") ? a.get("roles") : a.get("type"), "emailError", false,
                "createdAt", iso(store.now0), "updatedAt", iso(store.now0), "degrees", new JsonArray(), "emergencyContacts", new JsonArray(),
                "identities", new JsonArray(), "extras", a.has("extras") ? a.get("extras") : new JsonArray(),
                "timestamp", iso(System.currentTimeMillis()));
        JsonArray addresses = new JsonArray();
        if (a.has("addresses")) for (JsonElement x : a.getAsJsonArray("addresses")) addresses.add(x);
        v.add("addresses", addresses);
        return new Res(200, v);
    }

    private Res device(Req r) {
        JsonObject d = r.body.deepCopy();
        d.addProperty("account_id", r.me);
        store.devices.add(d);
        return ok("Device registered.", JsonNull.INSTANCE);
    }

    // ---- groups and professionals

    private JsonObject doctorRow(JsonObject a) {
        JsonObject v = copy(a, "id", "first_name", "last_name", "email", "status", "type");
        v.addProperty("title", s(a, "title") == null ? "null" : s(a, "title"));
        v.addProperty("image_url", store.avatar(a));
        v.addProperty("chat_id_username", store.jid(a));
        v.add("groups", store.groupsOf(a, false));
        v.add("addresses", a.has("addresses") ? a.get("addresses") : new JsonArray());
        JsonObject specialties = new JsonObject(); // keyed by name, as the professionals lists read them
        if (a.has("extras")) for (JsonElement x : a.getAsJsonArray("extras"))
            if ("specialty".equals(s(x.getAsJsonObject(), "type"))) specialties.add(s(x.getAsJsonObject(), "value"), x);
        v.add("specialties", specialties);
        v.addProperty("created_at", iso(store.now0));
        v.addProperty("updated_at", iso(store.now0));
        return v;
    }

    /** Every other pro who shares a group with the account. */
    private Res peers(Req r) {
        JsonObject a = store.account(r.id(0));
        if (a == null) return err(404, "Account not found.");
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject o : store.accounts.values())
            if (o != a && Store.is(o, "doctor") && store.shareGroup(a, o)) list.add(doctorRow(o));
        return page(r, list, 15, String.join("/", r.seg));
    }

    private Res groupAccounts(Req r) {
        int group = r.n("group_id", -1);
        if (!store.groupIds(me(r)).contains(group)) return err(403, "You are not a member of this group.");
        List<String> types = r.list("type");
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject o : store.accounts.values()) {
            boolean typed = types.isEmpty() || types.stream().anyMatch(t -> Store.is(o, t));
            if (typed && store.groupIds(o).contains(group)) list.add(doctorRow(o));
        }
        return page(r, list, 15, "api/v2/groups/accounts");
    }

    // ---- identities and requirements

    private JsonArray countryRequirements(int country) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("country_requirements"))
            if (e.getAsJsonObject().get("country_id").getAsInt() == country) list.add(e);
        return list;
    }

    private Res requirements(JsonObject patient, JsonObject group) {
        if (group == null) return err(404, "Group not found.");
        JsonArray done = new JsonArray(), missing = new JsonArray(), identities = new JsonArray();
        for (JsonElement c : store.seed.getAsJsonArray("countries")) {
            if (!group.getAsJsonObject("settings").getAsJsonArray("countries").contains(c.getAsJsonObject().get("iso_3166_2"))) continue;
            for (JsonElement req : countryRequirements(c.getAsJsonObject().get("id").getAsInt())) {
                JsonObject held = null;
                if (patient != null && patient.has("identities")) for (JsonElement i : patient.getAsJsonArray("identities"))
                    if (i.getAsJsonObject().get("country_identity_id").equals(req.getAsJsonObject().get("id"))) held = i.getAsJsonObject();
                (held != null ? done : missing).add(req);
                if (held != null) identities.add(identityView(patient, held));
            }
        }
        return ok(obj("completed_fields", obj("country_requirements", done, "group_requirements", new JsonArray(), "account_identities", identities),
                "missing_fields", obj("country_requirements", missing, "group_requirements", new JsonArray(), "account_identities", new JsonArray())));
    }

    private JsonObject identityView(JsonObject patient, JsonObject i) {
        JsonObject v = i.deepCopy();
        v.remove("front_image");
        v.add("account_id", patient.get("id"));
        v.add("identity_id", i.get("country_identity_id"));
        v.add("account_identity_id", i.get("id"));
        v.addProperty("front_image_filename", store.media("identity", s(i, "front_image")));
        JsonElement verified = i.has("verified") ? i.get("verified") : JsonNull.INSTANCE;
        v.add("verified", verified);
        v.addProperty("isVerified", verified.isJsonNull() ? "pending" : verified.getAsBoolean() ? "verified" : "invalid");
        for (JsonElement c : store.seed.getAsJsonArray("countries"))
            if (c.getAsJsonObject().get("id").equals(i.get("country_id"))) v.add("countryName", c.getAsJsonObject().get("name"));
        v.addProperty("created_at", iso(store.now0));
        v.addProperty("updated_at", iso(store.now0));
        return v;
    }

    // ---- patients

    /** The patient of path segment 0, when the caller may see them (else null). */
    private JsonObject patient(Req r) {
        JsonObject a = store.account(r.id(0));
        return a != null && Store.is(a, "patient") && (r.me == r.id(0) || store.shareGroup(a, me(r))) ? a : null;
    }

    private Res patients(Req r) {
        JsonObject doctor = store.account(r.id(0));
        if (r.me != r.id(0) || !Store.is(doctor, "doctor")) return err(403, "Only a doctor can list their patients.");
        int group = r.q("group_id") == null ? -1 : parse(r.q("group_id"));
        String search = r.q("search") == null ? "" : r.q("search").toLowerCase(Locale.ROOT).trim();
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject p : store.accounts.values()) {
            if (!Store.is(p, "patient") || !store.shareGroup(p, doctor) || (group > 0 && !store.groupIds(p).contains(group))) continue;
            String text = (store.name(p) + " " + s(p, "email")).toLowerCase(Locale.ROOT);
            if (!text.contains(search)) continue;
            JsonObject row = copy(p, "id", "first_name", "last_name", "title", "gender", "email", "status", "type");
            row.addProperty("image_url", store.avatar(p));
            row.addProperty("chat_id_username", store.jid(p));
            row.addProperty("email_error", "false");
            row.addProperty("updated_at", iso(store.now0));
            row.add("addresses", p.has("addresses") ? p.get("addresses") : new JsonArray());
            row.add("patient", store.profileView(p).getAsJsonObject("info").get("patient"));
            list.add(row);
        }
        String query = (group > 0 ? "&group_id=" + group : "") + (search.isEmpty() ? "" : "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8));
        return page(r, list, 15, String.join("/", r.seg) + query.replaceFirst("^&", "?"));
    }

    private Res profile(Req r) {
        JsonObject a = patient(r);
        if (a == null) return err(403, "This patient is not in your groups.");
        JsonObject v = store.profileView(a);
        JsonArray identities = new JsonArray();
        if (a.has("identities")) for (JsonElement i : a.getAsJsonArray("identities")) identities.add(identityView(a, i.getAsJsonObject()));
        v.add("identities", identities);
        JsonArray received = new JsonArray();
        for (JsonObject note : store.caseNotes.values()) if (note.get("patient_id").getAsInt() == r.id(0)) received.add(note);
        v.add("casenotes", obj("received", received, "issued", new JsonArray()));
        return ok(v);
    }

    private Res record(Req r) {
        JsonObject a = patient(r);
        if (a == null) return err(403, "This patient is not in your groups.");
        JsonObject v = a.has("record") ? a.getAsJsonObject("record").deepCopy() : new JsonObject();
        v.add("_id", obj("$oid", String.format("%024x", r.id(0))));
        v.addProperty("account_id", String.valueOf(r.id(0)));
        v.addProperty("snapshot_id", "snapshot-" + r.id(0));
        v.addProperty("object_time", iso(a.has("updated") ? a.get("updated").getAsLong() : store.now0));
        return ok(v);
    }

    private Res conversations(Req r) {
        JsonObject a = patient(r);
        if (a == null) return err(403, "This patient is not in your groups.");
        List<Episode> list = new ArrayList<>();
        for (Episode ep : store.episodes.values()) if (ep.patient_id == r.id(0) && visible(r, ep)) list.add(ep);
        list.sort(Comparator.comparingLong((Episode ep) -> ep.updated).reversed());
        List<JsonElement> rows = new ArrayList<>();
        for (Episode ep : list) rows.add(store.episodeRow(ep, r.me));
        return page(r, rows, 15, String.join("/", r.seg));
    }

    private Res verify(Req r) {
        JsonObject a = patient(r);
        if (a == null || !Store.is(me(r), "doctor")) return err(403, "This patient is not in your groups.");
        if (a.has("identities")) for (JsonElement i : a.getAsJsonArray("identities")) {
            JsonObject identity = i.getAsJsonObject();
            if (identity.get("id").getAsInt() != r.id(1)) continue;
            if (r.f("accepted") == null) return invalid("accepted", "The accepted field is required.");
            identity.addProperty("verified", r.f("accepted").equals("true") || r.f("accepted").equals("1"));
            return ok("Identity updated.", identityView(a, identity));
        }
        return err(404, "Identity not found.");
    }

    // ---- episodes

    /** A member, or a doctor of the episode's group, may see a chat. */
    private boolean visible(Req r, Episode ep) {
        return ep.members.contains(r.me) || (Store.is(me(r), "doctor") && store.groupIds(me(r)).contains(ep.group_id) && store.consult(ep));
    }

    private Episode episode(Req r, int id, boolean memberOnly) {
        Episode ep = store.episodes.get(id);
        return ep == null || !(memberOnly ? ep.members.contains(r.me) : visible(r, ep)) ? null : ep;
    }

    private Res createEpisode(Req r) {
        if (r.f("subject") == null || r.f("subject").trim().isEmpty()) return invalid("subject", "The subject field is required.");
        Episode ep = new Episode();
        ep.id = store.newId();
        ep.type = r.f("type") == null ? "group" : r.f("type");
        ep.subject = r.f("subject").trim();
        ep.password = Store.secret(8);
        ep.group_id = store.groupIds(me(r)).isEmpty() ? 0 : store.groupIds(me(r)).get(0);
        if (Store.is(me(r), "patient")) ep.patient_id = r.me; // a patient opens a consult of their own
        ep.created = ep.updated = System.currentTimeMillis();
        ep.members.add(r.me);
        ep.admins.add(r.me);
        for (String id : r.list("participants")) {
            int account = parse(id);
            if (store.account(account) == null) return invalid("participants", "Unknown participant " + id + ".");
            if (!ep.members.contains(account)) ep.members.add(account);
        }
        store.episodes.put(ep.id, ep);
        chat.announce(ep, ep.members);
        return ok("Episode created.", store.episodeRow(ep, r.me));
    }

    private Res details(Req r, Episode ep) {
        if (ep == null) return err(404, "Episode not found.");
        JsonObject v = store.episodeRow(ep, r.me);
        v.remove("unread");
        v.addProperty("avatar_url", store.episodeAvatar(ep));
        v.addProperty("status_reason", ep.status_reason);
        v.addProperty("status_at", ep.status_at == 0 ? null : pep(ep.status_at));
        v.addProperty("medical_certificate", ep.medical_certificate);
        v.addProperty("prescription", ep.prescription);
        v.add("case_notes", store.caseNotes.containsKey(ep.id) ? store.caseNotes.get(ep.id) : JsonNull.INSTANCE);
        JsonElement feature = JsonNull.INSTANCE;
        JsonObject group = store.groups.get(ep.group_id);
        if (group != null) for (JsonElement f : group.getAsJsonArray("features"))
            if ("casenotes".equals(s(f.getAsJsonObject(), "name"))) feature = f;
        v.add("feature", feature);
        long date = ep.created;
        for (Appointment a : store.appointments.values()) if (a.episode_id == ep.id) date = Math.max(date, a.start);
        v.addProperty("consultation_date", iso(date));
        return new Res(200, envelope(v));
    }

    private Res messages(Req r) {
        Episode ep = episode(r, r.id(0), false);
        if (ep == null) return err(404, "Episode not found.");
        List<JsonElement> list = new ArrayList<>();
        for (int i = ep.messages.size() - 1; i >= 0; i--) {
            JsonObject m = store.messageView(ep, ep.messages.get(i), r.me);
            m.add("episode", copy(store.episodeRow(ep, r.me), "id", "type", "subject", "group_id", "password", "status", "created_at", "updated_at"));
            list.add(m);
        }
        return page(r, list, 15, String.join("/", r.seg));
    }

    private Res status(Req r, String status) {
        Episode ep = episode(r, r.id(0), true);
        if (ep == null) return err(404, "Episode not found.");
        if (!Store.is(me(r), "doctor")) return err(403, "Only a doctor can open or close a consult.");
        if (status.equals("closed")) {
            String reason = r.f("reason");
            if (reason == null || !store.seed.getAsJsonObject("close_reasons").has(reason)) return invalid("reason", "Choose one of the close reasons.");
            ep.status_reason = reason;
        } else {
            ep.status_reason = null;
        }
        ep.status = status;
        ep.status_by = store.jid(r.me);
        ep.status_at = System.currentTimeMillis();
        chat.states(ep);
        return details(r, ep);
    }

    private Res closeReasons(Req r) {
        if (episode(r, r.id(0), false) == null) return err(404, "Episode not found.");
        JsonObject body = obj("code", "200", "success", true, "message", "OK", "timestamp", iso(System.currentTimeMillis()),
                "_responseTime", "1", "data", store.seed.get("close_reasons"));
        return new Res(200, body);
    }

    private Episode byJid(Req r) {
        Episode ep = store.episode(String.valueOf(r.f("chatJid")), r.me);
        return ep != null && ep.members.contains(r.me) ? ep : null;
    }

    private Res read(Req r) {
        Episode ep = byJid(r);
        if (ep == null) return err(404, "Episode not found.");
        ep.unread.remove(r.me);
        chat.read(ep, r.me);
        return ok("Marked as read.", JsonNull.INSTANCE);
    }

    private Res archive(Req r) {
        Episode ep = byJid(r);
        if (ep == null) return err(404, "Episode not found.");
        if (!ep.archived.contains(r.me)) ep.archived.add(r.me);
        chat.send(r.me, chat.stateFrame(ep, r.me, false));
        return ok("Archived.", JsonNull.INSTANCE);
    }

    private Res subject(Req r) {
        Episode ep = episode(r, r.id(0), true);
        if (ep == null) return err(404, "Episode not found.");
        if (r.f("subject") == null || r.f("subject").trim().isEmpty()) return invalid("subject", "The subject field is required.");
        ep.subject = r.f("subject").trim();
        chat.announce(ep, ep.members);
        return ok("Subject updated.", store.episodeRow(ep, r.me));
    }

    private Res delete(Req r) {
        Episode ep = episode(r, r.id(0), true);
        if (ep == null) return err(404, "Episode not found.");
        if (!ep.admins.contains(r.me)) return err(403, "Only an admin can delete this chat.");
        store.episodes.remove(ep.id);
        for (int member : ep.members) chat.removed(ep, member);
        return ok("Deleted.", JsonNull.INSTANCE);
    }

    private Res attach(Req r) {
        Episode ep = episode(r, r.id(0), true);
        if (ep == null) return err(404, "Episode not found.");
        for (String id : r.list("accounts")) {
            int account = parse(id);
            if (store.account(account) == null) return invalid("accounts", "Unknown account " + id + ".");
            if (!ep.members.contains(account)) ep.members.add(account);
        }
        chat.announce(ep, ep.members);
        return ok("Members added.", store.episodeRow(ep, r.me));
    }

    private Res detach(Req r) {
        Episode ep = episode(r, r.id(0), true);
        if (ep == null) return err(404, "Episode not found.");
        int account = r.n("account_id", -1);
        if (!ep.members.contains(account)) return err(400, "That account is not a member of this chat.");
        if (account != r.me && !ep.admins.contains(r.me)) return err(403, "Only an admin can remove members.");
        ep.members.remove((Integer) account);
        ep.admins.remove((Integer) account);
        ep.unread.remove(account);
        if (ep.admins.isEmpty() && !ep.members.isEmpty()) ep.admins.add(ep.members.get(0));
        chat.removed(ep, account);
        chat.announce(ep, ep.members);
        return ok("Member removed.", JsonNull.INSTANCE);
    }

    // ---- uploads, files and media

    private static final String[][] KINDS = {
            {"png", "image", "image/png"}, {"jpg", "image", "image/jpeg"}, {"jpeg", "image", "image/jpeg"}, {"gif", "image", "image/gif"},
            {"aac", "audio", "audio/aac"}, {"m4a", "audio", "audio/mp4"}, {"mp3", "audio", "audio/mpeg"}, {"3gp", "video", "video/3gpp"},
            {"mp4", "video", "video/mp4"}, {"pdf", "document", "application/pdf"}, {"html", "document", "text/html"}};

    private static String[] kind(String filename) {
        String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String[] k : KINDS) if (k[0].equals(ext)) return k;
        return new String[]{ext, "document", "application/octet-stream"};
    }

    /** Stores bytes under a free file name; returns the upload row. */
    JsonObject store(String bucket, String filename, byte[] bytes) {
        String name = filename.replaceAll("[^A-Za-z0-9._-]", "_");
        if (store.files.containsKey(name)) name = store.newId() + "-" + name;
        store.files.put(name, bytes);
        String[] k = kind(name);
        int id = store.newId();
        String now = iso(System.currentTimeMillis());
        JsonObject upload = obj("id", id, "filename", name, "image_url", store.media(bucket, name), "type", k[1], "content_type", k[2],
                "size", bytes.length, "bucket", bucket, "created_at", now, "updated_at", now);
        store.uploads.put(id, upload);
        return upload;
    }

    private Res upload(Req r) {
        String bucket = r.p.get(0);
        if (!List.of("message", "episode", "avatar").contains(bucket)) return err(404, "Unknown upload type.");
        if (r.f("data") == null || r.f("filename") == null) return invalid("data", "The filename and data fields are required.");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(r.f("data"));
        } catch (IllegalArgumentException e) {
            return invalid("data", "The data field must be Base64.");
        }
        Episode ep = null;
        if (bucket.equals("episode")) {
            ep = store.episodes.get(parse(String.valueOf(r.f("episode_id"))));
            if (ep == null) ep = store.episode(String.valueOf(r.f("episode_id")), r.me);
            if (ep == null || !ep.members.contains(r.me)) return err(404, "Episode not found.");
        }
        JsonObject upload = store(bucket, r.f("filename"), bytes);
        upload.addProperty("account_id", r.me);
        if (ep != null) {
            ep.avatar = s(upload, "filename");
            chat.announce(ep, ep.members);
        }
        if (bucket.equals("avatar")) {
            me(r).addProperty("image_url", s(upload, "filename"));
            me(r).addProperty("updated", System.currentTimeMillis());
        }
        return new Res(200, obj("code", 200, "success", true, "message", "Uploaded.", "data", upload));
    }

    Res media(Req r) {
        if (r.seg.length != 5) return err(404, "File not found.");
        byte[] bytes = store.files.get(r.seg[4]);
        return bytes == null ? err(404, "File not found.") : new Res(200, kind(r.seg[4])[2], bytes);
    }

    /**
     * The episode's files: attachments sent in its chat and certificates sent to it, in the rows the
     * app's EMCData reads (fileName; sub_type the kind, "emc" for a certificate).
     */
    private Res files(Req r) {
        Episode ep = episode(r, r.id(0), false);
        if (ep == null) return err(404, "Episode not found.");
        String want = r.p.size() > 1 ? r.p.get(1) : "";
        JsonArray list = new JsonArray();
        for (int i = ep.messages.size() - 1; i >= 0; i--) {
            Message m = ep.messages.get(i);
            if (!m.payload.isJsonPrimitive() || !List.of("image", "audio", "video", "document").contains(m.payload_type)) continue;
            if (!want.isEmpty() && !want.equals(m.payload_type)) continue;
            String url = m.payload.getAsString(), name = url.substring(url.lastIndexOf('/') + 1);
            if (url.contains("/api/v2/media/emc/")) continue; // listed below as "emc"
            list.add(obj("id", i + 1, "url", url, "filename", name, "fileName", name, "type", m.payload_type, "sub_type", m.payload_type,
                    "content_type", kind(name)[2], "created_at", iso(m.time)));
        }
        if (want.isEmpty() || want.equals("emc")) for (JsonObject e : store.emcs.values()) // a certificate is a PDF document
            if (ints(e, "episodes").contains(ep.id)) list.add(obj("id", e.get("id"), "url", e.get("url"), "filename", e.get("fileName"),
                    "fileName", e.get("fileName"), "type", "document", "sub_type", "emc", "content_type", "application/pdf", "created_at", e.get("created_at")));
        return ok(list);
    }

    // ---- appointments and video consults

    private JsonObject person(int id) {
        JsonObject a = store.account(id);
        JsonObject v = copy(a, "id", "title", "first_name", "last_name");
        v.addProperty("image_url", store.avatar(a));
        return v;
    }

    private JsonObject appointmentView(Appointment a) {
        Episode ep = store.episodes.get(a.episode_id);
        JsonElement sessions = JsonNull.INSTANCE;
        if (a.consultation != null) {
            JsonArray list = new JsonArray();
            list.add(copy(a.consultation, "id", "appointment_id", "session_id", "doctor_account_id", "patient_account_id", "created_at", "updated_at"));
            sessions = list;
        }
        return obj("id", a.id, "episode_id", a.episode_id, "status", a.status, "type", a.type, "start_at", pep(a.start), "duration", a.duration,
                "reserved_at", pep(a.reserved), "created_at", pep(a.reserved), "updated_at", pep(a.reserved),
                "chat_id_username", ep == null ? null : store.jid(ep), "cancellation_reason", a.cancellation_reason,
                "consultation_session", sessions, "patient", person(a.patient_id), "doctor", person(a.doctor_id));
    }

    private Res appointments(Req r) {
        if (r.me != r.id(0)) return err(403, "You can only list your own appointments.");
        List<Appointment> mine = new ArrayList<>();
        for (Appointment a : store.appointments.values()) if (a.doctor_id == r.me) mine.add(a);
        mine.sort(Comparator.comparingLong(a -> a.start));
        List<JsonElement> rows = new ArrayList<>();
        for (Appointment a : mine) rows.add(appointmentView(a));
        return page(r, rows, 10, String.join("/", r.seg));
    }

    private Res oneClick(Req r) {
        Episode ep = episode(r, parse(String.valueOf(r.f("episode_id"))), true);
        if (ep == null || !store.consult(ep)) return err(404, "Consult not found.");
        JsonObject group = store.groups.get(ep.group_id);
        if (!Store.is(me(r), "doctor") || group == null || !group.getAsJsonArray("features").toString().contains("\"one_click_video\""))
            return err(403, "One-click video consults are not enabled for this group.");
        if ("closed".equals(ep.status)) return err(409, "This consult is closed.");
        Appointment a = new Appointment();
        a.id = store.newId();
        a.episode_id = ep.id;
        a.doctor_id = r.me;
        a.patient_id = ep.patient_id;
        a.duration = 15;
        a.status = "confirmed";
        a.type = "one_click";
        a.start = a.reserved = System.currentTimeMillis();
        store.appointments.put(a.id, a);
        JsonObject widget = obj("text", obj("en", "Join video consult"), "onclick", obj("url", "my-doc://videoconsult/" + a.id));
        JsonArray widgets = new JsonArray();
        widgets.add(widget);
        JsonObject payload = obj("_", obj("body", obj("en", store.name(me(r)) + " has started a video consult."), "widgets", widgets));
        chat.deliver(ep, store.message(r.me, payload, "json", a.start));
        return ok("Video consult started.", appointmentView(a));
    }

    private Appointment appointment(Req r) {
        Appointment a = store.appointments.get(r.id(0));
        return a != null && (a.doctor_id == r.me || a.patient_id == r.me) ? a : null;
    }

    /** Joining opens the consultation (an OpenTok-shaped session id) and gives the caller a session token. */
    private Res join(Req r) {
        Appointment a = appointment(r);
        if (a == null) return err(404, "Appointment not found.");
        if (List.of("cancelled", "completed").contains(a.status)) return err(409, "This appointment is " + a.status + ".");
        long now = System.currentTimeMillis();
        if (a.consultation == null) {
            String key = store.seed.get("opentok_api_key").getAsString();
            String raw = "1~" + key + "~" + now + "~" + Store.secret(16);
            a.consultation = obj("id", store.newId(), "appointment_id", a.id, "session_id", "1_" + Base64.getUrlEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8)),
                    "doctor_account_id", a.doctor_id, "patient_account_id", a.patient_id, "created_at", pep(now), "updated_at", pep(now), "sessions", new JsonArray());
        }
        JsonObject session = obj("id", store.newId(), "consultation_id", a.consultation.get("id"), "account_id", r.me,
                "token", "T1==" + Base64.getEncoder().encodeToString(("session=" + s(a.consultation, "session_id") + "&account=" + r.me + "&nonce=" + Store.secret(12)).getBytes(StandardCharsets.UTF_8)),
                "ready_at", pep(now), "started_at", null, "ended_at", null, "connection_id", null, "created_at", pep(now), "updated_at", pep(now));
        JsonArray stored = a.consultation.getAsJsonArray("sessions"), answer = new JsonArray();
        stored.add(session);
        answer.add(session);
        for (JsonElement s : stored) if (s != session) answer.add(s);
        JsonObject v = a.consultation.deepCopy();
        v.add("sessions", answer);
        return ok("Joined.", v);
    }

    private Res connectionId(Req r) {
        Appointment a = appointment(r);
        if (a == null || a.consultation == null) return err(404, "No consultation has been joined for this appointment.");
        if (r.f("connection_id") == null) return invalid("connection_id", "The connection id is required.");
        JsonObject mine = null;
        for (JsonElement s : a.consultation.getAsJsonArray("sessions"))
            if (s.getAsJsonObject().get("account_id").getAsInt() == r.me) mine = s.getAsJsonObject();
        if (mine == null) return err(409, "Join the consultation first.");
        mine.addProperty("connection_id", r.f("connection_id"));
        mine.addProperty("started_at", pep(System.currentTimeMillis()));
        if (!"started".equals(a.status)) a.status = "started";
        return ok("Connection saved.", mine);
    }

    private Res changeAppointment(Req r) {
        Appointment a = appointment(r);
        if (a == null) return err(404, "Appointment not found.");
        if (r.f("status") != null) a.status = r.f("status");
        if (r.f("cancellation_reason") != null) a.cancellation_reason = r.f("cancellation_reason");
        return ok("Appointment updated.", appointmentView(a));
    }

    // ---- case notes, ICD-10, referrals, certificates, rules

    private Res caseNote(Req r) {
        Episode ep = episode(r, r.n("episode_id", -1), true);
        if (ep == null || !store.consult(ep) || !Store.is(me(r), "doctor")) return err(404, "Consult not found.");
        if (r.f("consult_for") == null || r.f("consult_for").trim().isEmpty()) return invalid("consult_for", "The consult for field is required.");
        JsonObject note = store.caseNotes.get(ep.id);
        if (note == null) {
            if (r.method.equals("PUT")) return err(404, "This consult has no case note yet.");
            note = obj("id", store.newId(), "episode_id", ep.id, "patient_id", ep.patient_id, "pro_id", r.me, "pro_name", store.name(me(r)),
                    "prescription", false, "created_at", iso(System.currentTimeMillis()), "deleted_at", null, "revisions", new JsonArray());
            store.caseNotes.put(ep.id, note);
        } else if (r.method.equals("POST")) {
            return err(409, "This consult already has a case note; update it instead.");
        }
        int revisionId = store.newId();
        JsonArray codes = new JsonArray();
        for (String id : r.list("icd10_code_ids")) {
            JsonObject sub = find("subcodes", parse(id));
            if (sub == null) return invalid("icd10_code_ids", "Unknown ICD-10 code " + id + ".");
            JsonObject code = copy(icdRow(sub, null), "id", "code", "name", "created_at", "updated_at", "deleted_at");
            code.add("code_id", sub.get("code_id"));
            code.add("description", JsonNull.INSTANCE);
            code.add("pivot", obj("case_note_revision_id", revisionId, "icd_10_sub_code_id", sub.get("id")));
            codes.add(code);
        }
        String now = iso(System.currentTimeMillis());
        JsonObject revision = obj("id", revisionId, "case_note_id", note.get("id"), "consult_for", r.f("consult_for"), "patient_note", r.f("patient_note"),
                "pro_note", r.f("pro_note"), "gp_visit", r.n("gp_visit", 0), "ae_visit", r.n("ae_visit", 0), "specialist_referred", r.f("specialist_referred"),
                "mydoc_referred", r.f("mydoc_referred"), "allied_health_referred", r.f("allied_health"), "prescription", r.n("prescription", 0) == 1,
                "followup", followup(r.f("followup_date")), "presenting_complaint", r.f("presenting_complaint"), "diagnosis", r.f("diagnosis"),
                "icd10Codes", codes, "created_at", now, "updated_at", now, "deleted_at", null);
        note.getAsJsonArray("revisions").add(revision);
        note.addProperty("updated_at", now);
        note.addProperty("prescription", revision.get("prescription").getAsBoolean());
        ep.prescription = revision.get("prescription").getAsBoolean();
        return ok("Case note saved.", note);
    }

    private static String followup(String date) {
        if (date == null || date.trim().isEmpty()) return null;
        for (String pattern : new String[]{"yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "dd MMM yyyy", "dd MMMM yyyy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                f.setLenient(false);
                return iso(f.parse(date.trim()).getTime());
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    private JsonObject find(String table, int id) {
        for (JsonElement e : store.seed.getAsJsonObject("icd10").getAsJsonArray(table))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private JsonArray rows(String table, String key, int parent) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonObject("icd10").getAsJsonArray(table))
            if (key == null || e.getAsJsonObject().get(key).getAsInt() == parent) list.add(icdRow(e.getAsJsonObject(), key));
        return list;
    }

    private static JsonObject icdRow(JsonObject row, String key) {
        JsonObject v = row.deepCopy();
        if ("code_id".equals(key)) v.add("sub_category_id", row.get("code_id")); // billable subcodes read as ICDCodeData
        v.addProperty("created_at", iso(0));
        v.addProperty("updated_at", iso(0));
        v.add("deleted_at", JsonNull.INSTANCE);
        return v;
    }

    /** /public/icd10, /{category}, /{category}/{subcategory}, /{category}/{subcategory}/{code}, /search/{text}. */
    private Res icd(Req r) {
        String[] path = Arrays.copyOfRange(r.seg, 4, r.seg.length);
        if (path.length == 2 && path[0].equals("search")) {
            String text = path[1].toLowerCase(Locale.ROOT);
            JsonObject found = obj("subcodes", new JsonArray(), "codes", new JsonArray(), "subcategories", new JsonArray(), "categories", new JsonArray());
            for (String table : new String[]{"subcodes", "codes", "subcategories"})
                for (JsonElement e : rows(table, null, 0)) {
                    JsonObject row = e.getAsJsonObject();
                    if ((s(row, "name") + " " + s(row, "code") + " " + s(row, "start_code")).toLowerCase(Locale.ROOT).contains(text))
                        found.getAsJsonArray(table).add(table.equals("subcodes") ? icdRow(row, "code_id") : row);
                }
            return ok(found);
        }
        if (path.length == 0) return ok(rows("categories", null, 0));
        if (path.length == 1) return ok(rows("subcategories", "category_id", parse(path[0])));
        if (path.length == 2) return ok(rows("codes", "sub_category_id", parse(path[1])));
        if (path.length == 3) return ok(rows("subcodes", "code_id", parse(path[2])));
        return err(404, "Not found.");
    }

    /** The referral goes as a "referral" message into the one-to-one chat of the referrer and the referee. */
    private Res referral(Req r) {
        JsonObject referee = store.account(r.n("referee_account_id", -1));
        if (referee == null || !Store.is(referee, "doctor")) return invalid("referee_account_id", "Choose a doctor to refer to.");
        if (r.f("patient_name") == null || r.f("patient_name").trim().isEmpty()) return invalid("patient_name", "The patient name is required.");
        int other = referee.get("id").getAsInt();
        JsonArray attachments = new JsonArray();
        for (String id : r.list("uploads")) {
            JsonObject upload = store.uploads.get(parse(id));
            if (upload == null) return invalid("uploads", "Unknown upload " + id + ".");
            attachments.add(obj("filename", upload.get("image_url"), "type", upload.get("type")));
        }
        JsonObject referral = obj("patient_name", r.f("patient_name"), "patient_consented", r.f("patient_consented"), "contact", r.f("contact"),
                "notes", r.f("notes"), "patient_id", r.f("patient_id"), "dob", r.f("dob"), "attachments", attachments,
                "referrer", person(r.me), "referree", person(other));
        referral.getAsJsonObject("referrer").addProperty("chat_id_username", store.jid(r.me));
        referral.getAsJsonObject("referree").addProperty("chat_id_username", store.jid(other));
        Episode ep = chat.direct(r.me, other);
        chat.deliver(ep, store.message(r.me, obj("type", "referral", "referral", referral), "json", System.currentTimeMillis()));
        return ok("Referral sent.", store.episodeRow(ep, r.me));
    }

    private Res emcList(Req r, List<JsonObject> list) {
        List<JsonElement> rows = new ArrayList<>(list);
        return page(r, rows, 15, String.join("/", r.seg));
    }

    private Res patientEmcs(Req r) {
        if (patient(r) == null) return err(403, "This patient is not in your groups.");
        JsonArray list = new JsonArray();
        for (JsonObject e : store.emcs.values()) if (e.get("patient_id").getAsInt() == r.id(0) && !ints(e, "episodes").isEmpty()) list.add(e);
        return ok(list);
    }

    /** Issues a certificate: validates it and stores a small PDF of it under media/emc. */
    private Res createEmc(Req r) {
        JsonObject patient = store.account(r.n("patient_id", -1));
        if (!Store.is(me(r), "doctor")) return err(403, "Only a doctor can issue a medical certificate.");
        if (patient == null || !Store.is(patient, "patient") || !store.shareGroup(patient, me(r)))
            return invalid("patient_id", "The patient is not in your groups.");
        JsonObject group = store.groups.get(r.n("group_id", -1));
        if (group == null || !group.getAsJsonArray("features").toString().contains("\"emc\""))
            return invalid("group_id", "Medical certificates are not enabled for this group.");
        if (r.f("reason") == null || r.f("reason").trim().isEmpty()) return invalid("reason", "The reason field is required.");
        if (r.f("issue_date") == null) return invalid("issue_date", "The issue date is required.");
        if (r.f("start_date") != null && r.f("end_date") != null && r.f("end_date").compareTo(r.f("start_date")) < 0)
            return invalid("end_date", "The end date must be on or after the start date.");
        int id = store.newId();
        String text = "Medical certificate " + id + ": " + store.name(patient) + ", issued " + r.f("issue_date") + " by " + store.name(me(r))
                + ". Reason: " + r.f("reason") + (r.f("start_date") == null ? "" : ". Unfit for duty from " + r.f("start_date") + " to " + r.f("end_date")) + ".";
        JsonObject upload = store("emc", "emc-" + id + ".pdf", pdf(text));
        String now = iso(System.currentTimeMillis());
        JsonObject emc = obj("id", id, "url", upload.get("image_url"), "fileName", upload.get("filename"), "description", r.f("reason"),
                "type", "emc", "sub_type", "medical_certificate", "content_type", "application/pdf", "bucket", "emc",
                "created_at", now, "updated_at", now, "patient_id", patient.get("id"), "doctor_id", r.me, "group_id", group.get("id"),
                "issue_date", r.f("issue_date"), "start_date", r.f("start_date"), "end_date", r.f("end_date"), "episodes", new JsonArray());
        store.emcs.put(id, emc);
        return ok("Medical certificate created.", obj("id", id));
    }

    private Res sendEmc(Req r) {
        JsonObject emc = store.emcs.get(r.id(0));
        if (emc == null || emc.get("doctor_id").getAsInt() != r.me) return err(404, "Medical certificate not found.", "emc", new JsonPrimitive("Medical certificate not found."));
        Episode ep = episode(r, r.n("episode_id", -1), true);
        if (ep == null || ep.patient_id != emc.get("patient_id").getAsInt())
            return invalid("episode_id", "The consult does not belong to this certificate's patient.");
        if (!ints(emc, "episodes").contains(ep.id)) emc.getAsJsonArray("episodes").add(ep.id);
        ep.medical_certificate = true;
        chat.deliver(ep, store.message(r.me, emc.get("url"), "document", System.currentTimeMillis()));
        return ok("Medical certificate sent.", obj("id", emc.get("id")));
    }

    /** A one-page PDF showing the text. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 11 Tf 40 780 Td (" + text.replaceAll("[()\\\\]", " ") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private Res rules(Req r) {
        if (r.me != r.id(0)) return err(403, "You can only see your own availability.");
        JsonArray list = new JsonArray();
        for (JsonObject rule : store.rules) if (rule.get("doctor_account_id").getAsInt() == r.me) list.add(rule);
        JsonObject body = obj("code", 200, "success", true, "message", "OK", "data", list, "current_page", 1, "last_page", 1,
                "per_page", Math.max(1, list.size()), "total", list.size(), "from", 1, "to", list.size(), "next_page_url", false, "prev_page_url", false,
                "timestamp", iso(System.currentTimeMillis()));
        return new Res(200, body);
    }

    /** Replaces the rule with the id sent, or adds one; rule_specs may come as a JSON string. */
    private Res updateRule(Req r) {
        if (r.me != r.id(0)) return err(403, "You can only change your own availability.");
        if (r.f("rule_type") == null) return invalid("rule_type", "The rule type is required.");
        JsonObject rule = null;
        for (JsonObject x : store.rules) if (r.f("id") != null && s(x, "id").equals(r.f("id")) && x.get("doctor_account_id").getAsInt() == r.me) rule = x;
        if (rule == null) {
            rule = obj("id", store.newId(), "doctor_account_id", r.me, "created_at", iso(System.currentTimeMillis()));
            store.rules.add(rule);
        }
        rule.addProperty("rule_type", r.f("rule_type"));
        rule.addProperty("description", r.f("description"));
        JsonElement specs = r.body.get("rule_specs");
        if (specs != null && specs.isJsonPrimitive()) {
            try {
                specs = JsonParser.parseString(specs.getAsString());
            } catch (RuntimeException e) {
                return invalid("rule_specs", "The rule specs must be JSON.");
            }
        }
        rule.add("rule_specs", specs == null ? new JsonObject() : specs);
        rule.addProperty("updated_at", iso(System.currentTimeMillis()));
        return ok("Availability saved.", rule);
    }
}
