/*
 * Holds the values of one partial codeword in public final fields that the constructor sets once,
 * in the order of its parameters. The description names only the plugin.
 */
package com.alreza;

/**
 * The values of one PartialCodewordSignal, as analytics listeners receive them.
 */
public class ISPartialCodewordParams extends ProcessorEventParams {
    public final String pluginName;
    public final int encoderID;
    public final int timeShift;
    /**
     * Time fields are kept as long, while counts and ids are int. The class does no conversion
     * between them.
     */
    public final long startTime;
    public final long stopTime;
    public final long startTimeFinal;
    public final long stopTimeFinal;
    public final int encodingScheme;
    public final double metricInit;
    public final double metricSum;
    public final int metricNMerge;
    public final int nCodewords;
    public final int firstCodeword;
    public final long timeSeqStart;

    /**
     * Arguments are stored as given, with no checks, so a null pluginName is kept and appears as
     * "null" in the description.
     */
    public ISPartialCodewordParams(String pluginName, int encoderID, int timeShift, long startTime,
                                   long stopTime, long startTimeFinal, long stopTimeFinal,
                                   int encodingScheme, double metricInit, double metricSum,
                                   int metricNMerge, int nCodewords, int firstCodeword,
                                   long timeSeqStart) {
        this.pluginName = pluginName;
        this.encoderID = encoderID;
        this.timeShift = timeShift;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.startTimeFinal = startTimeFinal;
        this.stopTimeFinal = stopTimeFinal;
        this.encodingScheme = encodingScheme;
        this.metricInit = metricInit;
        this.metricSum = metricSum;
        this.metricNMerge = metricNMerge;
        this.nCodewords = nCodewords;
        this.firstCodeword = firstCodeword;
        this.timeSeqStart = timeSeqStart;
    }

    @Override
    public String GetParamsDescription() {
        // For pluginName "X" this gives "Partial codeword of X". No other field is part of the
        // text.
        return "Partial codeword of " + pluginName;
    }
}
