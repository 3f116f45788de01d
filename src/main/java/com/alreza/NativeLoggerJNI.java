/*
 * Native entry points for the Logger wrapper; the static block loads the native library before
 * their first use.
 */
package com.alreza;

class NativeLoggerJNI {

  public final static native long Logger_getInstance();
  public final static native void Logger_registerLogListener(long jarg1, Logger jarg1_, long jarg2);
  public final static native void Logger_unRegisterLogListener(long jarg1, Logger jarg1_, long jarg2);
  static {
    AudioDecoderLibraryLoader.load();
  }
}
