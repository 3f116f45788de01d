/*
 * Wraps a native failure record whose message is set at construction and read back through
 * getMMessage. The public constructor owns the native object, and delete frees it once and then
 * zeroes the pointer, so later calls (finalize included) do nothing.
 */
package com.alreza;

/**
 * Native params of a decoder failure: its message.
 */
public class FailureParamsNative {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FailureParamsNative(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FailureParamsNative obj) {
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
        NativeFailureParamsJNI.delete_FailureParamsNative(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FailureParamsNative(String message) {
    this(NativeFailureParamsJNI.new_FailureParamsNative(message), true);
  }

  public String getMMessage() {
    return NativeFailureParamsJNI.FailureParamsNative_mMessage_get(swigCPtr, this);
  }
}
