package com.galvovex.pingxiang.util;

import android.content.Context;

import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.digital.callback.DySubscribeCallback;
import com.galvovex.pingxiang.hybrid.HybridManager;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    /** null or only whitespace. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** A score as shown: as it is below ten thousand, else in 万 with one decimal (12345 -> 1.2万). */
    public static String formatScore(int score) {
        if (score < 10000) {
            return String.valueOf(score);
        }
        return String.format(Locale.ROOT, "%.1f万", score / 10000f);
    }

    /** A link into the app itself: the app's schema (FenceSetting.hybridSchema) followed by "://". */
    public static boolean isAppLink(String url) {
        String schema = ReaderApplication.getInstace().configBean.FenceSetting.hybridSchema;
        return !isBlank(url) && !isBlank(schema) && url.startsWith(schema + "://");
    }

    /**
     * Opens an app link as a hybrid page; false when url is no app link. callback (may be null) hears
     * onStart before the page opens and onSuccess(url) after.
     */
    public static boolean handleAppLink(String url, Context context, boolean fromUser, DySubscribeCallback<String> callback) {
        if (!isAppLink(url)) {
            return false;
        }
        if (callback != null) callback.onStart();
        HybridManager.get().openHybridPage(url);
        if (callback != null) callback.onSuccess(url);
        return true;
    }
}
