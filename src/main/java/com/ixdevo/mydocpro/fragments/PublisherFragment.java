/*
 * Call control fragment: it inflates its layout, wires the mute, video and end buttons to the
 * host's PublisherListener, and after each tap calls refresh to relabel the buttons. Visibility
 * lives in publisherVisible, so setVisible and toggleControls may run before the view exists;
 * refresh then does nothing and onCreateView applies the stored state. The host must be both a
 * PublisherListener, cast in onAttach, and a VideoConsultActivity, cast in refresh, which reads
 * the mute label from its publisher.
 */
package com.ixdevo.mydocpro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.activities.VideoConsultActivity;
import com.opentok.android.Publisher;

/**
 * The doctor's own call controls: mute the microphone, turn the camera video off and on, and end
 * the call. The host activity does the work through PublisherListener. The controls stay hidden
 * until the host shows them, and a tap on the video toggles them.
 */
public class PublisherFragment extends androidx.fragment.app.Fragment {

    public interface PublisherListener {
        void endCall();

        void toggleAudio();

        void toggleVideo();
    }

    private PublisherListener listener;
    /**
     * Root of the inflated layout; null until onCreateView, and refresh uses that null to skip its
     * work.
     */
    private View controls;
    private Button muteButton;
    private Button videoButton;
    /**
     * Starts false, so the controls are hidden until the host calls setVisible or toggleControls.
     */
    private boolean publisherVisible = false;
    /**
     * The publisher is created with video on; each tap on the video button flips it, as the host's
     * toggleVideo does.
     */
    private boolean videoOn = true;

    public PublisherFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement PublisherListener.
        listener = (PublisherListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publisher, container, false);
        controls = view;
        muteButton = view.findViewById(R.id.btnPubMute);
        videoButton = view.findViewById(R.id.btnPubVideo);
        Button endButton = view.findViewById(R.id.btnEndCall);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleAudio();
                // Runs after toggleAudio so the label reflects the publisher's new audio state.
                refresh();
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleVideo();
                // Tracked locally from the taps; the video label below reads this flag, not the
                // publisher.
                videoOn = !videoOn;
                refresh();
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.endCall();
            }
        });
        refresh();
        return view;
    }

    public boolean isPublisherVisible() {
        return publisherVisible;
    }

    public void setVisible(boolean visible) {
        publisherVisible = visible;
        refresh();
    }

    public void toggleControls() {
        setVisible(!publisherVisible);
    }

    /**
     * Shows or hides the controls and labels the buttons with what a tap will do.
     */
    public void refresh() {
        if (controls == null) {
            return;
        }
        controls.setVisibility(publisherVisible ? View.VISIBLE : View.GONE);
        Publisher publisher = ((VideoConsultActivity) getActivity()).getPublisher();
        // A missing publisher counts as unmuted; e.g. getPublishAudio false gives "Unmute", true
        // gives "Mute".
        muteButton.setText(publisher != null && !publisher.getPublishAudio() ? "Unmute" : "Mute");
        videoButton.setText(videoOn ? "Video off" : "Video on");
    }
}
