package com.alreza.eventengine;

/**
 * The decoder has lost the sequence.
 */
public class EventDesync extends EventEngineEvent {
    public EventDesync(int trackId, int id) {
        super(trackId, id);
    }
}
