/*
 * Drives the debug page opened by HeraclesHybridManager.openDebugPage through its buttons. It
 * picks an environment from a list dialog, loads a typed URL into the page's inline WebView and
 * closes it, and opens a local applet and one fetched from the server by package id and
 * environment. It then clears every cached applet. Text dialogs are filled and confirmed through
 * enter, so each step relies on the dialog that the click just before it showed.
 */
package com.dranotec.heracles.hybrid.debug;

import static com.dranotec.heracles.hybrid.HybridTestSupport.body;
import static com.dranotec.heracles.hybrid.HybridTestSupport.ok;
import static com.dranotec.heracles.hybrid.HybridTestSupport.running;
import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dranotec.heracles.hybrid.HeraclesHybridManager;
import com.dranotec.heracles.hybrid.HybridEnvironment;
import com.dranotec.heracles.hybrid.HybridTestSupport;
import com.dranotec.heracles.hybrid.R;
import com.dranotec.heracles.hybrid.applets.AppletsHelper;
import com.dranotec.heracles.hybrid.applets.AppletsManager;
import com.dranotec.heracles.hybrid.applets.ParamsBuilder;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    @Rule
    public final HybridTestSupport t = new HybridTestSupport();

    /**
     * Depth-first search of a view tree that returns the first EditText it meets, or null when the
     * tree has none; the input dialogs' text field is found this way instead of by id.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
                if (edit != null) return edit;
            }
        }
        return null;
    }

    /**
     * Types into the most recently shown AlertDialog and presses its positive button, then idles
     * the main looper so work posted by the click is done before the caller asserts.
     */
    private static void enter(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void buttonsSwitchEnvironmentOpenUrlsAndAppletsAndClearTheCache() {
        HeraclesHybridManager.getInstance().openDebugPage(t.app);
        DebugActivity page = Robolectric.buildActivity(DebugActivity.class, shadowOf(t.app).getNextStartedActivity()).setup().get();

        // Item 1 of the environment list that this button shows is expected to switch the manager
        // to PRE.
        page.findViewById(R.id.change_env).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(HybridEnvironment.PRE, HeraclesHybridManager.getInstance().getEnvironment());

        page.findViewById(R.id.webview_debug).performClick();
        // The typed URL loads into the page's own WebView, whose root stays visible until the back
        // button sets it to GONE.
        enter(t.url("/h5"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_root).getVisibility());
        assertEquals(t.url("/h5"), shadowOf((WebView) page.findViewById(R.id.webview_content)).getLastLoadedUrl());
        page.findViewById(R.id.webview_back).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.webview_root).getVisibility());

        page.findViewById(R.id.uniapp_local).performClick();
        enter("heracles_demo");
        // heracles_demo opens from local files, and its version info must then report the name
        // "1.0.0".
        assertTrue(running("heracles_demo").isRuning());
        assertEquals("1.0.0", AppletsManager.getAppVersionInfo("heracles_demo").optString("name"));

        // Canned answer for the package lookup, so the server-package button can resolve app17.
        t.api.put("common.applet.getAppletInfoByPackageId", ok(t.item("app17", "m1", "1.0.0")));
        page.findViewById(R.id.uniapp_server_package).performClick();
        // The input is split into applet id and environment: with "app17,2" the lookup request
        // carries environment 2 in its param, as checked below. await is needed because the lookup
        // and launch are asynchronous.
        enter("app17,2");
        await(() -> running("app17") != null);
        assertEquals(2, body(t.requests("common.applet.getAppletInfoByPackageId").get(0))
                .getJSONObject("interface").getJSONObject("param").getIntValue("environment"));

        // Before clearing, heracles_demo has a recorded install version; after clearing, the
        // record is empty and its directory under files/apps is gone.
        ParamsBuilder demo = new ParamsBuilder(t.app, "heracles_demo");
        assertFalse(AppletsHelper.getAppletInstallVersion(demo).isEmpty());
        page.findViewById(R.id.clear_cache_all).performClick();
        assertTrue(AppletsHelper.getAppletInstallVersion(demo).isEmpty());
        assertFalse(new File(t.app.getFilesDir(), "apps/heracles_demo").exists());
    }
}
