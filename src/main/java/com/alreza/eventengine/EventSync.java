package com.alreza.eventengine;

/**
 * The decoder has synchronised with the sequence.
 */
public class EventSync extends EventEngineEvent {
    public EventSync(int trackId, int id) {
        super(trackId, id);
    }
}
