package com.alreza.eventengine;

/**
 * An event of a registered event sequence: the sequence's track id and the event's id.
 */
public abstract class EventEngineEvent {
    public final int trackId;
    public final int id;

    protected EventEngineEvent(int trackId, int id) {
        this.trackId = trackId;
        this.id = id;
    }
}
