/*
 * Declares the native functions behind CheckedFilePreparedEventParamsNative. Each instance call
 * takes the raw pointer plus the wrapper, and the static block calls
 * AudioDecoderLibraryLoader.load so the library is loaded before the first native call.
 */
package com.alreza;

/**
 * JNI entry points for CheckedFilePreparedEventParamsNative. The static block loads the native library first.
 */
class NativeCheckedFilePreparedEventParamsJNI {

  public final static native long CheckedFilePreparedEventParamsNative_SWIGUpcast(long jarg1);
  public final static native void delete_CheckedFilePreparedEventParamsNative(long jarg1);
  public final static native long new_CheckedFilePreparedEventParamsNative();
  /**
   * Returns 0 when the object is not of this type, and Cast turns that into null.
   */
  public final static native long CheckedFilePreparedEventParamsNative_Cast(long jarg1, IProcessorEventParamsNative jarg1_);
  public final static native void CheckedFilePreparedEventParamsNative_AddCheckedFilePath(long jarg1, CheckedFilePreparedEventParamsNative jarg1_, String jarg2);
  public final static native int CheckedFilePreparedEventParamsNative_GetNumberOfCheckedFiles(long jarg1, CheckedFilePreparedEventParamsNative jarg1_);
  public final static native String CheckedFilePreparedEventParamsNative_GetCheckedFilePath(long jarg1, CheckedFilePreparedEventParamsNative jarg1_, int jarg2);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
