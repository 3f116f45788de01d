/*
 * Drives the AlrezaPlugin Cordova plugin the way a page would, through the App harness: each test
 * launches MainActivity under Robolectric, makes page calls with App.exec and checks both the text
 * sent back to the page and the messages logged under the plugin's tag. Permission tests answer
 * the microphone request through the shadow activity. Decoder and event-engine tests push signals
 * through NativeDecoder and wait with NativeDecoder.await before reading the page. EventEngine2,
 * Decoder and AudioDecoder are process-wide singletons, so listeners registered on them are
 * removed or isolated within the test that adds them.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alreza.AudioDecoder;
import com.alreza.Decoder;
import com.alreza.LogParams;
import com.alreza.NativeDecoder;
import com.alreza.eventengine.EventTimed;
import com.alreza.eventengine2.IEventEngine2;
import com.alreza.eventengine2.internal.EventEngine2;
import com.alreza.log.Logger;
import com.alreza.thrift.generated.EventSignal;
import com.alreza.thrift.generated.EventSignalType;

import host.App;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlrezaPluginTest {
    /**
     * Keeps only the message text of entries under the plugin's tag, in logged order, so whole
     * sequences can be compared with List.of.
     */
    private static List<String> pluginLog() {
        return ShadowLog.getLogsForTag("AlrezaPlugin").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Looks the plugin up by its service name in the activity's Cordova PluginManager; the cast
     * relies on that name mapping to an AlrezaPlugin.
     */
    private static AlrezaPlugin plugin(App app) {
        return (AlrezaPlugin) app.activity.getAppView().getPluginManager().getPlugin("AlrezaPlugin");
    }

    @Test
    public void echoLogsAndGetDateAnswersTheDate() {
        App app = App.launch(null);
        // Echo sends nothing back to the page, so the returned page text is empty while the
        // argument shows up in the log.
        assertEquals("", app.exec("echo", "[\"hello page\"]"));
        assertTrue(pluginLog().contains("hello page"));
        // App numbers callbacks per instance, so echo took AlrezaPlugin1 and getDate answers
        // AlrezaPlugin2; in Cordova's message format 's' marks a string payload, here a
        // Date.toString-style text.
        assertTrue(app.exec("getDate", "[]").matches("\\d+ S01 AlrezaPlugin2 s\\w{3} \\w{3} \\d{2} \\d{2}:\\d{2}:\\d{2} .*"));
    }

    @Test
    public void checkPermissionAnswersFalseWithoutTheMicrophone() {
        App app = App.launch(null);
        // In Cordova's encoding a boolean payload is 't' or 'f'.
        assertTrue(app.exec("checkPermission", "[]").endsWith("S01 AlrezaPlugin1 f"));
        assertFalse(pluginLog().contains("Failed to connect"));
    }

    /**
     * Launches a fresh app each time, so the callback id is AlrezaPlugin1 on every call; the
     * result is replayed with the recorded request code so the activity routes it back to the
     * plugin.
     */
    private static String answerPermissionRequest(int grant) {
        App app = App.launch(null);
        assertEquals("", app.exec("requestPermission", "[]"));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(app.activity).getLastRequestedPermission().requestCode;
        app.activity.onRequestPermissionsResult(code, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { grant });
        return app.page();
    }

    @Test
    public void requestPermissionAnswersTheGrantOrTheDenial() {
        assertTrue(answerPermissionRequest(PackageManager.PERMISSION_GRANTED).endsWith("S01 AlrezaPlugin1 t"));
        assertTrue(answerPermissionRequest(PackageManager.PERMISSION_DENIED).endsWith("S01 AlrezaPlugin1 f"));
    }

    @Test
    public void withTheMicrophoneTheUnlicensedDecoderIsSetUpButDoesNotDecodeNorPause() {
        // The grant has to come before launch, because the decoder setup that writes the two
        // failure messages runs during launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        App app = App.launch(null);
        assertTrue(app.exec("checkPermission", "[]").endsWith("S01 AlrezaPlugin1 t"));
        assertEquals(List.of("Failed to open token file: Token.json", "Failed to connect"), pluginLog());
        assertFalse(AudioDecoder.getInstance().isListening());

        // Resume and pause are only logged; without a token the decoder still never listens.
        app.exec("resume", "[]");
        assertFalse(AudioDecoder.getInstance().isListening());
        app.exec("pause", "[]");
        // A second checkPermission adds no new setup messages, as the final log comparison shows.
        app.exec("checkPermission", "[]");
        assertEquals(List.of("Failed to open token file: Token.json", "Failed to connect",
                "PAUSERESUME: Resume...", "PAUSERESUME: Pause"), pluginLog());
    }

    @Test
    public void configJsonIsReadFromTheFilesFolder() throws Exception {
        App app = App.launch(null);
        // Null until the file exists; the name is resolved under app/content/config in the files
        // directory.
        assertNull(plugin(app).loadJSONFromAsset("config.json"));
        File config = new File(app.activity.getFilesDir(), "app/content/config/config.json");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "{\"events\":[{\"id\":7},{\"id\":9}]}");
        assertEquals("{\"events\":[{\"id\":7},{\"id\":9}]}", plugin(app).loadJSONFromAsset("config.json"));
    }

    @Test
    public void behindTheLicenceSequencesAndPrioritiesReachTheDecoder() {
        // Created before the listener is installed, so messages from its creation are not
        // captured.
        Decoder.getInstance();
        List<String> decoderLog = new CopyOnWriteArrayList<>();
        // CopyOnWriteArrayList tolerates additions from threads other than the test thread.
        Logger.getInstance().setLoggerListener((String sender, LogParams params) -> decoderLog.add(sender + ": " + params.message));
        try {
            IEventEngine2 engine = EventEngine2.getInstance();
            // Sequence 7 with timeout 15 yields two configured keys; the priority entry (7, 0, 60)
            // yields [[7,0,60]].
            engine.registerEventSequence(7, "{\"id\":7}", 15);
            com.alreza.eventengine2.IPriority priority = engine.prioritySettingsFactory();
            priority.add(7, 0, 60);
            engine.setPrioritySettings(priority);
        } finally {
            // Runs even if a call throws, so the listener does not keep collecting in later tests.
            Logger.getInstance().unSetLoggerListener(null);
        }
        assertEquals(List.of("AudioDecoder: Configured alreza_EventProcessor_sequence_7 = {\"id\":7}",
                "AudioDecoder: Configured alreza_EventProcessor_timeout_7 = 15",
                "AudioDecoder: Configured alreza_EventProcessor_priorities = [[7,0,60]]"), decoderLog);
    }

    @Test
    public void detectedEventsOfRegisteredSequencesReachThePage() {
        App app = App.launch(null);
        EventEngine2 engine = EventEngine2.getInstance();
        // Authorising replaces the licence check so that signals reach registered listeners.
        engine.authorise(true);
        engine.registerListener(plugin(app));
        engine.registerEventSequence(7, "{\"id\":7}", 15);
        app.page();

        // Track 8 is not registered and must not reach the page; only track 7's Sync, Timed (event
        // 3) and Desync do.
        NativeDecoder.event("EventProcessor", new EventSignal(EventSignalType.Timed, 8, 1));
        NativeDecoder.event("EventProcessor", new EventSignal(EventSignalType.Sync, 7, 2));
        NativeDecoder.event("EventProcessor", new EventSignal(EventSignalType.Timed, 7, 3));
        NativeDecoder.event("EventProcessor", new EventSignal(EventSignalType.Desync, 7, 4));
        // Desync is the last signal sent, so once it is logged the earlier ones have been handled.
        NativeDecoder.await(() -> pluginLog().contains("EventDesync"));
        String page = app.page();
        assertTrue(page.contains("app.receivedEvent('sync',{track:7})"));
        assertTrue(page.contains("app.receivedEvent('event',{track:7,event:3});"));
        assertTrue(page.contains("app.receivedEvent('desync',{track:7})"));
        assertFalse(page.contains("track:8"));
        assertEquals(List.of("EventSync", "EventTimed", "EventDesync"), pluginLog());
        // Unregistering keeps the singleton engine from calling this plugin in later tests.
        engine.unregisterListener(plugin(app));
    }

    @Test
    public void decoderStateAndFailuresAreLogged() {
        App app = App.launch(null);
        Decoder decoder = Decoder.getInstance();
        decoder.registerListener(plugin(app));
        decoder.startDecoding();
        NativeDecoder.await(() -> pluginLog().contains("Hello!"));
        // Reports a failure through the decoder's private side; the plugin logs it with a "Failed:
        // " prefix.
        com.alreza.DecoderPrivate.getInstance().onFailed("no input");
        NativeDecoder.await(() -> pluginLog().contains("Failed: no input"));
        // Calls the plugin's listener method directly, without the engine, to check the event
        // message format.
        plugin(app).onEventEngineEvent(new EventTimed(3, 4));
        assertTrue(app.page().contains("app.receivedEvent('event',{track:3,event:4});"));
    }
}
