package com.meldevo.m11.arch;

/**
 * Stand-in for the host framework's VariableBinding: an object id with a value.
 */
public class VariableBinding {
    private ObjectId theObjectId;
    private Object theValue;

    public VariableBinding(ObjectId theObjectId, Object theValue) {
        this.theObjectId = theObjectId;
        this.theValue = theValue;
    }

    public ObjectId getObjectId() {
        return theObjectId;
    }

    public Object getValue() {
        return theValue;
    }
}
