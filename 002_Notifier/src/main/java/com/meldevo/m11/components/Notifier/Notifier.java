package com.meldevo.m11.components.Notifier;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentSynchronizer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.arch.storage.PermanentStorage;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.util.ParameterDebugModel;
import com.meldevo.m11.ds.arch.application.Name;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.services.messageBroadcastGroup.AddRule;
import com.meldevo.m11.ds.services.messageBroadcastGroup.BroadcastNow;
import com.meldevo.m11.ds.services.messageBroadcastGroup.CancelBroadcast;
import com.meldevo.m11.ds.services.messageBroadcastGroup.Group;
import com.meldevo.m11.ds.services.messageBroadcastGroup.ListOfNotificationRecipients;
import com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient;
import com.meldevo.m11.ds.services.messageBroadcastGroup.RegisterRecipientForNotification;
import com.meldevo.m11.ds.services.messageBroadcastGroup.RemoveRule;
import com.meldevo.m11.ds.services.messageBroadcastGroup.RuleObject;
import com.meldevo.m11.ds.services.messageBroadcastGroup.UnRegisterRecipientForNotification;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  <p>This component implements the Notifier.  It is implemented
 *  with 2 sub components, the Broadcaster which handles the actual
 "broadcasting" of the message to each recipient, and the Trigger
 which keeps track of what events are sending the message.  It 
 is at the Trigger level that delays and retries will be implemented.
 
 *<P> RESTRICTION:  there must be an Event created for each recipeint
 *
 */
