package com.alreza;

/**
 * Parameters of a status change that an audio processor of the decoder reports.
 */
public interface IProcessorStatusParams {
    String GetDescription();
}
