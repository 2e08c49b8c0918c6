package com.dranotec.heracles.hybrid.plugins;

import static com.dranotec.heracles.hybrid.HybridTestSupport.ok;
import static com.dranotec.heracles.hybrid.HybridTestSupport.running;
import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.HybridTestSupport;
import com.dranotec.heracles.hybrid.activitys.HeraclesPermissionActivity;
import com.dranotec.heracles.hybrid.applets.AppletsHelper;
import com.dranotec.heracles.hybrid.applets.AppletsManager;
import com.dranotec.heracles.hybrid.applets.ParamsBuilder;
import com.dranotec.heracles.hybrid.applets.manager.AppletsSplashManager;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The built-in JS plugins, called by a running applet. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    @Rule
    public final HybridTestSupport t = new HybridTestSupport();
    /**
     * Parsed answers from every plugin callback, in arrival order; the copy-on-write list lets
     * answers arriving off the test thread be appended while the test reads.
     */
    private final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    private DCUniMPSDK.UniMP applet;

    /** The system calendar, as far as the plugin uses it. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Static, so they outlive each test instance and are cleared before use; a row's 1-based
         * position in its list is the id that insert returns.
         */
        static final List<ContentValues> events = new ArrayList<>();
        static final List<ContentValues> reminders = new ArrayList<>();
        /**
         * When set, insert returns null for every table.
         */
        static boolean noCalendar;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (noCalendar) return null;
            // Paths containing "reminders" go to the reminders list, others to events; the first
            // event insert returns id 1, a second reminder insert returns id 2.
            List<ContentValues> table = uri.getPath().contains("reminders") ? reminders : events;
            table.add(values);
            return ContentUris.withAppendedId(uri, table.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletion only looks at events: id 1 maps to index 0, and the row is set to null
            // rather than removed so later ids keep their positions. Deleting the same id again
            // finds null and returns 0.
            int index = (int) ContentUris.parseId(uri) - 1;
            return index < events.size() && events.set(index, null) != null ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // No cursor is ever returned.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test runs with app14 installed and open, so the plugins have a running applet to
        // answer.
        t.install("app14", "m1", "1.0.0");
        AppletsManager.openApplet(new ParamsBuilder(t.app, "app14"));
        applet = running("app14");
    }

    /**
     * Compares the answer count before and after the send: a synchronous answer is returned, and
     * one that arrives later yields null and must be read from answers.
     */
    private JSONObject call(String method, String params) {
        int before = answers.size();
        applet.sendNativeEvent("hlsapi://" + method, params, data -> answers.add(JSON.parseObject((String) data)));
        return answers.size() > before ? answers.get(answers.size() - 1) : null;
    }

    /**
     * Asserts that the next started activity is HeraclesPermissionActivity and sets it up; the
     * plugin's answer only follows once this screen has run.
     */
    private HeraclesPermissionActivity permissionScreen() {
        Intent intent = shadowOf(t.app).getNextStartedActivity();
        assertEquals(HeraclesPermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HeraclesPermissionActivity.class, intent).setup().get();
    }

    @Test
    public void logAndRuntimePlugins() throws Exception {
        String[] levels = {"verbose", "debug", "info", "warn", "error"};
        // Level i must log at Log.VERBOSE + i: verbose at 2, debug 3, info 4, warn 5 and error 6,
        // matching android.util.Log's consecutive priorities.
        for (int i = 0; i < levels.length; i++) {
            assertEquals(0, call("log/writeLog", "{\"level\":\"" + levels[i] + "\",\"content\":\"hello\"}").getIntValue("code"));
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("heracles_applets");
            assertEquals(Log.VERBOSE + i, logs.get(logs.size() - 1).type);
            assertEquals("hello", logs.get(logs.size() - 1).msg);
        }
        // Params that are not JSON are answered with -1004.
        assertEquals(-1004, call("log/writeLog", "not json").getIntValue("code"));

        // the applet saves a screenshot of a page; the splash view falls back to it
        File page = new File(t.app.getFilesDir(), "apps/app14/www/pages/index/index.html");
        // The call writes app14.png under the cache's heracles_applets/screenshots directory and
        // does not create the page file it names.
        call("runtime/saveScreenshotImageData", "{\"filepath\":\"pages/index/index.html\"}");
        assertFalse(page.exists());
        assertTrue(new File(t.app.getCacheDir(), "heracles_applets/screenshots/app14.png").isFile());
        FrameLayout root = new FrameLayout(t.app);
        // With that screenshot present, app14's splash view is an ImageView; app99 has none and
        // still gets a non-null view.
        root.addView(new AppletsSplashManager.UniAppSplashView().getSplashView(t.app, "app14", "", ""));
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertNotNull(new AppletsSplashManager.UniAppSplashView().getSplashView(t.app, "app99", "", ""));

        // Canned lookup so downloadApplet can resolve app15; the download runs in the background,
        // hence the await on the recorded download version.
        t.api.put("common.applet.getAppletInfoByPackageId", ok(t.item("app15", "m1", "1.0.0")));
        call("runtime/downloadApplet", "{\"appId\":\"app15\",\"env\":3}");
        await(() -> AppletsHelper.getAppletDownloadVersion(new ParamsBuilder(t.app, "app15")).equals("m1#*!1.0.0"));

        t.install("app16", "m1", "1.0.0");
        // Jumping to app14 itself or without an appId is refused with -1004; app16, installed
        // above, then opens with the redirect path as its start path.
        assertEquals(-1004, call("runtime/jumpToApplet", "{\"appId\":\"app14\"}").getIntValue("code"));
        assertEquals(-1004, call("runtime/jumpToApplet", "{}").getIntValue("code"));
        call("runtime/jumpToApplet", "{\"appId\":\"app16\",\"redirectPath\":\"pages/x\"}");
        await(() -> running("app16") != null);
        assertEquals("pages/x", running("app16").configuration.path);

        // Answers 0 and opens this app's details page in system settings, with the package in a
        // "package:" data URI.
        assertEquals(0, call("runtime/jumpAppAuthSetting", "{}").getIntValue("code"));
        Intent settings = shadowOf(t.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + t.app.getPackageName(), settings.getData().toString());

        // exitApplet stops the applet opened in setUp.
        call("runtime/exitApplet", "{}");
        assertFalse(applet.isRuning());
    }

    @Test
    public void calendarAddsAndRemovesEventsWhenPermitted() {
        // The provider replaces the calendar authority for this test, and its static lists are
        // emptied first.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        CalendarProvider.events.clear();
        CalendarProvider.reminders.clear();
        shadowOf(t.app).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        String event = "{\"title\":\"Fair\",\"startDate\":1000,\"endDate\":2000,\"location\":\"Hall\",\"alarms\":[10,30],\"redirectPath\":\"pages/e\"}";
        // While denied, checkAuth reports false and removeCalendarEvent with no id answers at once
        // with type 0.
        assertFalse(call("calendar/checkAuth", "{}").getJSONObject("data").getBooleanValue("isAuth"));
        assertEquals(0, call("calendar/removeCalendarEvent", "{}").getJSONObject("data").getIntValue("type"));

        call("calendar/addCalendarEvent", event);
        // Adding goes through the permission screen; a denied result finishes it and the plugin
        // answers -1004 with type -1.
        HeraclesPermissionActivity screen = permissionScreen();
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        JSONObject denied = answers.get(answers.size() - 1);
        assertEquals(-1004, denied.getIntValue("code"));
        assertEquals(-1, denied.getJSONObject("data").getIntValue("type"));

        shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // Once granted, checkAuth reports true; the add still passes through the permission
        // screen, and its answer carries eventId 1, the provider's first event row.
        assertTrue(call("calendar/checkAuth", "{}").getJSONObject("data").getBooleanValue("isAuth"));
        call("calendar/addCalendarEvent", event);
        permissionScreen();
        JSONObject added = answers.get(answers.size() - 1);
        assertEquals(0, added.getIntValue("code"));
        assertEquals(1, added.getJSONObject("data").getIntValue("eventId"));
        ContentValues row = CalendarProvider.events.get(0);
        assertEquals("Fair", row.getAsString(CalendarContract.Events.TITLE));
        assertEquals(1000L, (long) row.getAsLong(CalendarContract.Events.DTSTART));
        // The description holds a link whose p query parameter is JSON naming app14.
        String link = row.getAsString(CalendarContract.Events.DESCRIPTION);
        assertTrue(link, link.startsWith("px42://applet?p="));
        assertEquals("app14", JSON.parseObject(Uri.parse(link).getQueryParameter("p")).getString("appId"));
        // alarms [10,30] become two reminder rows with those minutes, each tied to event id 1.
        assertEquals(2, CalendarProvider.reminders.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(new int[]{10, 30}[i], (int) CalendarProvider.reminders.get(i).getAsInteger(CalendarContract.Reminders.MINUTES));
            assertEquals(1, (int) CalendarProvider.reminders.get(i).getAsInteger(CalendarContract.Reminders.EVENT_ID));
        }

        // The first removal of id 1 answers 0; the second finds the row already null, the provider
        // returns 0, and the plugin answers type 1.
        call("calendar/removeCalendarEvent", "{\"eventId\":\"1\"}");
        permissionScreen();
        assertEquals(0, answers.get(answers.size() - 1).getIntValue("code"));
        call("calendar/removeCalendarEvent", "{\"eventId\":\"1\"}");
        permissionScreen();
        assertEquals(1, answers.get(answers.size() - 1).getJSONObject("data").getIntValue("type"));

        CalendarProvider.noCalendar = true; // the device has no calendar 1
        call("calendar/addCalendarEvent", event);
        permissionScreen();
        // Reset before the assertion so the static flag is cleared even if the check fails; with
        // insert returning null the add is answered with -1004.
        CalendarProvider.noCalendar = false;
        assertEquals(-1004, answers.get(answers.size() - 1).getIntValue("code"));
    }

    @Test
    public void uploaderSendsTheFileWithProgress() throws Exception {
        // The file lies inside app14's own directory, which the uploader accepts.
        File file = new File(t.app.getFilesDir(), "apps/app14/photo.txt");
        Files.write(file.toPath(), "picture".getBytes());
        t.files.put("/upload", "stored".getBytes());
        // The method is given in lower case and the server records it as PUT; a Content-Type
        // header must also be sent.
        String params = "{\"url\":\"" + t.url("/upload") + "\",\"filepath\":\"" + file + "\",\"method\":\"put\",\"contentType\":\"text/plain\"}";
        call("uploader/uploadFile", params);
        // Upload answers arrive asynchronously, with data.event values including started, update
        // and finish; the finish answer carries the server's body as result.
        await(() -> answers.stream().anyMatch(a -> "finish".equals(a.getJSONObject("data").getString("event"))));
        List<String> events = new ArrayList<>();
        answers.forEach(a -> events.add(a.getJSONObject("data").getString("event")));
        assertTrue(events.toString(), events.contains("started") && events.contains("update"));
        JSONObject finish = answers.get(events.indexOf("finish")).getJSONObject("data");
        assertEquals("stored", finish.getString("result"));
        RecordedRequest upload = t.requests("/upload").get(0);
        assertEquals("PUT", upload.getMethod());
        assertEquals("picture", upload.getBody().readUtf8());
        assertNotNull(upload.getHeader("Content-Type"));

        // A "get" method is refused synchronously with -1004 and the message shown.
        JSONObject bad = call("uploader/uploadFile", params.replace("\"put\"", "\"get\""));
        assertEquals(-1004, bad.getIntValue("code"));
        assertEquals("method invalidate!", bad.getJSONObject("data").getString("msg"));

        // another of the app's private files is not the applet's to upload
        File cached = new File(t.app.getCacheDir(), "photo.txt");
        Files.write(cached.toPath(), "picture".getBytes());
        // A file from the cache directory is refused too, and the server still holds just the one
        // upload.
        assertEquals(-1004, call("uploader/uploadFile", params.replace(file.toString(), cached.toString())).getIntValue("code"));
        assertEquals(1, t.requests("/upload").size());
    }
}
