package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.RegistrationException;

/**
 * Stand-in for the host framework's IEventProducer: delivers events to registered consumers.
 */
public interface IEventProducer {
    public void registerEventConsumer(IEventConsumer theConsumer) throws RegistrationException;

    public void unRegisterEventConsumer(IEventConsumer theConsumer) throws RegistrationException;
}
