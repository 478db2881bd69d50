package com.meldevo.m11.debug.util;

/**
 * Stand-in for the host framework's ParameterDebugModel: the parameters shown with a log line.
 */
public class ParameterDebugModel {
    private String theText;

    public ParameterDebugModel(Object theParameter) {
        theText = "(" + theParameter + ")";
    }

    public ParameterDebugModel(Object theFirst, Object theSecond) {
        theText = "(" + theFirst + ", " + theSecond + ")";
    }

    public String toString() {
        return theText;
    }
}
