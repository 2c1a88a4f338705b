/*
 * Single-button fragment: a tap asks the host's SubscriberListener to mute, then refresh relabels
 * the button from the host's current subscriber. The host must implement SubscriberListener, which
 * onAttach casts to, and must be a VideoConsultActivity, which refresh casts to. setVisible stores
 * the flag and applies it once the view exists.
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
import com.opentok.android.Subscriber;

/**
 * The control over the other participant's stream: mute or unmute what the doctor hears of them.
 * The host activity does the work through SubscriberListener.
 */
public class SubscriberFragment extends androidx.fragment.app.Fragment {

    public interface SubscriberListener {
        void muteSubscriber();
    }

    private SubscriberListener listener;
    private View controls;
    private Button muteButton;
    /**
     * Starts false, so the control stays hidden until the host calls setVisible(true).
     */
    private boolean subscriberVisible = false;

    public SubscriberFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement SubscriberListener.
        listener = (SubscriberListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscriber, container, false);
        controls = view;
        muteButton = view.findViewById(R.id.btnSubMute);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.muteSubscriber();
                // Relabels after the host acts, so the text reads the subscriber's new audio
                // state.
                refresh();
            }
        });
        refresh();
        return view;
    }

    public void setVisible(boolean visible) {
        subscriberVisible = visible;
        refresh();
    }

    public void refresh() {
        if (controls == null) {
            return;
        }
        controls.setVisibility(subscriberVisible ? View.VISIBLE : View.GONE);
        Subscriber subscriber = ((VideoConsultActivity) getActivity()).getSubscriber();
        // No subscriber gives "Mute patient"; a subscriber not receiving audio gives "Unmute
        // patient".
        muteButton.setText(subscriber != null && !subscriber.getSubscribeToAudio() ? "Unmute patient" : "Mute patient");
    }
}
