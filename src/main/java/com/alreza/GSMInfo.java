/*
 * Wraps a native mobile network record that the Java side only allocates, owns and frees. The
 * record reaches the decoder through DecoderPrivate.updateGSMInfo.
 */
package com.alreza;

/**
 * Native mobile network information for the decoder.
 */
public class GSMInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GSMInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GSMInfo obj) {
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
        NativeGSMInfoJNI.delete_GSMInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GSMInfo() {
    this(NativeGSMInfoJNI.new_GSMInfo(), true);
  }
}
