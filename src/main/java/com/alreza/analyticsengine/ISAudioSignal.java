/*
 * Holds one audio signal's values as immutable public fields, set once by the constructor in
 * parameter order.
 */
package com.alreza.analyticsengine;

/**
 * The values of one AudioSignal of the decoder.
 */
public class ISAudioSignal {
    public final short audioLevel;
    /**
     * The first and last invalid sample are stored as given; nothing here checks that they are in
     * range or agree with numberInvalidSamples.
     */
    public final int firstInvalidSample;
    public final int lastInvalidSample;
    public final int numberInvalidSamples;
    public final boolean repeatedBuffer;
    public final long systemTimeStamp;

    public ISAudioSignal(short audioLevel, int firstInvalidSample, int lastInvalidSample,
                         int numberInvalidSamples, boolean repeatedBuffer, long systemTimeStamp) {
        this.audioLevel = audioLevel;
        this.firstInvalidSample = firstInvalidSample;
        this.lastInvalidSample = lastInvalidSample;
        this.numberInvalidSamples = numberInvalidSamples;
        this.repeatedBuffer = repeatedBuffer;
        this.systemTimeStamp = systemTimeStamp;
    }
}
