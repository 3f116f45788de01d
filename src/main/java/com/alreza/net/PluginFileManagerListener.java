package com.alreza.net;

/**
 * What a PluginFileManager asks of the engine it uploads for.
 */
public interface PluginFileManagerListener {
    int deviceId();
}
