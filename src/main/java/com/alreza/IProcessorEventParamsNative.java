package com.alreza;

/**
 * Java handle on a native processor event params object, the base of each kind of event params.
 */
public class IProcessorEventParamsNative {
  protected transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IProcessorEventParamsNative(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IProcessorEventParamsNative obj) {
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
        NativeProcessorEventParamsJNI.delete_IProcessorEventParamsNative(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The copy comes back as a non-owning wrapper.
   */
  @Override
  public IProcessorEventParamsNative clone() {
    long cPtr = NativeProcessorEventParamsJNI.IProcessorEventParamsNative_clone(swigCPtr, this);
    return (cPtr == 0) ? null : new IProcessorEventParamsNative(cPtr, false);
  }

  public String GetParamsDescription() {
    return NativeProcessorEventParamsJNI.IProcessorEventParamsNative_GetParamsDescription(swigCPtr, this);
  }
}
