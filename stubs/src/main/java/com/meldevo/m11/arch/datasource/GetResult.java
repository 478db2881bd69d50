package com.meldevo.m11.arch.datasource;

/**
 * Stand-in for the host framework's GetResult: the value a get returned, or
 * none when the get failed.
 */
public class GetResult {
    private Object theValue;

    public void setValue(Object theValue) {
        this.theValue = theValue;
    }

    /** Marks the result failed: it then holds no value. */
    public void setError() {
        theValue = null;
    }

    public Object getValue() {
        return theValue;
    }
}
