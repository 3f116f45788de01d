package com.alreza;

/**
 * Wrapper for native Thrift params. It keeps its own pointer alongside the upcast pointer held by
 * the base class.
 */
public class ThriftParamsNative extends IProcessorEventParamsNative {
  protected static long getCPtr(ThriftParamsNative obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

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

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // This field is the base-class flag, so clearing it here also stops super.delete() from
        // freeing the object.
        swigCMemOwn = false;
        NativeThriftParamsJNI.delete_ThriftParamsNative(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Ownership is already false at this point, so the base delete only clears its own pointer.
    super.delete();
  }

  protected ThriftParamsNative(long cPtr, boolean cMemoryOwn) {
    // The base class gets the upcast address, which C++ inheritance may make differ from cPtr.
    // Each class passes its own pointer in its calls.
    super(NativeThriftParamsJNI.ThriftParamsNative_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  @Override
  public IProcessorEventParamsNative clone() {
    long cPtr = NativeThriftParamsJNI.ThriftParamsNative_clone(swigCPtr, this);
    // The clone comes back as a non-owning base-class wrapper.
    return (cPtr == 0) ? null : new IProcessorEventParamsNative(cPtr, false);
  }

  public ThriftParamsNative() {
    this(NativeThriftParamsJNI.new_ThriftParamsNative__SWIG_0(), true);
  }

  public ThriftParamsNative(int msgType, int numBytes, SWIGTYPE_p_void data) {
    this(NativeThriftParamsJNI.new_ThriftParamsNative__SWIG_1(msgType, numBytes, SWIGTYPE_p_void.getCPtr(data)), true);
  }

  public ThriftParamsNative(int msgType, int numBytes) {
    this(NativeThriftParamsJNI.new_ThriftParamsNative__SWIG_2(msgType, numBytes), true);
  }

  public ThriftParamsNative(int msgType) {
    this(NativeThriftParamsJNI.new_ThriftParamsNative__SWIG_3(msgType), true);
  }

  public ThriftParamsNative(ThriftParamsNative original) {
    this(NativeThriftParamsJNI.new_ThriftParamsNative__SWIG_4(ThriftParamsNative.getCPtr(original), original), true);
  }

  public static ThriftParamsNative Cast(IProcessorEventParamsNative params) {
    long cPtr = NativeThriftParamsJNI.ThriftParamsNative_Cast(IProcessorEventParamsNative.getCPtr(params), params);
    // Returns a non-owning wrapper, or null when the native object is not a ThriftParamsNative.
    return (cPtr == 0) ? null : new ThriftParamsNative(cPtr, false);
  }

  @Override
  public String GetParamsDescription() {
    return NativeThriftParamsJNI.ThriftParamsNative_GetParamsDescription(swigCPtr, this);
  }

  public void setMMsgType(int value) {
    NativeThriftParamsJNI.ThriftParamsNative_mMsgType_set(swigCPtr, this, value);
  }

  public int getMMsgType() {
    return NativeThriftParamsJNI.ThriftParamsNative_mMsgType_get(swigCPtr, this);
  }

  public void setMData(ByteVec value) {
    NativeThriftParamsJNI.ThriftParamsNative_mData_set(swigCPtr, this, ByteVec.getCPtr(value), value);
  }

  public ByteVec getMData() {
    long cPtr = NativeThriftParamsJNI.ThriftParamsNative_mData_get(swigCPtr, this);
    // The returned vector is wrapped without ownership.
    return (cPtr == 0) ? null : new ByteVec(cPtr, false);
  }

}
