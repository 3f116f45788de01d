package com.alreza;

/**
 * JNI entry points for IProcessorStatusParamsNative. The static block loads the native library first.
 */
class NativeProcessorStatusParamsJNI {

  public final static native void delete_IProcessorStatusParamsNative(long jarg1);
  public final static native long IProcessorStatusParamsNative_clone(long jarg1, IProcessorStatusParamsNative jarg1_);
  public final static native String IProcessorStatusParamsNative_GetDescription(long jarg1, IProcessorStatusParamsNative jarg1_);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
