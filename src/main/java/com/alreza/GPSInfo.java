/*
 * Wraps a native location record that the Java side only allocates, owns and frees. The record
 * reaches the decoder through DecoderPrivate.updateGPSInfo.
 */
package com.alreza;

/**
 * Native location information for the decoder.
 */
public class GPSInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GPSInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GPSInfo obj) {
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
        NativeGPSInfoJNI.delete_GPSInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GPSInfo() {
    this(NativeGPSInfoJNI.new_GPSInfo(), true);
  }
}
