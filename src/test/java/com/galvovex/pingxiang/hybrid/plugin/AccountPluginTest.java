package com.galvovex.pingxiang.hybrid.plugin;

import static com.dranotec.heracles.hybrid.HybridTestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.hybrid.AppHybrid;
import com.galvovex.pingxiang.hybrid.HybridActivity;
import com.galvovex.pingxiang.hybrid.HybridManager;
import com.galvovex.pingxiang.login.LoginActivity;
import com.galvovex.pingxiang.memberCenter.beans.AccountBaseInfo;
import com.galvovex.pingxiang.util.ACache;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountPluginTest {
    private final AppHybrid h = new AppHybrid();
    private DCUniMPSDK.UniMP applet;

    @Before
    public void setUp() throws Exception {
        h.start();
        AppHybrid.init();
        applet = h.open("acc");
        ACache.get(ReaderApplication.applicationContext).put("app_token", "tok");
    }

    @After
    public void tearDown() throws Exception {
        h.t.stop();
    }

    private static void logIn() {
        AccountBaseInfo user = new AccountBaseInfo();
        user.setNickName("Ann");
        user.setUid(7);
        UserSession.isLogin = true;
        UserSession.accountInfo = user;
    }

    @Test
    public void getUserInfoAndToken() {
        JSONObject out = AppHybrid.call(applet, "account/getUserInfo", "{}").get(0).getJSONObject("data");
        assertFalse(out.getBoolean("isLogin"));
        assertFalse(out.containsKey("userInfo"));

        logIn();
        out = AppHybrid.call(applet, "account/getUserInfo", "{}").get(0).getJSONObject("data");
        assertTrue(out.getBoolean("isLogin"));
        JSONObject user = out.getJSONObject("userInfo");
        assertEquals("Ann", user.getString("nickname"));
        assertEquals("7", user.getString("userId"));
        assertEquals("tok", user.getString("token"));
        assertEquals("tok", AppHybrid.call(applet, "account/getUserToken", "{}").get(0).getJSONObject("data").getString("token"));
    }

    @Test
    public void loginOpensTheLoginScreenAndIsAnsweredOnLogin() {
        HybridActivity top = Robolectric.buildActivity(HybridActivity.class, new Intent()).setup().get();
        List<JSONObject> answers = AppHybrid.call(applet, "account/login", "{}");
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(answers.isEmpty());

        logIn();
        HybridManager.get().updateLoginState(true);
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).getIntValue("code"));

        List<JSONObject> again = AppHybrid.call(applet, "account/login", "{}");
        assertEquals(1, again.size());
        assertEquals("login", events(applet).get(events(applet).size() - 1));
    }
}
