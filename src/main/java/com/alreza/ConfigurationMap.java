/*
 * Wraps a native map of text keys to text values. The public constructor allocates and owns the
 * map, set writes one entry through JNI, and delete frees an owned map once and zeroes the
 * pointer.
 */
package com.alreza;

/**
 * Native map of configuration names to their values, as text.
 */
public class ConfigurationMap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConfigurationMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConfigurationMap obj) {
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
        NativeConfigurationMapJNI.delete_ConfigurationMap(swigCPtr);
      }
      // The pointer is zeroed even when the map is not owned, so each call to delete or finalize
      // after the first does nothing.
      swigCPtr = 0;
    }
  }

  public ConfigurationMap() {
    this(NativeConfigurationMapJNI.new_ConfigurationMap(), true);
  }

  public void set(String key, String value) {
    NativeConfigurationMapJNI.ConfigurationMap_set(swigCPtr, this, key, value);
  }
}
