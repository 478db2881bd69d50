package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

/**
 * Stand-in for the host framework's DataConsumer interface id.
 */
public class DataConsumer {
    public static final ObjectId kOid = new ObjectId("ds.arch.interfaces.DataConsumer");
}
