/*
 * Plays the other users from the test's side. server() makes direct HTTP calls with any user's
 * token and returns the JSON answer, and token() gets such a token by a password grant through
 * server(). Peer keeps a chat socket open, records each frame it receives and sends messages on
 * it. Both read the server's base address from the mydocpro.server system property, which must be
 * set before use. Peer.post waits for the server's echo of its own message, so say and share
 * return once the message has passed through the server, or after five seconds.
 */
package com.ixdevo.mydocpro;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;

/** What other users' devices do meanwhile: straight to the stand-in server, over HTTP and on its chat socket. */
final class Others {

    private Others() {
    }

    /** A seed user's token, from the password grant. */
    static String token(String email) {
        // The seed password is chosen by address domain: one for patients' addresses, another for
        // everyone else.
        String password = email.endsWith("@patients.example") ? "Patient#2024" : "Doctor#2024";
        return server(null, "POST", "oauth/access_token", "{\"grant_type\":\"password\",\"username\":\"" + email
                + "\",\"password\":\"" + password + "\"}").get("access_token").getAsString();
    }

    /** A call as the user of the token (or none); the body is JSON or a form, as the server reads either. */
    static JsonObject server(String token, String method, String path, String body) {
        try {
            // The path is appended after a slash, so callers pass it without a leading one.
            HttpURLConnection call = (HttpURLConnection) new URL(System.getProperty("mydocpro.server") + "/" + path).openConnection();
            call.setRequestMethod(method);
            call.setRequestProperty("X-MyDoc-ClientVersion", "4.2.45");
            if (token != null) {
                call.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                call.setDoOutput(true);
                // A body that starts with '{' is sent as JSON and anything else as a form, so
                // 'subject=Audit&type=group' goes out as form data.
                call.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                call.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for codes of 400 and above, so error answers are read from the
            // error stream; either way, the body must parse as a JSON object.
            try (InputStream in = call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream()) {
                JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                // The body is read first, so a failing code fails as an assertion that names the
                // call and quotes the server's answer.
                assertTrue(method + " " + path + ": " + answer, call.getResponseCode() < 400);
                return answer;
            }
        } catch (java.io.IOException e) {
            // I/O failures fail the test as an assertion instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Another user's device on the chat socket: what it receives, and its messages and shared files. */
    static final class Peer implements WebSocket.Listener {
        private final String token;
        /**
         * Completed frames, in a copy-on-write list because onText runs on the HttpClient's thread
         * while got reads it on the test thread.
         */
        private final List<String> frames = new CopyOnWriteArrayList<>();
        /**
         * Collects the parts of a message that arrives in pieces, until its last part.
         */
        private final StringBuilder part = new StringBuilder();
        private final WebSocket socket;

        Peer(String token) {
            this.token = token;
            // The socket address is the server's with the scheme changed, http to ws and https to
            // wss, followed by /ws/ and the token; join blocks until the socket is connected.
            socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(
                    System.getProperty("mydocpro.server").replaceFirst("^http", "ws") + "/ws/" + token), this).join();
        }

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            part.append(data);
            if (last) {
                frames.add(part.toString());
                part.setLength(0);
            }
            // Asks for one more message; without this request the listener receives no further
            // frames.
            ws.request(1);
            // Returning null tells the socket that the data can be released at once.
            return null;
        }

        /** Whether one frame it received holds all these texts. */
        boolean got(String... texts) {
            // All the texts must be in a single frame; one frame holding some of them and another
            // the rest does not count.
            return frames.stream().anyMatch(frame -> Arrays.stream(texts).allMatch(frame::contains));
        }

        void say(String chat, String text) {
            // The text is wrapped in quotes so that the payload is a JSON string.
            post(chat, "\"" + text + "\"", "text");
        }

        /** Uploads the file and posts it to the chat; its URL. */
        String share(String chat, String name, byte[] bytes) {
            // The file goes up as base64 in a JSON body, and the image_url and type the server
            // returns are then posted as the message.
            JsonObject upload = server(token, "POST", "api/v2/upload/message", "{\"filename\":\"" + name + "\",\"type\":\"message\",\"data\":\""
                    + Base64.getEncoder().encodeToString(bytes) + "\"}").getAsJsonObject("data");
            String url = upload.get("image_url").getAsString();
            post(chat, "\"" + url + "\"", upload.get("type").getAsString());
            return url;
        }

        void post(String chat, String payload, String type) {
            // A fresh id lets post recognize the server's echo of this very message.
            String id = UUID.randomUUID().toString();
            socket.sendText("{\"object_type\":\"message\",\"object_id\":\"" + id + "\",\"to\":\"" + chat + "\",\"payload\":" + payload
                    + ",\"payload_type\":\"" + type + "\"}", true).join();
            // Waits up to five seconds for a frame that holds the id, then returns silently either
            // way, so a later wait in the test reports any failure.
            long end = System.currentTimeMillis() + 5000;
            while (!got(id) && System.currentTimeMillis() < end) {
                Thread.yield();
            }
        }
    }
}
