package com.weltato.sysabexGollerCepte.component.exception;

/**
 * Thrown when an adapter is built without a context.
 */
public class NullContextException extends Exception {
    public NullContextException() {
        super("Context is null");
    }
}
