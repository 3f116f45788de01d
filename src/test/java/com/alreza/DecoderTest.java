/*
 * Tests drive the decoder singleton, the listener decoupler and the second event engine, and
 * record every callback as a string in a CopyOnWriteArrayList, because callbacks arrive on other
 * threads. Each step is followed by NativeDecoder.await, which idles the main looper until the
 * list reaches the expected size, so entries are appended in the order the steps ran. Failures and
 * processor events are injected from the test side, through DecoderPrivate and through
 * NativeDecoder's director up-calls, and are not produced by a real decoder.
 */
package com.alreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alreza.eventengine.EventEngineEvent;
import com.alreza.eventengine2.IEventEngine2Listener;
import com.alreza.eventengine2.internal.EventEngine2;
import com.alreza.thrift.generated.EventSignal;
import com.alreza.thrift.generated.EventSignalType;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {
    /**
     * Implements both the decoder and the event engine listener so one recorder serves every test
     * here, and DecoderTokenTest reuses it as a listener with no token callback.
     */
    static class Heard implements DecoderListener, IEventEngine2Listener {
        final List<String> heard = new CopyOnWriteArrayList<>();
        public void onDecoderFailed(String message, Date failureTime) { heard.add("failed " + message); }
        public void onDecoderConfidenceChanged(DecoderConfidence c) { heard.add("confidence"); }
        public void onDecoderStartedListening() { heard.add("listening"); }
        public void onDecoderResetComplete() { heard.add("reset"); }
        public void onDecoderIdle() { heard.add("idle"); }
        /**
         * An event is recorded as its simple class name plus trackId/id, so a Timed signal with 7
         * and 3 becomes "EventTimed 7/3".
         */
        public void onEventEngineEvent(EventEngineEvent e) { heard.add(e.getClass().getSimpleName() + " " + e.trackId + "/" + e.id); }
    }

    @Test
    public void listenersHearTheDecoderStartStopAndFail() {
        Decoder decoder = Decoder.getInstance();
        decoder.setApplicationContext(RuntimeEnvironment.getApplication());
        Heard listener = new Heard();
        decoder.registerListener(listener);
        decoder.startDecoding();
        // Waiting for the first entry before stopping makes "listening" land ahead of "idle",
        // which the final list comparison depends on.
        NativeDecoder.await(() -> listener.heard.size() == 1);
        decoder.stopDecoding();
        NativeDecoder.await(() -> listener.heard.size() == 2);
        // The failure is raised directly on DecoderPrivate, and Heard prefixes its message with
        // "failed ".
        DecoderPrivate.getInstance().onFailed("no microphone");
        NativeDecoder.await(() -> listener.heard.size() == 3);
        assertEquals(List.of("listening", "idle", "failed no microphone"), listener.heard);
    }

    @Test
    public void aCallbackQueuedBeforeTheThreadWaitsIsDeliveredAndAnInterruptEndsTheThread() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        AudioDecoder audioDecoder = AudioDecoder.getInstance();
        AudioDecoderListenerDecoupler decoupler = new AudioDecoderListenerDecoupler(audioDecoder, new IAudioDecoderListener() {
            @Override
            public void onStartListening() { heard.add("listening"); }
        });
        try {
            // The callback is queued before any thread runs the decoupler, so the test checks that
            // a queued callback is still delivered once run starts.
            decoupler.onStartListening();
            Thread thread = new Thread(decoupler);
            thread.start();
            NativeDecoder.await(() -> heard.size() == 1);
            thread.interrupt();
            // The join is bounded at five seconds, so a thread that ignores the interrupt fails
            // the isAlive check instead of hanging the test.
            thread.join(5000);
            assertFalse(thread.isAlive());
        } finally {
            // Runs even when an assertion fails, so the shared AudioDecoder singleton does not
            // keep this decoupler for later tests.
            audioDecoder.unRegisterDecoderListener(decoupler);
        }
    }

    @Test
    public void aProcessorEventReachesAnAuthorisedEngine() {
        // The refusal of an engine to an unlicensed decoder is in DecoderTokenTest.
        Decoder.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        Heard listener = new Heard();
        EventEngine2 engine = EventEngine2.getInstance();
        // The licence is granted directly, so no token is involved in this test.
        engine.authorise(true);
        engine.registerListener(listener);
        engine.registerEventSequence(7, "{\"id\":7}", 15);
        // The expected "EventTimed 7/3" shows that 7 becomes the event's trackId and 3 its id,
        // matching the sequence registered under 7.
        EventSignal signal = new EventSignal(EventSignalType.Timed, 7, 3);
        // The signal is wrapped in ISThriftParams, turned into its native form and delivered
        // through the decoupler's director up-call.
        NativeDecoder.event("EventProcessor", signal);
        NativeDecoder.await(() -> listener.heard.size() == 1);
        assertEquals("EventTimed 7/3", listener.heard.get(0));
    }
}
