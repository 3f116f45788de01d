package com.alreza.triggerengine;

import com.alreza.IEngine;

/**
 * Engine for triggers.
 */
public interface ITriggerEngine extends IEngine {
}
