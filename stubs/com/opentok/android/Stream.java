/*
 * Stand-in for com.opentok.android.Stream of the OpenTok Android SDK, which no registry serves:
 * a published stream, known by a fresh id. It carries no media.
 */
package com.opentok.android;

import java.util.UUID;

public class Stream {

    public enum StreamVideoType {
        StreamVideoTypeCamera,
        StreamVideoTypeScreen
    }

    /**
     * The SDK's Stream also reports its name, connection, creation time and whether it has audio
     * and video.
     */
    private final String streamId = UUID.randomUUID().toString();

    Stream() {
    }

    public String getStreamId() {
        return streamId;
    }
}
