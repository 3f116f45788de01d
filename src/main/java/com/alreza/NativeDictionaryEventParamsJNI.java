package com.alreza;

/**
 * JNI entry points for DictionaryEventParamsNative. The static block loads the native library first.
 */
class NativeDictionaryEventParamsJNI {

  public final static native long DictionaryEventParamsNative_SWIGUpcast(long jarg1);
  public final static native void delete_DictionaryEventParamsNative(long jarg1);
  public final static native long DictionaryEventParamsNative_Cast(long jarg1, IProcessorEventParamsNative jarg1_);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
