package com.alreza;

/**
 * Parameters of an event that an audio processor of the decoder reports.
 */
public interface IProcessorEventParams {
    String GetParamsDescription();
}
