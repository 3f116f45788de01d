/*
 * Provides the engine named TRIGGER as one instance, made on the first getInstance call, which is
 * synchronized so racing callers share it.
 */
package com.alreza.triggerengine.internal;

import com.alreza.Engine;
import com.alreza.triggerengine.ITriggerEngine;

public class TriggerEngine extends Engine implements ITriggerEngine {
    public static String name = "TRIGGER";
    private static TriggerEngine instance = null;

    private TriggerEngine() {
    }

    public static synchronized TriggerEngine getInstance() {
        if (instance == null)
            instance = new TriggerEngine();
        return instance;
    }
}
