// Stand-in for the AMap location SDK's client: only the privacy-consent flags the hybrid SDK sets.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {
    public static boolean privacyAgreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