public class Notifier implements IM11Component,
        IDataSource,
        IComponent,
        IDataConsumer {
  private static final String kComponentName = "Notifier";
  private static final String kComponentID = "Notifier";
  private static final String kTriggersIdentifier = "Triggers";
  private static final String kExecutableIdentifier = "NotifierExe";
  private static final String kRulesIdentifier = "NotifierRules";
  private static final String kComponentVersion = "1.0.0";

  private NotifierRules theNotifierRules = null;
  private Trigger theTriggers = null;
  private M11ComponentSynchronizer theState = null;
  private IDataSource theDataSource = null;
  private IPermanentStorage thePermanentStorage;
  private Broadcaster theBroadcaster = null;


  /**
   *@param  theObjectId                 the requested object id
   *@exception  InvalidObjectIdException  if the id is invalid
   *@exception  CommunicationException    on communication failure
   *@return                               the result of the get
   */

  public GetResult get(ObjectId theObjectId)
          throws InvalidObjectIdException,
          CommunicationException {

    GetResult theResult = new GetResult();

    // state 2 is the one set by start() and resume()
    if (theState.getState() == 2) {
      if (theObjectId.equals(ListOfNotificationRecipients.kOid)) {
        theResult.setValue(theBroadcaster.getAllRecipients());
      }
      else {
        theResult.setError();
      }
    }
    else {
      theResult.setError();
    }

    return theResult;
  }


  /**
   *@param  theObjectId         the requested object id
   *@param  theRetrievalOption  how the value is retrieved
   *@return                     the result of the get
   */
  public GetResult get(ObjectId theObjectId, int theRetrievalOption)
          throws InvalidObjectIdException,
          CommunicationException {
    GetResult theResult = new GetResult();
    if (theState.getState() == 2) {
      switch (theRetrievalOption) {
        // Option 0 reads the value, option 1 reports availability, and options 2 and 3 are not
        // supported and return an error.
        case 0:
          theResult = this.get(theObjectId);
          break;
        case 1:
          theResult.setValue(new Availability(true));
          break;
        case 2:
          theResult = new GetResult();
          theResult.setError();
          break;
        case 3:
          theResult = new GetResult();
          theResult.setError();
          break;
        // An unknown option throws rather than returning an error result, unlike the unsupported
        // options above.
        default:
          DEBUG.Log(kComponentName, "Get:  bad ID or type", new ParameterDebugModel(theObjectId, new Integer(theRetrievalOption)));
          throw new InvalidObjectIdException();
      }
    }
    else {
      DEBUG.Log(kComponentName,"Get:  Notifier not initialized");
      theResult.setError();
    }
    return theResult;
  }


  /**
   *@param  theObjectId                 the requested object id
   *@param  theArbitraryObject          unused
   *@exception  InvalidObjectIdException  always, this method is not supported
   *@exception  CommunicationException    on communication failure
   *@exception  InvalidValueException     if the value is invalid
   *@return                               never returns normally
   */

  public GetResult get(ObjectId theObjectId, Object theArbitraryObject)
          throws InvalidObjectIdException,
          CommunicationException,
          InvalidValueException {
    throw new InvalidObjectIdException("This component does not support this method.");
  }


  /**
   *  Gets the componentID attribute of the Notifier object
   *
   *@return    The componentID value
   */

  public ComponentID getComponentID() {
    return new ComponentID(kComponentID);
  }


  /**
   *  Gets the componentName attribute of the Notifier object
   *
   *@return    The componentName value
   */

  public String getComponentName() {
    return kComponentName;
  }


  /**
   *  Gets the componentVersion attribute of the Notifier object
   *
   *@return    The componentVersion value
   */

  public String getComponentVersion() {
    return kComponentVersion;
  }


  /**
   *@param  theObjectId                 the requested instance id
   *@return                             The instanceOf value
   *@exception  InvalidObjectIdException  if the id is not supported
   */

  public Object getInstanceOf(ObjectId theObjectId) throws InvalidObjectIdException {
    Object theValue = null;

    // The only supported instance is the component itself.
    if (theObjectId.equals(M11Component.kOid)) {

      theValue = this;
    }

    else // bad id
     {
      DEBUG.Log(kComponentName,"Invalid Instance", new ParameterDebugModel(theObjectId));
      throw new InvalidObjectIdException();
    }

    return theValue;
  }


  /**
   *@param  theInterfaceId              the requested interface id
   *@return                             The interface value
   *@exception  InvalidObjectIdException  if the interface is not supported
   */

  public Object getInterface(ObjectId theInterfaceId) throws InvalidObjectIdException {
    Object theValue = null;

    if (theInterfaceId.equals(DataSource.kOid)) {

      theValue = this;

    }
    else if (theInterfaceId.equals(EventConsumer.kOid)) {

      // Events are delivered to the Trigger, which then calls the Broadcaster as its consumer.
      theValue = theTriggers;
    }

    else if (theInterfaceId.equals(DataConsumer.kOid)) {

      theValue = this;
    }
    else // bad id
     {
      DEBUG.Log(kComponentName,"getInterface: bad interfac ID (anInterfaceID)", new ParameterDebugModel(theInterfaceId));
      throw new InvalidObjectIdException("Interface Not Supported");
    }

    return theValue;
  }


  /**
   *  Gets the supportedOids attribute of the Notifier object
   *
   *@return    The supportedOids value
   */

  public Enumeration getSupportedOids() {

    Vector theOids = new Vector();
    theOids.addElement(Group.kOid);
    return theOids.elements();
  }


  /**
   *@param  thePermanentStorage         storage holding the notifier rules
   *@exception  ComponentFailureException  on component failure
   */

  public void init(IPermanentStorage thePermanentStorage)
          throws ComponentFailureException {
    this.thePermanentStorage = thePermanentStorage;
    DEBUG.Trace("In Notifier:  In Init ");
    theTriggers = new Trigger();
    theNotifierRules = new NotifierRules();
    // load the notifier rules from permanent storage
    Hashtable theRules = null;
    try {
      // The stored table maps each event id string to a Vector of rule event ObjectIds.
      theRules = (Hashtable) thePermanentStorage.readData(this.getComponentID(), kRulesIdentifier);
      Enumeration e1 = theRules.keys();
      while (e1.hasMoreElements()) {
        String theEventId = (String) e1.nextElement();
        Enumeration e2 = ((Vector) theRules.get(theEventId)).elements();
        while (e2.hasMoreElements()) {
          theNotifierRules.addRule(new ObjectId(theEventId), (ObjectId) e2.nextElement());
        }
      }

    }
    catch (Exception x) {
      if (theRules != null) {
        new ParameterDebugModel(theRules);
        DEBUG.Log(kComponentName,"Init:  could not read to permanent storage (theNotifierRules.getAllRules)");
      }
      else {
        DEBUG.Log(kComponentName, "Init:  could not read to permanent storage: theNotifierRules");
      }
    }
  }


  /**
   *  Creates the broadcaster and restores the stored recipients and triggers.
   *
   *@exception  ComponentFailureException  if the application name or executable cannot be read
   */

  private void initialize_internal_objects()
          throws ComponentFailureException {
    String theApplicationName;
    String theExecutable = null;
    try {
      DEBUG.Trace("In Notifier:  getting exe path");
      theExecutable = (String) thePermanentStorage.readData(this.getComponentID(), kExecutableIdentifier);

      DEBUG.Trace("In Notifier:  getting app name");
      theApplicationName = (String) theDataSource.get(Name.kOid).getValue();
    }
    catch (Exception x) {
      // A default executable name is written when the executable cannot be read so a later start
      // can find it; this start still fails.
      try {
        // if this is not there try to put a default value here
        if (theExecutable == null) {
          thePermanentStorage.writeData(this.getComponentID(), kExecutableIdentifier, "notifier");
        }
      }
      catch (Exception y) {
      }

      DEBUG.Log(kComponentName,
              "initialize_internal_objects:  could not GET application name or exe directory");
      DEBUG.Trace("Notifier initialize_internal_objects:  could not GET application name or exe directory");
      // Without an application name and executable the broadcaster cannot run, so start fails
      // before the state becomes 2.
      throw new ComponentFailureException();
    }
    DEBUG.Trace("In Notifier:  setting up broadcaster");
    theBroadcaster = new Broadcaster(theApplicationName, theExecutable, theNotifierRules);

    DEBUG.Trace("In Notifier:  initializing triggers");

    // The broadcaster must exist before it is set as the consumer, or fired triggers would reach
    // nothing.
    theTriggers.setConsumer(theBroadcaster);

    // State 1 marks the component as set up but not yet running; start moves it to 2.
    theState = new M11ComponentSynchronizer(1);

    try {
      // Stored recipients are restored with their triggers; a read failure leaves the component
      // running with no recipients.
      Hashtable theStoredRecipients = (Hashtable) thePermanentStorage.readData(this.getComponentID(), kTriggersIdentifier);

      Enumeration em = theStoredRecipients.elements();
      while (em.hasMoreElements()) {
        Enumeration e = ((Vector) em.nextElement()).elements();
        while (e.hasMoreElements()) {
          Recipient aRecipient = (Recipient) e.nextElement();
          theBroadcaster.addRecipient(aRecipient);
          theTriggers.addTrigger(new VariableBinding(aRecipient.getEventToNotifyOn(), new Integer(aRecipient.getInitialDelay())));
        }
      }
    }
    catch (Exception x) {
      DEBUG.Log(kComponentName, "initialize_internal_objects:  could not read from permanent storage");
    }
    DEBUG.Trace("In Notifier:   Internal Objects OK");
  }


  public void resume() {
    theState.setState(2);
  }


  /**
   *  <P>
   *
   *@param  theObjectId                 the operation to perform
   *@param  theArbitraryObject          the operation's argument
   *@exception  InvalidObjectIdException  if the id is invalid
   *@exception  CommunicationException    on communication failure
   *@exception  InvalidValueException     if a broadcast is requested without an event
   *@return                               the result of the set
   */
  public SetResult set(ObjectId theObjectId, Object theArbitraryObject)
          throws InvalidValueException,
          InvalidObjectIdException,
          CommunicationException {

    DEBUG.Trace("In Notifier: oid ");
    DEBUG.Trace(theObjectId.toString());
    SetResult theResult = new SetResult();

    if (theState.getState() == 2) {
      if (theObjectId.equals(RegisterRecipientForNotification.kOid)) {
        DEBUG.Trace("In Notifier: Register For Notification: aValue ");
        Recipient aRecipient = (Recipient) theArbitraryObject;
        DEBUG.Trace("Periodic delay time = " + aRecipient.getPeriodicInterval());

        theBroadcaster.addRecipient(aRecipient);
        VariableBinding theBinding = new VariableBinding(aRecipient.getEventToNotifyOn(), new Integer(aRecipient.getInitialDelay()));

        theTriggers.addTrigger(theBinding);

        try {
          // The full recipient table is saved on register, keyed by event id, which is the layout
          // initialize_internal_objects reads back.
          thePermanentStorage.writeData(this.getComponentID(), kTriggersIdentifier, theBroadcaster.getAllRecipients());
          theResult.setSuccessful(true);
        }
        catch (Exception x) {
          DEBUG.Log(kComponentName,
                  "Set:  could not write to permanent storage (theBroadcaster.getAllRecipients())",
                  new ParameterDebugModel(theBroadcaster.getAllRecipients()));
          theResult.setSuccessful(false);
        }
      }
      else if (theObjectId.equals(UnRegisterRecipientForNotification.kOid)) {
        Recipient aRecipient = (Recipient) theArbitraryObject;
        theBroadcaster.removeRecipient(aRecipient);
        VariableBinding theBinding = new VariableBinding(aRecipient.getEventToNotifyOn(), new Integer(aRecipient.getInitialDelay()));

        // The trigger is removed using the recipient's initial delay, so the binding must carry
        // the same delay that registered it.
        theTriggers.removeTrigger(theBinding);
        try {
          // Saves the recipient table, the layout register saves and initialize_internal_objects
          // reads back.
          thePermanentStorage.writeData(this.getComponentID(),
                  kTriggersIdentifier,
                  theBroadcaster.getAllRecipients());
          theResult.setSuccessful(true);
        }
        catch (Exception x) {
          DEBUG.Log(kComponentName,
                  "Set:  could not write to permanent storage (theBroadcaster.getAllRecipients())",
                  new ParameterDebugModel(theBroadcaster.getAllRecipients()));
          theResult.setSuccessful(false);
        }

        // Broadcasts already waiting for this event are cancelled even if the storage write
        // failed.
        theBroadcaster.cancelBroadcast(theBinding.getObjectId());
      }
      else if (theObjectId.equals(BroadcastNow.kOid)) {
        if (theArbitraryObject != null) {
          // A broadcast requested here has no delay and skips the occurrence record, so only
          // okToNotify is consulted.
          theBroadcaster.broadcastNow((Event) theArbitraryObject, 0);
          theResult.setSuccessful(true);
        }
        else {
          throw new InvalidValueException();
        }
      }
      else if (theObjectId.equals(CancelBroadcast.kOid)) {
        theBroadcaster.cancelBroadcast((ObjectId) theArbitraryObject);
        theResult.setSuccessful(true);
      }

      else if (theObjectId.equals(AddRule.kOid)) {
        RuleObject aRuleObject = (RuleObject) theArbitraryObject;

        // Rules are kept in memory first; a failed write leaves them active until restart.
        theNotifierRules.addRule(aRuleObject.getAffectedEvent(), aRuleObject.getRuleEvent());
        try {
          thePermanentStorage.writeData(this.getComponentID(),
                  kRulesIdentifier,
                  theNotifierRules.getAllRules());
          theResult.setSuccessful(true);
        }
        catch (Exception x) {
          DEBUG.Log(kComponentName,
                  "Set:  could not write to permanent storage (theNotifierRules.getAllRules)",
                  new ParameterDebugModel(theNotifierRules.getAllRules()));
          theResult.setSuccessful(false);
        }
      }
      else if (theObjectId.equals(RemoveRule.kOid)) {
        RuleObject aRuleObject = (RuleObject) theArbitraryObject;
        theNotifierRules.removeRule(aRuleObject.getAffectedEvent(), aRuleObject.getRuleEvent());
        try {
          thePermanentStorage.writeData(this.getComponentID(),
                  kRulesIdentifier,
                  theNotifierRules.getAllRules());
          theResult.setSuccessful(true);
        }
        catch (Exception x) {
          DEBUG.Log(kComponentName,
                  "Set:  could not write to permanent storage (theNotifierRules.getAllRules)",
                  new ParameterDebugModel(theNotifierRules.getAllRules()));
          theResult.setSuccessful(false);
        }
      }

      else {
        // Reached for an unknown id while running; when not running, the result is returned with
        // its default value and nothing is logged.
        DEBUG.Log(kComponentName,"Set:  Notifier not initialized");
        theResult.setSuccessful(false);
      }
    }

    return theResult;
  }


  /**
   *  Sets the data source of the Notifier object
   *
   *@param  theDataSource  The new data source
   */

  public void setDataSource(IDataSource theDataSource) {
    this.theDataSource = theDataSource;
  }


  /**
   *@exception  ComponentFailureException  if the internal objects cannot be set up
   */

  public void start()
          throws ComponentFailureException {
    DEBUG.Trace("In Notifier:  In start at the beginning ");
    this.initialize_internal_objects();
    DEBUG.Trace("In Notifier:  Started ");
    theState.setState(2);
  }


  /**
   *@param  theTemporaryStorage         storage holding the state saved by stop
   *@exception  ComponentFailureException  if the internal objects cannot be set up
   */

  public void start(ITemporaryStorage theTemporaryStorage)
          throws ComponentFailureException {
    Vector theVector = theTemporaryStorage.getVector();
    // Element order must match the order stop(ITemporaryStorage) saves: state, triggers,
    // broadcaster, storage.
    theState = (M11ComponentSynchronizer) theVector.elementAt(0);
    theTriggers = (Trigger) theVector.elementAt(1);
    theBroadcaster = (Broadcaster) theVector.elementAt(2);
    thePermanentStorage = (PermanentStorage) theVector.elementAt(3);
    // start rebuilds the broadcaster and state from storage, replacing the objects just restored.
    this.start();
  }


  public void stop() {
    theState.setState(1);
    theDataSource = null;
    // Triggers are stopped before the broadcaster so no new broadcast is started while pending
    // ones are cancelled.
    theTriggers.stop();
    theTriggers = null;
    theBroadcaster.stop();
    theBroadcaster = null;
  }


  /**
   *@param  theTemporaryStorage  storage receiving the current state
   */

  public void stop(ITemporaryStorage theTemporaryStorage) {
    Vector theVector = new Vector();
    theVector.addElement(theState);
    theVector.addElement(theTriggers);
    theVector.addElement(theBroadcaster);
    theVector.addElement(thePermanentStorage);
    theTemporaryStorage.saveVector(theVector);
    // The objects are saved before stop sets the fields to null, so the saved copies keep their
    // references.
    this.stop();
  }


  public void suspend() {
    theState.setState(3);
  }

}
