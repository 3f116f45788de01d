/*
 * Holds the address of a native string vector and frees it on delete or finalization only when it
 * owns that memory; delete is synchronized and zeroes the address, so later calls do nothing.
 */
package com.alreza;

/**
 * Native vector of strings.
 */
public class stringVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected stringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(stringVector obj) {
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
        NativeStringVectorJNI.delete_stringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
