package com.alreza;

/**
 * A named decoder configuration value.
 */
public interface IConfigurationParameter {
    String getName();

    Object getValue();
}
