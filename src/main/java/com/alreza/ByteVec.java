/*
 * Wraps a native byte vector by its pointer. The public constructor allocates the vector and owns
 * it, and size, get and set each pass the pointer and this wrapper to the JNI entry points.
 */
package com.alreza;

/**
 * Native vector of bytes.
 */
public class ByteVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ByteVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ByteVec obj) {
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
        NativeByteVecJNI.delete_ByteVec(swigCPtr);
      }
      // A zero pointer makes every later call to delete do nothing, including the one finalize
      // makes.
      swigCPtr = 0;
    }
  }

  public ByteVec(long n) {
    this(NativeByteVecJNI.new_ByteVec(n), true);
  }

  public long size() {
    return NativeByteVecJNI.ByteVec_size(swigCPtr, this);
  }

  public byte get(int i) {
    return NativeByteVecJNI.ByteVec_get(swigCPtr, this, i);
  }

  public void set(int i, byte val) {
    NativeByteVecJNI.ByteVec_set(swigCPtr, this, i, val);
  }
}
