package com.meldevo.m11.components.Notifier;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.ds.services.messageBroadcastGroup.AllRecipients;
import com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Keeps the recipients for each event and starts a DelayedBroadcaster
 * when a trigger for one of those events occurs.
 */
public class Broadcaster implements ITriggerConsumer {

  private static final String kAllRecipients = new ObjectId(AllRecipients.kOid).toString();
  private Vector theDelayedBroadcasters;
  private String theApplicationName;
  private String theExecutable;
  private NotifierRules theNotifierRules;
  // keyed by the event's object id string; each value is a Vector of Recipient
  private Hashtable theRecipients;

  /**
   *Constructor for the Broadcaster object
   *
   *@param  theApplicationName  name of the application passed to the notifier
   *@param  theExecutable       notifier executable to launch
   *@param  theNotifierRules    rules deciding whether a notification is sent
   */
  public Broadcaster(
          String theApplicationName,
          String theExecutable,
          NotifierRules theNotifierRules) {
    this.theApplicationName = theApplicationName;
    this.theExecutable = theExecutable;
    theDelayedBroadcasters = new Vector();
    theRecipients = new Hashtable();
    this.theNotifierRules = theNotifierRules;
  }


  /**
   *  Adds a recipient, replacing an earlier registration of the same address for its event.
   *
   *@param  theRecipient              the recipient to add
   *@exception  NullPointerException  if theRecipient is null
   */
  public void addRecipient(Recipient theRecipient) throws NullPointerException {
    if (theRecipient == null) {
      throw new NullPointerException();
    }
    String anEventsStringID = theRecipient.getEventToNotifyOn().toString();
    removeASingleRecipient(theRecipient);
    Vector theRecips = (Vector) theRecipients.get(anEventsStringID);
    if ((theRecipient.getAddress().equals(kAllRecipients)) || (theRecips == null)) {
      theRecips = new Vector();
    }

    theRecips.addElement(theRecipient);
    theRecipients.put(anEventsStringID, theRecips);
  }


  /**
   * @param theDelaySeconds seconds to wait before notification is sent
   *
   */
  public void broadcastNow(Event theEvent, int theDelaySeconds) {
    Vector theRecips = (Vector) theRecipients.get(theEvent.getObjectId().toString());
    // An event with no registered recipients has nobody to notify.
    if (theRecips == null) {
      return;
    }
    Recipient aRecipient = (Recipient) theRecips.firstElement();

    Thread aThread;

    // Only the first recipient decides the mode: an all-recipients address makes one broadcast to
    // every user with that recipient's periodic interval.
    if (aRecipient.getAddress().equals(kAllRecipients)) {
      aThread = new DelayedBroadcaster(
              this.theApplicationName,
              this.theExecutable,
              theDelaySeconds,
              aRecipient.getPeriodicInterval(),
              theEvent,
              Locale.getDefault(),
              theNotifierRules);
    }
    else {
      aThread = new DelayedBroadcaster(
              this.theApplicationName,
              this.theExecutable,
              theDelaySeconds,
              theEvent,
              theRecips,
              theNotifierRules);
    }

    // The thread is kept so cancelBroadcast can find it by event id; finished threads are never
    // removed from this Vector.
    theDelayedBroadcasters.addElement(aThread);
    aThread.start();
  }


  /**
   *  Cancels and interrupts every delayed broadcast for the given event.
   *
   *@param  theId  object id of the event
   */
  public void cancelBroadcast(ObjectId theId) {
    Enumeration  e = theDelayedBroadcasters.elements();
    while (e.hasMoreElements()) {
      DelayedBroadcaster aDelayedBroadcaster = (DelayedBroadcaster) e.nextElement();

      // Every thread for the event is matched, so repeated triggers of one event are all cancelled
      // together.
      if (aDelayedBroadcaster.getTriggerId().equals(theId)) {
        aDelayedBroadcaster.cancelBroadcast();
        // Interrupt wakes the thread from its sleep; cancelBroadcast alone would only take effect
        // after the current sleep ends.
        aDelayedBroadcaster.interrupt();
      }

    }
  }


  /**
   *@return   a copy of the recipients table
   * for all events
   */
  public Hashtable getAllRecipients() {
    // The clone is shallow: the Vectors inside are shared with this object, so changing them
    // changes the registrations.
    return (Hashtable) theRecipients.clone();
  }


  /**
   *  Gets the recipients registered for an event
   *
   *@param  theEvent  object id of the event
   *@return           The recipients value
   */
  public Vector getRecipients(ObjectId theEvent) {
    return (Vector) theRecipients.get(theEvent.toString());
  }


  /**
   * remove only one recip for the event
   */
  public void removeASingleRecipient(Recipient theRecipient) {
    String anEventsStringID = theRecipient.getEventToNotifyOn().toString();
    Vector theRecips = (Vector) theRecipients.get(anEventsStringID);
    if (theRecips != null) {
      Enumeration be = theRecips.elements();
      String theAddress = theRecipient.getAddress();
      while (be.hasMoreElements()) {
        Recipient aRecip = (Recipient) be.nextElement();
        if (aRecip.getAddress().equals(theAddress)) {
          // Removing from the Vector while its Enumeration is in use can skip the next element, so
          // two adjacent matching addresses may not both be removed.
          theRecips.removeElement(aRecip);
        }
      }
      // An emptied Vector leaves the table, as removeAllRecipients leaves it, since broadcastNow
      // and stop call firstElement on each Vector.
      if (theRecips.isEmpty()) {
        theRecipients.remove(anEventsStringID);
      }
      else {
        theRecipients.put(anEventsStringID, theRecips);
      }
    }
  }


  /**
   * remove all recips for an event
   */
  public void removeAllRecipients(ObjectId theEvent) {
    theRecipients.remove(theEvent.toString());
  }


  /**
   *  Removes all recipients registered for the recipient's event.
   *
   *@param  theRecipient              the recipient whose event is cleared
   *@exception  NullPointerException  if theRecipient is null
   */
  public void removeRecipient(Recipient theRecipient) {
    if (theRecipient == null) {
      throw new NullPointerException();
    }
    removeAllRecipients(theRecipient.getEventToNotifyOn());
  }


  /**
   *  Cancels the broadcasts of every registered event.
   */
  public void stop() {
    Enumeration e = theRecipients.elements();
    while (e.hasMoreElements()) {
      // The first recipient's event is the key event for the whole Vector, since every entry in
      // one Vector shares one event.
      Recipient aRecipient = (Recipient) ((Vector) e.nextElement()).firstElement();

      cancelBroadcast(aRecipient.getEventToNotifyOn());
    }
  }


  public synchronized void triggerCanceled(Event anEvent) {
    this.cancelBroadcast(anEvent.getObjectId());
  }


  /**
   *  Records the event with the rules and broadcasts it after the delay.
   *
   *@param  anEvent          the event that occurred
   *@param  theDelaySeconds  seconds to wait before notification is sent
   */
  public void triggerOccurred(Event anEvent, int theDelaySeconds) {
     // The occurrence is recorded with the rules before the broadcast thread is started, so the
     // rules already see it when the thread checks them.
     theNotifierRules.eventOccurred(anEvent.getObjectId());
    broadcastNow(anEvent, theDelaySeconds);
  }

}
