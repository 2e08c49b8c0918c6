/*
 * Classifies the active network as WIFI, MOBILE or NONE through ConnectivityManager;
 * isNetworkAvailable is true for anything but NONE.
 */
package com.galvovex.pingxiang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    public enum NetType {
        WIFI, MOBILE, NONE
    }

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetType(context) != NetType.NONE;
    }

    public static NetType getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or a network not yet connected all count as NONE.
        if (info == null || !info.isConnected()) return NetType.NONE;
        // Every connected type other than Wi-Fi, Ethernet included, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }
}
