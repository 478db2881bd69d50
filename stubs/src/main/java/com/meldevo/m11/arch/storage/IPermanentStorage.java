package com.meldevo.m11.arch.storage;

import com.meldevo.m11.arch.component.ComponentID;

import java.io.IOException;

/**
 * Stand-in for the host framework's IPermanentStorage: values a component keeps
 * across restarts, each under its component id and a key.
 */
public interface IPermanentStorage {
    /** @exception IOException if the storage cannot be read or holds no such value */
    public Object readData(ComponentID theComponentID, String theKey) throws IOException;

    public void writeData(ComponentID theComponentID, String theKey, Object theValue) throws IOException;
}
