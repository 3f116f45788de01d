package com.alreza;

/**
 * Base class of the Java-side processor event params.
 */
public abstract class ProcessorEventParams implements IProcessorEventParams {
}
