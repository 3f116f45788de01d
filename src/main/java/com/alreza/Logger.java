/*
 * Wraps the native logger singleton and lets Java register and unregister native log listeners by
 * raw pointer. getInstance hands out a non-owning wrapper, so its delete only clears the pointer,
 * while an owning wrapper's delete would throw instead.
 */
package com.alreza;

public class Logger {
  protected static long getCPtr(Logger obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected Logger(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  protected transient boolean swigCMemOwn;

  private transient long swigCPtr;

  public static Logger getInstance() {
    long cPtr = NativeLoggerJNI.Logger_getInstance();
    return (cPtr == 0) ? null : new Logger(cPtr, false);
  }

  /**
   * A null listener is passed to native code as pointer 0.
   */
  public void registerLogListener(SWIGTYPE_p_alreza__ILogListener listener) {
    NativeLoggerJNI.Logger_registerLogListener(swigCPtr, this, SWIGTYPE_p_alreza__ILogListener.getCPtr(listener));
  }

  public void unRegisterLogListener(SWIGTYPE_p_alreza__ILogListener listener) {
    NativeLoggerJNI.Logger_unRegisterLogListener(swigCPtr, this, SWIGTYPE_p_alreza__ILogListener.getCPtr(listener));
  }

}
