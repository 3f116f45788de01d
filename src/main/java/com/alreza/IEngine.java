package com.alreza;

/**
 * Interface every licensed engine provides.
 */
public interface IEngine {
    void start();

    void pause();

    void stop();

    boolean isRunning();

    boolean isPaused();

    String getName();
}
