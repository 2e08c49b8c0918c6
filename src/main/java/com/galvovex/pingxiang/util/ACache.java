/*
 * A string key/value store over the private SharedPreferences file "ACache" of the application
 * context. Each get wraps that same file in a new instance, so all instances share entries; put
 * and remove use apply, so reads see the change at once and the disk write follows later.
 */
package com.galvovex.pingxiang.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value cache (login JSON, app token, privacy consent ...), kept in SharedPreferences.
 */
public class ACache {
    private final SharedPreferences prefs;

    private ACache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ACache", Context.MODE_PRIVATE);
    }

    public static ACache get(Context context) {
        return new ACache(context);
    }

    /**
     * Returns null when the key was never put or has been removed.
     */
    public String getAsString(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
