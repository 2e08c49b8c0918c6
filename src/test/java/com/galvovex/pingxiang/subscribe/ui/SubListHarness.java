package com.galvovex.pingxiang.subscribe.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranotec.heracles.hybrid.TestUtil;
import com.galvovex.pingxiang.api.ApiConfig;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.bean.Column;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.util.ACache;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The app's API on a MockWebServer (answers by path, "" = HTTP 500) and the subscription list hosted like the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public abstract class SubListHarness {
    /**
     * Paths are kept without a leading slash because they key answers and delays. count and last
     * add the slash back when they compare.
     */
    static final String TOP = "subscribe/topArticles", REC = "subscribe/recColumns", MY = "subscribe/mySubscribe",
            DY = "subscribe/dySubscribe";
    MockWebServer server;
    /**
     * Concurrent maps, because the dispatcher reads them on server threads while the test writes
     * them on the main thread.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Milliseconds an answer of the path waits; none by default, so the answers come back in any order. */
    final Map<String, Long> delays = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order. The copy-on-write list lets tests iterate while server
     * threads keep appending.
     */
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    final List<ActivityController<?>> opened = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Cleared again in teardown. Clearing here as well means no sticky event from another test
        // reaches the new list.
        EventBus.getDefault().removeAllStickyEvents();
        TestUtil.resetDoubleClickGuard();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // encodedPath starts with "/", so "/subscribe/topArticles" becomes the key
                // "subscribe/topArticles". The query is ignored, so one answer serves every start,
                // uid or cid.
                String path = request.getRequestUrl().encodedPath().substring(1);
                String body = answers.get(path);
                return body == null || body.isEmpty() ? new MockResponse().setResponseCode(500)
                        : new MockResponse().setBody(body).setBodyDelay(delays.getOrDefault(path, 0L), TimeUnit.MILLISECONDS);
            }
        });
        // Port 0 lets the system choose a free port, and the base URL is built from the port
        // actually bound.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ApiConfig.getInstance().setBaseUrl(server.url("/").toString());
        // The top article has articleType "112", which the loading test expects as the second row.
        answers.put(TOP, "{\"success\":true,\"list\":[{\"fileID\":90,\"title\":\"Top\",\"articleType\":\"112\"}]}");
        answers.put(REC, rec("{\"columnID\":5,\"columnName\":\"Five\",\"isUserSubscribe\":\"0\",\"userID\":\"0\"},"
                + "{\"columnID\":9,\"columnName\":\"Nine\",\"isUserSubscribe\":\"0\",\"userID\":\"0\"}"));
        // Two sublists: Sports with articles 301 and 302, and Video with article 401, the only one
        // that has a video URL.
        answers.put(MY, page(sublist(31, "Sports", article(301, "Match", null) + "," + article(302, "Goal", null))
                + "," + sublist(32, "Video", article(401, "Clip", "http://127.0.0.1/v.mp4"))));
    }

    @After
    public void stopServer() throws Exception {
        for (ActivityController<?> controller : opened) {
            // Robolectric needs this lifecycle order, so every opened host is brought down fully
            // after the test.
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        // The static login flag would otherwise carry over into the next test.
        UserSession.isLogin = false;
        server.shutdown();
    }

    static String rec(String cols) {
        return "{\"success\":true,\"recName\":\"Recommended\",\"recTag\":\"rec\",\"subShowStyle\":0,\"recSubCols\":[" + cols + "]}";
    }

    static String page(String sublists) {
        // Counts the sublists by splitting on the subcolumn key. For example, two sublists split
        // into 3 parts, giving 2. An empty string gives -1, the size the no-sublist answer also
        // carries.
        int n = sublists.isEmpty() ? -1 : sublists.split("\"subcolumn\"").length - 1;
        return "{\"success\":true,\"sublistSize\":" + n + ",\"sublist\":[" + sublists + "]}";
    }

    static String sublist(int columnId, String name, String articles) {
        return "{\"subcolumn\":{\"columnID\":" + columnId + ",\"columnName\":\"" + name
                + "\",\"isUserSubscribe\":\"0\",\"userID\":\"0\"},\"subArticallist\":[" + articles + "]}";
    }

    static String article(int fileId, String title, String video) {
        // articleType is always "0". The videoUrl field is added only when a URL is given.
        return "{\"fileID\":" + fileId + ",\"title\":\"" + title + "\",\"articleType\":\"0\""
                + (video == null ? "" : ",\"videoUrl\":\"" + video + "\"") + "}";
    }

    static Account login(int uid) {
        Account account = new Account();
        account.setUid(uid);
        return login(account);
    }

    /** Logs in the way the login screen does: the account cached under "login". */
    static Account login(Account account) {
        // Both steps are needed: the account is stored as JSON under "login" in the app's ACache,
        // and the static flag is set.
        ACache.get(RuntimeEnvironment.getApplication()).put("login", new Gson().toJson(account));
        UserSession.isLogin = true;
        return account;
    }

    static Column column(int id, int accessType) {
        Column column = new Column();
        column.columnId = id;
        column.columnName = "Subscriptions";
        // The states test passes 1 for a column that needs a login.
        column.accessType = accessType;
        return column;
    }

    /** A host activity with the column extra, destroyed after the test. */
    <T extends Activity> ActivityController<T> open(Class<T> host, Column column) {
        // setup() takes the activity through create, start, resume and visible, so the list has
        // begun loading when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(host, new Intent().putExtra("column", column)).setup();
        opened.add(controller);
        return controller;
    }

    /** The app's own host: SubListActivityK with the column extra. */
    SubListActivityK openSubList(Column column) {
        return open(SubListActivityK.class, column).get();
    }

    /** The launcher's own subscription page: the first page of its home-tab pager. */
    static SubListFragmentK homePage(FragmentActivity home) {
        // Idling first runs the pager's pending fragment transactions. The list is taken to be the
        // first child of the fragment tagged "home_tab0".
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pager = home.getSupportFragmentManager().findFragmentByTag("home_tab0");
        return (SubListFragmentK) pager.getChildFragmentManager().getFragments().get(0);
    }

    /** The recommendation grid in the list. */
    static GridView grid(Activity activity) {
        return activity.findViewById(R.id.sub_main_lv).findViewById(R.id.sub_recommend_gv);
    }

    static SubListFragmentK fragmentOf(FragmentActivity activity) {
        return (SubListFragmentK) activity.getSupportFragmentManager().findFragmentById(R.id.sub_host_content);
    }

    int count(String path) {
        // Matches the exact path and ignores the query, so paging and user parameters do not split
        // the count.
        return (int) requests.stream().filter(r -> r.getRequestUrl().encodedPath().equals("/" + path)).count();
    }

    /**
     * Returns the last matching request in arrival order, or null if that path was never
     * requested.
     */
    RecordedRequest last(String path) {
        RecordedRequest found = null;
        for (RecordedRequest r : requests) {
            if (r.getRequestUrl().encodedPath().equals("/" + path)) found = r;
        }
        return found;
    }

    /** Waits until the list holds rows of every given articleType. */
    static void awaitRows(SubListFragmentK fragment, String... types) {
        TestUtil.await(() -> {
            // The adapter is null until the fragment builds it, so returning false keeps the wait
            // going.
            if (fragment.getSubAdapter() == null) return false;
            for (String type : types) {
                boolean found = false;
                for (int i = 0; i < fragment.getSubAdapter().getCount(); i++) {
                    // Each item is a Map, and articleType is compared as a string. For example,
                    // "109" finds the recommended row.
                    found |= type.equals(((Map<?, ?>) fragment.getSubAdapter().getItem(i)).get("articleType"));
                }
                if (!found) return false;
            }
            return true;
        });
    }

    static Intent nextStarted(Activity activity) {
        // Reading the next started activity consumes its intent, and gives null when none was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A pull down from the top of the list. */
    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // A downward drag of 390 px that starts near the top, at y 10, ends at y 400, and has one
        // move event in between.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
