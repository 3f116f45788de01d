/*
 * Declares the static native entry points behind the AudioDecoder wrapper. Each one takes the
 * decoder's raw native pointer first and then the Java wrapper, and further objects are passed the
 * same way, as a pointer plus wrapper pair. Results come back as primitives or strings, or, for
 * getInstance, as a raw pointer that the caller must wrap. The class has no fields, so all decoder
 * state lives on the native side.
 */
package com.alreza;

class NativeAudioDecoderJNI {

  /**
   * Returns a raw native address as a long rather than an object; wrapping it is left to the
   * caller.
   */
  public final static native long AudioDecoder_getInstance();
  public final static native void AudioDecoder_registerDecoderListener(long jarg1, AudioDecoder jarg1_, long jarg2, IAudioDecoderListener jarg2_);
  public final static native void AudioDecoder_unRegisterDecoderListener(long jarg1, AudioDecoder jarg1_, long jarg2, IAudioDecoderListener jarg2_);
  public final static native boolean AudioDecoder_isListening(long jarg1, AudioDecoder jarg1_);
  public final static native boolean AudioDecoder_isIdle(long jarg1, AudioDecoder jarg1_);
  public final static native boolean AudioDecoder_hasFailed(long jarg1, AudioDecoder jarg1_);
  public final static native void AudioDecoder_setLibraryPath(long jarg1, AudioDecoder jarg1_, String jarg2);
  public final static native void AudioDecoder_setAvailableSampleRates(long jarg1, AudioDecoder jarg1_, int jarg2);
  /**
   * Objects such as ConfigurationMap cross as their native pointer plus the wrapper itself;
   * passing the wrapper alongside keeps it reachable while the call runs.
   */
  public final static native void AudioDecoder_configure(long jarg1, AudioDecoder jarg1_, long jarg2, ConfigurationMap jarg2_);
  public final static native String AudioDecoder_GetName(long jarg1, AudioDecoder jarg1_);
  public final static native void AudioDecoder_setDeviceId(long jarg1, AudioDecoder jarg1_, int jarg2);
  public final static native void AudioDecoder_setToken(long jarg1, AudioDecoder jarg1_, String jarg2);
  public final static native void AudioDecoder_setOuterToken(long jarg1, AudioDecoder jarg1_, String jarg2);
  public final static native void AudioDecoder_setIdentity(long jarg1, AudioDecoder jarg1_, String jarg2, String jarg3);
  public final static native void AudioDecoder_updateGPSInfo(long jarg1, AudioDecoder jarg1_, long jarg2, GPSInfo jarg2_);
  public final static native void AudioDecoder_updateGSMInfo(long jarg1, AudioDecoder jarg1_, long jarg2, GSMInfo jarg2_);
  public final static native void AudioDecoder_updateInfo(long jarg1, AudioDecoder jarg1_, long jarg2, ThriftParamsNative jarg2_);
  public final static native void AudioDecoder_updateNTPInfo(long jarg1, AudioDecoder jarg1_, long jarg2, NTPInfo jarg2_, String jarg3, long jarg4);
  public final static native void AudioDecoder_setFilePath(long jarg1, AudioDecoder jarg1_, String jarg2);
  public final static native String AudioDecoder_getAudioProcessorFilePath(long jarg1, AudioDecoder jarg1_, String jarg2);
  public final static native void AudioDecoder_setFilePathAvailable(long jarg1, AudioDecoder jarg1_, boolean jarg2);
  public final static native void AudioDecoder_setExternalFilePath(long jarg1, AudioDecoder jarg1_, String jarg2);
  /**
   * The __SWIG_0 and __SWIG_1 suffixes keep apart two overloads of one native method, one without
   * and one with a boolean argument.
   */
  public final static native void AudioDecoder_startDecoding__SWIG_0(long jarg1, AudioDecoder jarg1_);
  public final static native void AudioDecoder_startDecoding__SWIG_1(long jarg1, AudioDecoder jarg1_, boolean jarg2);
  public final static native void AudioDecoder_stopDecoding(long jarg1, AudioDecoder jarg1_);
  public final static native void AudioDecoder_reset(long jarg1, AudioDecoder jarg1_);
  public final static native void AudioDecoder_prepareData(long jarg1, AudioDecoder jarg1_);
  public final static native void AudioDecoder_recorderCallback(long jarg1, AudioDecoder jarg1_, short jarg2, long jarg3, long jarg4);
  public final static native void AudioDecoder_audioSessionCallback(long jarg1, AudioDecoder jarg1_, short jarg2);
  public final static native void AudioDecoder_onTokenEvent(long jarg1, AudioDecoder jarg1_, long jarg2, TokenEventParamsNative jarg2_);
  public final static native void AudioDecoder_onNTPRequired(long jarg1, AudioDecoder jarg1_);
  public final static native void AudioDecoder_onFailed(long jarg1, AudioDecoder jarg1_, long jarg2, FailureParamsNative jarg2_);
  public final static native void AudioDecoder_onReceive(long jarg1, AudioDecoder jarg1_, long jarg2, ThriftParamsNative jarg2_);
  static {
    // Loading the native library in the static initializer puts it in place before any of these
    // native methods is first linked, because the initializer runs before the first call.
    AudioDecoderLibraryLoader.load();
  }
}
