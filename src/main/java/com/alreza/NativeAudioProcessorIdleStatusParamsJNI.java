/*
 * Declares the native functions behind the idle status params wrapper: creation from a string or
 * from another such object, clone, upcast and cast against the status base, freeing, and reading
 * the description. Each function takes the raw pointer as a long, and the static block loads the
 * library before any call.
 */
package com.alreza;

/**
 * JNI entry points for AudioProcessorIdleStatusParamsNative. The static block loads the native library first.
 */
class NativeAudioProcessorIdleStatusParamsJNI {

  public final static native long AudioProcessorIdleStatusParamsNative_SWIGUpcast(long jarg1);
  public final static native void delete_AudioProcessorIdleStatusParamsNative(long jarg1);
  public final static native long new_AudioProcessorIdleStatusParamsNative__SWIG_0(String jarg1);
  public final static native long new_AudioProcessorIdleStatusParamsNative__SWIG_1(long jarg1, AudioProcessorIdleStatusParamsNative jarg1_);
  public final static native long AudioProcessorIdleStatusParamsNative_clone(long jarg1, AudioProcessorIdleStatusParamsNative jarg1_);
  public final static native long AudioProcessorIdleStatusParamsNative_Cast(long jarg1, IProcessorStatusParamsNative jarg1_);
  public final static native String AudioProcessorIdleStatusParamsNative_GetDescription(long jarg1, AudioProcessorIdleStatusParamsNative jarg1_);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
