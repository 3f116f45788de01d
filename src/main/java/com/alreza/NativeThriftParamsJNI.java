/*
 * Declares the native functions behind ThriftParamsNative: constructors taking none, one, two or
 * three values plus a copy constructor, clone, a checked cast from IProcessorEventParamsNative,
 * the params description, and get and set for mMsgType and mData. Plain values pass as int; native
 * objects pass as long addresses next to their Java wrapper.
 */
package com.alreza;

/**
 * JNI entry points for ThriftParamsNative. The static block loads the native library first.
 */
class NativeThriftParamsJNI {

  public final static native long ThriftParamsNative_SWIGUpcast(long jarg1);
  public final static native void delete_ThriftParamsNative(long jarg1);
  public final static native long ThriftParamsNative_clone(long jarg1, ThriftParamsNative jarg1_);
  public final static native long new_ThriftParamsNative__SWIG_0();
  public final static native long new_ThriftParamsNative__SWIG_1(int jarg1, int jarg2, long jarg3);
  public final static native long new_ThriftParamsNative__SWIG_2(int jarg1, int jarg2);
  public final static native long new_ThriftParamsNative__SWIG_3(int jarg1);
  public final static native long new_ThriftParamsNative__SWIG_4(long jarg1, ThriftParamsNative jarg1_);
  public final static native long ThriftParamsNative_Cast(long jarg1, IProcessorEventParamsNative jarg1_);
  public final static native String ThriftParamsNative_GetParamsDescription(long jarg1, ThriftParamsNative jarg1_);
  public final static native void ThriftParamsNative_mMsgType_set(long jarg1, ThriftParamsNative jarg1_, int jarg2);
  public final static native int ThriftParamsNative_mMsgType_get(long jarg1, ThriftParamsNative jarg1_);
  /**
   * mData crosses as the address of a ByteVec, so the getter below hands back an address to wrap,
   * not a Java byte array.
   */
  public final static native void ThriftParamsNative_mData_set(long jarg1, ThriftParamsNative jarg1_, long jarg2, ByteVec jarg2_);
  public final static native long ThriftParamsNative_mData_get(long jarg1, ThriftParamsNative jarg1_);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
