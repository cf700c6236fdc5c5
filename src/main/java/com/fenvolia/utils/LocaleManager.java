package com.fenvolia.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app ships its texts in English only, so every screen's context is set to that locale.
 */
public class LocaleManager {
    /**
     * Returns a context whose configuration carries the app's locale; the given one is unchanged.
     */
    public static Context setLocale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return context.createConfigurationContext(configuration);
    }
}
