/*
 * Serves every network need of a test from one MockWebServer and initializes the hybrid manager
 * against it, with openid 42, the SDK project type, schema px and a logged-in user. The dispatcher
 * records each request and picks the answer by path. For /api it uses the interface name from the
 * JSON body, looked up in api. Other paths are served from files, /stat/ paths get 200, and
 * everything else gets 404. Tests fill api and files before triggering SDK work and read requests
 * afterwards. item() hosts a package and its images and returns the platform record pointing at
 * them, while install() releases a package locally without the network.
 */
package com.dranotec.heracles.hybrid;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.applets.AppletsManager;
import com.dranotec.heracles.hybrid.applets.ParamsBuilder;
import com.dranotec.heracles.hybrid.provider.HeraclesHybridProvider;
import com.dranotec.heracles.hybrid.provider.LoginUserInfoProvider;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * One MockWebServer as applet platform (POST /api, answered by interface.name), file host (/pkg/..)
 * and statistics (/stat/api/track), plus an SDK initialized against it. As a test rule it starts
 * before each test and stops after it.
 */
public final class HybridTestSupport extends ExternalResource {
    /**
     * Started in start() and shut down in stop(), so its URLs can differ from test to test.
     */
    public final MockWebServer server = new MockWebServer();
    /**
     * Maps an interface name such as common.applet.getAppletInfoByPackageId to the raw body
     * returned for it; an unmapped name gets HTTP 500.
     */
    public final Map<String, String> api = new ConcurrentHashMap<>();
    /**
     * Keyed by request path, for example /pkg/app7_m1.wgt.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Copy-on-write because the dispatcher appends from server threads while tests iterate.
     */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Filled by the init listener; tests expect a single true value.
     */
    public final List<Boolean> initResults = new ArrayList<>();
    public Application app;

