package com.alreza.heartbeatengine;

import com.alreza.IEngine;

/**
 * Engine for heartbeats.
 */
public interface IHeartbeatEngine extends IEngine {
}
