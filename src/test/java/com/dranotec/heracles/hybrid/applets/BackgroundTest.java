/*
 * Triggers SDK work without an explicit open call and checks its effects on the cache directory
 * and the stored flags. Starting an activity brings the app to the foreground, which runs the
 * installed-applet update check. Network callbacks registered with the connectivity manager are
 * fired by hand to simulate Wi-Fi becoming available. Results are read from heracles_applets under
 * the cache directory, where packages, icons and splashes sit with .md5 companion files, and from
 * the versions and offline flag that AppletsHelper records.
 */
package com.dranotec.heracles.hybrid.applets;

import static com.dranotec.heracles.hybrid.HybridTestSupport.body;
import static com.dranotec.heracles.hybrid.HybridTestSupport.ok;
import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.HybridTestSupport;
import com.dranotec.heracles.hybrid.applets.manager.AppletsSplashManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Work the SDK does on its own: update checks on return to the foreground, pre-downloads on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Rule
    public final HybridTestSupport t = new HybridTestSupport();

    private void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow then reports Wi-Fi as connected or disconnected to any code that
        // checks it.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private File cached(String path) {
        // For example, cached("icon/app11.png") resolves to heracles_applets/icon/app11.png in the
        // cache directory.
        return new File(t.app.getCacheDir(), "heracles_applets/" + path);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void foregroundChecksInstalledAppletsAtMostEveryTenMinutes() throws Exception {
        t.install("app11", "m1", "1.0.0");
        JSONObject item = t.item("app11", "m2", "1.1.0");
        // Status 0 is expected to set the offline flag for app11 while its newer package still
        // downloads.
        item.put("status", 0);
        t.api.put("common.applet.checkInstalledAppletUpdated", ok(new JSONArray().fluentAdd(item)));
        wifi(true);
        ParamsBuilder builder = new ParamsBuilder(t.app, "app11");

        // Starting an activity is what triggers the foreground check here.
        Robolectric.buildActivity(Activity.class).setup();
        // Download version m2#*!1.1.0 and both .md5 files mark the end of the background work.
        await(() -> AppletsHelper.getAppletDownloadVersion(builder).equals("m2#*!1.1.0")
                && cached("icon/app11.md5").exists() && cached("splash/app11.md5").exists());
        JSONObject installed = body(t.requests("common.applet.checkInstalledAppletUpdated").get(0))
                .getJSONObject("interface").getJSONObject("param").getJSONArray("applets").getJSONObject(0);
        assertEquals("app11", installed.getString("packageId"));
        assertEquals("m1", installed.getString("md5"));
        assertTrue(AppletsHelper.getAppletOfflineFlag(builder));
        assertTrue(cached("app11_m2.wgt").isFile());
        assertTrue(cached("icon/app11.png").isFile() && cached("splash/app11.png").isFile());
        // Each .md5 file holds the file name from the image URL, for example app11-icon.png.
        assertEquals("app11-icon.png", read(cached("icon/app11.md5")));
        assertEquals("app11-splash.png", read(cached("splash/app11.md5")));

        AppletsManager.checkInstalledAppletUpdated(t.app);
        // A second check right after the first sends no request, because the last check time is
        // recent.
        assertEquals(1, t.requests("common.applet.checkInstalledAppletUpdated").size());

        // ten minutes later, off Wi-Fi: only the offline flag follows the platform
        AppletsHelper.INSTANCE.updateCheckForegroundTime(t.app, 0);
        t.api.put("common.applet.checkInstalledAppletUpdated", ok(new JSONArray().fluentAdd(t.item("app11", "m3", "1.2.0"))));
        wifi(false);
        int before = t.requests.size();
        AppletsManager.checkInstalledAppletUpdated(t.app);
        await(() -> !AppletsHelper.getAppletOfflineFlag(builder));
        // Off Wi-Fi, exactly one request is made, the check itself, and the status-1 record clears
        // the offline flag.
        assertEquals(before + 1, t.requests.size());
    }

    @Test
    public void firstWifiPreDownloadsPackagesIconsAndSplashes() throws Exception {
        t.api.put("common.applet.getPreloadAppletList", ok(new JSONArray().fluentAdd(t.item("app12", "m1", "1.0.0"))));
        JSONObject icon = new JSONObject();
        icon.put("package_id", "app13");
        icon.put("icon", t.item("app13", "m1", "1.0.0").getString("icon"));
        t.api.put("common.applet.getAppletIconList", ok(new JSONArray().fluentAdd(icon)));

        ConnectivityManager cm = (ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // Each callback is fired twice; the single list request checked below shows that the
            // second availability starts no new pre-download.
            callback.onAvailable(ShadowNetwork.newInstance(1));
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        ParamsBuilder builder = new ParamsBuilder(t.app, "app12");
        await(() -> AppletsHelper.getAppletDownloadVersion(builder).equals("m1#*!1.0.0")
                && cached("icon/app13.png").isFile() && cached("splash/app12.md5").exists());
        assertEquals(1, t.requests("common.applet.getPreloadAppletList").size());
        // The icon list names only app13, so app12's icon is not fetched, while its splash is.
        assertFalse(cached("icon/app12.png").exists());

        // the splash view shows the downloaded image
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppletsSplashManager.UniAppSplashView splash = new AppletsSplashManager.UniAppSplashView();
        FrameLayout root = new FrameLayout(activity);
        root.addView(splash.getSplashView(activity, "app12", "App", ""));
        // With a downloaded splash the view is an ImageView, and closing the splash removes it
        // from its parent.
        assertTrue(root.getChildAt(0) instanceof ImageView);
        splash.onCloseSplash(root);
        assertEquals(0, root.getChildCount());
    }
}
