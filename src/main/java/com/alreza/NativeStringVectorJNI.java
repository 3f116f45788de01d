package com.alreza;

/**
 * JNI entry points for stringVector. The static block loads the native library first.
 */
class NativeStringVectorJNI {

  public final static native void delete_stringVector(long jarg1);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
