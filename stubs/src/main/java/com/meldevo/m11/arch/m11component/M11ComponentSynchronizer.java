package com.meldevo.m11.arch.m11component;

/**
 * Stand-in for the host framework's M11ComponentSynchronizer: a component's
 * state number, read and set from several threads.
 */
public class M11ComponentSynchronizer {
    private int theState;

    public M11ComponentSynchronizer(int theState) {
        this.theState = theState;
    }

    public synchronized int getState() {
        return theState;
    }

    public synchronized void setState(int theState) {
        this.theState = theState;
    }
}