    public HybridTestSupport start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath();
                if (path.equals("/api")) {
                    String answer = api.get(name(request));
                    // A missing answer gives 500, so a test can provoke a platform failure just by
                    // leaving the name unmapped.
                    return answer == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(answer);
                }
                byte[] file = files.get(path);
                if (file != null) {
                    // Files are served with a 200 ms body delay, so a download completes only
                    // after that time.
                    return new MockResponse().setBody(new Buffer().write(file)).setBodyDelay(200, TimeUnit.MILLISECONDS);
                }
                // Statistics posts succeed with an empty body; any other unknown path returns 404,
                // as for a package removed from files.
                return new MockResponse().setResponseCode(path.startsWith("/stat/") ? 200 : 404);
            }
        });
        server.start();
        for (HybridEnvironment env : HybridEnvironment.values()) {
            // Every environment points at this server, so whichever environment an applet record
            // names, its requests land here.
            env.setBaseUrl(url("/api")).setShareBaseUrl(url("/share")).setStatBaseUrl(url("/stat/"));
        }
        app = RuntimeEnvironment.getApplication();
        // The applet cache is reached statically, so it is emptied before each initialization to
        // drop what an earlier test left.
        AppletsManager.getAppletsCache().clear();
        HeraclesHybridManager.getInstance().initialize(new InitializeParamsBuilder(app, "42", HybridProjectType.SDK,
                new HeraclesHybridProvider() {
                    @Override
                    public String getHostAppSchema() {
                        return "px";
                    }

                    @Override
                    public LoginUserInfoProvider getLoginUserInfoProvider() {
                        return new LoginUserInfoProvider() {
                            @Override
                            public UserInfoBuilder getLoginUserInfoBuilder() {
                                UserInfoBuilder builder = new UserInfoBuilder(true);
                                builder.setNickname("Ann");
                                builder.setUserId("u1");
                                builder.setToken("t1");
                                return builder;
                            }
                        };
                    }
                }).setAppletInitListener(ok -> {
                    initResults.add(ok);
                    return Unit.INSTANCE;
                }));
        return this;
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        try {
            stop();
        } catch (Exception e) {
            // after() cannot throw checked exceptions, so a shutdown failure is rethrown as an
            // assertion error.
            throw new AssertionError(e);
        }
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    public static String name(RecordedRequest request) {
        // Reads a clone of the body, so the buffer stays unread and the same request can be parsed
        // again by name(), body() or requests().
        return JSON.parseObject(request.getBody().clone().readUtf8()).getJSONObject("interface").getString("name");
    }

    public static JSONObject body(RecordedRequest request) {
        return JSON.parseObject(request.getBody().clone().readUtf8());
    }

    public List<RecordedRequest> requests(String pathOrApiName) {
        List<RecordedRequest> result = new ArrayList<>();
        for (RecordedRequest r : requests) {
            // A plain path such as /stat/api/track matches directly; an interface name matches the
            // /api requests whose body names it.
            if (r.getPath().equals(pathOrApiName) || (r.getPath().equals("/api") && name(r).equals(pathOrApiName))) {
                result.add(r);
            }
        }
        return result;
    }

    /** Platform answer {code:0, data}. */
    public static String ok(Object data) {
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("message", "ok");
        json.put("data", data);
        return json.toJSONString();
    }

    /** An applet item whose package (and icon, splash) this server hosts. */
    public JSONObject item(String appId, String md5, String version) {
        // For app7 with md5 m1, the package is served at /pkg/app7_m1.wgt, with the icon and
        // splash under /img/.
        files.put("/pkg/" + appId + "_" + md5 + ".wgt", wgt(appId, version));
        files.put("/img/" + appId + "-icon.png", new byte[]{1, 2, 3});
        files.put("/img/" + appId + "-splash.png", new byte[]{4, 5, 6});
        JSONObject info = new JSONObject();
        info.put("package_id", appId);
        info.put("package_md5", md5);
        info.put("package_url", url("/pkg/" + appId + "_" + md5 + ".wgt"));
        info.put("version", version);
        info.put("index_path", "pages/index/index");
        // Tests compare against environment 3 and status 1, or override them, as BackgroundTest
        // sets status 0.
        info.put("environment", 3);
        JSONObject item = new JSONObject();
        item.put("package_id", appId);
        item.put("icon", url("/img/" + appId + "-icon.png"));
        item.put("splash", url("/img/" + appId + "-splash.png"));
        item.put("status", 1);
        item.put("packageInfo", info);
        return item;
    }

    /** A minimal applet package: manifest.json and one page. */
    public static byte[] wgt(String appId, String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("manifest.json"));
                // For app7 and 1.0.0 the manifest reads
                // {"id":"app7","version":{"name":"1.0.0","code":"1"}}.
                zip.write(("{\"id\":\"" + appId + "\",\"version\":{\"name\":\"" + version + "\",\"code\":\"1\"}}").getBytes());
                zip.putNextEntry(new ZipEntry("pages/index/index.html"));
                zip.write("<p>hi</p>".getBytes());
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Releases a package through the SDK (records the installed md5/version). */
    public void install(String appId, String md5, String version) throws Exception {
        // The package is written to the cache directory first, because the release call takes a
        // file path.
        File file = new File(app.getCacheDir(), appId + "-" + md5 + ".wgt");
        Files.write(file.toPath(), wgt(appId, version));
        AppletsManager.releaseWgtToRunPath(new ParamsBuilder(app, appId).setAppletMD5(md5).setVersion(version), file.getPath(), true, null);
    }

    public static DCUniMPSDK.UniMP running(String appId) {
        // The cast gives access to configuration and receivedEvents; the result is null when the
        // applet is not running.
        return (DCUniMPSDK.UniMP) DCUniMPSDK.getInstance().getRunningApplet(appId);
    }

    public static List<String> events(DCUniMPSDK.UniMP applet) {
        List<String> names = new ArrayList<>();
        // Keeps only the event names, in arrival order, so they can be compared with expected
        // lists.
        for (android.util.Pair<String, Object> e : applet.receivedEvents) {
            names.add(e.first);
        }
        return names;
    }

    /** Like TestUtil.await, but also lets delayed main-looper work (e.g. 100 ms posts) come due. */
    public static void awaitDelayed(BooleanSupplier done) {
        TestUtil.await(() -> {
            // Each poll advances the main looper clock by 50 ms, so work posted with a 100 ms
            // delay runs after two polls.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }
}
