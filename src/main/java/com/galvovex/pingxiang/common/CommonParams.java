/*
 * Builds a new map of the shared request fields on each call, reading the Android ID and the
 * installed version name from the application.
 */
package com.galvovex.pingxiang.common;

import android.provider.Settings;

import com.galvovex.pingxiang.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters every app API request carries: deviceID and appVersion.
 */
public final class CommonParams {
    /**
     * No instances; only the static get() is used.
     */
    private CommonParams() {
    }

    public static Map<String, Object> get() {
        Map<String, Object> params = new HashMap<>();
        ReaderApplication app = ReaderApplication.getInstace();
        params.put("deviceID", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        // If the package lookup throws, the error is only printed and appVersion keeps this
        // initial value.
        String version = "";
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("appVersion", version);
        return params;
    }
}
