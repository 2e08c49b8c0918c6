/*
 * Robolectric tests of HybridManager against the AppHybrid test server. They check that
 * initHybridSDK configures the SDK according to the fence switch and that a second call posts no
 * work, that openHybridPage turns an app link into a running applet, that login and logout events
 * reach an open applet, and the order in which getAppToken tries for a token. setUp gives each
 * test a fresh server, a logged-out session and a cleared HybridManager singleton. tearDown puts
 * the switch back to true because it lives on the application object and would otherwise carry
 * into the next test.
 */
package com.galvovex.pingxiang.hybrid;

import static com.dranotec.heracles.hybrid.HybridTestSupport.events;
import static com.dranotec.heracles.hybrid.HybridTestSupport.ok;
import static com.dranotec.heracles.hybrid.HybridTestSupport.running;
import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.HeraclesHybridManager;
import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.common.event.SubLogoutEvent;
import com.galvovex.pingxiang.common.event.SubRecLoginEvent;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.memberCenter.beans.AccountBaseInfo;
import com.galvovex.pingxiang.util.ACache;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HybridManagerTest {
    private final AppHybrid h = new AppHybrid();

    @Before
    public void setUp() throws Exception {
        h.start();
    }

    @After
    public void tearDown() throws Exception {
        // The switch is process-wide state on the application's config, so it is restored before
        // the server stops.
        ReaderApplication.getInstace().configBean.FenceSetting.openHybridSDK = true;
        h.t.stop();
    }

    @Test
    public void initHybridSdkOnlyWhenSwitchedOnAndOnceWithTheAppUser() throws Exception {
        ReaderApplication.getInstace().configBean.FenceSetting.openHybridSDK = false;
        AppHybrid.init();
        // With the switch off, the openid read back is "42". Only the switched-on run below gives
        // the app's "pingxiang".
        assertEquals("42", HeraclesHybridManager.getInstance().getOpenid());

        ReaderApplication.getInstace().configBean.FenceSetting.openHybridSDK = true;
        // The singleton must be dropped so the next init builds a manager that reads the switch
        // again instead of reusing the earlier one.
        AppHybrid.resetHybridManager();
        AppHybrid.init();
        assertEquals("pingxiang", HeraclesHybridManager.getInstance().getOpenid());
        HybridManager.get().initHybridSDK();
        // A repeated initHybridSDK on the same manager must leave nothing queued on the main
        // looper, which is how the test shows it ran only once.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        AccountBaseInfo user = new AccountBaseInfo();
        user.setNickName("Ann");
        user.setFaceUrl("a.png");
        user.setUid(7);
        UserSession.isLogin = true;
        // These session fields and the cached app_token are what getHostAppConfig reports under
        // hls_userInfo. The int uid 7 comes back as the string "7".
        UserSession.accountInfo = user;
        ACache.get(ReaderApplication.applicationContext).put("app_token", "tok");
        // open installs the applet at version 1.0.0. The single answer to the native event is read
        // from index 0.
        List<JSONObject> answers = AppHybrid.call(h.open("pxa1"), "runtime/getHostAppConfig", "{}");
        JSONObject info = answers.get(0).getJSONObject("data").getJSONObject("hls_userInfo");
        assertEquals(Arrays.asList(true, "Ann", "a.png", "7", "tok"), Arrays.asList(info.getBoolean("isLogin"),
                info.getString("nickname"), info.getString("avatar"), info.getString("userId"), info.getString("token")));
    }

    @Test
    public void openHybridPageOpensTheLinkedApplet() {
        AppHybrid.init();
        // The platform answers the package lookup with pxa2's item, so the link below can install
        // and run it.
        h.t.api.put("common.applet.getAppletInfoByPackageId", ok(h.t.item("pxa2", "m1", "1.0.0")));
        // A blank link must be ignored: the request count asserted below is 1, coming only from
        // the second call.
        HybridManager.get().openHybridPage(" ");
        // The p query parameter carries URL-encoded JSON whose appId names the applet.
        HybridManager.get().openHybridPage("pingxiang://applet?p=" + Uri.encode("{\"appId\":\"pxa2\"}"));
        // Opening is asynchronous, so the test polls until the SDK reports pxa2 running.
        await(() -> running("pxa2") != null);
        assertEquals(1, h.t.requests("common.applet.getAppletInfoByPackageId").size());
    }

    @Test
    public void updateLoginStateDispensesLoginOrLogout() throws Exception {
        AppHybrid.init();
        DCUniMPSDK.UniMP applet = h.open("pxa3");
        EventBus.getDefault().post(new SubRecLoginEvent(new Account()));
        EventBus.getDefault().post(new SubLogoutEvent("out"));
        // Both events go through the default EventBus after init, and the applet receives them in
        // posting order.
        assertEquals(Arrays.asList("login", "logout"), events(applet));
    }

    @Test
    public void getAppTokenFromCacheElseRequestElseDeviceId() {
        // Robolectric's secure settings supply the ANDROID_ID that is the last fallback.
        Settings.Secure.putString(ReaderApplication.getInstace().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        ACache cache = ACache.get(ReaderApplication.applicationContext);
        // With nothing cached and no server route for getAppToken, the result falls back to the
        // device id "dev1".
        assertEquals("dev1", HybridManager.get().getAppToken());

        h.t.files.put("/app/api/getAppToken", "{\"success\":true,\"token\":\"t9\"}".getBytes());
        assertEquals("t9", HybridManager.get().getAppToken());
        assertEquals("t9", cache.getAsString("app_token"));
        // When the server answers success with token t9, that token is returned and written to the
        // cache under app_token. The form body sends deviceID=dev1.
        assertTrue(h.t.requests("/app/api/getAppToken").get(0).getBody().readUtf8().contains("deviceID=dev1"));

        cache.put("app_token", "cached");
        int calls = h.t.requests("/app/api/getAppToken").size();
        assertEquals("cached", HybridManager.get().getAppToken());
        // A cached value wins: the request count stays the same, so no request is made while
        // app_token is cached.
        assertEquals(calls, h.t.requests("/app/api/getAppToken").size());
    }
}
