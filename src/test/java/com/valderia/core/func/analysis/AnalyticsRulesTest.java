/*
 * Rules of the analytics queue: events wait until the upload count is reached and then go in one
 * batch, a failed upload keeps its events for the next batch, and events carry the server time
 * from the measured clock offset.
 */
package com.valderia.core.func.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valderia.core.CoreTestSupport;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.func.analysis.comman.Event;
import com.valderia.core.func.analysis.comman.UploadManager;
import com.valderia.core.func.analysis.db.StorageManager;
import com.valderia.core.network.CoreUrlManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Each test starts after analytics is initialised and drained, logs uniquely named events and
 * reads back what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {
    /**
     * The application from the shared setup, used as the context for init and events.
     */
    private Application app;

    @Before
    public void setUp() {
        app = CoreTestSupport.setUp();
        // Init runs before every test, and each test relies on analytics being started here.
        ModuleAnalysis.init(app, JMConfiguration.init("1001"), CoreUrlManager.getAnalyzeHost(), CoreUrlManager.getAnalyzeFlow());
        // Analytics starts asynchronously: wait until a probe event has gone through, which also
        // sends anything still pending from earlier work.
        String probe = unique("setup_probe");
        ModuleAnalysis.logCustomEvent(probe, null);
        assertTrue(CoreTestSupport.await(() -> CoreTestSupport.receivedEvent(probe) != null, 20000));
        // Waits for the local store to empty; the result is not checked.
        CoreTestSupport.await(() -> StorageManager.getInstance().getEventNumber() == 0, 10000);
    }

    @After
    public void tearDown() {
        // An upload count of 1 sends each event on its own, the setting the other tests and the
        // setup probe expect.
        JMData.setStableUploadMaxCount(1);
        // Drops the failure flag, so a test that stopped halfway does not leave the server
        // refusing uploads.
        StubServer.start().store("analytics").remove("unavailable");
    }

    private static String unique(String name) {
        return name + "_" + System.nanoTime();
    }

    @Test
    public void eventsWaitForUploadCountThenGoInOneBatch() {
        // With a count of 3, the first two events wait and 1.5 s shows nothing uploaded.
        JMData.setStableUploadMaxCount(3);
        String a = unique("batch_a"), b = unique("batch_b"), c = unique("batch_c");
        ModuleAnalysis.logCustomEvent(a, null);
        ModuleAnalysis.logCustomEvent(b, null);
        assertFalse(CoreTestSupport.await(() -> CoreTestSupport.receivedEvent(a) != null, 1500));

        ModuleAnalysis.logCustomEvent(c, null);
        // The third event reaches the count, so all three go together and the wait is on the last
        // one.
        assertTrue(CoreTestSupport.await(() -> CoreTestSupport.receivedEvent(c) != null, 15000));
        JSONObject first = CoreTestSupport.receivedEvent(a);
        assertNotNull(first);
        assertNotNull(CoreTestSupport.receivedEvent(b));
        int ia = first.optInt("event_index");
        // Indexes are consecutive in logging order, e.g. 40, 41 and 42.
        assertEquals(ia + 1, CoreTestSupport.receivedEvent(b).optInt("event_index"));
        assertEquals(ia + 2, CoreTestSupport.receivedEvent(c).optInt("event_index"));
    }

    @Test
    public void failedUploadKeepsEventsForNextBatch() {
        StubServer server = StubServer.start();
        // Counts earlier upload requests, so the wait below sees a request made by this test.
        int requestsBefore = server.received("clientlog/light_client_log").size();
        // The flag makes the server refuse uploads.
        server.store("analytics").put("unavailable", true);
        String lost = unique("retry_a");
        ModuleAnalysis.logCustomEvent(lost, null);
        // A request does arrive, yet the event is not stored, because the upload failed.
        assertTrue(CoreTestSupport.await(() -> server.received("clientlog/light_client_log").size() > requestsBefore, 15000));
        assertFalse(CoreTestSupport.await(() -> CoreTestSupport.receivedEvent(lost) != null, 500));

        server.store("analytics").remove("unavailable");
        String next = unique("retry_b");
        ModuleAnalysis.logCustomEvent(next, null);
        // With the server back, the next batch goes through.
        assertTrue(CoreTestSupport.await(() -> CoreTestSupport.receivedEvent(next) != null, 15000));
        // The failed event went out again with the later batch.
        assertNotNull(CoreTestSupport.receivedEvent(lost));
    }

    @Test
    public void eventsCarryServerTimeFromClockOffset() {
        StubServer server = StubServer.start();
        UploadManager upload = UploadManager.getInstance();
        try {
            // An offset of 3600 s, one hour ahead of the client.
            server.store("analytics").put("clockOffsetSeconds", 3600L);
            upload.initServerTime(app);
            // Waits until the measured offset is within 1 s of 3600, e.g. client 1000 and server
            // 4600.
            assertTrue(CoreTestSupport.await(() -> Math.abs(upload.getServerTime() - upload.getClientTime() - 3600) <= 1, 10000));

            JSONObject data = new Event("clock_check", app).getData();
            long time = Long.parseLong(data.optString("time"));
            long serverTime = Long.parseLong(data.optString("server_time"));
            // A new event carries the same one-hour gap between its time and server_time.
            assertTrue(Math.abs(serverTime - time - 3600) <= 1);
        } finally {
            server.store("analytics").remove("clockOffsetSeconds");
            // Removes the offset and measures again, waiting until server and client agree within
            // 1 s, so later events do not carry the hour.
            upload.initServerTime(app);
            CoreTestSupport.await(() -> Math.abs(upload.getServerTime() - upload.getClientTime()) <= 1, 10000);
        }
    }
}
