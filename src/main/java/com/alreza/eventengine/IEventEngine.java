package com.alreza.eventengine;

import com.alreza.IEngine;

/**
 * Engine for the first generation of event sequences.
 */
public interface IEventEngine extends IEngine {
}
