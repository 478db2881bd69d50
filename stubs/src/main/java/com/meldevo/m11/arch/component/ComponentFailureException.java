package com.meldevo.m11.arch.component;

/**
 * Stand-in for the host framework's ComponentFailureException: a component could not start.
 */
public class ComponentFailureException extends Exception {
}
