/*
 * Turns each broadcast it receives into a single boolean call on the listener given at
 * construction. It reads the current network state from ConnectivityManager when the broadcast
 * arrives, not from the intent's extras.
 */
package com.dsi.ipemissendapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private final NetworkChangeListener listener;

    public NetworkChangeReceiver(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null here means there is no active network, and the next line maps that to false before
        // calling anything on it.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Read as MainActivity.isConnected reads it: a network that is still connecting counts.
        listener.onNetworkChange(ni != null && ni.isConnectedOrConnecting());
    }

    public interface NetworkChangeListener {
        void onNetworkChange(boolean isConnected);
    }
}
