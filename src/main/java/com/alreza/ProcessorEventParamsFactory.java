/*
 * Converts processor event params between their native SWIG form and the Java classes. Create
 * probes the native object with each Cast and builds the matching Java class, while CreateNative
 * goes the other way for checked-file params only.
 */
package com.alreza;

import java.util.AbstractMap;

public class ProcessorEventParamsFactory {

    private ProcessorEventParamsFactory() {
    }

    public static IProcessorEventParams Create(IProcessorEventParamsNative nativeParams) {
        IProcessorEventParams returnParams = null;
        // All five casts run before any check; the if chain then picks by a fixed priority,
        // generic first and Thrift last, and returns null when no cast succeeds.
        GenericProcessorEventParamsNative genericParamsNative = GenericProcessorEventParamsNative.Cast(nativeParams);
        TokenEventParamsNative tokenParamsNative = TokenEventParamsNative.Cast(nativeParams);
        CheckedFilePreparedEventParamsNative fileParamsNative = CheckedFilePreparedEventParamsNative.Cast(nativeParams);
        DictionaryEventParamsNative dictionaryParamsNative = DictionaryEventParamsNative.Cast(nativeParams);
        ThriftParamsNative thriftParamsNative = ThriftParamsNative.Cast(nativeParams);
        if (genericParamsNative != null) {
            returnParams = new GenericProcessorEventParams(genericParamsNative);
        } else if (tokenParamsNative != null) {
            returnParams = new TokenEventParams(tokenParamsNative);
        } else if (fileParamsNative != null) {
            returnParams = new CheckedFilePreparedEventParams(fileParamsNative);
        } else if (dictionaryParamsNative != null) {
            returnParams = new DictionaryEventParams(dictionaryParamsNative);
        } else if (thriftParamsNative != null) {
            returnParams = new ISThriftParams(thriftParamsNative);
        }
        return returnParams;
    }

    public static IProcessorEventParamsNative CreateNative(IProcessorEventParams params) {
        IProcessorEventParamsNative returnNativeParams = null;

        // Any other params type gives null. Only the path of each pair is copied; the byte array
        // alongside it is not passed to the native object.
        if (params instanceof CheckedFilePreparedEventParams) {
            CheckedFilePreparedEventParamsNative checkedFileNativeParams = new CheckedFilePreparedEventParamsNative();
            for (AbstractMap.SimpleEntry<String, byte[]> pathPair : ((CheckedFilePreparedEventParams) params).mPathsToPreparedFilesAndChecks) {
                checkedFileNativeParams.AddCheckedFilePath(pathPair.getKey());
            }
            returnNativeParams = checkedFileNativeParams;
        }
        return returnNativeParams;
    }
}
