package com.meldevo.m11.debug;

import com.meldevo.m11.debug.util.ParameterDebugModel;

/**
 * Stand-in for the host framework's DEBUG log: writes each log and trace line to standard error.
 */
public class DEBUG {
    public static void Log(String theComponent, String theMessage) {
        System.err.println(theComponent + ": " + theMessage);
    }

    public static void Log(String theComponent, String theMessage, ParameterDebugModel theModel) {
        System.err.println(theComponent + ": " + theMessage + " " + theModel);
    }

    public static void Trace(String theMessage) {
        System.err.println(theMessage);
    }
}
