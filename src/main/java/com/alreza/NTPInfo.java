/*
 * Wraps a native time record that Java acts on only through delete and finalize. An instance can
 * be built only through the protected constructor, from an existing pointer, with or without
 * ownership.
 */
package com.alreza;

/**
 * Native network time information for the decoder.
 */
public class NTPInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NTPInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NTPInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeNTPInfoJNI.delete_NTPInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
