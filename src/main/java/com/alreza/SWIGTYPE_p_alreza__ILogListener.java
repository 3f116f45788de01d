/*
 * Opaque holder for a native listener address; it owns nothing, and getCPtr turns a null holder
 * into 0.
 */
package com.alreza;

public class SWIGTYPE_p_alreza__ILogListener {
  private transient long swigCPtr;

  protected SWIGTYPE_p_alreza__ILogListener(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_alreza__ILogListener() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_alreza__ILogListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
