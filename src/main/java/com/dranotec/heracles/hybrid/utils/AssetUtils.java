/*
 * Finds and copies applet packages bundled in the app's assets. queryFile looks for the exact name
 * "<appId>.wgt" among the entries of the asset root, and copyAssetFile streams an asset to a file
 * path. Failures are printed and swallowed, so callers get null, or a missing or partial file,
 * instead of an exception.
 */
package com.dranotec.heracles.hybrid.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Applet packages bundled in the app's assets (debug page).
 */
public class AssetUtils {

    /**
     * Name of the bundled "<appId>.wgt" asset, or null when there is none.
     */
    public static String queryFile(Context context, String appId) {
        try {
            // Only the asset root is listed, so packages inside asset subfolders are not found.
            String[] names = context.getAssets().list("");
            if (names != null) {
                for (String name : names) {
                    if (name.equals(appId + ".wgt")) {
                        return name;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void copyAssetFile(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        // Creates the destination folder first; destPath must have a parent folder.
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
