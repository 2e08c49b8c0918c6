/*
 * Process-wide registry grouping DownloadParamsBuilder entries into lists keyed by a string. The
 * single instance is created lazily by the holder class on the first getInstance call. Every
 * method is synchronized on that instance, so a check and the add that follows it cannot
 * interleave with other calls.
 */
package com.dranotec.heracles.hybrid.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载队列
 */
public class DownloadQueueManager {

    private static class Instance {
        private static final DownloadQueueManager INSTANCE = new DownloadQueueManager();
    }

    public static DownloadQueueManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Static, so its contents are shared through the single instance; ConcurrentHashMap rejects
     * null keys with a NullPointerException.
     */
    private static final ConcurrentHashMap<String, List<DownloadParamsBuilder>> queueCacheMap = new ConcurrentHashMap<>();

    public synchronized void addQueue(String key, DownloadParamsBuilder downloadParamsBuilder) {
        // An existing non-empty list is appended to; an absent or empty list is replaced by a new
        // one holding just this builder.
        if (isExistsQueue(key)) {
            List<DownloadParamsBuilder> downloadParamsBuilders = queueCacheMap.get(key);
            if (downloadParamsBuilders == null) {
                downloadParamsBuilders = new ArrayList<>();
            }
            downloadParamsBuilders.add(downloadParamsBuilder);
            queueCacheMap.put(key, downloadParamsBuilders);
        } else {
            List<DownloadParamsBuilder> downloadParamsBuilders = new ArrayList<>();
            downloadParamsBuilders.add(downloadParamsBuilder);
            queueCacheMap.put(key, downloadParamsBuilders);
        }
    }

    public synchronized void clearQueue() {
        DownloadQueueManager.queueCacheMap.clear();
    }

    public synchronized boolean isExistsQueue(String key) {
        if (queueCacheMap.containsKey(key)) {
            List<DownloadParamsBuilder> downloadParamsBuilders = queueCacheMap.get(key);
            return downloadParamsBuilders != null && downloadParamsBuilders.size() > 0;
        }
        return false;
    }

    public synchronized List<DownloadParamsBuilder> queryQueues(String key) {
        if (queueCacheMap.containsKey(key)) {
            // Returns the stored list itself, so changes a caller makes to it show up in later
            // calls; an unknown key gives null.
            return queueCacheMap.get(key);
        }
        return null;
    }

    public synchronized void removeQueue(String key) {
        queueCacheMap.remove(key);
    }

    private DownloadQueueManager() {

    }

}
