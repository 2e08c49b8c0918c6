/*
 * Checks the manager singleton after HybridTestSupport has initialized it for each test: plugin
 * registration, share and open-applet URLs, event dispensing and cache clearing. Share links are
 * built against the mock server's share base URL and the host schema. A parsed share opens an
 * installed applet, and the test then inspects its path and extra data. Dispensed events are
 * recorded as scripts by RecordingHandler instances tied to views, and as events on the running
 * applet. Applets are installed through the support rule before they are opened or closed.
 */
package com.dranotec.heracles.hybrid;

import static com.dranotec.heracles.hybrid.HybridTestSupport.events;
import static com.dranotec.heracles.hybrid.HybridTestSupport.running;
import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.dranotec.heracles.hybrid.applets.AppletsHelper;
import com.dranotec.heracles.hybrid.applets.AppletsManager;
import com.dranotec.heracles.hybrid.applets.ParamsBuilder;
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin;
import com.dranotec.heracles.hybrid.dispense.CustomDispense;
import com.dranotec.heracles.hybrid.dispense.LoginDispense;
import com.dranotec.heracles.hybrid.dispense.LogoutDispense;
import com.dranotec.heracles.hybrid.plugins.LogPlugin;
import com.dranotec.heracles.hybrid.webview.WebViewPluginsHandler;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeraclesHybridManagerTest {
    @Rule
    public final HybridTestSupport t = new HybridTestSupport();
    /**
     * This is the same object the rule initializes in its before step, so each test sees a freshly
     * initialized manager.
     */
    private final HeraclesHybridManager manager = HeraclesHybridManager.getInstance();

    /**
     * A host plugin named log, registered alongside the built-in plugin of the same name.
     */
    public static class HostLogPlugin extends BaseHybridPlugin {
        public HostLogPlugin(String type) {
            super(type);
        }

        @Override
        public String name() {
            return "log";
        }
    }

    /**
     * Captures the scripts the handler would run in a WebView instead of evaluating them;
     * BridgeTest uses it too.
     */
    public static class RecordingHandler extends WebViewPluginsHandler {
        /**
         * Copy-on-write because answers and dispensed events may be added from another thread
         * while the test reads the list.
         */
        public final List<String> scripts = new CopyOnWriteArrayList<>();

        @Override
        public void evaluateJavascript(View webView, String js) {
            scripts.add(js);
        }
    }

    @Test
    public void initializeRegistersPluginsAndTellsTheListener() throws Exception {
        // Even after the host adds its own log plugin, the web lookup below is expected to return
        // the built-in LogPlugin.
        manager.addPlugin(HostLogPlugin.class);
        // The init listener is expected to have been called exactly once, with success.
        assertEquals(Collections.singletonList(true), t.initResults);
        assertTrue(AMapLocationClient.privacyAgreed);
        assertTrue(manager.getHybridPlugin(HybridPluginsType.WEB_PLUGIN, "log") instanceof LogPlugin);
        for (String name : new String[]{"runtime", "calendar", "uploader"}) {
            assertEquals(name, manager.getHybridPlugin(HybridPluginsType.APPLET_PLUGIN, name).name());
        }
        // The applet-side log plugin reports the applet plugin type.
        assertEquals("applet", manager.getHybridPlugin(HybridPluginsType.APPLET_PLUGIN, "log").getHybridPluginType());
        assertEquals("42", manager.getOpenid());
        assertEquals(t.app.getPackageName(), manager.hostBundleId());
    }

    @Test
    public void shareAndOpenLinks() throws Exception {
        // An empty path selects the share base URL, whose p parameter carries JSON with the applet
        // id, schema, platform id, environment, redirect path and query.
        String share = manager.convertShareUrl("", "app1", 2, Collections.singletonMap("id", 1), "pages/a");
        assertTrue(share, share.startsWith(t.url("/share") + "?p="));
        JSONObject p = JSON.parseObject(Uri.parse(share).getQueryParameter("p"));
        assertEquals("app1", p.getString("appId"));
        // px42 is the provider's schema px followed by the openid 42.
        assertEquals("px42", p.getString("schema"));
        assertEquals("42", p.getString("platformId"));
        assertEquals(2, p.getIntValue("env"));
        assertEquals("pages/a", p.getString("redirectPath"));
        assertEquals(1, p.getJSONObject("query").getIntValue("id"));
        // A path that already has a query gets hlsData appended with an ampersand.
        assertTrue(manager.convertShareUrl("/page?a=1", "app1", 3, null, null).startsWith("/page?a=1&hlsData="));

        String open = manager.convertOpenAppletUrlFrom(Collections.singletonMap("redirectPath", "pages/b"), "app1");
        assertTrue(open, open.startsWith("px42://applet?p="));
        assertEquals("app1", JSON.parseObject(Uri.parse(open).getQueryParameter("p")).getString("appId"));

        t.install("app2", "m1", "1.0.0");
        // Opening from a share looks the applet up on the platform, so the info call must be
        // answered.
        t.api.put("common.applet.getAppletInfoByPackageId", HybridTestSupport.ok(t.item("app2", "m1", "1.0.0")));
        assertFalse(manager.parseShareToOpenApplet(Uri.parse("px42://other?p={}")));
        String p2 = "{\"appId\":\"app2\",\"redirectPath\":\"pages/a\",\"query\":{\"id\":1}}";
        // Parameters outside p, here from=share, are expected both in the opened path and in
        // hls_query, next to the query taken from p.
        assertTrue(manager.parseShareToOpenApplet(Uri.parse("px42://applet?p=" + Uri.encode(p2) + "&from=share")));
        await(() -> running("app2") != null);
        String path = running("app2").configuration.path;
        assertTrue(path, path.startsWith("pages/a?") && path.contains("id=1") && path.contains("from=share"));
        org.json.JSONObject query = running("app2").configuration.extraData.getJSONObject("hls_query");
        assertEquals("1", query.getString("id"));
        assertEquals("share", query.getString("from"));
    }

    @Test
    public void dispenseReachesWebViewsAndRunningApplets() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View webView = new View(activity);
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(webView);
        RecordingHandler handler = new RecordingHandler();
        // Asking for the plugin cluster ties the view to the handler; dispensed events are then
        // expected as scripts for this view and for the second one.
        handler.getWebViewPluginCluster(webView);
        View otherView = new View(activity); // a second screen's web view and handler
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(otherView);
        RecordingHandler other = new RecordingHandler();
        other.getWebViewPluginCluster(otherView);
        t.install("app3", "m1", "1.0.0");
        AppletsManager.openApplet(new ParamsBuilder(t.app, "app3"));

        manager.dispense(new LoginDispense());
        manager.dispense(new LogoutDispense());
        manager.dispense(new CustomDispense("refresh", Collections.singletonMap("k", "v")));
        // Waits for both handlers, then checks exact counts so that no event reaches a view twice.
        await(() -> handler.scripts.size() >= 3 && other.scripts.size() >= 3);
        assertEquals(3, handler.scripts.size());
        assertEquals(3, other.scripts.size());
        assertEquals("window.__HLS_EVENT_DISPATCH__({\"event\":\"login\"})", handler.scripts.get(0));
        assertEquals("window.__HLS_EVENT_DISPATCH__({\"event\":\"logout\"})", handler.scripts.get(1));
        assertTrue(handler.scripts.get(2), handler.scripts.get(2).contains("\"eventName\":\"refresh\""));
        // The custom dispense reaches the applet under the event name custom, with its data map in
        // the payload.
        assertEquals(java.util.Arrays.asList("login", "logout", "custom"), events(running("app3")));
        assertTrue(running("app3").receivedEvents.get(2).second.toString().contains("\"k\":\"v\""));
        handler.onDestroy(webView);
        other.onDestroy(otherView);
    }

    @Test
    public void clearCacheAndCloseApplet() throws Exception {
        t.install("app4", "m1", "1.0.0");
        AppletsManager.openApplet(new ParamsBuilder(t.app, "app4"));
        DCUniMPSDK.UniMP applet = running("app4");
        // Closing succeeds only while the applet runs; the second close returns false.
        assertTrue(AppletsManager.closeApplet("app4"));
        assertFalse(applet.isRuning());
        assertNull(running("app4"));
        assertFalse(AppletsManager.closeApplet("app4"));

        File apps = new File(t.app.getFilesDir(), "apps/app4");
        assertTrue(apps.isDirectory());
        assertFalse(AppletsHelper.getAppletInstallVersion(new ParamsBuilder(t.app, "app4")).isEmpty());
        // Clearing is expected to remove the released files, the download cache directory and the
        // recorded install version.
        manager.clearAppletsCache();
        assertFalse(apps.exists());
        assertFalse(new File(t.app.getCacheDir(), "heracles_applets").exists());
        assertTrue(AppletsHelper.getAppletInstallVersion(new ParamsBuilder(t.app, "app4")).isEmpty());
    }
}
