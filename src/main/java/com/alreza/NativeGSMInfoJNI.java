package com.alreza;

/**
 * JNI entry points for GSMInfo. The static block loads the native library first.
 */
class NativeGSMInfoJNI {

  public final static native long new_GSMInfo();
  public final static native void delete_GSMInfo(long jarg1);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
