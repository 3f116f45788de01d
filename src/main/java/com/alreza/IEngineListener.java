package com.alreza;

/**
 * Marker for the listeners an engine holds; each engine defines the callbacks of its own listener.
 */
public interface IEngineListener {
}
