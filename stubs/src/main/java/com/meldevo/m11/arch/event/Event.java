package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;

/**
 * Stand-in for the host framework's Event: which event, whether it became
 * active or inactive, and the formatter that gives its message.
 */
public class Event {
    private ObjectId theObjectId;
    private boolean isActive;
    private IFormatter theFormatter;

    public Event(ObjectId theObjectId, boolean isActive, IFormatter theFormatter) {
        this.theObjectId = theObjectId;
        this.isActive = isActive;
        this.theFormatter = theFormatter;
    }

    public ObjectId getObjectId() {
        return theObjectId;
    }

    public boolean isActive() {
        return isActive;
    }

    public IFormatter getFormatter() {
        return theFormatter;
    }
}
