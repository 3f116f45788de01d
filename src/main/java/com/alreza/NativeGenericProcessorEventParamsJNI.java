/*
 * Declares the native functions behind the generic processor event params: creation from a string
 * or from another such object, clone, upcast and cast against the event params base, freeing, and
 * reading the description. Loading goes through AudioDecoderLibraryLoader, whose synchronized flag
 * loads the library once for all these classes.
 */
package com.alreza;

/**
 * JNI entry points for GenericProcessorEventParamsNative. The static block loads the native library first.
 */
class NativeGenericProcessorEventParamsJNI {

  public final static native long GenericProcessorEventParamsNative_SWIGUpcast(long jarg1);
  public final static native void delete_GenericProcessorEventParamsNative(long jarg1);
  public final static native long new_GenericProcessorEventParamsNative__SWIG_0(String jarg1);
  public final static native long new_GenericProcessorEventParamsNative__SWIG_1(long jarg1, GenericProcessorEventParamsNative jarg1_);
  public final static native long GenericProcessorEventParamsNative_clone(long jarg1, GenericProcessorEventParamsNative jarg1_);
  public final static native long GenericProcessorEventParamsNative_Cast(long jarg1, IProcessorEventParamsNative jarg1_);
  public final static native String GenericProcessorEventParamsNative_GetParamsDescription(long jarg1, GenericProcessorEventParamsNative jarg1_);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
