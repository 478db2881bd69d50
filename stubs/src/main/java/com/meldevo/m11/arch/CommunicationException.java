package com.meldevo.m11.arch;

/**
 * Stand-in for the host framework's CommunicationException.
 */
public class CommunicationException extends Exception {
}
