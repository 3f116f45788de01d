package com.alreza;

/**
 * JNI entry points for GPSInfo. The static block loads the native library first.
 */
class NativeGPSInfoJNI {

  public final static native long new_GPSInfo();
  public final static native void delete_GPSInfo(long jarg1);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
