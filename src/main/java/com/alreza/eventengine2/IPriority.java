package com.alreza.eventengine2;

/**
 * Priorities of the registered sequences.
 */
public interface IPriority {
    void add(int sequenceId, int priority, int duration);
}
