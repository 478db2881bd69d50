package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.RegistrationException;

import java.util.Enumeration;

/**
 * Stand-in for the host framework's IEventConsumer: receives the events it
 * names from the producers it is registered with.
 */
public interface IEventConsumer {
    /** @return the ObjectIds of the events this consumer wants */
    public Enumeration getConsumedEvents();

    public void registerEventProducer(IEventProducer theProducer) throws RegistrationException;

    public void unRegisterEventProducer(IEventProducer theProducer) throws RegistrationException;

    public void update(Event theEvent);
}
