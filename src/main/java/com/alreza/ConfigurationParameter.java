package com.alreza;

/**
 * A configuration value of type T; callers subclass it anonymously.
 */
public abstract class ConfigurationParameter<T> implements IConfigurationParameter {
    private final String mName;
    private final T mValue;

    public ConfigurationParameter(String name, T value) {
        mName = name;
        mValue = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public T getValue() {
        return mValue;
    }
}
