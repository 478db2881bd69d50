package com.meldevo.m11.components.Notifier;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.util.ParameterDebugModel;

import java.util.Enumeration;
import java.util.Vector;

//------------------------------------------------------------------------------
//  Class:          Trigger
//------------------------------------------------------------------------------
/*
 * Simple trigger class based on polymorphic event consumer
 *
 */
public class Trigger implements IEventConsumer
{
    /**
     * Component tag passed to DEBUG.Log for every message from this class.
     */
    private final static String kComponentName = "Trigger Class";
    /**
     * Holds VariableBindings whose ObjectId names a watched event and whose value is an Integer
     * delay time.
     */
    private Vector theTriggers = null;
    private IEventProducer theEventProducer = null;
    /**
     * Stays null when the no-argument constructor is used and setConsumer is never called; update
     * then throws NullPointerException on any matching event.
     */
    private ITriggerConsumer theTriggerConsumer;
    //----------------------------------------------------------------------
    // Name       : ctor
    // Description: create an instance of Trigger
    // Arguments  : NONE
    // Returns    : void
    //----------------------------------------------------------------------
    public Trigger()
    {
        theTriggers = new Vector();
    }

    //----------------------------------------------------------------------
    // Name       : ctor
    // Description: create an instance of Trigger
    // Arguments  : ITriggerConsumer aConsumer
    // Returns    : void
    //----------------------------------------------------------------------
    public Trigger(ITriggerConsumer     aConsumer)
    {
        theTriggerConsumer = aConsumer;
        theTriggers = new Vector();
    }

    //----------------------------------------------------------------------
    // Name       : addTrigger
    //----------------------------------------------------------------------
    // Description: adds a trigger to list of trigger events
    // Arguments  : VariableBinding aVarBind
    // Returns    : void
    //----------------------------------------------------------------------
    public void addTrigger(VariableBinding aVarBind)
    {
        try
        {
            // Drops any existing binding with the same ObjectId first, so a second add replaces
            // the delay rather than adding a duplicate.
            delete_trigger(aVarBind);
            if(theEventProducer!=null)
            {
                // Unregisters before changing the list and re-registers after, so the producer
                // sees the updated set returned by getConsumedEvents.
                theEventProducer.unRegisterEventConsumer(this);
            }
            theTriggers.addElement(aVarBind);
            if(theEventProducer!=null)
            {
                theEventProducer.registerEventConsumer(this);
            }
        }
        catch(RegistrationException e)
        {
            // On a registration failure the new binding stays in the list even though the trigger
            // may no longer be registered.
            ParameterDebugModel model = new ParameterDebugModel(
                aVarBind);
            DEBUG.Log(kComponentName,
                        "addTrigger (aVarBind), model");
        }
    }

        //----------------------------------------------------------------------
        // Name       : delete_trigger
        // Description: delete a event from the triggers list
        // Arguments  : VariableBinding aVarBind
        // Returns    : void
        //----------------------------------------------------------------------
        private void delete_trigger(VariableBinding aVarBind)
        {
            VariableBinding theBinding;
            boolean aFlag = false;
            int size = theTriggers.size();

 	    // Stops only when a full pass finds no match; aFlag is never set, so the loop runs until i
 	    // passes the end.
 	    for(int i = 0; i <= size - 1 && !aFlag; i++)
            {
                theBinding = (VariableBinding)(theTriggers.elementAt(i));
                if(aVarBind.getObjectId().equals(theBinding.getObjectId()))
                {
                    theTriggers.removeElementAt(i);
                    // restart the scan from the beginning
                    i = -1;
                    size = theTriggers.size();
                }
            }
        }

    //----------------------------------------------------------------------
    // Name       : getConsumedEvents
    //----------------------------------------------------------------------
    // Description: return a list of events being consumed by the trigger
    // Arguments  : NONE
    // Returns    : Enumeration
    //----------------------------------------------------------------------
	public Enumeration getConsumedEvents()
	{
            // Builds a new Vector of ObjectIds, so callers can iterate it while triggers are added
            // or removed.
            Vector easy_access_copy = new Vector();
            Enumeration triggers = this.theTriggers.elements();
            while(triggers.hasMoreElements())
            {
                VariableBinding aBinding = (VariableBinding)triggers.nextElement();
                easy_access_copy.addElement(aBinding.getObjectId());
            }
            return easy_access_copy.elements();
	}

