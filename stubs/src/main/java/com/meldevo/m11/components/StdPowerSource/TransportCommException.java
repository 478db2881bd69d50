package com.meldevo.m11.components.StdPowerSource;

/**
 * Stand-in for the management card transport's TransportCommException: the
 * card could not be reached or did not answer as a card does.
 */
public class TransportCommException extends Exception {

    public TransportCommException(String theMessage) {
        super(theMessage);
    }
}
