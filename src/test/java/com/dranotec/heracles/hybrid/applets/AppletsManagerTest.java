/*
 * Exercises passAppletIdOpenApplet end to end against the mock platform. A test maps the info
 * interface to an applet record or an error and opens by id. It then checks the loading screen,
 * the released package, the running applet's path, the recorded install version and the statistics
 * record sent to /stat/api/track. Error cases are told apart by result_code in that record.
 * Package files are also written straight into the download path, to check what happens when a
 * downloaded copy is newer or corrupt.
 */
package com.dranotec.heracles.hybrid.applets;

import static com.dranotec.heracles.hybrid.HybridTestSupport.awaitDelayed;
import static com.dranotec.heracles.hybrid.HybridTestSupport.body;
import static com.dranotec.heracles.hybrid.HybridTestSupport.events;
import static com.dranotec.heracles.hybrid.HybridTestSupport.ok;
import static com.dranotec.heracles.hybrid.HybridTestSupport.running;
import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.HybridTestSupport;
import com.dranotec.heracles.hybrid.R;
import com.dranotec.heracles.hybrid.applets.manager.loading.LoadingActivity;
import com.dranotec.heracles.hybrid.view.CircularProgressBar;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Opening an applet by id: platform lookup, download with loading screen, release, open, statistics. */
@RunWith(RobolectricTestRunner.class)
public class AppletsManagerTest {
    /**
     * Interface name of the platform lookup made when opening by id.
     */
    private static final String INFO = "common.applet.getAppletInfoByPackageId";
    @Rule
    public final HybridTestSupport t = new HybridTestSupport();

    /**
     * Waits for the first statistics request, checks that its first record is an open event for
     * appId, and returns its properties for result-code checks.
     */
    private JSONObject trackedOpen(String appId) {
        await(() -> !t.requests("/stat/api/track").isEmpty());
        RecordedRequest track = t.requests("/stat/api/track").get(0);
        JSONObject record = body(track).getJSONArray("records").getJSONObject(0);
        assertEquals("heracles_open_applet", record.getString("eventName"));
        assertEquals(appId, record.getJSONObject("eventProp").getString("package_id"));
        return record.getJSONObject("eventProp");
    }

    @Test
    public void openByIdDownloadsReleasesOpensAndTracks() {
        t.api.put(INFO, ok(t.item("app7", "m1", "1.0.0")));
        ParamsBuilder builder = new ParamsBuilder(t.app, "app7");
        AppletsManager.passAppletIdOpenApplet(builder);

        // With nothing installed, opening starts the loading screen, which the test then creates
        // from that intent.
        Intent loading = shadowOf(t.app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        await(() -> running("app7") != null);
        // Once the applet runs, the loading screen is expected to be finishing, with its progress
        // at 100.
        assertTrue(screen.isFinishing());
        assertEquals(100, ((CircularProgressBar) screen.findViewById(R.id.hybrid_progress_view)).getProgress());
        assertEquals("pages/index/index", running("app7").configuration.path);
        // The install version joins md5 and version with #*!, here m1#*!1.0.0.
        assertEquals("m1#*!1.0.0", AppletsHelper.getAppletInstallVersion(builder));
        assertEquals("1.0.0", AppletsManager.getAppVersionInfo("app7").optString("name"));

        RecordedRequest info = t.requests(INFO).get(0);
        JSONObject param = body(info).getJSONObject("interface").getJSONObject("param");
        assertEquals("app7", param.getString("packageId"));
        assertEquals(3, param.getIntValue("environment"));
        // The lookup carries the openid and the host package name as headers.
        assertEquals("42", info.getHeader("appId"));
        assertEquals(t.app.getPackageName(), info.getHeader("bundleId"));
        assertEquals(0, trackedOpen("app7").getIntValue("result_code"));
    }

    @Test
    public void offlineAnswerSetsTheOfflineFlagAndFailuresAreTracked() {
        // Platform code 30001 is expected to set the offline flag, show the message as a toast,
        // and be tracked as 40000 with the code in the message.
        t.api.put(INFO, "{\"code\":30001,\"message\":\"applet offline\"}");
        ParamsBuilder builder = new ParamsBuilder(t.app, "app8");
        AppletsManager.passAppletIdOpenApplet(builder);
        await(() -> AppletsHelper.getAppletOfflineFlag(builder));
        assertEquals("applet offline", ShadowToast.getTextOfLatestToast());
        JSONObject prop = trackedOpen("app8");
        assertEquals(40000, prop.getIntValue("result_code"));
        assertTrue(prop.getString("message").contains("30001"));
        assertNull(running("app8"));

        // another error code clears the flag again
        t.api.put(INFO, "{\"code\":500,\"message\":\"busy\"}");
        AppletsManager.passAppletIdOpenApplet(builder);
        await(() -> !AppletsHelper.getAppletOfflineFlag(builder));
    }

    @Test
    public void missingPackageReportsADownloadError() throws Exception {
        JSONObject item = t.item("app10", "m1", "1.0.0");
        // Clearing files makes the package URL answer 404, which is tracked as download error
        // 41000.
        t.files.clear();
        t.api.put(INFO, ok(item));
        AppletsManager.passAppletIdOpenApplet(new ParamsBuilder(t.app, "app10"));
        assertEquals(41000, trackedOpen("app10").getIntValue("result_code"));
        assertNull(running("app10"));

        // a corrupt downloaded package under the platform's md5: one release failure, the loading screen closes
        t.requests.clear();
        shadowOf(t.app).clearNextStartedActivities();
        t.api.put(INFO, ok(t.item("app17", "m1", "1.0.0")));
        // A recorded download of m1 plus bad bytes under app17_m1.wgt gives a cached file matching
        // the platform's md5, whose release is expected to fail with 43000.
        AppletsHelper.updateAppletDownloadVersion(new ParamsBuilder(t.app, "app17").setAppletMD5("m1").setVersion("1.0.0"));
        Files.write(new File(AppletsConfig.INSTANCE.getWgtDownloadPath(t.app), "app17_m1.wgt").toPath(), "bad".getBytes());
        AppletsManager.passAppletIdOpenApplet(new ParamsBuilder(t.app, "app17"));
        LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class, shadowOf(t.app).getNextStartedActivity()).setup().get();
        assertEquals(43000, trackedOpen("app17").getIntValue("result_code"));
        // The sleep and the idle let delayed main-thread work run before the test checks that the
        // screen closed and nothing else was started.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(t.app).getNextStartedActivity());
        // One lookup and one statistics record show that the failure is not retried.
        assertEquals(1, t.requests(INFO).size());
        assertEquals(1, t.requests("/stat/api/track").size());
    }