    //----------------------------------------------------------------------
    // Name       : getTriggers
    //----------------------------------------------------------------------
    // Description: returns a vector of trigger events
    //              easy access to anyone who needs it
    // Arguments  : NONE
    // Returns    : Vector
    //----------------------------------------------------------------------
    public Vector getTriggers()
    {
        // Returns the live list; changing it bypasses producer re-registration.
        return theTriggers;
    }

        //----------------------------------------------------------------------
        // Name       : get_trigger_delay_time
        //----------------------------------------------------------------------
        // Description: returns the delay time from trigger table
        // Arguments  : ObjectId anObjectId
        // Returns    : int
        //----------------------------------------------------------------------
        private int get_trigger_delay_time(ObjectId anObjectId)
            throws InvalidObjectIdException
        {
            VariableBinding theBinding;
            int theDelayTime = 0;
            Enumeration e = theTriggers.elements();
            boolean aFlag = false;
            while(e.hasMoreElements() && aFlag==false)
            {
                theBinding = (VariableBinding)(e.nextElement());
                if(theBinding.getObjectId().equals(anObjectId))
                {
                    // The binding value must be an Integer, otherwise this throws
                    // ClassCastException, not InvalidObjectIdException.
                    theDelayTime = ((Integer)(theBinding.getValue())).intValue();
                    aFlag = true;
                }
            }
            // Reached only when no binding has this ObjectId; logged and reported as
            // InvalidObjectIdException.
            if(!aFlag)
            {
                ParameterDebugModel aModel =
                    new ParameterDebugModel(anObjectId);
                DEBUG.Log(kComponentName,
                            "get_trigger_delay_time (anObjectId), model");
                throw new InvalidObjectIdException();
            }
            return theDelayTime;
        }

        //----------------------------------------------------------------------
        // Name       : isCancelEvent
        //----------------------------------------------------------------------
        // Description: returns true if the event causes the trigger to cancel
        // Arguments  : Event anEvent;
        // Returns    : boolean
        //----------------------------------------------------------------------
        private boolean isCancelEvent(Event anEvent)
        {
            boolean aFlag = false;
            // Only inactive events can cancel; an active event with the same ObjectId is treated
            // as a trigger instead.
            if(!(anEvent.isActive()))
            {
                Enumeration e = theTriggers.elements();
                ObjectId anObjectId = anEvent.getObjectId();
                while(e.hasMoreElements())
                {
                    VariableBinding aBinding = (VariableBinding)(e.nextElement());
                    if(anObjectId.equals(aBinding.getObjectId()))
                    {
                        // set flag true if our Objectid's equal
                        aFlag = true;
                    }
                }
            }
            return aFlag;
        }

        //----------------------------------------------------------------------
        // Name       : isTriggerEvent
        //----------------------------------------------------------------------
        // Description: returns true if the event causes the trigger to fire
        // Arguments  : Event anEvent;
        // Returns    : boolean
        //----------------------------------------------------------------------
        private boolean isTriggerEvent(Event anEvent)
        {
            boolean aFlag = false;
            // Only active events can fire; inactive ones are handled by isCancelEvent.
            if(anEvent.isActive())
            {
                Enumeration e = theTriggers.elements();
                ObjectId anObjectId = anEvent.getObjectId();
                while(e.hasMoreElements())
                {
                    VariableBinding aBinding = (VariableBinding)(e.nextElement());
                    if(anObjectId.equals(aBinding.getObjectId()))
                    {
                        // set flag true if our Objectid's equal
                        aFlag = true;
                    }
                }
            }
            return aFlag;
        }

