package com.meldevo.m11.arch;

/**
 * Stand-in for the host framework's RegistrationException.
 */
public class RegistrationException extends Exception {
}
