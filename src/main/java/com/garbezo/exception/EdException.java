/*
 * Unchecked base exception, with an optional message, thrown by directory and entry operations.
 */
package com.garbezo.exception;

public class EdException extends RuntimeException {

    public EdException()
    {
    }

    public EdException(String msg)
    {
        super(msg);
    }
}
