package com.fenvolia;

import androidx.startup.InitializationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * Starts the manifest's library providers (Firebase, WorkManager), as Android does before the
 * first activity; Robolectric does not.
 */
public final class AppHost {
    public static void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(InitializationProvider.class);
    }
}