    //----------------------------------------------------------------------
    // Name       : registerEventProducer
    //----------------------------------------------------------------------
    // Description: registers an event producer with this trigger;
    //              the trigger in turn registers with the producer
    // Arguments  : IEventProducer aProducer
    // Returns    : void
    //----------------------------------------------------------------------
    public void registerEventProducer(IEventProducer aProducer)
        throws RegistrationException
    {
        // Stored before registering, so the producer is kept even if registration throws.
        theEventProducer = aProducer;
        theEventProducer.registerEventConsumer(this);
    }

    //----------------------------------------------------------------------
    // Name       : removeTrigger
    //----------------------------------------------------------------------
    // Description: removes a trigger
    // Arguments  : VariableBinding aVarBind
    // Returns    : void
    //----------------------------------------------------------------------
    public void removeTrigger(VariableBinding aVarBind)
    {
        try
        {
            if(theEventProducer!=null)
            {
                theEventProducer.unRegisterEventConsumer(this);
            }
            delete_trigger(aVarBind);
            if(theEventProducer!=null)
            {
                theEventProducer.registerEventConsumer(this);
            }
        }
        catch(RegistrationException e)
            {  }
        // Runs on every call, not only on failure.
        ParameterDebugModel model = new ParameterDebugModel(aVarBind);
        DEBUG.Log(kComponentName,
                    "removeTrigger (aVarBind), model");
    }

    //----------------------------------------------------------------------
    // Name       : setConsumer
    //----------------------------------------------------------------------
    // Description: setConsumer for a Trigger
    // Arguments  : ITriggerConsumer aConsumer
    // Returns    : void
    //----------------------------------------------------------------------
    public void setConsumer(ITriggerConsumer aConsumer)
    {
        theTriggerConsumer = aConsumer;
    }

    //----------------------------------------------------------------------
    // Name       : stop
    //----------------------------------------------------------------------
    // Description: unregisters this trigger from its event producer
    // Arguments  : NONE
    // Returns    : void
    //----------------------------------------------------------------------
    public void stop()
    {
        try
        {
            // Catches every Exception, including NullPointerException when no producer is set, so
            // stop never throws.
            theEventProducer.unRegisterEventConsumer(this);
        }
        catch(Exception e)
        {
            DEBUG.Log(kComponentName,
                      "stop could not unregister with event producer");
        }
    }
    //----------------------------------------------------------------------
    // Name       : unRegisterEventProducer
    //----------------------------------------------------------------------
    // Description: unregisters event producer with trigger, trigger
    //              follows suite
    // Arguments  : IEventProducer aProducer
    // Returns    : void
    //----------------------------------------------------------------------
    public void unRegisterEventProducer(IEventProducer aProducer)
        throws RegistrationException
    {
        // The argument is ignored; the stored producer is the one unregistered, and it is
        // forgotten, so a later addTrigger does not register with it again.
        theEventProducer.unRegisterEventConsumer(this);
        theEventProducer = null;
    }

    //----------------------------------------------------------------------
    // Name       : update
    //----------------------------------------------------------------------
    // Description: update this object with the passed event
    //              this is the important method of this class, this
    //              plugs Trigger into the general event subscription scheme
    // Arguments  : Event anEvent
    // Returns    : void
    //----------------------------------------------------------------------
    public void update(Event anEvent)
    {
        // Cancellation is checked first; both checks match by ObjectId, and the active flag
        // decides which one applies.
        if(this.isCancelEvent(anEvent))
        {
            theTriggerConsumer.triggerCanceled(anEvent);
        }
        else if(this.isTriggerEvent(anEvent))
        {
            ObjectId object_id = null;
            int      delay_time = 0;
            try
            {
                object_id = anEvent.getObjectId();
                // Cannot fail normally because isTriggerEvent already found this ObjectId, unless
                // the trigger list changed in between.
                delay_time = get_trigger_delay_time(object_id);
                theTriggerConsumer.triggerOccurred(anEvent, delay_time);
            }
            catch(InvalidObjectIdException e)
            {
                ParameterDebugModel model =
                    new ParameterDebugModel(object_id, new Integer(delay_time));
                DEBUG.Log(kComponentName,
                            "update: bad trigger (object_id,delay_time)",
                            model);
            }
        }
    }
}
