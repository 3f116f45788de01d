package com.alreza;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the native decoder's part in tests: what it sends reaches the decoder through the
 * SwigDirector up-calls, as SWIG's directors deliver it.
 */
public class NativeDecoder {
    /** Sent params stay reachable, so their native objects outlive the decoder's listener thread. */
    private static final List<Object> sent = new ArrayList<>();

    /** Sends a processor event holding a Thrift message. */
    public static void event(String sender, Object thriftMessage) {
        event(sender, new ISThriftParams(thriftMessage).makeNative());
    }

    public static void event(String sender, IProcessorEventParamsNative params) {
        sent.add(params);
        NativeAudioDecoderListenerJNI.SwigDirector_IAudioDecoderListener_onProcessorEvent(DecoderPrivate.getInstance().mDecoupler, sender, IProcessorEventParamsNative.getCPtr(params));
    }

    public static void statusChanged(String sender, IProcessorStatusParamsNative params) {
        sent.add(params);
        NativeAudioDecoderListenerJNI.SwigDirector_IAudioDecoderListener_onProcessorStatusChanged(DecoderPrivate.getInstance().mDecoupler, sender, IProcessorStatusParamsNative.getCPtr(params));
    }

    public static void audioSupport(int sampleRate) {
        NativeAudioDecoderListenerJNI.SwigDirector_IAudioDecoderListener_onAudioSupport(DecoderPrivate.getInstance().mDecoupler, sampleRate);
    }

    /** Waits up to five seconds for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(5_000_000);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not met within 5 s", condition.getAsBoolean());
    }
}
