package com.dranotec.heracles.hybrid.download;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * What a download fetches, each kind with its own client: applet packages may be large, icons and
 * splash images are small.
 */
public enum DownloadHttpType {
    APPLET(60),
    ICON(15),
    SPLASH(15);

    private final OkHttpClient okhttpClient;

    DownloadHttpType(int readTimeoutSeconds) {
        okhttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getOkhttpClient() {
        return okhttpClient;
    }
}
