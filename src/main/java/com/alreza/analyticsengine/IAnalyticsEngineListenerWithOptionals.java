package com.alreza.analyticsengine;

/**
 * A listener that also takes the whole audio signal, not only its level.
 */
public interface IAnalyticsEngineListenerWithOptionals extends IAnalyticsEngineListener {
    void audioSignalReceived(ISAudioSignal audioSignal);
}
