package com.meldevo.m11.arch;

import java.io.Serializable;

/**
 * Stand-in for the host framework's ObjectId: names an object, an event or an
 * operation by a dotted string. Two ids are equal when their strings are.
 */
public class ObjectId implements Serializable {
    private String theId;

    public ObjectId(String theId) {
        this.theId = theId;
    }

    public ObjectId(ObjectId theObjectId) {
        this.theId = theObjectId.theId;
    }

    public boolean equals(Object theOther) {
        return (theOther instanceof ObjectId) && theId.equals(((ObjectId) theOther).theId);
    }

    public int hashCode() {
        return theId.hashCode();
    }

    public String toString() {
        return theId;
    }
}
