package com.alreza;

/**
 * JNI entry points for ConfigurationMap. The static block loads the native library first.
 */
class NativeConfigurationMapJNI {

  public final static native long new_ConfigurationMap();
  public final static native void delete_ConfigurationMap(long jarg1);
  public final static native void ConfigurationMap_set(long jarg1, ConfigurationMap jarg1_, String jarg2, String jarg3);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
