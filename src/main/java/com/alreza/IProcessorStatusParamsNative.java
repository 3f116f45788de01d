package com.alreza;

/**
 * Java handle on a native status-params object. swigCPtr holds the native address, and swigCMemOwn
 * says whether this wrapper is the one that frees it.
 */
public class IProcessorStatusParamsNative implements IProcessorStatusParams {
  /**
   * This should be called when this object is to be freed. It does the same
   * as delete() but is automatically called by the garbage collector
   * before this object is garbage collected. As with delete(), this will
   * destroy the C++ side of the object but only if it is owned by this
   * object (ie, if this object was created in that ownership and has not
   * had ownership transferred to another object nor shared by another
   * SWIG object). As the garbage collector is non-deterministic in nature,
   * it may not be obvious from the program when this will occur.
   */
  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete, so a second delete() or the finalizer
        // cannot free the same object again.
        swigCMemOwn = false;
        NativeProcessorStatusParamsJNI.delete_IProcessorStatusParamsNative(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected transient boolean swigCMemOwn;

  protected static long getCPtr(IProcessorStatusParamsNative obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected IProcessorStatusParamsNative(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  public IProcessorStatusParamsNative clone() {
    long cPtr = NativeProcessorStatusParamsJNI.IProcessorStatusParamsNative_clone(swigCPtr, this);
    // The clone is a new native copy, owned by its wrapper.
    return (cPtr == 0) ? null : new IProcessorStatusParamsNative(cPtr, true);
  }

  /**
   * Returns a brief description of these status parameters.
   */
  public String GetDescription() {
    return NativeProcessorStatusParamsJNI.IProcessorStatusParamsNative_GetDescription(swigCPtr, this);
  }

  private transient long swigCPtr;

}
