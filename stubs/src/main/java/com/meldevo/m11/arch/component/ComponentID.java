package com.meldevo.m11.arch.component;

/**
 * Stand-in for the host framework's ComponentID: the name that prefixes a
 * component's keys in permanent storage.
 */
public class ComponentID {
    private String theId;

    public ComponentID(String theId) {
        this.theId = theId;
    }

    public String toString() {
        return theId;
    }
}
