/*
 * Wraps a native token event, from which TokenEventParams copies its id, state and description.
 * The base class holds the upcast address while this class keeps the original for its own calls.
 * delete frees and zeroes this class's address before calling the base's delete, and a wrapper
 * built by Cast does not own memory, so deleting it frees nothing.
 */
package com.alreza;

/**
 * Native params of a token event: the token id and its state.
 */
public class TokenEventParamsNative extends IProcessorEventParamsNative {
  private transient long swigCPtr;

  protected TokenEventParamsNative(long cPtr, boolean cMemoryOwn) {
    super(NativeTokenEventParamsJNI.TokenEventParamsNative_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(TokenEventParamsNative obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    // Clearing the ownership flag and the address under the lock means a second delete, or the
    // finalizer after an explicit delete, never frees the native object twice.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeTokenEventParamsJNI.delete_TokenEventParamsNative(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Returns null when the native object is not of this type; the result does not own it.
   */
  public static TokenEventParamsNative Cast(IProcessorEventParamsNative val) {
    long cPtr = NativeTokenEventParamsJNI.TokenEventParamsNative_Cast(IProcessorEventParamsNative.getCPtr(val), val);
    return (cPtr == 0) ? null : new TokenEventParamsNative(cPtr, false);
  }

  public TokenEventParamsNative(String tokenId, int tokenState) {
    this(NativeTokenEventParamsJNI.new_TokenEventParamsNative(tokenId, tokenState), true);
  }

  public String getMTokenId() {
    return NativeTokenEventParamsJNI.TokenEventParamsNative_mTokenId_get(swigCPtr, this);
  }

  public int getMTokenState() {
    return NativeTokenEventParamsJNI.TokenEventParamsNative_mTokenState_get(swigCPtr, this);
  }
}
