package com.alreza.net.networkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.alreza.NativeDecoder;
import com.alreza.net.AsyncRequest;
import com.alreza.net.UploadFile;
import com.alreza.net.networkmanager.NetworkManager.RequestType;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private final NetworkManager nm = NetworkManager.Instance;
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final RequestCompleteListener listener = (url, params, file, code, message, data) -> heard.add(code + " " + url.replaceAll("^http://[^/]+", "") + (params.containsKey("deleteAfterMaxUploadAttempts") ? " deleteAfter=" + params.get("deleteAfterMaxUploadAttempts") : ""));
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        nm.setApplicationContext(RuntimeEnvironment.getApplication());
        nm.setCommunicationSettings(server.url(), 0, 1, true, 300000);
    }

    @After
    public void tearDown() {
        nm.cancelAll();
        nm.setCommunicationSettings(null, -1, 1, true, 300000);
        server.stop();
    }

    /**
     * One-entry params whose value identifies the request in the posted multipart bodies.
     */
    private static HashMap<String, Object> params(String value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("k", value);
        return params;
    }

    @Test
    public void queuedRequestsArePostedOneAtATimeInQueueOrderAndHeard() {
        List<String> complete = new CopyOnWriteArrayList<>();
        QueuesCompleteListener done = () -> complete.add("done");
        nm.registerQueuesCompleteListener(done);
        try {
            // Holding the manager keeps the first request from completing until all are queued.
            synchronized (nm) {
                nm.request(RequestType.ConfigRequest, params("first"), listener);
                nm.request(RequestType.ConfigRequest, params("third"), listener);
                nm.request(RequestType.UidRequest, params("second"), listener);
                // All three are still queued while the monitor is held.
                assertEquals(3, nm.totalRequests());
            }
            NativeDecoder.await(() -> !complete.isEmpty());
            // The Uid request, queued last, is heard between the two config requests.
            assertEquals(List.of("200 /config", "200 /uid", "200 /config"), heard);
            assertEquals(List.of("done"), complete);
            List<String> posted = server.posted();
            String[] order = { "first", "second", "third" };
            for (int i = 0; i < 3; i++) {
                // The posted bodies show the same order by their k values: first, second, third.
                assertTrue(posted.get(i), posted.get(i).contains("Content-Disposition: form-data; name=\"k\"\r\n\r\n" + order[i] + "\r\n"));
                // Each request went out on its first attempt.
                assertTrue(posted.get(i).contains("name=\"upload_attempt\"\r\n\r\n1\r\n"));
            }
        } finally {
            nm.unregisterQueuesCompleteListener(done);
        }
    }

    @Test
    public void aRefusedRequestIsRetriedByItsAlarmWithDoublingBackoffThenAbandoned() throws Exception {
        List<String> failed = new CopyOnWriteArrayList<>();
        UploadFailedListener failedListener = (url, code, message) -> failed.add(code + " " + message);
        nm.registerUploadFailedListener(failedListener);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        try {
            nm.request(RequestType.UidRequest, params("v"), listener, server.url() + "/missing");
            NativeDecoder.await(() -> alarms.peekNextScheduledAlarm() != null);
            // 4xx/5xx: 10 min first, kept in the queue, its listener not yet told.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // The delay is measured from the shadow clock's current elapsed time.
            assertEquals(600000, alarm.triggerAtTime - SystemClock.elapsedRealtime());
            assertEquals(List.of("404 Not Found"), failed);
            assertEquals(1, nm.requests(RequestType.UidRequest));
            assertTrue(heard.isEmpty());

            // The retry is what the alarm's broadcast starts; the requeued request takes the
            // attempts allowed now.
            nm.setCommunicationSettings(server.url(), 0, 0, true, 300000);
            // Sending the alarm's PendingIntent does what the alarm would do when it fires.
            alarm.operation.send();
            NativeDecoder.await(() -> failed.size() == 2 && alarms.peekNextScheduledAlarm() != null);
            alarm = alarms.getNextScheduledAlarm();
            // The second delay is 1200000 ms, double the first 600000.
            assertEquals(1200000, alarm.triggerAtTime - SystemClock.elapsedRealtime());

            // No attempts are allowed now, so this third failure abandons the request.
            alarm.operation.send();
            NativeDecoder.await(() -> !heard.isEmpty());
            // Only when the request is abandoned is its listener told, with deleteAfter=true from
            // the settings.
            assertEquals(List.of("400 /missing deleteAfter=true"), heard);
            assertEquals(3, failed.size());
            assertEquals(0, nm.totalRequests());
            // An abandoned request leaves nothing queued and no alarm behind.
            assertNull(alarms.peekNextScheduledAlarm());
        } finally {
            nm.unregisterUploadFailedListener(failedListener);
        }
    }

    @Test
    public void anUploadWhoseFileCannotBeReadFailsInsteadOfGoingOutWithoutIt() {
        List<String> failed = new CopyOnWriteArrayList<>();
        UploadFailedListener failedListener = (url, code, message) -> failed.add(code + " " + url);
        nm.registerUploadFailedListener(failedListener);
        try {
            // The upload names a file the test never creates, so there is nothing to read.
            nm.requestUpload("plugin", params("v"), new UploadFile(new File("missing.gz"), "file", "upload"), listener);
            NativeDecoder.await(() -> !failed.isEmpty());
            assertEquals("-1 " + server.url() + "/upload", failed.get(0));
            assertTrue(heard.isEmpty());
            // The failed upload stays queued for its plugin.
            assertEquals(1, nm.uploadRequestsForPlugin("plugin"));
        } finally {
            nm.unregisterUploadFailedListener(failedListener);
        }
    }

    @Test
    public void aTokenRequestIsOneGetWhoseRefusalIsHeardAs204() {
        synchronized (nm) {
            // Two token requests made while the monitor is held leave only one TokenRequest
            // queued.
            nm.requestToken(server.url(), "abc", "dev1", listener);
            nm.requestToken(server.url(), "def", "dev2", listener);
            assertEquals(1, nm.requests(RequestType.TokenRequest));
        }
        NativeDecoder.await(() -> !heard.isEmpty());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String answer = heard.get(0);
        assertTrue(answer, answer.startsWith("204 /app/" + pkg + "/token?"));
        // The first request's md5 is kept, and the device id is sent upper-cased, so dev1 becomes
        // DEV1.
        assertTrue(answer, answer.contains("md5=abc") && answer.contains("deviceId=DEV1"));
        assertTrue(server.posted().isEmpty());
        assertEquals(0, nm.totalRequests());
    }

    @Test
    public void aTwoHundredWithoutTheServerHeaderIsRefusedAs503UnlessTheRequestIsCustom() throws Exception {
        // A second server on a free loopback port (port 0 picks one) that answers every path with
        // 200, no body and no extra headers.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        other.start();
        List<String> failed = new CopyOnWriteArrayList<>();
        UploadFailedListener failedListener = (url, code, message) -> failed.add(code + " " + message);
        nm.registerUploadFailedListener(failedListener);
        try {
            String url = "http://127.0.0.1:" + other.getAddress().getPort() + "/config";
            // With no retries and no deletion allowed, the refused request is abandoned at once
            // with deleteAfter=false.
            nm.setCommunicationSettings(server.url(), 0, 0, false, 300000);
            nm.request(RequestType.ConfigRequest, params("v"), listener, url);
            NativeDecoder.await(() -> heard.size() == 1);
            nm.requestForURL(url, params("v"), listener, null);
            NativeDecoder.await(() -> heard.size() == 2);
            // The queued config request counts the 200 as a 503 failure for the missing header,
            // while the custom requestForURL lets the 200 through.
            assertEquals(List.of("503 " + AsyncRequest.IS_HEADER_MISSING_MSG), failed);
            // The abandoned request is heard as 400 and the custom one as 200.
            assertEquals(List.of("400 /config deleteAfter=false", "200 /config"), heard);
        } finally {
            nm.unregisterUploadFailedListener(failedListener);
            // stop(0) shuts the second server down without waiting for open exchanges.
            other.stop(0);
        }
    }
}
