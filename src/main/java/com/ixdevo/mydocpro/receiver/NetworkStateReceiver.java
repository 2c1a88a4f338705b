/*
 * Answers each system connectivity broadcast by checking availability at that moment, ignoring the
 * incoming intent's contents.
 */
package com.ixdevo.mydocpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdevo.mydocpro.utils.NetworkUtils;

/**
 * Receives the system's connectivity changes and passes each on as the local "networkStateChanged"
 * broadcast, whose boolean extra of the same name tells whether a network is now available. The
 * chat socket service starts or stops its connection on it.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Action and extra share the name "networkStateChanged", so a receiver filters on it and
        // reads the boolean under it.
        Intent stateIntent = new Intent("networkStateChanged");
        stateIntent.putExtra("networkStateChanged", isNetworkAvailable(context));
        LocalBroadcastManager.getInstance(context).sendBroadcast(stateIntent);
    }

    /**
     * Static so other code can check connectivity without an instance; it delegates to
     * NetworkUtils.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
