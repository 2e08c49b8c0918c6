/*
 * Reads the app's label and version name from the package manager and produces a device id. Empty
 * strings are returned instead of failing when a lookup fails. The device id prefers ANDROID_ID
 * from the initialized SDK's Application and otherwise derives a stable id from build fields.
 */
package com.dranotec.heracles.hybrid.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dranotec.heracles.hybrid.HeraclesHybridManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * App and device facts for request headers and applet params.
 */
public class SystemUtils {

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        // A null label gives an empty string.
        return label == null ? "" : label.toString();
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any lookup failure, or a missing version name, yields an empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device's ANDROID_ID once the SDK is initialized, otherwise an id derived from the build.
     */
    public static String getDeviceId() {
        HeraclesHybridManager manager = HeraclesHybridManager.getInstance();
        // Before initialization there is no Application to read ANDROID_ID from, so the
        // build-based id is used.
        if (manager.isInitialize()) {
            String id = Settings.Secure.getString(
                    manager.getInitializeParams().getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        // Fallback: a name-based (version 3, MD5) UUID of brand, model and fingerprint. The same
        // build always yields the same id, so devices sharing a build share this id.
        String build = Build.BRAND + Build.MODEL + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(build.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
