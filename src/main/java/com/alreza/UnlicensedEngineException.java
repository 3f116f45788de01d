package com.alreza;

/**
 * Thrown when the current decoder token does not allow an engine.
 */
public class UnlicensedEngineException extends Exception {
    public UnlicensedEngineException(String message) {
        super(message);
    }
}