    @Test
    public void newerDownloadedPackageIsReleasedBeforeOpening() throws Exception {
        t.install("app11", "m1", "1.9.0");
        t.api.put(INFO, ok(t.item("app11", "m2", "1.10.0")));
        // The downloaded m2 at 1.10.0 counts as newer than the installed 1.9.0 only when versions
        // compare part by part: 10 is greater than 9, while the string 1.10.0 sorts before 1.9.0.
        AppletsHelper.updateAppletDownloadVersion(new ParamsBuilder(t.app, "app11").setAppletMD5("m2").setVersion("1.10.0"));
        Files.write(new File(AppletsConfig.INSTANCE.getWgtDownloadPath(t.app), "app11_m2.wgt").toPath(), HybridTestSupport.wgt("app11", "1.10.0"));
        AppletsManager.passAppletIdOpenApplet(new ParamsBuilder(t.app, "app11"));
        // Checked without waiting, so the newer cached package is expected to be released during
        // the open call itself.
        assertEquals("1.10.0", AppletsManager.getAppVersionInfo("app11").optString("name"));
        assertEquals("m2#*!1.10.0", AppletsHelper.getAppletInstallVersion(new ParamsBuilder(t.app, "app11")));
    }

    @Test
    public void openFromInstalledCopyUpdatesInTheBackground() throws Exception {
        t.install("app9", "m1", "1.0.0");
        t.api.put(INFO, ok(t.item("app9", "m2", "1.1.0")));
        ParamsBuilder builder = new ParamsBuilder(t.app, "app9");
        AppletsManager.passAppletIdOpenApplet(builder);
        // The installed copy is running as soon as the call returns.
        assertTrue(running("app9").isRuning());
        // The newer m2 record is handled afterwards; awaitDelayed lets delayed main-looper work
        // come due, and the install version then moves to m2#*!1.1.0.
        awaitDelayed(() -> events(running("app9")).contains("runtimeUpdate"));
        assertTrue(events(running("app9")).contains("packageDownload"));
        assertEquals("m2#*!1.1.0", AppletsHelper.getAppletInstallVersion(builder));
        assertEquals("1.1.0", AppletsManager.getAppVersionInfo("app9").optString("name"));
        assertTrue(trackedOpen("app9").getString("message").contains("缓存"));
    }
}
