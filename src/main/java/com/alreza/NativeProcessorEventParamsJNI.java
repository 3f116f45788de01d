package com.alreza;

/**
 * JNI entry points for IProcessorEventParamsNative. The static block loads the native library first.
 */
class NativeProcessorEventParamsJNI {

  public final static native void delete_IProcessorEventParamsNative(long jarg1);
  public final static native long IProcessorEventParamsNative_clone(long jarg1, IProcessorEventParamsNative jarg1_);
  public final static native String IProcessorEventParamsNative_GetParamsDescription(long jarg1, IProcessorEventParamsNative jarg1_);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
