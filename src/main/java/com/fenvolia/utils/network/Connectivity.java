package com.fenvolia.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fenvolia.utils.AppUtils;

/**
 * Listens for connectivity changes while registered and tells the listener, by
 * AppUtils.isInternetConnected, whether the device is online or offline.
 */
public class Connectivity extends BroadcastReceiver {
    private final Context context;
    private final NetworkChangeListener listener;

    public Connectivity(Context context, NetworkChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void registerReceiver() {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.isInternetConnected(context)) {
            listener.isOnline();
        } else {
            listener.isOffline();
        }
    }
}
