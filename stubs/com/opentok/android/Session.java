/*
 * Stand-in for com.opentok.android.Session of the OpenTok Android SDK (a video service and its
 * camera), which no registry serves. It is not a video service: connect() reports the session
 * connected, publish() reports the publisher's stream created, subscribe() reports the subscriber
 * connected and disconnect() reports the session disconnected, each posted to the main looper the
 * way the SDK calls back. No media flows and no other party ever joins.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError exception);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public interface ArchiveListener {
        void onArchiveStarted(Session session, String id, String name);

        void onArchiveStopped(Session session, String id);
    }

    public interface StreamPropertiesListener {
        void onStreamHasAudioChanged(Session session, Stream stream, boolean audio);

        void onStreamHasVideoChanged(Session session, Stream stream, boolean video);

        void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height);

        void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType type);
    }

    /**
     * The SDK registers this with setSignalListener and sends signals with sendSignal; neither
     * exists here, so it is never called.
     */
    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private SessionListener sessionListener;
    private ConnectionListener connectionListener;
    private ReconnectionListener reconnectionListener;
    private ArchiveListener archiveListener;
    private StreamPropertiesListener streamPropertiesListener;
    private Connection connection;

    /**
     * The context and API key are ignored here; the SDK uses the key to reach its service.
     */
    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    /**
     * Kept but never called here; the SDK reports other clients' connections coming and going
     * through it.
     */
    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /**
     * Kept but never called here; the SDK reports dropped and restored connections through it.
     */
    public void setReconnectionListener(ReconnectionListener listener) {
        reconnectionListener = listener;
    }

    /**
     * Kept but never called here; the SDK reports recordings starting and stopping through it.
     */
    public void setArchiveListener(ArchiveListener listener) {
        archiveListener = listener;
    }

    /**
     * Kept but never called here; the SDK reports audio, video and dimension changes of streams
     * through it.
     */
    public void setStreamPropertiesListener(StreamPropertiesListener listener) {
        streamPropertiesListener = listener;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** This client's connection, or null while not connected. */
    public Connection getConnection() {
        return connection;
    }

    /**
     * The token is ignored here; the SDK authenticates the connection with it.
     */
    public void connect(String token) {
        if (connection != null) {
            return;
        }
        connection = new Connection();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) {
                    sessionListener.onConnected(Session.this);
                }
            }
        });
    }

    public void disconnect() {
        if (connection == null) {
            return;
        }
        connection = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) {
                    sessionListener.onDisconnected(Session.this);
                }
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        if (connection == null) {
            throw new IllegalStateException("Session is not connected");
        }
        final Stream stream = new Stream();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (publisher.publisherListener != null) {
                    publisher.publisherListener.onStreamCreated(publisher, stream);
                }
            }
        });
    }

    /**
     * The SDK also offers unpublish and unsubscribe, which this stub lacks.
     */
    public void subscribe(final SubscriberKit subscriber) {
        if (connection == null) {
            throw new IllegalStateException("Session is not connected");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (subscriber.subscriberListener != null) {
                    subscriber.subscriberListener.onConnected(subscriber);
                }
            }
        });
    }

    /** The SDK pauses its video here; with no video there is nothing to pause. */
    public void onPause() {
    }

    /** The SDK resumes its video here; with no video there is nothing to resume. */
    public void onResume() {
    }
}
