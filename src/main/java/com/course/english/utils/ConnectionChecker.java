/*
 * Checks once per call to check() whether the device has a connected active network, and reports
 * the result to the callback; setCallback must run before check(), since callback starts out null.
 */
package com.course.english.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network once per check and reports the outcome to the callback.
 */
public class ConnectionChecker {
    public interface ConnectionCallback {
        void onConnected();

        void onDisconnected();
    }

    private final Context context;
    private ConnectionCallback callback;

    public ConnectionChecker(Context context) {
        this.context = context;
    }

    public void setCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    public void check() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network (no network at all) and a network that exists but is not connected
        // both lead to onDisconnected.
        if (network != null && network.isConnected()) {
            callback.onConnected();
        } else {
            callback.onDisconnected();
        }
    }
}
