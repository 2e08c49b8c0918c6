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

    private static final ConcurrentHashMap<String, List<DownloadParamsBuilder>> queueCacheMap = new ConcurrentHashMap<>();

    public synchronized void addQueue(String url, DownloadParamsBuilder downloadParamsBuilder) {
        if (isExistsQueue(url)) {
            List<DownloadParamsBuilder> downloadParamsBuilders = queueCacheMap.get(url);
            if (downloadParamsBuilders == null) {
                downloadParamsBuilders = new ArrayList<>();
            }
            downloadParamsBuilders.add(downloadParamsBuilder);
            queueCacheMap.put(url, downloadParamsBuilders);
        } else {
            List<DownloadParamsBuilder> downloadParamsBuilders = new ArrayList<>();
            downloadParamsBuilders.add(downloadParamsBuilder);
            queueCacheMap.put(url, downloadParamsBuilders);
        }
    }

    public synchronized void clearQueue() {
        DownloadQueueManager.queueCacheMap.clear();
    }

    public synchronized boolean isExistsQueue(String url) {
        if (queueCacheMap.containsKey(url)) {
            List<DownloadParamsBuilder> downloadParamsBuilders = queueCacheMap.get(url);
            return downloadParamsBuilders != null && downloadParamsBuilders.size() > 0;
        }
        return false;
    }

    public synchronized List<DownloadParamsBuilder> queryQueues(String url) {
        if (queueCacheMap.containsKey(url)) {
            return queueCacheMap.get(url);
        }
        return null;
    }

    public synchronized void removeQueue(String url) {
        queueCacheMap.remove(url);
    }

    private DownloadQueueManager() {

    }

}
