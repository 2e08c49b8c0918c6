package com.galvovex.pingxiang.util;

import com.galvovex.pingxiang.ReaderApplication;

public class LocationUtils {

    /** The city of the last located position (kept in the cache under "city"), "" when none is known. */
    public static String getCity() {
        String city = ACache.get(ReaderApplication.getInstace()).getAsString("city");
        return city == null ? "" : city;
    }
}
