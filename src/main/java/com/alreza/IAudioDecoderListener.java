/*
 * Java wrapper for the native audio decoder listener, reached through
 * NativeAudioDecoderListenerJNI by a stored native pointer. Each on* method passes its call and
 * arguments to the native object. The public constructor creates the native object and connects it
 * back to this Java instance. Ownership methods keep the Java flag and the native side in step.
 */
package com.alreza;

/**
 * Wrapper for the native audio decoder listener callbacks
 */
public class IAudioDecoderListener {
    /**
     * True when this wrapper must free the native object on delete.
     */
    protected transient boolean swigCMemOwn;

    private transient long swigCPtr;

    protected IAudioDecoderListener(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(IAudioDecoderListener obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        // Frees the native object only if owned; zeroing the pointer makes repeated calls and the
        // finalizer do nothing.
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                NativeAudioDecoderListenerJNI.delete_IAudioDecoderListener(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    protected void swigDirectorDisconnect() {
        // Ownership is cleared first, so delete only zeroes the pointer and does not free the
        // native object.
        swigCMemOwn = false;
        delete();
    }

    public void swigReleaseOwnership() {
        swigCMemOwn = false;
        // Clears the Java flag and tells the native side, so the native object is not freed from
        // Java.
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
        swigCMemOwn = true;
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_change_ownership(this, swigCPtr, true);
    }

    public void onResetComplete() {
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_onResetComplete(swigCPtr, this);
    }

    public void onStartIdle() {
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_onStartIdle(swigCPtr, this);
    }

    public void onInitialisationComplete() {
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_onInitialisationComplete(swigCPtr, this);
    }

    public void onStartListening() {
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_onStartListening(swigCPtr, this);
    }

    public void onProcessorEvent(String sender, IProcessorEventParamsNative params) {
        // Passes both the params' native pointer and the wrapper itself.
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_onProcessorEvent(swigCPtr, this, sender, IProcessorEventParamsNative.getCPtr(params), params);
    }

    public void onProcessorStatusChanged(String sender, IProcessorStatusParamsNative params) {
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_onProcessorStatusChanged(swigCPtr, this, sender, IProcessorStatusParamsNative.getCPtr(params), params);
    }

    public void onNTPRequired() {
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_onNTPRequired(swigCPtr, this);
    }

    public void onFailed(FailureParamsNative params) {
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_onFailed(swigCPtr, this, FailureParamsNative.getCPtr(params), params);
    }

    public void onAudioSupport(int sampleRate) {
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_onAudioSupport(swigCPtr, this, sampleRate);
    }

    public IAudioDecoderListener() {
        this(NativeAudioDecoderListenerJNI.new_IAudioDecoderListener(), true);
        // After the owning native object is created, this Java instance is connected to it.
        NativeAudioDecoderListenerJNI.IAudioDecoderListener_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

}
