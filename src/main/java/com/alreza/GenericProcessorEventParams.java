/*
 * Keeps only the description, copied from the native params at construction. Nothing else of the
 * native object is read afterwards.
 */
package com.alreza;

/**
 * A processor event that only carries its description.
 */
public class GenericProcessorEventParams extends ProcessorEventParams {
    private final String mDescription;

    public GenericProcessorEventParams(GenericProcessorEventParamsNative nativeParams) {
        mDescription = nativeParams.GetParamsDescription();
    }

    @Override
    public String GetParamsDescription() {
        return mDescription;
    }
}
