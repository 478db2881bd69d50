package com.meldevo.m11.ds.services.messageBroadcastGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Stand-in for the host framework's RuleObject: the affected event is notified
 * only after a notification of the rule event.
 */
public class RuleObject {
    private ObjectId theAffectedEvent;
    private ObjectId theRuleEvent;

    public RuleObject(ObjectId theAffectedEvent, ObjectId theRuleEvent) {
        this.theAffectedEvent = theAffectedEvent;
        this.theRuleEvent = theRuleEvent;
    }

    public ObjectId getAffectedEvent() {
        return theAffectedEvent;
    }

    public ObjectId getRuleEvent() {
        return theRuleEvent;
    }
}
