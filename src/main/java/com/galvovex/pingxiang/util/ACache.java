package com.galvovex.pingxiang.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value cache (login JSON, app token, privacy consent ...), kept in SharedPreferences.
 */
public class ACache {
    private static ACache instance;
    private final SharedPreferences prefs;

    private ACache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ACache", Context.MODE_PRIVATE);
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(context);
        }
        return instance;
    }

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
