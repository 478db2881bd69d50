package com.meldevo.m11.arch;

/**
 * Stand-in for the host framework's InvalidValueException.
 */
public class InvalidValueException extends Exception {
}
