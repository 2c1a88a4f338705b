/*
 * Keeps one WebSocket connection to the chat server for bound clients and converts between the
 * server's JSON frames and the app's model objects. Binding registers a network-state receiver and
 * opens the socket. The connect callback stores the socket and attaches the frame, end and close
 * callbacks. It then either flushes the single pending outgoing frame or, on the first connect,
 * requests the patient and pro conversation lists. Incoming frames go by object_type to the
 * application object and to local broadcasts. The socket, pending frame and first-connect flag are
 * shared across these callbacks, and a close not started by stopSocket triggers a reconnect.
 */
package com.ixdevo.mydocpro.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.models.NEPCommand;
import com.ixdevo.mydocpro.models.PEPError;
import com.ixdevo.mydocpro.models.PEPFetch;
import com.ixdevo.mydocpro.models.PEPMessage;
import com.ixdevo.mydocpro.models.PEPObject;
import com.ixdevo.mydocpro.models.PEPRead;
import com.ixdevo.mydocpro.models.PEPSessionLogout;
import com.ixdevo.mydocpro.models.PEPState;
import com.ixdevo.mydocpro.models.PEPStatus;
import com.ixdevo.mydocpro.models.PEPUserGroup;
import com.ixdevo.mydocpro.models.SessionManager;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class WebSocketsService extends Service implements AsyncHttpClient.WebSocketConnectCallback,
        WebSocket.StringCallback,
        com.koushikdutta.async.callback.CompletedCallback {

    /**
     * Set on the first incoming frame and reused for every dispatch after that.
     */
    MyDocProApplication application;
    private final static String TAG = WebSocketsService.class.getSimpleName();
    private SessionManager sessionManager;
    /**
     * Null until the first successful connect and again after stopSocket; sends are dropped while
     * it is null.
     */
    private WebSocket webSocket;
    /**
     * Cleared by the first connect that finds no pending frame, so the initial list fetch runs
     * once per service instance.
     */
    private boolean firstConnect = true;
    /**
     * Guards most diagnostic logging; while it is false, frame parse errors and connect failures
     * leave no log.
     */
    private boolean loggingEnabled = false;

    /**
     * Binder handed to clients so they can reach this service.
     */
    public final class LocalBinder extends Binder {
        public WebSocketsService getService() {
            // Return this instance of WebSocketsService so clients can call public methods
            return WebSocketsService.this;
        }
    }

    // Binder given to clients
    private final IBinder binder = new LocalBinder();

    /* Receiver that detects network connectivity changes */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra has the same key as the action, and an intent without it counts as lost
            // network and stops the socket.
            boolean state = intent.getBooleanExtra("networkStateChanged", false);
            // Network is available - start socket
            if (state) {
                startSocket("broadcast receiver");
            } else {
                stopSocket();
            }
        }
    };
    /**
     * Null returns null and "" returns ""; otherwise one character is dropped, so "typing?"
     * becomes "typing".
     */
    private static String stripLastChar(String string) {
        int stringLength = string != null ? string.length() : 0;
        if (stringLength == 0) {
            return string;
        }
        return string.substring(0, stringLength - 1);
    }

    /**
     * Puts back the trailing character of a wire key after Gson serialisation, so {"typing":true}
     * with suffix "typing?" becomes {"typing?":true}. Every occurrence of the shortened text is
     * replaced, including inside values.
     */
    private static String restoreSuffix(String outgoingJsonStr, String suffix) {
        return outgoingJsonStr.replace(stripLastChar(suffix), suffix);
    }

    private void sendFetchRequest(final PEPFetch fetchData) {
        String jsonString = new Gson().toJson(fetchData);
        sendString(restoreSuffix(jsonString, "exhaustive?"));
    }

    /**
     * With no socket object yet, the string is neither sent nor queued. With a closed socket only
     * one pending message is kept, and a later call replaces it; the keep-alive's empty string is
     * no message and leaves it.
     */
    private void sendString(final String jsonString) {
        if (loggingEnabled)
            LogUtils.logInfo(TAG, "SendString mWebSocket: " + (webSocket != null));

        if (webSocket != null) {

            if (loggingEnabled)
                LogUtils.logInfo(TAG, "SendString mWebSocket.isOpen: " + webSocket.isOpen());

            if (webSocket.isOpen()) {
                LogUtils.logInfo(TAG, "mWebSocket.isOpen: ");
                webSocket.send(jsonString);
            } else {
                LogUtils.logInfo(TAG, "mWebSocket is closed -- start socket");
                // Send string when connection is available
                if (!jsonString.isEmpty()) {
                    pendingMessage = jsonString;
                }
                // Each send on a closed socket starts a new connect attempt, and the connect
                // callback sends the pending frame.
                startSocket("send string");
            }
        }
    }

    /**
     * Holds at most one queued outgoing frame; empty means none. The connect callback empties it
     * before sending, so a new failure can queue it again.
     */
    String pendingMessage = "";


    /**
     * Reconfigures the SSL layer of the shared default AsyncHttpClient on every call, then
     * connects with the access token appended to the base URL. Without a token it only loads one
     * from the stored session into SessionHolder and does not connect, so the token is used by a
     * later call.
     */
    private void startSocket(final String from) {
        LogUtils.logVerbose(TAG, "startSocket from " + from);

        final TrustManager[] trustManagers = createTrustManagers();
        AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setTrustManagers(trustManagers);
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // If createTrustManagers returned null, SSLContext.init falls back to the default
            // trust managers of the installed providers.
            sslContext.init(null, trustManagers, new SecureRandom());
            AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setSSLContext(sslContext);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "Install the default trust manager" + e);
        }
        AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setSpdyEnabled(true);

        if (SessionHolder.getAccessToken() != null && !SessionHolder.getAccessToken().isEmpty()) {

            String baseUrl = com.ixdevo.mydocpro.api.ServerSetting.url("wss://ws.clinic.example/ws/");
            String connectionUrl = baseUrl + SessionHolder.getAccessToken();

            // Only the base is logged, so the token in the path does not appear in the log.
            LogUtils.logVerbose(TAG, "Websocket connection url==::" + baseUrl);

            // AsyncHttpGet takes an http or https URL, so the ws schemes are rewritten, and the
            // client performs the WebSocket upgrade on that request.
            com.koushikdutta.async.http.AsyncHttpRequest request = new com.koushikdutta.async.http.AsyncHttpGet(connectionUrl.replace("ws://", "http://")
                    .replace("wss://", "https://"));
            request.setTimeout(-1);
            request.setLogging(TAG, Log.ERROR);
            // The result arrives in onCompleted(Exception, WebSocket) on this service.
            AsyncHttpClient.getDefaultInstance().websocket(request, null, this);
        } else {
            // load the access token from the stored session
            if (getApplicationContext() != null) {
                sessionManager = new SessionManager(getApplicationContext());
                // Throws NullPointerException if the stored user details lack "newmddoctoken".
                SessionHolder.setAccessToken(sessionManager.getUserDetails().get("newmddoctoken").toString());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logInfo(TAG, "onBind");

        // Register network receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver,
                new IntentFilter("networkStateChanged"));

        // Start if not already started
        if (webSocket == null) {
            startSocket("on Bind");
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.logInfo(TAG, "onUnbind");

        // Unregister network receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);

        // Returning false means onRebind is not requested for later clients. The socket stays open
        // until onDestroy or a network-lost broadcast.
        return false;
    }

    @Override
    public void onDestroy() {
        // Also broadcasts a disconnected state to local listeners.
        stopSocket();
        super.onDestroy();
    }

    @Override
    public void onCompleted(Exception ex) {
        LogUtils.logInfo(TAG, "Websocket onCompleted()");
        if (this.webSocket != null) {
            LogUtils.logDebug(TAG, "Error (connection may be lost)" + ex);
        }
    }

    /**
     * Sends the string as given, with no suffix restored, through the same queueing as the other
     * send methods.
     */
    public void sendRaw(String jsonString) {
        sendString(jsonString);
    }

    /**
     * Returns null when the factory cannot be created or initialised, and startSocket passes that
     * null on.
     */
    private TrustManager[] createTrustManagers() {
        // Use the platform's default trust managers so server certificates are validated
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            LogUtils.logDebug(TAG, "Default trust managers unavailable" + e);
            return null;
        }
    }

    @Override
    public void onCompleted(Exception ex, WebSocket webSocket) {
        // A failed connect only logs and returns: no retry is scheduled and the stored socket is
        // left as it was.
        if (ex != null) {
            if (loggingEnabled) {
                LogUtils.logInfo(TAG, "WebSocketConnect onCompleted()" + ex);
            }
            return;
        }

        if (loggingEnabled) {
            LogUtils.logInfo(TAG, "WebSocketConnect onConnect()");
        }
        // Listeners are told the socket is connected before the callbacks below are attached.
        Intent connectionIntent = new Intent("connectionStateChanged");
        connectionIntent.putExtra("connectionStateChanged", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(connectionIntent);


        /* Attach callbacks, then send the pending message or fetch the conversation lists */
        if (webSocket != null) {
            this.webSocket = webSocket;
            this.webSocket.setStringCallback(this);
            this.webSocket.setEndCallback(this);

            // Restarts the connection whenever this socket reports that it has closed, unless
            // stopSocket closed it.
            this.webSocket.setClosedCallback(new com.koushikdutta.async.callback.CompletedCallback() {
                @Override
                public void onCompleted(Exception ex) {
                    LogUtils.logVerbose("WEBSOCKET", "Closed");
                    startSocket("On Completed");
                }
            });
            //pending call
            if (pendingMessage.isEmpty()) {
                if (firstConnect) {
                    retrieveProConversationLists();
                    firstConnect = false;
                }
            } else {
                // Send pending message to server
                String messageToSend = pendingMessage;
                // Cleared before sending, so if the socket has already closed again, sendString
                // can queue the frame anew.
                pendingMessage = "";
                sendString(messageToSend);
            }

        }
    }

    private void stopSocket() {
        // Broadcasts disconnected even when there is no socket to close.
        Intent connectionIntent = new Intent("connectionStateChanged");
        connectionIntent.putExtra("connectionStateChanged", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(connectionIntent);

        if (loggingEnabled) {
            LogUtils.logInfo(TAG, "stopSocket");
        }
        if (webSocket != null) {
            // A deliberate stop: the closed callback, which reconnects, goes before the close.
            webSocket.setClosedCallback(null);
            webSocket.close();
            // With the field null, sendString no longer starts a connect; onBind or a
            // network-available broadcast has to.
            webSocket = null;
        }
    }

    /**
     * Serialises the message unchanged; unlike fetch and typing frames, no key suffix is restored.
     */
    public void sendMessage(final PEPMessage message) {
        String jsonString = new Gson().toJson(message);
        sendString(jsonString);
    }

    public void retrieveConversationLists(final PEPFetch data) {
        LogUtils.logInfo(TAG, "RetrieveConversationLists()");
        sendFetchRequest(data);
    }

    /**
     * Requests two lists, for "patient" and "pro", each with its own lowercase random UUID as
     * fetch id.
     */
    public void retrieveProConversationLists() {
        LogUtils.logInfo(TAG, "RetrieveProConversationLists()");
        final String fetchId1 = UUID.randomUUID().toString().toLowerCase();
        sendFetchRequest(new PEPFetch(fetchId1, "dir", "patient", false, 1, 15));

        final String fetchId2 = UUID.randomUUID().toString().toLowerCase();
        sendFetchRequest(new PEPFetch(fetchId2, "dir", "pro", false, 1, 15));
    }

    public void retrieveMoreMessages(final String fetchId, final String chatId, final String mostRecentStamp, final int mostRecentStampPosition) {
        sendFetchRequest(new PEPFetch(fetchId, "more", chatId, true, mostRecentStamp, 15));
    }

    public void sendTypingStatus(final PEPStatus status) {
        String jsonString = new Gson().toJson(status);
        sendString(restoreSuffix(jsonString, "typing?"));
    }

    @Override
    public void onStringAvailable(String frame) {
        if (application == null)
            application = (MyDocProApplication) getApplication();

        // Null or empty frames are ignored. Any exception during parsing or dispatch, including
        // the one thrown when object_type is null, is caught and logged only when loggingEnabled
        // is set.
        if ((frame != null) && (frame.length() > 0)) {
            try {
                Intent intent = new Intent();
                PEPSessionLogout sessionLogout;
                Gson gson = new Gson();
                // The first parse reads only the common header to pick the type, and each case
                // then parses the full frame into its own class.
                PEPObject frameObject = gson.fromJson(frame, PEPObject.class);
                LogUtils.logInfo(TAG, " " + frameObject.getObject_type());

                switch (frameObject.getObject_type()) {
                    case "state":
                        // Shortens "archived?" to "archived" before parsing, the reverse of
                        // restoreSuffix.
                        PEPState state = gson.fromJson(removeSuffix(frame, "archived?"), PEPState.class);
                        if (loggingEnabled)
                            LogUtils.logInfo(TAG, "State : " + state.getFrom() + " unread " + state.getUnread_count());
                        application.applyState(state);
                        Intent eventIntent = new Intent("fetchReceived");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(eventIntent);
                        break;
                    case "auth":
                        sessionLogout = gson.fromJson(frame, PEPSessionLogout.class);

                        // Every auth frame closes the socket, and nothing here reconnects. Only a
                        // frame without a token also broadcasts a logout of all sessions.
                        stopSocket();
                        if (sessionLogout.getToken() == null) {
                            if (loggingEnabled)
                                LogUtils.logInfo(TAG, "Auth : " + sessionLogout.getObject_id() + " Sends Token " + sessionLogout.getToken());

                            intent = new Intent("allSessionsLogout");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        }
                        break;
                    case "message":
                        PEPMessage message = gson.fromJson(frame, PEPMessage.class);
                        if (loggingEnabled)
                            LogUtils.logInfo(TAG, "Message : " + message.getPayload().toString() + " from " + message.getFrom() + " to " + message.getTo());
                        message.parseLocaleDate();
                        application.onMessageReceived(message);
                        intent.setAction("msgReceived");
                        // The broadcast carries the message id as "uuid" and the message's "to"
                        // value as "conversation".
                        intent.putExtra("uuid", message.getObject_id());
                        intent.putExtra("conversation", message.getTo());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        break;

                    case "fetch":
                        PEPFetch fetch = gson.fromJson(removeSuffix(frame, "exhaustive?"), PEPFetch.class);
                        if (loggingEnabled)
                            LogUtils.logInfo(TAG, "Fetch : " + fetch.getFrom() + " o=" + fetch.getObject_id());
                        // The fetch is held on the application, and listeners are told through
                        // "fetchReceived", the same broadcast that state frames send.
                        application.setPendingFetch(fetch);
                        eventIntent = new Intent("fetchReceived");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(eventIntent);
                        break;

                    case "group":
                        PEPUserGroup group = gson.fromJson(frame, PEPUserGroup.class);
                        if (loggingEnabled)
                            LogUtils.logInfo(TAG, "Group : " + group.getObject_id() + " name " + group.getPayload().getDisplay_name());
                        // Groups are added without any broadcast.
                        application.addConversation(group);

                        break;
                    case "status":
                        // Typing status is parsed and at most logged; nothing is forwarded.
                        PEPStatus status = gson.fromJson(removeSuffix(frame, "typing?"), PEPStatus.class);
                        if (loggingEnabled) {
                            LogUtils.logInfo(TAG, "Status : " + (status.getTyping() ? "typing" : "not typing") + " to " + status.getTo());
                        }
                        break;

                    case "user":
                        PEPUserGroup user = gson.fromJson(frame, PEPUserGroup.class);
                        if (loggingEnabled)
                            LogUtils.logInfo(TAG, "User : " + user.getObject_id() + " name " + user.getPayload().getDisplay_name());
                        application.updateUserGroup(user);
                        break;

                    case "error": // Error scenario.
                        PEPError error = gson.fromJson(frame, PEPError.class);
                        if (loggingEnabled)
                            LogUtils.logInfo(TAG, "Error : " + error.getRef_code() + ((error.getContext() != null) ? " context " + error.getContext().getValidation_error() : ""));

                        // stopSocket removes the closed callback before closing, so this pair
                        // starts exactly one new connect.
                        stopSocket();
                        startSocket("ons string available error ");

                        eventIntent = new Intent("serverError");
                        eventIntent.putExtra("error", error.getRef_code());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(eventIntent);
                        break;
                    case "read":
                        PEPRead read = gson.fromJson(frame, PEPRead.class);
                        if (loggingEnabled)
                            LogUtils.logInfo(TAG, "Read : " + read.getObject_type() + " Sends read " + read.getObject_id());
                        application.markAsRead(read);
                        eventIntent = new Intent("updateread");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(eventIntent);
                        break;

                    default:

                        LogUtils.logInfo(TAG, "Not support string recived \n" + frame);
                        break;
                }
            } catch (Exception e) {
                if (loggingEnabled)
                    LogUtils.logDebug(TAG, "webSocketStringCallback" + e);
            }
        }
    }

    public void sendCommand(final NEPCommand command) {
        String jsonString = new Gson().toJson(command);
        sendString(jsonString);
    }

    /**
     * Reverse of restoreSuffix for incoming frames, so "exhaustive?" becomes "exhaustive" wherever
     * it appears.
     */
    private static String removeSuffix(String incomingJsonStr, String suffix) {
        return incomingJsonStr.replace(suffix, stripLastChar(suffix));
    }
}
