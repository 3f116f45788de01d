package com.alreza;

import java.util.AbstractMap;
import java.util.ArrayList;

/**
 * Files that a processor has prepared for upload, each with its check bytes (none from the
 * decoder).
 */
public class CheckedFilePreparedEventParams extends ProcessorEventParams {
    public final ArrayList<AbstractMap.SimpleEntry<String, byte[]>> mPathsToPreparedFilesAndChecks = new ArrayList<>();
    private final String mDescription;

    public CheckedFilePreparedEventParams(CheckedFilePreparedEventParamsNative nativeParams) {
        int count = nativeParams.GetNumberOfCheckedFiles();
        for (int i = 0; i < count; i++) {
            mPathsToPreparedFilesAndChecks.add(new AbstractMap.SimpleEntry<>(nativeParams.GetCheckedFilePath(i), new byte[0]));
        }
        mDescription = nativeParams.GetParamsDescription();
    }

    @Override
    public String GetParamsDescription() {
        return mDescription;
    }
}
