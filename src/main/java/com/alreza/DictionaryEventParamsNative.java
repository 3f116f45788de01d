package com.alreza;

/**
 * Native params of a processor event of named values.
 */
public class DictionaryEventParamsNative extends IProcessorEventParamsNative {
  private transient long swigCPtr;

  protected DictionaryEventParamsNative(long cPtr, boolean cMemoryOwn) {
    super(NativeDictionaryEventParamsJNI.DictionaryEventParamsNative_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DictionaryEventParamsNative obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeDictionaryEventParamsJNI.delete_DictionaryEventParamsNative(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Returns null when the native object is not of this type; the result does not own it.
   */
  public static DictionaryEventParamsNative Cast(IProcessorEventParamsNative val) {
    long cPtr = NativeDictionaryEventParamsJNI.DictionaryEventParamsNative_Cast(IProcessorEventParamsNative.getCPtr(val), val);
    return (cPtr == 0) ? null : new DictionaryEventParamsNative(cPtr, false);
  }

}
