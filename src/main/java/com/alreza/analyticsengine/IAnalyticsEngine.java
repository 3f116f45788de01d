package com.alreza.analyticsengine;

import com.alreza.IEngine;

/**
 * Engine that reports the decoder's measurements and processor events, and uploads its files.
 */
public interface IAnalyticsEngine extends IEngine {
    void setDeviceId(int deviceId);
}
