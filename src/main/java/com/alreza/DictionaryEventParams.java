/*
 * Copies the description out of the native params at construction, so the description stays
 * readable after the native object is freed.
 */
package com.alreza;

/**
 * A processor event of named values.
 */
public class DictionaryEventParams extends ProcessorEventParams {
    private final String mDescription;

    public DictionaryEventParams(DictionaryEventParamsNative nativeParams) {
        mDescription = nativeParams.GetParamsDescription();
    }

    @Override
    public String GetParamsDescription() {
        return mDescription;
    }
}
