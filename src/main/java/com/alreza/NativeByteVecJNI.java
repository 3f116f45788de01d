package com.alreza;

/**
 * JNI entry points for ByteVec. The static block loads the native library first.
 */
class NativeByteVecJNI {

  public final static native long new_ByteVec(long jarg1);
  public final static native void delete_ByteVec(long jarg1);
  public final static native long ByteVec_size(long jarg1, ByteVec jarg1_);
  public final static native byte ByteVec_get(long jarg1, ByteVec jarg1_, int jarg2);
  public final static native void ByteVec_set(long jarg1, ByteVec jarg1_, int jarg2, byte jarg3);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
