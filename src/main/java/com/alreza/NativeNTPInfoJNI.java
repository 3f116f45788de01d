package com.alreza;

/**
 * JNI entry points for NTPInfo. The static block loads the native library first.
 */
class NativeNTPInfoJNI {

  public final static native void delete_NTPInfo(long jarg1);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
