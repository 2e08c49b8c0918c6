/*
 * Robolectric tests of the applet's share calls. setUp makes WeChat and Weibo appear installed but
 * not QQ, gives /app/api/shareStatistics an empty JSON reply, initializes the SDK and opens applet
 * "shr". The panel test follows showSharePanel into the HybridActivity it starts and that
 * activity's dialog, where find locates buttons by their text. The other test checks the install
 * status, the direct share calls and the statistics request that a share sends.
 */
package com.galvovex.pingxiang.hybrid.plugin;

import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.applets.AppletsManager;
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin;
import com.galvovex.pingxiang.hybrid.AppHybrid;
import com.galvovex.pingxiang.hybrid.HybridActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SharePluginTest {
    /**
     * This is the payload for every share call. Its title T reappears as the title field of the
     * statistics request.
     */
    private static final String DATA = "{\"title\":\"T\",\"description\":\"D\",\"imageUrl\":\"i.png\",\"url\":\"http://h/a\"}";
    private final AppHybrid h = new AppHybrid();
    private DCUniMPSDK.UniMP applet;

    @Before
    public void setUp() throws Exception {
        h.start();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(h.t.app.getPackageManager()).installPackage(wechat);
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(h.t.app.getPackageManager()).installPackage(weibo);
        // An empty JSON object is enough of a reply for the statistics request to complete and be
        // counted.
        h.t.files.put("/app/api/shareStatistics", "{}".getBytes());
        AppHybrid.init();
        applet = h.open("shr");
    }

    @After
    public void tearDown() throws Exception {
        h.t.stop();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly. It
     * returns null when nothing matches, so a missing label fails as a NullPointerException at the
     * click.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sends showSharePanel with answers as the callback list, then builds the HybridActivity from
     * the intent the call started, because Robolectric does not launch started activities itself.
     * Idling the looper lets the panel dialog appear.
     */
    private ActivityController<HybridActivity> openPanel(List<JSONObject> answers) {
        AppHybrid.call(applet, "share/showSharePanel", DATA, answers);
        Intent intent = shadowOf(h.t.app).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HybridActivity> panel = Robolectric.buildActivity(HybridActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return panel;
    }

    @Test
    public void sharePanelAnswersThePickedTypeAndReleasesOnClose() {
        Robolectric.buildActivity(Activity.class).setup();
        List<JSONObject> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
        ActivityController<HybridActivity> panel = openPanel(answers);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信朋友圈").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("WechatTimeLine", answers.get(0).getJSONObject("data").getString("type"));
        // Picking this labelled entry answers with type WechatTimeLine and finishes the panel
        // activity.
        assertTrue(panel.get().isFinishing());
        // The statistics request is sent asynchronously after the pick, and the test waits for
        // exactly one.
        await(() -> h.t.requests("/app/api/shareStatistics").size() == 1);
        panel.destroy();

        List<JSONObject> closed = new java.util.concurrent.CopyOnWriteArrayList<>();
        panel = openPanel(closed);
        BaseHybridPlugin plugin = null;
        for (BaseHybridPlugin p : AppletsManager.getAppletsCache().get("shr").get().getPlugins()) {
            if (p instanceof SharePlugin) plugin = p;
        }
        // The SharePlugin is taken from the applet's plugin list in the cache and is registered on
        // EventBus while the panel is open.
        assertTrue(EventBus.getDefault().isRegistered(plugin));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(panel.get().isFinishing());
        panel.destroy();
        // Closing through the other labelled button finishes the activity, and destroying it
        // unregisters the plugin.
        assertFalse(EventBus.getDefault().isRegistered(plugin));
        assertTrue(closed.isEmpty());
        // The closed panel added no answer, and the first list still holds only its single answer.
        assertEquals(1, answers.size());
    }

    @Test
    public void installStatusAndNativeShares() {
        JSONObject status = AppHybrid.call(applet, "share/getAppInstallStatus", "{}").get(0).getJSONObject("data");
        // The install status mirrors setUp: wechat and weibo are true, qq is false.
        assertTrue(status.getBoolean("wechat") && !status.getBoolean("qq") && status.getBoolean("weibo"));
        // QQ is not installed, so shareToQQ answers with error code -1004.
        assertEquals(-1004, AppHybrid.call(applet, "share/shareToQQ", DATA).get(0).getIntValue("code"));
        JSONObject shared = AppHybrid.call(applet, "share/shareToWeChat", DATA).get(0);
        assertEquals(0, shared.getIntValue("code"));
        // The direct WeChat share answers code 0 with type WechatSession, unlike the
        // WechatTimeLine given by the panel pick.
        assertEquals("WechatSession", shared.getJSONObject("data").getString("type"));
        await(() -> h.t.requests("/app/api/shareStatistics").size() == 1);
        // The form body begins with title T, fileId -1, articleType 0 and channel 3.
        assertTrue(h.t.requests("/app/api/shareStatistics").get(0).getBody().readUtf8().startsWith("title=T&fileId=-1&articleType=0&channel=3"));
        assertEquals("WeiBo", AppHybrid.call(applet, "share/shareToWeibo", DATA).get(0).getJSONObject("data").getString("type"));
    }
}
