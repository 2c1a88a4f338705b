/*
 * Stand-in for com.opentok.android.PublisherKit of the OpenTok Android SDK, which no registry
 * serves. It keeps whether audio and video are published and its listener; its view is a plain
 * GLSurfaceView with no camera behind it.
 */
package com.opentok.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisherKit, Stream stream);

        void onStreamDestroyed(PublisherKit publisherKit, Stream stream);

        void onError(PublisherKit publisherKit, OpentokError exception);
    }

    private final View view;
    PublisherListener publisherListener;
    private boolean publishAudio = true;
    private boolean publishVideo = true;

    /**
     * The name is ignored here; the SDK publishes it with the stream.
     */
    protected PublisherKit(Context context, String name) {
        this.view = new GLSurfaceView(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public View getView() {
        return view;
    }

    /** The SDK scales or fills its video by this style; the plain view has no video. */
    public void setStyle(String key, String value) {
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    /**
     * Only stored; the SDK also offers getPublishVideo, which is absent here.
     */
    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }
}
