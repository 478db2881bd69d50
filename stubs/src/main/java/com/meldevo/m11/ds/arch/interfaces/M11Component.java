package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

/**
 * Stand-in for the host framework's M11Component interface id.
 */
public class M11Component {
    public static final ObjectId kOid = new ObjectId("ds.arch.interfaces.M11Component");
}
