/*
 * Stand-in for com.opentok.android.Publisher of the OpenTok Android SDK, which no registry serves:
 * the SDK's camera publisher; here a PublisherKit with no camera.
 */
package com.opentok.android;

import android.content.Context;

/**
 * The SDK's Publisher can also switch cameras; this one has none.
 */
public class Publisher extends PublisherKit {

    public Publisher(Context context, String name) {
        super(context, name);
    }
}
