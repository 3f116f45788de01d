/*
 * Java wrapper over a native generic status params object, reached through
 * NativeGenericStatusParamsJNI by a stored native pointer. It describes processor states from a
 * list of state strings and exposes the native mStatusStrings and mDescription members through
 * getters and setters. The swigCMemOwn flag decides whether this wrapper frees the native object.
 */
package com.alreza;

/**
 * Generic status params class for processor state descriptions
 */
public class GenericStatusParamsNative extends IProcessorStatusParamsNative {
    private transient long swigCPtr;

    protected GenericStatusParamsNative(long cPtr, boolean cMemoryOwn) {
        // The base class gets the pointer converted to its own type, while this class keeps the
        // original pointer.
        super(NativeGenericStatusParamsJNI.GenericStatusParamsNative_SWIGUpcast(cPtr), cMemoryOwn);
        swigCPtr = cPtr;
    }

    protected static long getCPtr(GenericStatusParamsNative obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    @Override
    public synchronized void delete() {
        // Frees the native object only if owned, zeroes the pointer so that a second call or the
        // finalizer does nothing, then lets the base release its part.
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                NativeGenericStatusParamsJNI.delete_GenericStatusParamsNative(swigCPtr);
            }
            swigCPtr = 0;
        }
        super.delete();
    }

    /**
     * Constructor
     * @param stateStrings The strings which describe the available states.
     */
    public GenericStatusParamsNative(stringVector stateStrings) {
        // Creates and owns a new native object built from the state strings.
        this(NativeGenericStatusParamsJNI.new_GenericStatusParamsNative__SWIG_0(stringVector.getCPtr(stateStrings), stateStrings), true);
    }

    public GenericStatusParamsNative(GenericStatusParamsNative org) {
        this(NativeGenericStatusParamsJNI.new_GenericStatusParamsNative__SWIG_1(GenericStatusParamsNative.getCPtr(org), org), true);
    }

    @Override
    public IProcessorStatusParamsNative clone() {
        long cPtr = NativeGenericStatusParamsJNI.GenericStatusParamsNative_clone(swigCPtr, this);
        // Wrapped as the base type, owning the new copy. A zero pointer gives null.
        return (cPtr == 0) ? null : new IProcessorStatusParamsNative(cPtr, true);
    }

    public static GenericStatusParamsNative Cast(IProcessorStatusParamsNative val) {
        long cPtr = NativeGenericStatusParamsJNI.GenericStatusParamsNative_Cast(IProcessorStatusParamsNative.getCPtr(val), val);
        // The result does not own the native object; a zero pointer from the native cast gives
        // null.
        return (cPtr == 0) ? null : new GenericStatusParamsNative(cPtr, false);
    }

    @Override
    public String GetDescription() {
        return NativeGenericStatusParamsJNI.GenericStatusParamsNative_GetDescription(swigCPtr, this);
    }

    public void setMStatusStrings(stringVector value) {
        // Sets the native member from the vector's native pointer.
        NativeGenericStatusParamsJNI.GenericStatusParamsNative_mStatusStrings_set(swigCPtr, this, stringVector.getCPtr(value), value);
    }

    public stringVector getMStatusStrings() {
        long cPtr = NativeGenericStatusParamsJNI.GenericStatusParamsNative_mStatusStrings_get(swigCPtr, this);
        // Returns a non-owning view of the native member, so freeing it stays with the native
        // object.
        return (cPtr == 0) ? null : new stringVector(cPtr, false);
    }

    public void setMDescription(String value) {
        NativeGenericStatusParamsJNI.GenericStatusParamsNative_mDescription_set(swigCPtr, this, value);
    }

    public String getMDescription() {
        return NativeGenericStatusParamsJNI.GenericStatusParamsNative_mDescription_get(swigCPtr, this);
    }

}
