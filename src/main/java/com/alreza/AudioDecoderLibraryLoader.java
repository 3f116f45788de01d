package com.alreza;

/**
 * Loads the native decoder library once, for whichever JNI class asks first.
 */
class AudioDecoderLibraryLoader {
  private static boolean loaded = false;

  static synchronized void load() {
    if (!loaded) {
      System.loadLibrary("AudioDecoder");
      loaded = true;
    }
  }
}
