/*
 * Wraps a native idle-status parameter object as a subtype of IProcessorStatusParamsNative. The
 * constructor hands the upcast address to the base and keeps the original address here. Public
 * constructors and clone() produce owning wrappers. Cast() yields a non-owning view, or null when
 * the native cast returns 0.
 */
package com.alreza;

public class AudioProcessorIdleStatusParamsNative extends IProcessorStatusParamsNative {
  private transient long swigCPtr;

  protected AudioProcessorIdleStatusParamsNative(long cPtr, boolean cMemoryOwn) {
    super(NativeAudioProcessorIdleStatusParamsJNI.AudioProcessorIdleStatusParamsNative_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioProcessorIdleStatusParamsNative obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object through this class's own delete function, and only when owning, then
   * clears the address. The inherited swigCMemOwn flag is already false when super.delete() runs.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeAudioProcessorIdleStatusParamsJNI.delete_AudioProcessorIdleStatusParamsNative(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public AudioProcessorIdleStatusParamsNative(String processorName) {
    this(NativeAudioProcessorIdleStatusParamsJNI.new_AudioProcessorIdleStatusParamsNative__SWIG_0(processorName), true);
  }

  public AudioProcessorIdleStatusParamsNative(AudioProcessorIdleStatusParamsNative original) {
    this(NativeAudioProcessorIdleStatusParamsJNI.new_AudioProcessorIdleStatusParamsNative__SWIG_1(AudioProcessorIdleStatusParamsNative.getCPtr(original), original), true);
  }

  /**
   * The native copy is wrapped as the base type and marked as owned.
   */
  public IProcessorStatusParamsNative clone() {
    long cPtr = NativeAudioProcessorIdleStatusParamsJNI.AudioProcessorIdleStatusParamsNative_clone(swigCPtr, this);
    return (cPtr == 0) ? null : new IProcessorStatusParamsNative(cPtr, true);
  }

  static public AudioProcessorIdleStatusParamsNative Cast(IProcessorStatusParamsNative params) {
    long cPtr = NativeAudioProcessorIdleStatusParamsJNI.AudioProcessorIdleStatusParamsNative_Cast(IProcessorStatusParamsNative.getCPtr(params), params);
    return (cPtr == 0) ? null : new AudioProcessorIdleStatusParamsNative(cPtr, false);
  }

  public String GetDescription() {
    return NativeAudioProcessorIdleStatusParamsJNI.AudioProcessorIdleStatusParamsNative_GetDescription(swigCPtr, this);
  }

}
