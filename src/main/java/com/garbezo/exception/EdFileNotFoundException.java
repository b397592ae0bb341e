/*
 * Unchecked subtype of EdException, so any handler catching EdException also catches it.
 */
package com.garbezo.exception;

public class EdFileNotFoundException extends EdException {

    public EdFileNotFoundException()
    {
    }

    public EdFileNotFoundException(String msg)
    {
        super(msg);
    }
}
