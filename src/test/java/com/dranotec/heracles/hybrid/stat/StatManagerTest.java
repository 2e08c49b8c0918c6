/*
 * Checks under Robolectric that StatManager.track sends a POST to /stat/api/track with the device
 * headers and the event as the first entry of a records array. The HybridTestSupport rule records
 * the requests, and the test polls with await because the request may arrive after track returns.
 */
package com.dranotec.heracles.hybrid.stat;

import static com.dranotec.heracles.hybrid.HybridTestSupport.body;
import static com.dranotec.heracles.hybrid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.HybridTestSupport;

import java.util.Collections;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatManagerTest {
    @Rule
    public final HybridTestSupport t = new HybridTestSupport();

    @Test
    public void trackPostsTheRecordWithDeviceHeaders() {
        StatManager.track("page_view", Collections.singletonMap("page", "home"));
        // Polls until at least one request has reached the path, so get(0) on the next line cannot
        // fail on an empty list.
        await(() -> !t.requests("/stat/api/track").isEmpty());
        RecordedRequest request = t.requests("/stat/api/track").get(0);
        assertEquals("POST", request.getMethod());
        assertEquals("heracles", request.getHeader("platform"));
        assertEquals("Android", request.getHeader("os"));
        // For device and session-id the test only requires a non-empty value, so it does not
        // depend on what those values are.
        assertFalse(request.getHeader("device").isEmpty());
        assertFalse(request.getHeader("session-id").isEmpty());
        // Only the first record is checked, so a send that batches more records still passes.
        JSONObject record = body(request).getJSONArray("records").getJSONObject(0);
        assertEquals("page_view", record.getString("eventName"));
        assertEquals("home", record.getJSONObject("eventProp").getString("page"));
        assertEquals("u1", record.getString("eventJid"));
    }
}
