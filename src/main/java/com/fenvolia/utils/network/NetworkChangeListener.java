package com.fenvolia.utils.network;

/**
 * Told by Connectivity whether the device is online after each connectivity change.
 */
public interface NetworkChangeListener {
    void isOnline();

    void isOffline();
}
