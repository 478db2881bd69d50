package com.meldevo.m11.ds.services.messageBroadcastGroup;

import com.meldevo.m11.arch.ObjectId;

import java.io.Serializable;

/**
 * Stand-in for the host framework's Recipient: who is notified of which event,
 * after how many seconds, and every how many seconds again (0 for once).
 * The address AllRecipients.kOid means every user.
 */
public class Recipient implements Serializable {
    private ObjectId theEventToNotifyOn;
    private String theAddress;
    private int theInitialDelay;
    private int thePeriodicInterval;

    public Recipient(ObjectId theEventToNotifyOn, String theAddress, int theInitialDelay, int thePeriodicInterval) {
        this.theEventToNotifyOn = theEventToNotifyOn;
        this.theAddress = theAddress;
        this.theInitialDelay = theInitialDelay;
        this.thePeriodicInterval = thePeriodicInterval;
    }

    public ObjectId getEventToNotifyOn() {
        return theEventToNotifyOn;
    }

    public String getAddress() {
        return theAddress;
    }

    public int getInitialDelay() {
        return theInitialDelay;
    }

    public int getPeriodicInterval() {
        return thePeriodicInterval;
    }

    public String toString() {
        return theAddress + " on " + theEventToNotifyOn + " after " + theInitialDelay + "s every " + thePeriodicInterval + "s";
    }
}
