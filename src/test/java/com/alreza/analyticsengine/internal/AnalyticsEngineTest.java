/*
 * Tests AnalyticsEngine as a bridge in both directions. Setters are forwarded to the decoder, and
 * the test observes them through the logger messages the decoder writes under the sender
 * "AudioDecoder". Events pushed through NativeDecoder reach listeners converted: an AudioSignal
 * becomes a level, token events carry the decoder's current token, partial codewords become
 * ISPartialCodewordParams, and other Thrift messages are dropped. setUp authorises and registers
 * the shared listener and tearDown removes it, because the engine is a singleton.
 */
package com.alreza.analyticsengine.internal;

import static org.junit.Assert.assertEquals;

import com.alreza.AudioProcessorIdleStatusParamsNative;
import com.alreza.DecoderPrivate;
import com.alreza.DecoderToken;
import com.alreza.GPSInfo;
import com.alreza.GSMInfo;
import com.alreza.GenericProcessorEventParamsNative;
import com.alreza.IProcessorEventParams;
import com.alreza.IProcessorStatusParams;
import com.alreza.ISPartialCodewordParams;
import com.alreza.NativeDecoder;
import com.alreza.TokenEventParams;
import com.alreza.TokenEventParamsNative;
import com.alreza.analyticsengine.IAnalyticsEngineListener;
import com.alreza.analyticsengine.IAnalyticsEngineListenerWithOptionals;
import com.alreza.analyticsengine.ISAudioSignal;
import com.alreza.log.Logger;
import com.alreza.log.LoggerListener;
import com.alreza.thrift.generated.AudioSignal;
import com.alreza.thrift.generated.EventSignal;
import com.alreza.thrift.generated.EventSignalType;
import com.alreza.thrift.generated.PartialCodewordSignal;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEngineTest {
    /**
     * Levels, statuses and audio support are recorded as strings, while processor events are
     * stored as the params object, so tests can cast and inspect them.
     */
    static class Heard implements IAnalyticsEngineListener {
        final List<Object> heard = new CopyOnWriteArrayList<>();
        public void onLevelMeasured(short level) { heard.add("level " + level); }
        public void onProcessorEvent(String name, IProcessorEventParams params) { heard.add(params); }
        public void onProcessorStatusChanged(String name, IProcessorStatusParams params) { heard.add("status " + name + ": " + params.GetDescription()); }
        public void onAudioSupport(int rate) { heard.add("support " + rate); }
    }

    /**
     * Adds the optional callback that receives the whole audio signal.
     */
    static class HeardWithOptionals extends Heard implements IAnalyticsEngineListenerWithOptionals {
        public void audioSignalReceived(ISAudioSignal signal) { heard.add(signal); }
    }

    private final AnalyticsEngine engine = AnalyticsEngine.getInstance();
    private final Heard listener = new Heard();

    @Before
    public void setUp() {
        engine.authorise(true);
        engine.registerListener(listener);
    }

    @After
    public void tearDown() {
        engine.unregisterListener(listener);
    }

    /** Each public field of actual holds the value of the field of that name in expected. */
    private static void assertSameFields(Object expected, Object actual) throws Exception {
        // Each public field of actual is looked up by name in expected; a name missing from
        // expected throws NoSuchFieldException, and extra fields in expected go unchecked.
        for (Field field : actual.getClass().getFields())
            assertEquals(field.getName(), expected.getClass().getField(field.getName()).get(expected), field.get(actual));
    }

    @Test
    public void forwardsToTheDecoderAndBroadcastsWhatTheDecoderHears() {
        List<String> logged = new CopyOnWriteArrayList<>();
        // Only the decoder's messages are kept, so log lines from other senders do not upset the
        // ordered comparison.
        LoggerListener log = (sender, params) -> { if (sender.equals("AudioDecoder")) logged.add(params.message); };
        Logger.getInstance().setLoggerListener(log);
        // The original device id is saved and restored in finally, so later tests see it
        // unchanged.
        int deviceId = engine.deviceId();
        try {
            engine.setDeviceId(42);
            engine.updateGSMInfo(new GSMInfo());
            engine.updateGPSInfo(new GPSInfo());
            engine.startUpdateNTPInfo();
            engine.prepareData();
        } finally {
            Logger.getInstance().unSetLoggerListener(log);
            engine.setDeviceId(deviceId);
        }
        // The log order matches the call order, so each setter is forwarded before it returns.
        assertEquals(List.of("Device id set to 42", "GSM information updated", "GPS information updated",
                "Network time update requested", "Preparing data"), logged);

        NativeDecoder.statusChanged("proc", new AudioProcessorIdleStatusParamsNative("proc"));
        NativeDecoder.audioSupport(44100);
        // The AudioSignal reaches the listener as "level 12", taken from its first argument.
        NativeDecoder.event("Proc", new AudioSignal((short) 12, 1, 2, 3, true, 4));
        NativeDecoder.event("Proc", new GenericProcessorEventParamsNative("generic"));
        // All four callbacks come from the decoder's listener thread, so the test waits for the
        // count before asserting.
        NativeDecoder.await(() -> listener.heard.size() == 4);
        assertEquals(List.of("status proc: proc is idle", "support 44100", "level 12"), listener.heard.subList(0, 3));
        assertEquals("generic", ((IProcessorEventParams) listener.heard.get(3)).GetParamsDescription());
    }

    @Test
    public void tokenEventsTakeTheDecodersTokenPartialCodewordsAreConvertedOtherThriftIsDropped() throws Exception {
        // The EventSignal is dropped, so only the token event and the partial codeword are
        // recorded.
        NativeDecoder.event("Proc", new EventSignal(EventSignalType.Timed, 9999, 1));
        // The token id and state passed natively are replaced by the decoder's current token,
        // which is what the assertions compare against.
        NativeDecoder.event("Proc", new TokenEventParamsNative("x", 2));
        PartialCodewordSignal partial = new PartialCodewordSignal("plugin", 1, 2, 3L, 4L, 5L, 6L, 7, 8.5, 9.5, 10, 11, 12, 13L);
        NativeDecoder.event("Proc", partial);
        NativeDecoder.await(() -> listener.heard.size() == 2);

        DecoderToken token = DecoderPrivate.getInstance().currentToken();
        TokenEventParams tokenEvent = (TokenEventParams) listener.heard.get(0);
        assertEquals(token.tokenId, tokenEvent.tokenId);
        // The event's state is an int, so the token's enum state is compared through asInt.
        assertEquals(token.tokenState.asInt(), tokenEvent.tokenState);
        assertSameFields(partial, (ISPartialCodewordParams) listener.heard.get(1));
    }

    @Test
    public void onlyListenersWithOptionalsGetTheWholeAudioSignal() throws Exception {
        HeardWithOptionals optional = new HeardWithOptionals();
        engine.registerListener(optional);
        try {
            AudioSignal signal = new AudioSignal((short) 7, 10, 20, 3, true, 123456789L);
            NativeDecoder.event("Proc", signal);
            NativeDecoder.await(() -> optional.heard.size() == 2);
            // The plain listener receives only the level, while the listener with optionals
            // receives the level first and then the whole signal with every public field intact.
            assertEquals(List.of("level 7"), listener.heard);
            assertEquals("level 7", optional.heard.get(0));
            assertSameFields(signal, (ISAudioSignal) optional.heard.get(1));
        } finally {
            engine.unregisterListener(optional);
        }
    }
}
