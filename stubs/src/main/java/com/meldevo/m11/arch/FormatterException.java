package com.meldevo.m11.arch;

/**
 * Stand-in for the host framework's FormatterException.
 */
public class FormatterException extends Exception {
}
