/*
 * Declares the native calls TokenEventParamsNative makes: build from a token id and state, upcast,
 * checked cast, delete, and getters for the id and state. No setters are declared here, so from
 * Java both values are fixed once built.
 */
package com.alreza;

/**
 * JNI entry points for TokenEventParamsNative. The static block loads the native library first.
 */
class NativeTokenEventParamsJNI {

  public final static native long TokenEventParamsNative_SWIGUpcast(long jarg1);
  public final static native void delete_TokenEventParamsNative(long jarg1);
  public final static native long new_TokenEventParamsNative(String jarg1, int jarg2);
  public final static native long TokenEventParamsNative_Cast(long jarg1, IProcessorEventParamsNative jarg1_);
  public final static native String TokenEventParamsNative_mTokenId_get(long jarg1, TokenEventParamsNative jarg1_);
  public final static native int TokenEventParamsNative_mTokenState_get(long jarg1, TokenEventParamsNative jarg1_);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
