package com.meldevo.m11.arch.storage;

import java.util.Vector;

/**
 * Stand-in for the host framework's ITemporaryStorage: holds a component's
 * objects in memory between a stop and the next start.
 */
public interface ITemporaryStorage {
    public Vector getVector();

    public void saveVector(Vector theVector);
}
