package com.valbeza.JExpress;

/**
 * Marker shared by the installer's classes. The files name their strings as literals, so it
 * declares nothing.
 */
public interface JExpressConstants {
}
