package com.alreza.eventengine;

/**
 * An event at its time in the sequence.
 */
public class EventTimed extends EventEngineEvent {
    public EventTimed(int trackId, int id) {
        super(trackId, id);
    }
}
