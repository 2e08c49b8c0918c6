package com.galvovex.pingxiang.hybrid;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.HybridTestSupport;
import com.dranotec.heracles.hybrid.applets.AppletsManager;
import com.dranotec.heracles.hybrid.applets.ParamsBuilder;
import com.galvovex.pingxiang.api.ApiConfig;
import com.galvovex.pingxiang.core.UserSession;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's test server (applet platform) also serving the app API under /app/, and the SDK
 * initialized the app's way: a fresh HybridManager's initHybridSDK.
 */
public final class AppHybrid {
    public final HybridTestSupport t = new HybridTestSupport();

    public AppHybrid start() throws Exception {
        t.start();
        ApiConfig.getInstance().setBaseUrl(t.url("/app/"));
        UserSession.isLogin = false;
        UserSession.accountInfo = null;
        resetHybridManager();
        return this;
    }

    /** A new process-wide HybridManager, reading the config again. */
    public static void resetHybridManager() throws Exception {
        Field instance = HybridManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object old = instance.get(null);
        if (old != null && EventBus.getDefault().isRegistered(old)) EventBus.getDefault().unregister(old);
        instance.set(null, null);
    }

    public static void init() {
        HybridManager.get().initHybridSDK();
        ShadowLooper.idleMainLooper();
    }

    /** Installs and opens an applet; its script's calls are answered into the returned list. */
    public DCUniMPSDK.UniMP open(String appId) throws Exception {
        t.install(appId, "m1", "1.0.0");
        AppletsManager.openApplet(new ParamsBuilder(t.app, appId));
        return HybridTestSupport.running(appId);
    }

    public static List<JSONObject> call(DCUniMPSDK.UniMP applet, String event, String data, List<JSONObject> answers) {
        applet.sendNativeEvent("hlsapi://" + event, data, answer -> answers.add(JSON.parseObject((String) answer)));
        return answers;
    }

    public static List<JSONObject> call(DCUniMPSDK.UniMP applet, String event, String data) {
        return call(applet, event, data, new CopyOnWriteArrayList<>());
    }
}
