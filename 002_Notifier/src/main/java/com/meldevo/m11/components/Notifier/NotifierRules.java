package com.meldevo.m11.components.Notifier;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//------------------------------------------------------------------------------
//  Class:         NotifierRules
//------------------------------------------------------------------------------
/* Description:    Encapsulates a set of rules for notification
 *                 rules are defined in terms of which events
 *                 consumed, and for each consumed event,
 *                 which events to produce (rules)
 *
 * Abstract:       Notifier and classes rules enforced by this class.
 *
 * Specialization: NONE
 */
public class NotifierRules
{
    /**
     * Keyed by the string form of an ObjectId, valued by the time a notification for that event
     * was last sent; entries are dropped when a rule fires or the event occurs again.
     */
    private Hashtable theNotifiedEvents         = new Hashtable();
    /**
     * Keyed by the string form of an event ObjectId, valued by the time that event last occurred;
     * entries are only ever overwritten, never removed.
     */
    private Hashtable thePendingEvents          = new Hashtable();
    /**
     * Keyed by the string form of a consumed event, valued by a Vector of ObjectIds naming the
     * events it depends on.
     */
    private Hashtable theRules                  = new Hashtable();
    //----------------------------------------------------------------------
    // Name       : ctor
    // Description: creates a new instance of NotifierRules
    // Arguments  : NONE
    // Returns    : void
    //----------------------------------------------------------------------
    NotifierRules()
    {
    }
    //------------------------------------------------------------------------------
    // Name       : addRule
    // Description: adds a rule
    // Arguments  : ObjectId anEvent - event being consumed
    //              ObjectId rule    - event produced if this rule triggered ok
    // Returns    : void
    //------------------------------------------------------------------------------
    public synchronized void addRule(ObjectId anEvent,
                                     ObjectId rule)
    {
        // Lookups use toString(), so two ObjectIds with equal string forms share one rule list.
        Vector rules = (Vector)theRules.get(anEvent.toString());

        if(rules == null)
        {
            rules = new Vector();
        }

        rules.addElement(rule);
        // Re-putting the same Vector is harmless; it only matters when the list was just created.
        theRules.put(anEvent.toString(), rules);
    }

    /**
     * Forgets the notification time of every event in the list, so each rule needs a fresh
     * notification before it can pass again.
     */
    private void clear_notified_events(Vector rules)
    {
        Enumeration e = rules.elements();

        while(e.hasMoreElements())
        {
            ObjectId rule = (ObjectId)e.nextElement();
            if(theNotifiedEvents.get(rule.toString()) != null)
            {
                theNotifiedEvents.remove(rule.toString());
            }
        }
    }

    //------------------------------------------------------------------------------
    // Name       : eventOccurred
    // Description: updates time stamp
    // Arguments  : ObjectId anEvent
    // Returns    : void
    //------------------------------------------------------------------------------
    public synchronized void eventOccurred(ObjectId anEvent)
    {
        // A fresh occurrence invalidates any earlier notification for this event before the new
        // pending time is stored.
        theNotifiedEvents.remove(anEvent.toString());
        thePendingEvents.put(anEvent.toString(), new Date());
    }

    //------------------------------------------------------------------------------
    // Name       : getAllRules
    // Description: returns a table of rules
    // Arguments  : NONE
    // Returns    : Hashtable :  rules
    //------------------------------------------------------------------------------
    public synchronized Hashtable getAllRules()
    {
        // Returns the live table, so callers can change the rules outside this object's lock.
        return theRules;
    }

    //------------------------------------------------------------------------------
    // Name       : notificationOccurred
    // Description: updates time stamp
    // Arguments  : ObjectId anEvent
    // Returns    : void
    //------------------------------------------------------------------------------
    public synchronized void notificationOccurred(ObjectId anEvent)
    {
        theNotifiedEvents.put(anEvent.toString(), new Date());
    }

    //------------------------------------------------------------------------------
    // Name       : okToNotify
    // Description: returns true if rules OK to notify
    // Arguments  : Event anEvent - the event being
    // Returns    : boolean: true = rules say ok to notify
    //------------------------------------------------------------------------------
    public synchronized boolean okToNotify(Event anEvent)
    {
        boolean aFlag = false;

        // An event with no rule list, or an emptied one, is always allowed to notify.
        Vector rules = (Vector)theRules.get(anEvent.getObjectId().toString());
        if(rules == null || rules.isEmpty())
        {
            aFlag = true;
        }
        else
        {
            Enumeration e = rules.elements();
            Date notified_date;
            // Null when eventOccurred was never called for this event; no rule is satisfied then.
            Date pending_date = (Date)thePendingEvents.get(anEvent.getObjectId().toString());
            while(e.hasMoreElements())
            {
                ObjectId rule = (ObjectId)e.nextElement();

                notified_date = (Date)theNotifiedEvents.get(rule.toString());
                // rule satisfied if the event that occured
                // has a time stamp before the pending event's time stamp
                if((notified_date != null) && (pending_date != null) && notified_date.before(pending_date))
                {
                    aFlag = true;
                    // Clears every rule event's time, not only the matching one, so later loop
                    // passes find nothing and the result stays true.
                    clear_notified_events(rules);
                }
            }
        }
        return aFlag;
    }

    //------------------------------------------------------------------------------
    // Name       : removeRule
    // Description: removes a rule
    // Arguments  : ObjectId anEvent - event being consumed
    //              ObjectId rule    - event produced if this rule triggered ok
    // Returns    : void
    //------------------------------------------------------------------------------
    public synchronized void removeRule(ObjectId     anEvent,
                                        ObjectId     rule)
    {
        Vector rules = (Vector)theRules.get(anEvent.toString());
        if(rules != null)
        {
            // A copy is enumerated, so removing from the list skips no duplicate of the rule.
            Enumeration e = ((Vector)rules.clone()).elements();
            while(e.hasMoreElements())
            {
                ObjectId our_rule = (ObjectId)e.nextElement();
                // Uses equals here, while lookups elsewhere compare string forms.
                if(rule.equals(our_rule))
                {
                    rules.removeElement(our_rule);
                }
            }
            theRules.put(anEvent.toString(), rules);
        }
    }
}
