/*
 * Receives what an analytics engine reports: the audio level, each processor's events and status
 * changes under its name, and the maximum supported sample rate.
 */
package com.alreza.analyticsengine;

import com.alreza.IEngineListener;
import com.alreza.IProcessorEventParams;
import com.alreza.IProcessorStatusParams;

public interface IAnalyticsEngineListener extends IEngineListener {
    void onLevelMeasured(short audioLevel);

    void onProcessorEvent(String processorName, IProcessorEventParams eventParams);

    void onProcessorStatusChanged(String processorName, IProcessorStatusParams statusParams);

    void onAudioSupport(int maxSampleRate);
}
