/*
 * Plain holder for the config service's values; userSubscribeEnable is its only private field.
 */
package com.galvovex.pingxiang.bean;

/**
 * The config service's switches and links (ReaderApplication.configresponse).
 */
public class ConfigResponse {
    public int userContribute;
    /**
     * Read through getUserSubscribeEnable(); nothing here sets it.
     */
    private int userSubscribeEnable;
    public String duibaMallUrl;
    public Xiaoe xiaoe;

    public int getUserSubscribeEnable() {
        return userSubscribeEnable;
    }

    public static class Xiaoe {
        public String app_home_url;
    }
}
