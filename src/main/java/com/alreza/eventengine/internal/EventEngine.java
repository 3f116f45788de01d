/*
 * Provides the engine named EVENT as a lazily created singleton; the synchronized getInstance
 * means concurrent first calls still get one instance.
 */
package com.alreza.eventengine.internal;

import com.alreza.Engine;
import com.alreza.eventengine.IEventEngine;

public class EventEngine extends Engine implements IEventEngine {
    public static String name = "EVENT";
    private static EventEngine instance = null;

    private EventEngine() {
    }

    public static synchronized EventEngine getInstance() {
        if (instance == null)
            instance = new EventEngine();
        return instance;
    }
}
