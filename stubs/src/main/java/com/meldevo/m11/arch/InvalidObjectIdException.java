package com.meldevo.m11.arch;

/**
 * Stand-in for the host framework's InvalidObjectIdException: an object id the
 * callee does not answer.
 */
public class InvalidObjectIdException extends Exception {
    public InvalidObjectIdException() {
    }

    public InvalidObjectIdException(String theMessage) {
        super(theMessage);
    }
}
