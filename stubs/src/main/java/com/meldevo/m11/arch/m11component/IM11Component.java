package com.meldevo.m11.arch.m11component;

import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;

/**
 * Stand-in for the host framework's IM11Component: the life cycle the host drives.
 */
public interface IM11Component {
    public void init(IPermanentStorage thePermanentStorage) throws ComponentFailureException;

    public void start() throws ComponentFailureException;

    /** Starts again with the objects a stop(ITemporaryStorage) saved. */
    public void start(ITemporaryStorage theTemporaryStorage) throws ComponentFailureException;

    public void stop();

    /** Stops, saving the running objects for start(ITemporaryStorage). */
    public void stop(ITemporaryStorage theTemporaryStorage);

    public void suspend();

    public void resume();
}
