/*
 * Provides the engine named PLUGIN as one instance, made on the first getInstance call, which is
 * synchronized so racing callers share it.
 */
package com.alreza.pluginengine.internal;

import com.alreza.Engine;
import com.alreza.pluginengine.IPluginEngine;

public class PluginEngine extends Engine implements IPluginEngine {
    public static String name = "PLUGIN";
    private static PluginEngine instance = null;

    private PluginEngine() {
    }

    public static synchronized PluginEngine getInstance() {
        if (instance == null)
            instance = new PluginEngine();
        return instance;
    }
}
