/*
 * Robolectric tests of the applet's account calls (account/getUserInfo, account/getUserToken,
 * account/login) as the app's login state changes. setUp starts the server, initializes the SDK,
 * opens applet "acc" and caches app_token "tok", the token the answers later report. logIn goes
 * through the app's own UI, from the HomeActivity user tab to the QQ icon, so the applet sees the
 * session as the app itself updates it. tearDown closes that HomeActivity only if a test built it.
 */
package com.galvovex.pingxiang.hybrid.plugin;

import static com.dranotec.heracles.hybrid.HybridTestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.TestUtil;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.common.event.SubLogoutEvent;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.home.ui.HomeActivity;
import com.galvovex.pingxiang.hybrid.AppHybrid;
import com.galvovex.pingxiang.hybrid.HybridActivity;
import com.galvovex.pingxiang.login.LoginActivity;
import com.galvovex.pingxiang.util.ACache;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountPluginTest {
    private final AppHybrid h = new AppHybrid();
    private DCUniMPSDK.UniMP applet;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        h.start();
        AppHybrid.init();
        applet = h.open("acc");
        // The token is cached after the applet opens. The getUserInfo and getUserToken answers
        // below report this value as the token.
        ACache.get(ReaderApplication.applicationContext).put("app_token", "tok");
    }

    @After
    public void tearDown() throws Exception {
        if (home != null) home.pause().stop().destroy();
        h.t.stop();
    }

    /** Logs in as a user does: the user center's QQ icon, the ShareSDK stand-in, the app API's thirdLogin. */
    private void logIn() throws Exception {
        // The thirdLogin reply gives uid 7 and nickname Ann, which the assertions later read back
        // through the applet.
        h.t.files.put("/app/thirdLogin", "{\"uid\":7,\"nickName\":\"Ann\",\"faceUrl\":\"\",\"isSuccess\":true}".getBytes());
        ACache.get(h.t.app).put("cache_private_where_or_not_approve", "true");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // A package named com.tencent.mobileqq is installed in the shadow package manager so that
        // QQ appears installed for the icon click.
        shadowOf(h.t.app.getPackageManager()).installPackage(qq);
        // Resets the double-click guard so the two taps below are not dropped as a repeated click.
        TestUtil.resetDoubleClickGuard();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.home_tab_user).performClick();
        home.get().findViewById(R.id.user_header_qq_iv).performClick();
        // Login finishes asynchronously, so the method waits until the app has requested a path
        // under /app/userInfo.
        TestUtil.await(() -> h.t.requests.stream().anyMatch(r -> r.getPath().startsWith("/app/userInfo")));
    }

    @Test
    public void getUserInfoAndToken() throws Exception {
        JSONObject out = AppHybrid.call(applet, "account/getUserInfo", "{}").get(0).getJSONObject("data");
        assertFalse(out.getBoolean("isLogin"));
        // When logged out, the answer has isLogin false and no userInfo key at all.
        assertFalse(out.containsKey("userInfo"));

        logIn();
        out = AppHybrid.call(applet, "account/getUserInfo", "{}").get(0).getJSONObject("data");
        assertTrue(out.getBoolean("isLogin"));
        JSONObject user = out.getJSONObject("userInfo");
        assertEquals("Ann", user.getString("nickname"));
        assertEquals("7", user.getString("userId"));
        assertEquals("tok", user.getString("token"));
        assertEquals("tok", AppHybrid.call(applet, "account/getUserToken", "{}").get(0).getJSONObject("data").getString("token"));

        UserSession.isLogin = false;
        EventBus.getDefault().postSticky(new SubLogoutEvent("out"));
        // The logout is posted sticky and the main looper is drained so its subscribers have run
        // before the next call.
        ShadowLooper.idleMainLooper();
        assertFalse(AppHybrid.call(applet, "account/getUserInfo", "{}").get(0).getJSONObject("data").containsKey("userInfo"));
        // the app starting again with the login it cached
        h.t.app.onCreate();
        // After onCreate runs again, userInfo comes back with the nickname from the thirdLogin
        // reply.
        out = AppHybrid.call(applet, "account/getUserInfo", "{}").get(0).getJSONObject("data");
        assertEquals("Ann", out.getJSONObject("userInfo").getString("nickname"));
    }

    @Test
    public void loginOpensTheLoginScreenAndIsAnsweredOnLogin() throws Exception {
        // A HybridActivity is set up first, and the LoginActivity intent started by the login call
        // is read from its shadow.
        HybridActivity top = Robolectric.buildActivity(HybridActivity.class, new Intent()).setup().get();
        List<JSONObject> answers = AppHybrid.call(applet, "account/login", "{}");
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // account/login gives no immediate answer, and its callback stays pending until a login
        // happens.
        assertTrue(answers.isEmpty());

        logIn();
        assertEquals(1, answers.size());
        // The pending call is answered exactly once, with code 0, when logIn completes.
        assertEquals(0, answers.get(0).getIntValue("code"));

        List<JSONObject> again = AppHybrid.call(applet, "account/login", "{}");
        assertEquals(1, again.size());
        // Once logged in, a repeated login call is answered right away, and the last event the
        // applet received is login.
        assertEquals("login", events(applet).get(events(applet).size() - 1));
    }
}
