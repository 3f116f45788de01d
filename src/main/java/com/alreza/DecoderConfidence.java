package com.alreza;

/**
 * How far the decoder trusts what it hears.
 */
public enum DecoderConfidence {
    Invalid
}
