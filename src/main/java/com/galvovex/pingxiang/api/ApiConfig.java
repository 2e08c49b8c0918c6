/*
 * Holds the app API's base URL, read once from settings.properties key app.apiBase (empty when
 * missing), and returns it without a trailing slash.
 */
package com.galvovex.pingxiang.api;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app API's base URL (without a trailing /), read from settings.properties key app.apiBase.
 */
public class ApiConfig {
    private static final ApiConfig INSTANCE = new ApiConfig();
    private String baseUrl;

    private ApiConfig() {
        Properties settings = new Properties();
        try (InputStream in = ApiConfig.class.getClassLoader().getResourceAsStream("settings.properties")) {
            if (in != null) settings.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        baseUrl = settings.getProperty("app.apiBase", "");
    }

    public static ApiConfig getInstance() {
        return INSTANCE;
    }

    public String getBaseUrl() {
        // Strips one trailing slash so ApiClient.url can add its own; "base/" gives "base".
        return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        // Stored as given; getBaseUrl trims the slash on each read.
        this.baseUrl = baseUrl;
    }
}
