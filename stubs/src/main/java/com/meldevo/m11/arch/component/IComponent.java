package com.meldevo.m11.arch.component;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;

/**
 * Stand-in for the host framework's IComponent: what the host asks a loaded component.
 */
public interface IComponent {
    public ComponentID getComponentID();

    public String getComponentName();

    public String getComponentVersion();

    public Object getInstanceOf(ObjectId theObjectId) throws InvalidObjectIdException;

    public Object getInterface(ObjectId theInterfaceId) throws InvalidObjectIdException;
}
