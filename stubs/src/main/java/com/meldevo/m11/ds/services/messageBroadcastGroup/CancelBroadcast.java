package com.meldevo.m11.ds.services.messageBroadcastGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Stand-in for the host framework's CancelBroadcast object id.
 */
public class CancelBroadcast {
    public static final ObjectId kOid = new ObjectId("ds.services.messageBroadcastGroup.CancelBroadcast");
}
