package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

/**
 * Stand-in for the host framework's DataSource interface id.
 */
public class DataSource {
    public static final ObjectId kOid = new ObjectId("ds.arch.interfaces.DataSource");
}
