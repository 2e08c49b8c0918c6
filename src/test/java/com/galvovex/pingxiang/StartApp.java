/*
 * Starts the real app under Robolectric with native rendering and records what it shows. start
 * first checks that local servers accept connections on ports 18080 and 18081. It then sets a
 * fixed ANDROID_ID and launches HomeActivity with either a launcher intent or a VIEW intent built
 * from the start.link property. It waits for the subscription list and the user center, and for a
 * link it also waits until the applet named in that link is running. Each screen goes through
 * shot, which writes a PNG, and through say, which copies every line to stdout and to start.txt;
 * because say writes to report, start opens report first.
 */
package com.galvovex.pingxiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galvovex.pingxiang.home.ui.HomeActivity;
import com.galvovex.pingxiang.subscribe.ui.SubListFragmentK;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app (README): ReaderApplication and the launcher HomeActivity against the stand-in servers, optionally
 * with an applet link (-Dstart.link=...), and writes a screenshot of each screen shown to target/screenshots/, a
 * summary to target/screenshots/start.txt. Left out of the normal test run (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * A relative path, so it resolves against the working directory the test runs in.
     */
    static final File OUT = new File("target/screenshots");
    /**
     * Opened with auto-flush, so every println reaches start.txt at once; if an assertion aborts
     * start before report.close, the lines written so far are still on disk.
     */
    PrintWriter report;

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        report = new PrintWriter(new FileWriter(new File(OUT, "start.txt")), true);
        // Each port is probed with a plain socket that try-with-resources closes at once; a
        // refused connection fails the run before any activity is built.
        for (int port : new int[]{18080, 18081}) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                say("server on port " + port + " is up");
            } catch (IOException e) {
                throw new AssertionError("no server on 127.0.0.1:" + port + "; start them first: sh stubs/server/start.sh");
            }
        }
        // the device's id, which the app sends as deviceID (Robolectric's device has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "start-app-device");
        // An empty default means no link was given, which selects the launcher intent below.
        String link = System.getProperty("start.link", "");
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup drives the activity through create, start and resume, so its fragments exist
        // before the tag lookup.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        Fragment pager = home.get().getSupportFragmentManager().findFragmentByTag("home_tab0");
        // The cast and the child-fragment lookup run inside the check, and Check.holds may throw,
        // so a different first child fails the run instead of polling until timeout.
        await("the subscription list", () -> subscriptionRows((SubListFragmentK) pager.getChildFragmentManager()
                .getFragments().get(0)) > 0);
        shot(home.get(), "home");
        // Switching to the user tab is what leads to socialModuleName being filled in, which the
        // next wait polls for.
        home.get().findViewById(R.id.home_tab_user).performClick();
        await("the user center (social module name)", () -> ReaderApplication.getInstace().socialModuleName != null);
        shot(home.get(), "usercenter");

        if (!link.isEmpty()) {
            // getQueryParameter decodes p, and the regex then keeps only the appId value: p =
            // {"appId":"abc"} gives abc. If the pattern does not match, replaceAll returns p
            // unchanged and the whole of p is used as the id.
            String appId = Uri.parse(link).getQueryParameter("p").replaceAll(".*\"appId\"\\s*:\\s*\"([^\"]*)\".*", "$1");
            // Each poll first drains and screenshots the activities started so far, so screens
            // such as the applet's loading screen are captured before the running check.
            await("applet " + appId + " opened", () -> {
                showStarted();
                return DCUniMPSDK.getInstance().getRunningApplet(appId) != null;
            });
            // Queried again after the wait because the lambda's result is only a boolean.
            DCUniMPSDK.UniMP applet = (DCUniMPSDK.UniMP) DCUniMPSDK.getInstance().getRunningApplet(appId);
            say("applet opened: id " + appId + ", path " + applet.configuration.path
                    + ", redirectPath " + applet.configuration.redirectPath);
        }
        report.close();
    }

    /** Article rows (type 0) of the subscription page. */
    static int subscriptionRows(SubListFragmentK page) {
        int rows = 0;
        // The adapter is checked again on every pass; while it is null the count stays 0, so the
        // caller keeps waiting.
        for (int i = 0; page.getSubAdapter() != null && i < page.getSubAdapter().getCount(); i++) {
            // Only items whose articleType is the String "0" are counted, so a numeric 0 would not
            // count, and every item must be a Map or the cast throws.
            rows += "0".equals(((java.util.Map<?, ?>) page.getSubAdapter().getItem(i)).get("articleType")) ? 1 : 0;
        }
        return rows;
    }

    /** Brings up the screens the app started (e.g. the applet's loading screen) and takes their picture. */
    void showStarted() throws IOException {
        Intent next;
        // getNextStartedActivity removes each intent it returns, so across repeated polls every
        // started activity is built and captured once.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            say("started " + next.getComponent().getShortClassName());
            Class<? extends Activity> screen;
            try {
                // asSubclass throws ClassCastException if the started component is not an
                // Activity.
                screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Building the activity with the started intent passes that intent's extras on to it.
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            shot(activity, screen.getSimpleName());
        }
    }

    /**
     * Idles the main looper so pending layout and posted work run, then draws the decor view into
     * a bitmap of its current size and writes it as name.png, replacing any earlier file of that
     * name; a window that has not been laid out has zero size, and createBitmap rejects that.
     */
    void shot(Activity activity, String name) throws IOException {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(OUT, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screenshot " + file);
    }

    void say(String line) {
        System.out.println(line);
        report.println(line);
    }

    /** Idles the main looper while the real network answers come in. */
    void await(String what, Check done) throws Exception {
        // The 30-second deadline uses wall-clock time because the data comes from real network
        // answers; at 20 ms per pass that allows at most about 1500 passes.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Idling runs the main-thread callbacks that deliver the network results, and the
            // following sleep gives the background threads time to progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        say(what + ": ready");
    }

    /**
     * A condition that may throw, so casts and lookups inside await's lambdas fail the run
     * directly.
     */
    interface Check {
        boolean holds() throws Exception;
    }
}
