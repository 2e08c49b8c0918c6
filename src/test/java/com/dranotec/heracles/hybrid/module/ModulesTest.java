/*
 * Calls the SDK's uni-app modules by name through DCUniMPSDK.callModuleMethod and checks what they
 * do on Android. HeraclesModule.backHostApp starts the host's launcher activity. HeraclesWebModel
 * creates a WebView over the current activity, keyed by viewId, then updates, scripts, reloads,
 * refreshes and destroys it. UploaderModule.uploadFile sends a file and reports through a
 * callback, and it refuses a "get" method or a file from the cache directory without sending a
 * request.
 */
package com.dranotec.heracles.hybrid.module;

import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.HybridTestSupport;
import com.dranotec.heracles.hybrid.debug.DebugActivity;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's uni-app modules, called by name through the runtime as an applet's script would. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    @Rule
    public final HybridTestSupport t = new HybridTestSupport();
    private final DCUniMPSDK runtime = DCUniMPSDK.getInstance();

    /**
     * fastjson's default parsing accepts the unquoted keys and single-quoted strings used in the
     * option literals below.
     */
    private static JSONObject options(String json) {
        return JSON.parseObject(json);
    }

    @Test
    public void backHostAppStartsTheHostsLauncher() throws Exception {
        // DebugActivity is registered with a MAIN/LAUNCHER filter, so resolving the host's launch
        // intent yields it and the started component can be compared.
        ComponentName launcher = new ComponentName(t.app, DebugActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(t.app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(t.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        runtime.callModuleMethod("HeraclesModule", "backHostApp", new JSONObject());
        assertEquals(launcher, shadowOf(t.app).getNextStartedActivity().getComponent());
    }

    @Test
    public void webModelOverlaysAWebViewOnTheCurrentPage() throws Exception {
        // The module attaches its WebView to the current activity's content view, so an activity
        // is set up first; the last child of android.R.id.content is taken as the module's view.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        String url = t.url("/page");
        runtime.callModuleMethod("HeraclesWebModel", "create", options("{viewId:'w1',url:'" + url + "',width:100,height:50,top:0,left:0}"));
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getLayoutParams().width > 0);
        // Besides loading the URL with a positive width, the created view must refuse mixed
        // content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // A visiable value of 0 sets the view to GONE.
        runtime.callModuleMethod("HeraclesWebModel", "update", options("{viewId:'w1',visiable:0,width:200,height:80}"));
        assertEquals(View.GONE, web.getVisibility());
        // With color '#fff' the test expects a transparent background, not white.
        runtime.callModuleMethod("HeraclesWebModel", "update", options("{viewId:'w1',color:'#fff'}"));
        assertEquals(Color.TRANSPARENT, shadowOf(web).getBackgroundColor());
        // interact passes the script to the WebView for evaluation, reload loads the new URL, and
        // refresh triggers exactly one reload.
        runtime.callModuleMethod("HeraclesWebModel", "interact", options("{viewId:'w1',script:'go()'}"));
        assertEquals("go()", shadowOf(web).getLastEvaluatedJavascript());
        runtime.callModuleMethod("HeraclesWebModel", "reload", options("{viewId:'w1',url:'" + url + "2'}"));
        assertEquals(url + "2", shadowOf(web).getLastLoadedUrl());
        runtime.callModuleMethod("HeraclesWebModel", "refresh", options("{viewId:'w1'}"));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // destroy must both call WebView.destroy and detach the view from its parent.
        runtime.callModuleMethod("HeraclesWebModel", "destroy", options("{viewId:'w1'}"));
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertTrue(web.getParent() == null);
    }

    @Test
    public void uploaderModulePostsTheFile() throws Exception {
        // The file sits under files/apps, and the first upload of it is accepted.
        File file = new File(t.app.getFilesDir(), "apps/clip.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "clip".getBytes());
        t.files.put("/up", "done".getBytes());
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        // Every answer the module sends is kept; one upload yields several.
        UniJSCallback callback = data -> answers.add((JSONObject) data);
        runtime.callModuleMethod("UploaderModule", "uploadFile",
                options("{url:'" + t.url("/up") + "',filepath:'file://" + file + "',method:'POST'}"), callback);
        // The upload runs asynchronously: wait for at least three answers with the last carrying a
        // result in its data.
        await(() -> answers.size() >= 3 && answers.get(answers.size() - 1).getJSONObject("data").containsKey("result"));
        assertEquals("done", answers.get(answers.size() - 1).getJSONObject("data").getString("result"));
        // The server received the file's raw bytes as the body.
        assertEquals("clip", t.requests("/up").get(0).getBody().readUtf8());

        // A plain path with method "get" is answered at once with code -1.
        runtime.callModuleMethod("UploaderModule", "uploadFile", options("{url:'" + t.url("/up") + "',filepath:'" + file + "',method:'get'}"), callback);
        assertEquals(-1, answers.get(answers.size() - 1).getIntValue("code"));
        // A file in the cache directory is refused with -1 as well.
        File cached = new File(t.app.getCacheDir(), "clip.bin"); // another of the app's private files
        Files.write(cached.toPath(), "clip".getBytes());
        runtime.callModuleMethod("UploaderModule", "uploadFile", options("{url:'" + t.url("/up") + "',filepath:'" + cached + "',method:'POST'}"), callback);
        assertEquals(-1, answers.get(answers.size() - 1).getIntValue("code"));
        // Only the first upload reached the server.
        assertEquals(1, t.requests("/up").size());
    }
}
