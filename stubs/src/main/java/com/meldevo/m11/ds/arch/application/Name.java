package com.meldevo.m11.ds.arch.application;

import com.meldevo.m11.arch.ObjectId;

/**
 * Stand-in for the host framework's application Name object id.
 */
public class Name {
    public static final ObjectId kOid = new ObjectId("ds.arch.application.Name");
}
