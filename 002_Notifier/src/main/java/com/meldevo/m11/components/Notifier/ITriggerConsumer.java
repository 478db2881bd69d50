package com.meldevo.m11.components.Notifier;

import com.meldevo.m11.arch.event.Event;

/**
 * <p>Used by the TriggerController to inform its consumer
 * that triggers have been fired.</p>
 *
 * theDelaySeconds == number of seconds to wait before firing off the notification
 */
public interface ITriggerConsumer {

  /**
   *  Called when the trigger for an event is cancelled.
   *
   *@param  theEvent  the cancelled event
   */
  public void triggerCanceled(Event theEvent);


  /**
   *  Called when the trigger for an event fires.
   *
   *@param  theEvent         the event that occurred
   *@param  theDelaySeconds  seconds to wait before notification is sent
   */
  public void triggerOccurred(Event theEvent, int theDelaySeconds);
}
