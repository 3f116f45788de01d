package com.alreza;

import java.util.Map;

/**
 * Module functions of the native decoder.
 */
public class NativeAudioDecoder {
  /**
   * Each value goes to the native map as its text.
   */
  public static ConfigurationMap convertMap(Map<String, IConfigurationParameter> configuration) {
    ConfigurationMap map = new ConfigurationMap();
    for (Map.Entry<String, IConfigurationParameter> entry : configuration.entrySet()) {
      map.set(entry.getKey(), String.valueOf(entry.getValue().getValue()));
    }
    return map;
  }
}
