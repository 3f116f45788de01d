package com.alreza.pluginengine;

import com.alreza.IEngine;

/**
 * Engine for the decoder's plugins.
 */
public interface IPluginEngine extends IEngine {
}
