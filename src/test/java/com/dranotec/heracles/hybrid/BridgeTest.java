package com.dranotec.heracles.hybrid;

import static com.dranotec.heracles.hybrid.HybridTestSupport.events;
import static com.dranotec.heracles.hybrid.HybridTestSupport.running;
import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.applets.AppletsManager;
import com.dranotec.heracles.hybrid.applets.ParamsBuilder;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** JS reaching the plugins: from a host WebView (hlsapi:// URLs) and from a running applet (events). */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Rule
    public final HybridTestSupport t = new HybridTestSupport();

    private static String call(String plugin, String callback) {
        return "hlsapi://" + plugin + "?p=" + Uri.encode("{\"callback\":\"" + callback + "\"}");
    }

    private static JSONObject reply(String script, String callback) {
        String prefix = "window." + callback + "(";
        assertTrue(script, script.startsWith(prefix));
        // Strips the prefix and the closing parenthesis, so window.cb({"code":0}) becomes
        // {"code":0}; a script without the prefix fails with the script as the message.
        return JSON.parseObject(script.substring(prefix.length(), script.length() - 1));
    }

    @Test
    public void webViewBridgeRunsPluginsAndAnswersErrors() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View webView = new View(activity);
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(webView);
        HeraclesHybridManagerTest.RecordingHandler handler = new HeraclesHybridManagerTest.RecordingHandler();

        // An ordinary page URL is not a bridge call, so the handler returns false.
        assertFalse(handler.executeHandler(webView, t.url("/page")));
        assertTrue(handler.executeHandler(webView, call("runtime/getHostAppConfig", "cb")));
        // Plugin answers arrive asynchronously, so the test polls until the script list grows.
        await(() -> handler.scripts.size() == 1);
        JSONObject config = reply(handler.scripts.get(0), "cb");
        assertEquals(0, config.getIntValue("code"));
        JSONObject data = config.getJSONObject("data");
        assertEquals("42", data.getString("hls_openid"));
        assertEquals(3, data.getIntValue("hls_appEnv"));
        assertEquals("sdk", data.getString("hls_project"));
        assertEquals("1.0.0", data.getString("hls_appVersion"));
        assertEquals("Ann", data.getJSONObject("hls_userInfo").getString("nickname"));

        assertTrue(handler.executeHandler(webView, call("nope/x", "app.cb2")));
        assertTrue(handler.executeHandler(webView, call("runtime/nope", "cb3")));
        // A callback that is not a plain name is still accepted as a bridge URL but is expected to
        // get no reply script.
        assertTrue(handler.executeHandler(webView, call("runtime/getHostAppConfig", "a();b")));
        await(() -> handler.scripts.size() >= 3);
        // Idling the main looper once more lets any late reply land before the count, so exactly
        // three scripts show that a();b got none.
        ShadowLooper.idleMainLooper();
        assertEquals(3, handler.scripts.size());
        // An unknown plugin group answers -1001, and an unknown method of a known group answers
        // -1002.
        assertEquals(-1001, reply(handler.scripts.get(1), "app.cb2").getIntValue("code"));
        assertEquals(-1002, reply(handler.scripts.get(2), "cb3").getIntValue("code"));

        // the value of "p" is decoded once: "+" and "%" reach the plugin as sent
        String log = "{\"callback\":\"cb4\",\"level\":\"info\",\"content\":\"1+1 = 100%\"}";
        assertTrue(handler.executeHandler(webView, "hlsapi://log/writeLog?p=" + Uri.encode(log)));
        await(() -> handler.scripts.size() == 4);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("heracles_applets");
        assertEquals("1+1 = 100%", logs.get(logs.size() - 1).msg);
        handler.onDestroy(webView); // the handler stays a dispense listener; later tests must not reach its plugins
    }

    @Test
    public void appletEventsReachPluginsAndMenuEventsReachTheApplet() throws Exception {
        t.install("app6", "m1", "1.0.0");
        AppletsManager.openApplet(new ParamsBuilder(t.app, "app6"));
        DCUniMPSDK.UniMP applet = running("app6");
        List<String> answers = new CopyOnWriteArrayList<>();

        // The answers are checked without waiting, so each callback is expected to run before
        // sendNativeEvent returns; a scheme other than hlsapi answers -1003.
        applet.sendNativeEvent("hlsapi://runtime/getHostAppConfig", "{}", data -> answers.add((String) data));
        applet.sendNativeEvent("hlsapi://nope/x", "{}", data -> answers.add((String) data));
        applet.sendNativeEvent("other://runtime/getHostAppConfig", "{}", data -> answers.add((String) data));
        assertEquals(3, answers.size());
        JSONObject config = JSON.parseObject(answers.get(0));
        assertEquals(0, config.getIntValue("code"));
        assertEquals("u1", config.getJSONObject("data").getJSONObject("hls_userInfo").getString("userId"));
        assertEquals(-1001, JSON.parseObject(answers.get(1)).getIntValue("code"));
        assertEquals(-1003, JSON.parseObject(answers.get(2)).getIntValue("code"));

        applet.clickCapsuleMenu();
        applet.clickMenuItem("menuShare");
        applet.clickMenuItem("other");
        // Only the capsule menu and the menuShare item reach the applet as events; the item named
        // other produces none.
        assertEquals(Arrays.asList("capusleMenu", "menuShare"), events(applet));
    }
}
