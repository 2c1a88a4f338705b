/*
 * Stand-in for com.opentok.android.Connection of the OpenTok Android SDK, which no registry
 * serves: a client's connection to a session, known by a fresh id.
 */
package com.opentok.android;

import java.util.UUID;

public class Connection {

    private final String connectionId = UUID.randomUUID().toString();

    Connection() {
    }

    /**
     * The SDK's Connection also reports its data and creation time.
     */
    public String getConnectionId() {
        return connectionId;
    }
}
