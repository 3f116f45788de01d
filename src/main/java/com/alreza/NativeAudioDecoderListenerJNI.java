/*
 * Bridges IAudioDecoderListener in both directions. The native methods let Java create, connect,
 * release and call a native listener, while the static SwigDirector methods are the upcalls that
 * native code invokes to reach the Java object's overrides. Native pointers passed up are wrapped
 * without ownership, so those wrappers never free them.
 */
package com.alreza;

class NativeAudioDecoderListenerJNI {

  /**
   * Links a Java listener to its native director object; the two flags choose ownership and the
   * strength of the reference.
   */
  public final static native void IAudioDecoderListener_director_connect(IAudioDecoderListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IAudioDecoderListener_change_ownership(IAudioDecoderListener obj, long cptr, boolean take_or_release);
  public final static native long new_IAudioDecoderListener();
  public final static native void delete_IAudioDecoderListener(long jarg1);
  public final static native void IAudioDecoderListener_onResetComplete(long jarg1, IAudioDecoderListener jarg1_);
  public final static native void IAudioDecoderListener_onStartIdle(long jarg1, IAudioDecoderListener jarg1_);
  public final static native void IAudioDecoderListener_onInitialisationComplete(long jarg1, IAudioDecoderListener jarg1_);
  public final static native void IAudioDecoderListener_onStartListening(long jarg1, IAudioDecoderListener jarg1_);
  public final static native void IAudioDecoderListener_onProcessorEvent(long jarg1, IAudioDecoderListener jarg1_, String jarg2, long jarg3, IProcessorEventParamsNative jarg3_);
  public final static native void IAudioDecoderListener_onProcessorStatusChanged(long jarg1, IAudioDecoderListener jarg1_, String jarg2, long jarg3, IProcessorStatusParamsNative jarg3_);
  public final static native void IAudioDecoderListener_onNTPRequired(long jarg1, IAudioDecoderListener jarg1_);
  public final static native void IAudioDecoderListener_onFailed(long jarg1, IAudioDecoderListener jarg1_, long jarg2, FailureParamsNative jarg2_);
  public final static native void IAudioDecoderListener_onAudioSupport(long jarg1, IAudioDecoderListener jarg1_, int jarg2);
  private final static native void swig_module_init();
  static {
    AudioDecoderLibraryLoader.load();
    // swig_module_init is itself native, so it must run after the library has loaded.
    swig_module_init();
  }

  public static void SwigDirector_IAudioDecoderListener_onResetComplete(IAudioDecoderListener jself) {
    jself.onResetComplete();
  }

  public static void SwigDirector_IAudioDecoderListener_onStartIdle(IAudioDecoderListener jself) {
    jself.onStartIdle();
  }

  public static void SwigDirector_IAudioDecoderListener_onInitialisationComplete(IAudioDecoderListener jself) {
    jself.onInitialisationComplete();
  }

  public static void SwigDirector_IAudioDecoderListener_onStartListening(IAudioDecoderListener jself) {
    jself.onStartListening();
  }

  public static void SwigDirector_IAudioDecoderListener_onProcessorEvent(IAudioDecoderListener jself, String data, long jarg2) {
    // A zero pointer becomes null; any other pointer is wrapped with ownership false, so the
    // wrapper's delete does not destroy the native object.
    jself.onProcessorEvent(data, (jarg2 == 0) ? null : new IProcessorEventParamsNative(jarg2, false));
  }

  public static void SwigDirector_IAudioDecoderListener_onProcessorStatusChanged(IAudioDecoderListener jself, String data, long jarg2) {
    jself.onProcessorStatusChanged(data, (jarg2 == 0) ? null : new IProcessorStatusParamsNative(jarg2, false));
  }

  public static void SwigDirector_IAudioDecoderListener_onNTPRequired(IAudioDecoderListener jself) {
    jself.onNTPRequired();
  }

  /**
   * Failure details arrive the same way: zero maps to null, and any other pointer maps to a
   * non-owning FailureParamsNative.
   */
  public static void SwigDirector_IAudioDecoderListener_onFailed(IAudioDecoderListener jself, long jarg1) {
    jself.onFailed((jarg1 == 0) ? null : new FailureParamsNative(jarg1, false));
  }

  public static void SwigDirector_IAudioDecoderListener_onAudioSupport(IAudioDecoderListener jself, int jarg1) {
    jself.onAudioSupport(jarg1);
  }

}
