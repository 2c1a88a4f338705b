/*
 * Stand-in for com.opentok.android.Subscriber of the OpenTok Android SDK, which no registry
 * serves: the SDK's subscriber to another party's stream; here a SubscriberKit with no video.
 */
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    public Subscriber(Context context, Stream stream) {
        super(context, stream);
    }
}
