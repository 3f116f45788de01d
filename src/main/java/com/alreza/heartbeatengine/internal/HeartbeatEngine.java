/*
 * Provides the engine named HEARTBEAT as one instance, built on the first getInstance call; the
 * private constructor and synchronized accessor keep it to one.
 */
package com.alreza.heartbeatengine.internal;

import com.alreza.Engine;
import com.alreza.heartbeatengine.IHeartbeatEngine;

public class HeartbeatEngine extends Engine implements IHeartbeatEngine {
    public static String name = "HEARTBEAT";
    private static HeartbeatEngine instance = null;

    private HeartbeatEngine() {
    }

    public static synchronized HeartbeatEngine getInstance() {
        if (instance == null)
            instance = new HeartbeatEngine();
        return instance;
    }
}
