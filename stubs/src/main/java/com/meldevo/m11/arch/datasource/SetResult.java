package com.meldevo.m11.arch.datasource;

/**
 * Stand-in for the host framework's SetResult: whether a set was carried out.
 * A new result is not successful until marked so.
 */
public class SetResult {
    private boolean isSuccessful;

    public void setSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }
}
