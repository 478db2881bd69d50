package com.meldevo.m11.arch.datasource;

/**
 * Stand-in for the host framework's Availability: whether a value can be read.
 */
public class Availability {
    private boolean isAvailable;

    public Availability(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }
}
