package com.meldevo.m11.arch;

/**
 * Stand-in for the host framework's UnsupportedLocaleException.
 */
public class UnsupportedLocaleException extends Exception {
}
