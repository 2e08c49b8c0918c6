/*
 * Application subclass set up in onCreate. It publishes itself and its context statically and
 * registers the activity stack. It reads the configuration from assets/config.json, derives the
 * web-page base URL, and records screen height and dark mode. It also reads privacy consent and
 * the cached account from ACache, and starts the hybrid SDK only after consent has been given.
 * Other code reads the public fields as app-wide switches through getInstace.
 */
package com.galvovex.pingxiang;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;

import com.galvovex.common.util.ActivityStack;
import com.galvovex.common.util.LogUtils;
import com.galvovex.pingxiang.api.ApiClient;
import com.galvovex.pingxiang.bean.ConfigBean;
import com.galvovex.pingxiang.bean.ConfigResponse;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.hybrid.HybridManager;
import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.util.ACache;
import com.galvovex.pingxiang.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The app's Application: the configuration from assets/config.json, app-wide display switches and
 * the cached account.
 */
public class ReaderApplication extends Application {
    private static ReaderApplication instance;
    public static Context applicationContext;

    public ConfigBean configBean;
    public ConfigResponse configresponse;
    public Typeface typeface = Typeface.DEFAULT;
    public boolean isOneKeyGray;
    public boolean olderVersion;
    public boolean isDarkMode;
    public boolean isAgreePrivacy;
    public boolean isAgreeWifiLoadPic = true;
    public boolean isZoom;
    public boolean fromMaileJiFenLoginLoad;
    public String preparLoadMaileJifenUrl;
    public int screenHeight;
    public String socialModuleName;
    /** Base of the app's web pages (protocol.html, privacy.html). */
    public String configUrl;

    public static ReaderApplication getInstace() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps so that they, and any code they call, can already reach the
        // instance.
        instance = this;
        applicationContext = getApplicationContext();
        // The ActivityStack constructor makes this object its shared instance.
        registerActivityLifecycleCallbacks(new ActivityStack());
        // Runs before configUrl is set. Any failure is only logged, and fields not yet assigned
        // stay null.
        loadConfig();
        configUrl = ApiClient.url("config");
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Masks the night bits of uiMode; only UI_MODE_NIGHT_YES counts as dark.
        isDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // Consent is stored as the string "true"; any other value, or no entry, means not agreed.
        isAgreePrivacy = "true".equals(ACache.get(this).getAsString("cache_private_where_or_not_approve"));
        UserSession.accountInfo = getAccountInfo();
        // Login state follows whether a cached account could be parsed.
        UserSession.isLogin = UserSession.accountInfo != null;
        // Without consent, onCreate skips starting the hybrid SDK.
        if (isAgreePrivacy) {
            HybridManager.get().initHybridSDK();
        }
    }

    /** config.json holds {"config": ConfigBean, "response": ConfigResponse}; links there are relative to the app API. */
    private void loadConfig() {
        try (Reader reader = new InputStreamReader(getAssets().open("config.json"), StandardCharsets.UTF_8)) {
            Gson gson = new Gson();
            JsonObject root = gson.fromJson(reader, JsonObject.class);
            configBean = gson.fromJson(root.get("config"), ConfigBean.class);
            configresponse = gson.fromJson(root.get("response"), ConfigResponse.class);
            // Relative paths from the file are made absolute against the API base; for example,
            // "mall" becomes the base followed by "/mall".
            configresponse.duibaMallUrl = ApiClient.url(configresponse.duibaMallUrl);
            configresponse.xiaoe.app_home_url = ApiClient.url(configresponse.xiaoe.app_home_url);
        } catch (Exception e) {
            LogUtils.e("ReaderApplication", "config.json: " + e);
        }
    }

    /** The logged-in account cached under "login", or null. */
    public Account getAccountInfo() {
        String json = ACache.get(this).getAsString("login");
        // A blank or missing entry means no login.
        if (StringUtils.isBlank(json)) return null;
        try {
            return new Gson().fromJson(json, Account.class);
        } catch (Exception e) {
            // Unparseable JSON is treated as logged out instead of failing.
            return null;
        }
    }
}
