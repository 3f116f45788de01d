package com.alreza;

/**
 * JNI entry points for FailureParamsNative. The static block loads the native library first.
 */
class NativeFailureParamsJNI {

  public final static native long new_FailureParamsNative(String jarg1);
  public final static native void delete_FailureParamsNative(long jarg1);
  public final static native String FailureParamsNative_mMessage_get(long jarg1, FailureParamsNative jarg1_);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
