/*
 * Runs DownloadManager.download against a MockWebServer. Two requests for the same file name made
 * while one is in flight share the same fetch, and a later request is answered from the file
 * already on disk. An HTTP error comes back as DownloadApiErr carrying the status, and a chunked
 * body with no length keeps progress within 0 to 100. Callbacks add tagged events to lists that
 * each test polls with await, since the downloads finish off the test thread.
 */
package com.dranotec.heracles.hybrid.download;

import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotec.heracles.hybrid.code.DownloadApiErr;
import com.dranotec.heracles.hybrid.code.HybridCode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final MockWebServer server = new MockWebServer();
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Every download in these tests writes into this subdirectory of the cache directory.
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadsMergesSameNameAndAnswersFromCache() throws Exception {
        // The 200 ms body delay keeps the first download in flight when the second request for the
        // same name arrives, so the second has to be merged with it.
        server.enqueue(new MockResponse().setBody("wgt-bytes").setBodyDelay(200, java.util.concurrent.TimeUnit.MILLISECONDS));
        String url = server.url("/pkg/a.wgt").toString();
        List<String> events = new ArrayList<>();

        DownloadManager.INSTANCE.download(builder(url, "a.wgt", "first", events));
        DownloadManager.INSTANCE.download(builder(url, "a.wgt", "second", events));
        // The second caller gets a loading event instead of its own pre event, and both callers
        // finish with fromCache false.
        await(() -> events.contains("second:done:false"));
        assertTrue(events.contains("first:pre"));
        assertTrue(events.contains("second:loading"));
        assertTrue(events.contains("first:done:false"));
        assertEquals("wgt-bytes", new String(Files.readAllBytes(new File(dir, "a.wgt").toPath())));
        // The ".download" temporary file must be gone once the content sits under its final name.
        assertFalse(new File(dir, "a.wgt.download").exists());

        // The same URL and name again must finish with fromCache true, and the server must still
        // have seen only one request.
        DownloadManager.INSTANCE.download(builder(url, "a.wgt", "third", events));
        await(() -> events.contains("third:done:true"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void httpErrorReportsApiErrorWithStatus() {
        server.enqueue(new MockResponse().setResponseCode(404));
        List<HybridCode> failed = new ArrayList<>();
        DownloadManager.INSTANCE.download(new DownloadParamsBuilder(server.url("/x.png").toString(), dir.getPath(), "x.png")
                .setOnDownloadFailed(code -> { failed.add(code); return Unit.INSTANCE; }));
        await(() -> !failed.isEmpty());
        assertTrue(failed.get(0) instanceof DownloadApiErr);
        assertEquals(404, failed.get(0).getBizCode());
        // A failed download leaves no file under the target name.
        assertFalse(new File(dir, "x.png").exists());
    }

    @Test
    public void chunkedBodyWithoutLengthReportsNoNegativeProgress() {
        // Sent in 4-byte chunks, the body has no Content-Length, so no percentage can come from a
        // total; every reported value must still lie between 0 and 100.
        server.enqueue(new MockResponse().setChunkedBody("chunked-bytes", 4));
        List<Integer> progress = new ArrayList<>();
        List<String> events = new ArrayList<>();
        DownloadManager.INSTANCE.download(builder(server.url("/c.wgt").toString(), "c.wgt", "c", events)
                .setOnDownloadProgress(p -> { progress.add(p); return Unit.INSTANCE; }));
        await(() -> events.contains("c:done:false"));
        assertTrue(progress.toString(), progress.stream().allMatch(p -> p >= 0 && p <= 100));
    }

    /**
     * Params for the shared directory whose callbacks append "tag:pre", "tag:loading" and
     * "tag:done:" plus the fromCache flag to events.
     */
    private DownloadParamsBuilder builder(String url, String name, String tag, List<String> events) {
        return new DownloadParamsBuilder(url, dir.getPath(), name)
                .setOnDownloadPre(() -> { events.add(tag + ":pre"); return Unit.INSTANCE; })
                .setOnDownloadLoading(() -> { events.add(tag + ":loading"); return Unit.INSTANCE; })
                .setOnDownloadSuccess((path, fromCache) -> { events.add(tag + ":done:" + fromCache); return Unit.INSTANCE; });
    }
}
