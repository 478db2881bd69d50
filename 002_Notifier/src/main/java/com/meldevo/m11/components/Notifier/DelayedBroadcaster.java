package com.meldevo.m11.components.Notifier;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.util.ParameterDebugModel;
import com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Thread used to create notifiers and wait for the specified delay time
 */
public class DelayedBroadcaster extends Thread {
  private static final int kSecondsToMilliSecondsConversion = 1000;
  private static final String kComponentName = "DelayedBroadcaster";
  private static final String kFieldSeparator = " ";
  private static final String kAllRecipients = "ALL";
  private static final String kSpecificRecipients = "SPECIFIC ";


  private String theApplicationName = null;
  private boolean theBroadcastIsEnabled = true;
  private boolean theNotifyAllUsers = true;
  private Vector theRecipients = null;
  private int theDelayTime = 0;
  private Event theEvent;
  private String theExecutable = null;
  private Locale theLocale = null;
  private int thePeriodicInterval =  0;
  private NotifierRules theNotifierRules;


  /**
   *Constructor for the DelayedBroadcaster object
   * used to build a thread for a single event to all possible recipients
   *
   *@param  theApplicationName     application name, passed as one argument
   *@param  theExecutable          notifier executable to launch
   *@param  theDelayTime           seconds to wait before the first broadcast
   *@param  thePeriodicInterval    seconds between repeated broadcasts, 0 for one
   *@param  theEvent               the event to broadcast
   *@param  theLocale              locale used to format the event
   *@param  theNotifierRules       rules deciding whether a notification is sent
   */

  public DelayedBroadcaster(
          String theApplicationName,
          String theExecutable,
          int theDelayTime,
          int thePeriodicInterval,
          Event theEvent,
          Locale theLocale,
          NotifierRules theNotifierRules) {
    this.theExecutable = theExecutable;
    this.theEvent = theEvent;
    this.theDelayTime = theDelayTime;
    this.thePeriodicInterval = thePeriodicInterval;
    this.theApplicationName = theApplicationName;
    this.theLocale = theLocale;
    theNotifyAllUsers = true;
    this.theNotifierRules = theNotifierRules;
  }


  /**
   *Constructor for the DelayedBroadcaster object
   *used to build a thread for a single event to a specific recipient
   *
   *@param  theApplicationName  application name, passed as one argument
   *@param  theExecutable       notifier executable to launch
   *@param  theDelayTime        seconds to wait before the first broadcast
   *@param  theEvent            the event to broadcast
   *@param  theRecipients       the recipients to notify
   *@param  theNotifierRules    rules deciding whether a notification is sent
   */
  public DelayedBroadcaster(
          String theApplicationName,
          String theExecutable,
          int theDelayTime,
          Event theEvent,
          Vector theRecipients,
          NotifierRules theNotifierRules) {
    this.theExecutable = theExecutable;
    this.theEvent = theEvent;
    this.theDelayTime = theDelayTime;
    this.theApplicationName = theApplicationName;
    this.theRecipients = theRecipients;
    // The periodic interval is taken from the first recipient only; an empty Vector throws here.
    thePeriodicInterval = ((Recipient) this.theRecipients.firstElement()).getPeriodicInterval();
    theNotifyAllUsers = false;
    theLocale = Locale.getDefault();
    this.theNotifierRules = theNotifierRules;
  }


