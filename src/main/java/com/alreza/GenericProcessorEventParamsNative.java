/*
 * Java wrapper over a native generic processor event params object, reached through
 * NativeGenericProcessorEventParamsJNI by a stored native pointer. The swigCMemOwn flag decides
 * whether this wrapper frees the native object.
 */
package com.alreza;

/**
 * Generic event params class for processor implementations
 */
public class GenericProcessorEventParamsNative extends IProcessorEventParamsNative {
    private transient long swigCPtr;

    protected GenericProcessorEventParamsNative(long cPtr, boolean cMemoryOwn) {
        // The base class gets the pointer converted to its own type, while this class keeps the
        // original pointer for its own native calls.
        super(NativeGenericProcessorEventParamsJNI.GenericProcessorEventParamsNative_SWIGUpcast(cPtr), cMemoryOwn);
        swigCPtr = cPtr;
    }

    protected static long getCPtr(GenericProcessorEventParamsNative obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    @Override
    public synchronized void delete() {
        // The native object is freed only if owned, and the pointer is zeroed so that repeated
        // calls and the finalizer do nothing; the base then releases its part.
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                NativeGenericProcessorEventParamsJNI.delete_GenericProcessorEventParamsNative(swigCPtr);
            }
            swigCPtr = 0;
        }
        super.delete();
    }

    public GenericProcessorEventParamsNative(String description) {
        // Creates a new native object that this wrapper owns.
        this(NativeGenericProcessorEventParamsJNI.new_GenericProcessorEventParamsNative__SWIG_0(description), true);
    }

    public GenericProcessorEventParamsNative(GenericProcessorEventParamsNative org) {
        this(NativeGenericProcessorEventParamsJNI.new_GenericProcessorEventParamsNative__SWIG_1(GenericProcessorEventParamsNative.getCPtr(org), org), true);
    }

    @Override
    public IProcessorEventParamsNative clone() {
        long cPtr = NativeGenericProcessorEventParamsJNI.GenericProcessorEventParamsNative_clone(swigCPtr, this);
        return (cPtr == 0) ? null : new IProcessorEventParamsNative(cPtr, false);
    }

    public static GenericProcessorEventParamsNative Cast(IProcessorEventParamsNative val) {
        // Gives a non-owning wrapper, or null when the native cast yields a zero pointer.
        long cPtr = NativeGenericProcessorEventParamsJNI.GenericProcessorEventParamsNative_Cast(IProcessorEventParamsNative.getCPtr(val), val);
        return (cPtr == 0) ? null : new GenericProcessorEventParamsNative(cPtr, false);
    }

    @Override
    public String GetParamsDescription() {
        return NativeGenericProcessorEventParamsJNI.GenericProcessorEventParamsNative_GetParamsDescription(swigCPtr, this);
    }

}
