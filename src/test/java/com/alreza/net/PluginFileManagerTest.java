package com.alreza.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alreza.CheckedFilePreparedEventParamsNative;
import com.alreza.NativeDecoder;
import com.alreza.analyticsengine.internal.AnalyticsEngine;
import com.alreza.net.networkmanager.NetworkManager;
import com.alreza.net.networkmanager.QueuesCompleteListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PluginFileManagerTest {
    private final AnalyticsEngine engine = AnalyticsEngine.getInstance();
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        NetworkManager.Instance.setApplicationContext(RuntimeEnvironment.getApplication());
        engine.authorise(true);
    }

    @After
    public void tearDown() {
        NetworkManager.Instance.cancelAll();
        engine.setCommunicationSettings(null, -1, 1, true, 300000);
        server.stop();
    }

    /**
     * Writes the bytes to a file of that name in the app's files directory, replacing any earlier
     * content.
     */
    private static File prepared(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static void decoderPrepared(File... files) {
        // Collects the absolute path of each file into one event, so a single "Plugin" event
        // reports them all; "Plugin" also comes back as the upload's origin field.
        CheckedFilePreparedEventParamsNative params = new CheckedFilePreparedEventParamsNative();
        for (File file : files)
            params.AddCheckedFilePath(file.getAbsolutePath());
        NativeDecoder.event("Plugin", params);
    }

    @Test
    public void aPreparedFileIsUploadedToTheServerAndThenDeleted() throws Exception {
        // The bytes include 0 and 0xff, so the body is compared through ISO-8859-1, which maps
        // each byte to exactly one character.
        byte[] bytes = { 0x1f, (byte) 0x8b, 0, (byte) 0xff, 'x' };
        File file = prepared("prepared.gz", bytes);
        engine.setCommunicationSettings(server.url(), 0, 1, true, 300000);
        decoderPrepared(file);
        // The file disappearing is the sign that the upload has finished.
        NativeDecoder.await(() -> !file.exists());
        List<String> posted = server.posted();
        assertEquals(1, posted.size());
        String body = posted.get(0);
        assertTrue(body, body.contains("name=\"file\";filename=\"prepared.gz\"\r\nContent-Type: application/x-gzip\r\n\r\n"
                + new String(bytes, StandardCharsets.ISO_8859_1) + "\r\n"));
        assertTrue(body.contains("name=\"is_upload_origin\"\r\n\r\nPlugin\r\n"));
        // The end-user id field carries the engine's device id.
        assertTrue(body.contains("name=\"is_enduser_id\"\r\n\r\n" + engine.deviceId() + "\r\n"));
        // The timestamp must be a four-digit year followed by month, day, hours, minutes and
        // seconds in two digits each.
        assertTrue(body.matches("(?s).*name=\"is_upload_ts\"\r\n\r\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\r\n.*"));
    }

    @Test
    public void anAbandonedUploadDeletesItsFilesOnlyWhenToldTo() throws Exception {
        AtomicInteger done = new AtomicInteger();
        // Counts each time the manager's queues all complete, which signals that an abandoned
        // upload has been given up.
        QueuesCompleteListener listener = done::incrementAndGet;
        NetworkManager.Instance.registerQueuesCompleteListener(listener);
        try {
            File kept1 = prepared("kept1", new byte[] { 1 });
            File kept2 = prepared("kept2", new byte[] { 2 });
            // The stand-in refuses <url>/refused/upload; no attempt is allowed after the first.
            engine.setCommunicationSettings(server.url() + "/refused", 0, 0, false, 300000);
            decoderPrepared(kept1, kept2);
            NativeDecoder.await(() -> done.get() == 1);
            // Both files are still there after the queue drained, since this round was told not to
            // delete.
            assertTrue(kept1.exists() && kept2.exists());

            File deleted = prepared("deleted", new byte[] { 3 });
            // Same refused address, but now told to delete after the last attempt.
            engine.setCommunicationSettings(server.url() + "/refused", 0, 0, true, 300000);
            decoderPrepared(deleted);
            NativeDecoder.await(() -> done.get() == 2);
            assertFalse(deleted.exists());
            assertTrue(server.posted().isEmpty());
        } finally {
            NetworkManager.Instance.unregisterQueuesCompleteListener(listener);
        }
    }
}
