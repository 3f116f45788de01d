package com.alreza.eventengine2;

import com.alreza.IEngine;

/**
 * Engine that follows registered event sequences and reports their events.
 */
public interface IEventEngine2 extends IEngine {
    /**
     * Registers the definition of an event sequence under its id.
     */
    void registerEventSequence(int sequenceId, String sequence, int timeout);

    /**
     * Returns empty priority settings to fill and pass to setPrioritySettings.
     */
    IPriority prioritySettingsFactory();

    void setPrioritySettings(IPriority priority);
}
