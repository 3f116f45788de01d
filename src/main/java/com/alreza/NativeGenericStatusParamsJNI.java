/*
 * Declares the native functions behind GenericStatusParamsNative: construction from a stringVector
 * or by copy, clone, a checked cast from IProcessorStatusParamsNative, the description, and get
 * and set for mStatusStrings and mDescription. Native objects cross as long addresses next to
 * their Java wrapper, and each long returned is an address for a wrapper to hold.
 */
package com.alreza;

/**
 * JNI entry points for GenericStatusParamsNative. The static block loads the native library first.
 */
class NativeGenericStatusParamsJNI {

  /**
   * Maps an address of this type to the address of its base part, the value that a wrapper
   * constructor such as TokenEventParamsNative's passes to its superclass.
   */
  public final static native long GenericStatusParamsNative_SWIGUpcast(long jarg1);
  public final static native void delete_GenericStatusParamsNative(long jarg1);
  public final static native long new_GenericStatusParamsNative__SWIG_0(long jarg1, stringVector jarg1_);
  public final static native long new_GenericStatusParamsNative__SWIG_1(long jarg1, GenericStatusParamsNative jarg1_);
  public final static native long GenericStatusParamsNative_clone(long jarg1, GenericStatusParamsNative jarg1_);
  public final static native long GenericStatusParamsNative_Cast(long jarg1, IProcessorStatusParamsNative jarg1_);
  public final static native String GenericStatusParamsNative_GetDescription(long jarg1, GenericStatusParamsNative jarg1_);
  public final static native void GenericStatusParamsNative_mStatusStrings_set(long jarg1, GenericStatusParamsNative jarg1_, long jarg2, stringVector jarg2_);
  public final static native long GenericStatusParamsNative_mStatusStrings_get(long jarg1, GenericStatusParamsNative jarg1_);
  public final static native void GenericStatusParamsNative_mDescription_set(long jarg1, GenericStatusParamsNative jarg1_, String jarg2);
  public final static native String GenericStatusParamsNative_mDescription_get(long jarg1, GenericStatusParamsNative jarg1_);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
