/*
 * Wraps a native list of prepared file paths that sits on top of the native event params base. The
 * constructor gives the base an upcast pointer and keeps its own pointer for the path calls. Cast
 * narrows a base wrapper, and delete releases this layer before the base clears its own pointer.
 */
package com.alreza;

/**
 * Native params listing the files a processor has prepared.
 */
public class CheckedFilePreparedEventParamsNative extends IProcessorEventParamsNative {
  private transient long swigCPtr;

  protected CheckedFilePreparedEventParamsNative(long cPtr, boolean cMemoryOwn) {
    // The base gets the pointer returned by the upcast call, while swigCPtr keeps the pointer
    // passed in, for this class's own calls.
    super(NativeCheckedFilePreparedEventParamsJNI.CheckedFilePreparedEventParamsNative_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CheckedFilePreparedEventParamsNative obj) {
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
        NativeCheckedFilePreparedEventParamsJNI.delete_CheckedFilePreparedEventParamsNative(swigCPtr);
      }
      swigCPtr = 0;
    }
    // When this layer freed the object, swigCMemOwn is already false here, so the base only zeroes
    // its own pointer and the native object is freed once.
    super.delete();
  }

  /**
   * Returns null when the native object is not of this type; the result does not own it.
   */
  public static CheckedFilePreparedEventParamsNative Cast(IProcessorEventParamsNative val) {
    long cPtr = NativeCheckedFilePreparedEventParamsJNI.CheckedFilePreparedEventParamsNative_Cast(IProcessorEventParamsNative.getCPtr(val), val);
    return (cPtr == 0) ? null : new CheckedFilePreparedEventParamsNative(cPtr, false);
  }

  public CheckedFilePreparedEventParamsNative() {
    this(NativeCheckedFilePreparedEventParamsJNI.new_CheckedFilePreparedEventParamsNative(), true);
  }

  public void AddCheckedFilePath(String path) {
    NativeCheckedFilePreparedEventParamsJNI.CheckedFilePreparedEventParamsNative_AddCheckedFilePath(swigCPtr, this, path);
  }

  public int GetNumberOfCheckedFiles() {
    return NativeCheckedFilePreparedEventParamsJNI.CheckedFilePreparedEventParamsNative_GetNumberOfCheckedFiles(swigCPtr, this);
  }

  public String GetCheckedFilePath(int index) {
    return NativeCheckedFilePreparedEventParamsJNI.CheckedFilePreparedEventParamsNative_GetCheckedFilePath(swigCPtr, this, index);
  }
}
