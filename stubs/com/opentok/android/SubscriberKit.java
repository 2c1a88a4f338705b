/*
 * Stand-in for com.opentok.android.SubscriberKit of the OpenTok Android SDK, which no registry
 * serves. It keeps its stream, whether audio is subscribed and its listeners; its view is a plain
 * view with no video behind it.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriberKit);

        void onDisconnected(SubscriberKit subscriberKit);

        void onError(SubscriberKit subscriberKit, OpentokError exception);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriberKit);

        void onVideoDisabled(SubscriberKit subscriberKit, String reason);

        void onVideoEnabled(SubscriberKit subscriberKit, String reason);

        void onVideoDisableWarning(SubscriberKit subscriberKit);

        void onVideoDisableWarningLifted(SubscriberKit subscriberKit);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel);
    }

    private final Stream stream;
    private final View view;
    SubscriberListener subscriberListener;
    /**
     * Kept but never called here; the SDK reports video data arriving and video being disabled or
     * enabled through it.
     */
    VideoListener videoListener;
    /**
     * Kept but never called here; the SDK delivers the subscriber's audio level to it as audio
     * plays.
     */
    AudioLevelListener audioLevelListener;
    private boolean subscribeToAudio = true;
    /**
     * Always true: the SDK's setSubscribeToVideo is absent here, so getSubscribeToVideo never
     * changes.
     */
    private boolean subscribeToVideo = true;

    protected SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        this.view = new View(context);
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
        audioLevelListener = listener;
    }

    public View getView() {
        return view;
    }

    public Stream getStream() {
        return stream;
    }

    /** The SDK scales or fills its video by this style; the plain view has no video. */
    public void setStyle(String key, String value) {
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }
}
