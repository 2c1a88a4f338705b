/*
 * Shows the status view only when two flags are both true: the host's visibility and the archiving
 * state. Every setter stores its flag and calls refresh. Before onCreateView the flags are only
 * stored, and the refresh in onCreateView applies them.
 */
package com.ixdevo.mydocpro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevo.mydocpro.R;

/**
 * The archiving status above the call controls. It shows only while the session is archived and
 * the host has it visible; a tap on the video toggles it with the controls.
 */
public class PublisherStatusFragment extends androidx.fragment.app.Fragment {

    private View statusView;
    private boolean statusVisible = false;
    /**
     * Starts false, so nothing shows until setArchiving(true), even when the view is set visible.
     */
    private boolean archiving = false;

    public PublisherStatusFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statusView = inflater.inflate(R.layout.fragment_publisher_status, container, false);
        refresh();
        return statusView;
    }

    public boolean isStatusVisible() {
        return statusVisible;
    }

    public void setVisible(boolean visible) {
        statusVisible = visible;
        refresh();
    }

    public void setArchiving(boolean archiving) {
        this.archiving = archiving;
        refresh();
    }

    public void toggle() {
        setVisible(!statusVisible);
    }

    public void refresh() {
        if (statusView != null) {
            // E.g. visible true with archiving false gives GONE; both true gives VISIBLE.
            statusView.setVisibility(statusVisible && archiving ? View.VISIBLE : View.GONE);
        }
    }
}
