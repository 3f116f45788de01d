/*
 * Receives each EventSync, EventDesync or EventTimed that EventEngine2 reports.
 */
package com.alreza.eventengine2;

import com.alreza.IEngineListener;
import com.alreza.eventengine.EventEngineEvent;

public interface IEventEngine2Listener extends IEngineListener {
    void onEventEngineEvent(EventEngineEvent event);
}
