package com.galvovex.pingxiang.common.reminder;

/** Knows whether a contribution (baoliao) upload is running, so a second one is not started. */
public class UploadReminder {
    private static final UploadReminder INSTANCE = new UploadReminder();
    private volatile boolean uploading;

    public static UploadReminder getInstance() {
        return INSTANCE;
    }

    public boolean isUploading() {
        return uploading;
    }
}