  /**
   *  Builds the notifier command line and launches it if the rules allow it.
   */
  private void broadcast_message() {
    String theNotifier;

    // Checked on each broadcast, so with a periodic interval the rules can suppress later repeats
    // as well as the first.
    if (theNotifierRules.okToNotify(theEvent)) { // if ok to notify
      theNotifierRules.notificationOccurred(theEvent.getObjectId());

      IFormatter theFormatter = theEvent.getFormatter();
      try {
        // the message, the application name and each address are passed as single arguments
        String theMessage = theFormatter.format(theEvent, theLocale);
        Vector theArguments = new Vector();
        // Each argument is its own array element, so spaces or quotes in the message or addresses
        // are not split by exec.
        theArguments.addElement(String.valueOf(this.theExecutable));
        theArguments.addElement(theMessage);
        theArguments.addElement(this.theApplicationName);
        // This quoted string is only traced for debugging; the command actually run is built from
        // theArguments.
        theNotifier = this.theExecutable + kFieldSeparator + "\"" + theMessage + "\"" + kFieldSeparator + "\"" + this.theApplicationName + "\"" + kFieldSeparator;
        if (theNotifyAllUsers) {
          theArguments.addElement(kAllRecipients);
          theNotifier = theNotifier + kAllRecipients;
        }
        else {
          // The marker is trimmed to "SPECIFIC" as an argument, while the trace string keeps the
          // trailing space as a separator.
          theArguments.addElement(kSpecificRecipients.trim());
          theNotifier = theNotifier + kSpecificRecipients;

          Enumeration e = theRecipients.elements();
          Recipient aRecipient = null;
          while (e.hasMoreElements()) {
            aRecipient = (Recipient) e.nextElement();
            // each public address is one argument
            theArguments.addElement(aRecipient.getAddress());
            theNotifier = theNotifier + "\"" + aRecipient.getAddress() + "\"" + kFieldSeparator;
          }

        }
        try {
          Runtime aRuntime = Runtime.getRuntime();
          DEBUG.Trace("$$$$$$$$$$$$$$ Notifier command");
          DEBUG.Trace(theNotifier);
          DEBUG.Trace("$$$$$$$$$$$$$$$$$$$$$$$$$");
          String[] theCommand = new String[theArguments.size()];
          theArguments.copyInto(theCommand);
          // The process is started and not waited on; its exit code and output are ignored.
          aRuntime.exec(theCommand);
        }
        catch (Exception x) {
          DEBUG.Log(kComponentName, "Could not launch notifier executable");
        }
      }
      catch (FormatterException x) {
        DEBUG.Log(kComponentName, "Format Exception for event: (event)", new ParameterDebugModel(theEvent));
      }
      catch (UnsupportedLocaleException x) {
        DEBUG.Log(kComponentName, "Unsupported localed for event: (event)", new ParameterDebugModel(theEvent));
        DEBUG.Log(kComponentName, "Unsupported localed for localed: (locale)", new ParameterDebugModel(theLocale));
      }
      catch (Exception x) {
        DEBUG.Log(kComponentName, "General exception:" + x);
      }
    }
  }


  /**
   *  Stops any further broadcasts of this thread.
   */
  public void cancelBroadcast() {
    disableBroadcast();
  }


  /**
   * Synchronized with isBroadcastEnabled so a cancel from another thread is seen by the run loop.
   */
  private synchronized void disableBroadcast() {
    theBroadcastIsEnabled = false;
  }



  /**
   *  Returns the object id of the event this thread broadcasts.
   */
  public ObjectId getTriggerId() {
    return theEvent.getObjectId();
  }


  /**
   *@return    whether broadcasting is still enabled
   */
  private synchronized boolean isBroadcastEnabled() {
    return theBroadcastIsEnabled;
  }


  /**
   *  Waits the initial delay, then broadcasts once or, with a periodic
   *  interval, repeatedly until cancelled.
   */
  public void run() {
    try {
      // Delay seconds are turned into milliseconds, for example 5 seconds gives 5000 ms; the int
      // product overflows past about 24 days.
      sleep(theDelayTime * kSecondsToMilliSecondsConversion);
      // A positive interval repeats forever until cancelled; zero or negative broadcasts at most
      // once.
      if (thePeriodicInterval > 0) {
        int theMilliSecondsBetweenBroadcasts = thePeriodicInterval * kSecondsToMilliSecondsConversion;
        // The enabled flag is checked before each broadcast, so a cancel during a sleep stops the
        // next one even without an interrupt.
        while (this.isBroadcastEnabled()) {
          this.broadcast_message();
          sleep(theMilliSecondsBetweenBroadcasts);
        }
      }
      else {
        if (this.isBroadcastEnabled()) {
          this.broadcast_message();
        }
      }
    }
    catch (InterruptedException x) {
    }
  }
}
