/*
 * Three environment presets, each with a fixed number and three URLs loaded per constant from the
 * classpath resource settings.properties when the enum is first used. Keys follow
 * heracles.<constant name>.baseUrl, .shareBaseUrl and .statBaseUrl. A missing file or key leaves
 * that URL empty, and the chained setters can later replace a URL for every user of that constant.
 */
package com.dranotec.heracles.hybrid;

import java.io.InputStream;
import java.util.Properties;

/**
 * Host environment presets; their platform, share and statistics URLs come from settings.properties.
 */
public enum HybridEnvironment {
    DEV(1),
    PRE(2),
    PROD(3);

    /**
     * Fixed per constant: DEV 1, PRE 2, PROD 3.
     */
    private final int environment;
    private String baseUrl;
    private String shareBaseUrl;
    private String statBaseUrl;

    HybridEnvironment(int environment) {
        this.environment = environment;
        Properties settings = new Properties();
        // The resource is read again for each constant. A missing resource gives null, so the
        // settings stay empty instead of failing.
        try (InputStream in = HybridEnvironment.class.getClassLoader().getResourceAsStream("settings.properties")) {
            if (in != null) settings.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // name() gives the constant's name, so DEV reads heracles.DEV.baseUrl.
        baseUrl = settings.getProperty("heracles." + name() + ".baseUrl", "");
        shareBaseUrl = settings.getProperty("heracles." + name() + ".shareBaseUrl", "");
        statBaseUrl = settings.getProperty("heracles." + name() + ".statBaseUrl", "");
    }

    public static int getProdEnvironment() {
        return PROD.environment;
    }

    public int getEnvironment() {
        return environment;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getShareBaseUrl() {
        return shareBaseUrl;
    }

    public String getStatBaseUrl() {
        return statBaseUrl;
    }

    /**
     * Changes the shared enum constant, so every later caller sees the new URL; it returns this
     * for chaining.
     */
    public HybridEnvironment setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public HybridEnvironment setShareBaseUrl(String shareBaseUrl) {
        this.shareBaseUrl = shareBaseUrl;
        return this;
    }

    public HybridEnvironment setStatBaseUrl(String statBaseUrl) {
        this.statBaseUrl = statBaseUrl;
        return this;
    }
}
