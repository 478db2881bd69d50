package com.meldevo.m11.ds.services.messageBroadcastGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Stand-in for the host framework's RemoveRule object id.
 */
public class RemoveRule {
    public static final ObjectId kOid = new ObjectId("ds.services.messageBroadcastGroup.RemoveRule");
}
