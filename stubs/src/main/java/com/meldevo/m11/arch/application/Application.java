package com.meldevo.m11.arch.application;

import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.storage.PermanentStorage;
import com.meldevo.m11.ds.arch.application.Name;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.services.messageBroadcastGroup.AddRule;
import com.meldevo.m11.ds.services.messageBroadcastGroup.BroadcastNow;
import com.meldevo.m11.ds.services.messageBroadcastGroup.CancelBroadcast;
import com.meldevo.m11.ds.services.messageBroadcastGroup.ListOfNotificationRecipients;
import com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient;
import com.meldevo.m11.ds.services.messageBroadcastGroup.RegisterRecipientForNotification;
import com.meldevo.m11.ds.services.messageBroadcastGroup.RemoveRule;
import com.meldevo.m11.ds.services.messageBroadcastGroup.RuleObject;
import com.meldevo.m11.ds.services.messageBroadcastGroup.UnRegisterRecipientForNotification;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the host framework's application, the program the installed
 * agent's scripts start. It runs the Notifier component on the m11.cfg of the
 * working directory: gives it a data source answering the application Name
 * (the first argument, "Agent" if none), calls init and start, hands its event
 * consumer this host as event producer, then makes one host call per line of
 * standard input until the input ends, then quits:
 * <pre>
 * register   EVENT ADDRESS [DELAY [INTERVAL]]   unregister EVENT ADDRESS [DELAY [INTERVAL]]
 * addrule    AFFECTED RULE                       removerule AFFECTED RULE
 * active     EVENT [MESSAGE]                     inactive   EVENT
 * now        [EVENT [MESSAGE]]                   cancel     EVENT
 * list   suspend   resume   stop
 * </pre>
 */
public class Application implements IDataSource, IEventProducer {
    private static final String kComponentClass = "com.meldevo.m11.components.Notifier.Notifier";

    private String theName;
    private Vector theConsumers = new Vector();
    private Object theComponent;

    public Application(String theName) {
        this.theName = theName;
    }

    public static void main(String[] args) throws Exception {
        Application theHost = new Application(args.length > 0 ? args[0] : "Agent");
        theHost.theComponent = Class.forName(kComponentClass).getDeclaredConstructor().newInstance();
        ((IDataConsumer) theHost.theComponent).setDataSource(theHost);
        ((IM11Component) theHost.theComponent).init(new PermanentStorage("m11.cfg"));
        ((IM11Component) theHost.theComponent).start();
        ((IEventConsumer) ((IComponent) theHost.theComponent).getInterface(EventConsumer.kOid)).registerEventProducer(theHost);
        System.out.println("started");

        BufferedReader theInput = new BufferedReader(new InputStreamReader(System.in));
        String theLine;
        while ((theLine = theInput.readLine()) != null) {
            try {
                System.out.println(theHost.call(theLine));
            }
            catch (Exception x) {
                System.out.println(x);
            }
        }
        // the input has ended: the host quits, ending broadcasts still waiting or repeating
        System.exit(0);
    }

    /** Makes the host call one input line asks for and returns what to print. */
    private String call(String theLine) throws Exception {
        StringTokenizer t = new StringTokenizer(theLine);
        if (!t.hasMoreTokens()) {
            return "";
        }
        String theCommand = t.nextToken();
        IDataSource theSource = (IDataSource) theComponent;
        IM11Component theLifeCycle = (IM11Component) theComponent;
        if (theCommand.equals("register")) {
            return result(theSource.set(RegisterRecipientForNotification.kOid, recipient(t)));
        }
        else if (theCommand.equals("unregister")) {
            return result(theSource.set(UnRegisterRecipientForNotification.kOid, recipient(t)));
        }
        else if (theCommand.equals("addrule")) {
            return result(theSource.set(AddRule.kOid, new RuleObject(new ObjectId(t.nextToken()), new ObjectId(t.nextToken()))));
        }
        else if (theCommand.equals("removerule")) {
            return result(theSource.set(RemoveRule.kOid, new RuleObject(new ObjectId(t.nextToken()), new ObjectId(t.nextToken()))));
        }
        else if (theCommand.equals("now")) {
            return result(theSource.set(BroadcastNow.kOid, t.hasMoreTokens() ? event(t, true) : null));
        }
        else if (theCommand.equals("cancel")) {
            return result(theSource.set(CancelBroadcast.kOid, new ObjectId(t.nextToken())));
        }
        else if (theCommand.equals("list")) {
            Object theValue = theSource.get(ListOfNotificationRecipients.kOid).getValue();
            return theValue == null ? "error" : theValue.toString();
        }
        else if (theCommand.equals("active") || theCommand.equals("inactive")) {
            return "delivered to " + fire(event(t, theCommand.equals("active"))) + " consumer(s)";
        }
        else if (theCommand.equals("suspend")) {
            theLifeCycle.suspend();
        }
        else if (theCommand.equals("resume")) {
            theLifeCycle.resume();
        }
        else if (theCommand.equals("stop")) {
            theLifeCycle.stop();
        }
        else {
            return "unknown command: " + theCommand;
        }
        return "done";
    }

    private static String result(SetResult theResult) {
        return "successful=" + theResult.isSuccessful();
    }

    /** EVENT ADDRESS [DELAY [INTERVAL]], the numbers in seconds. */
    private static Recipient recipient(StringTokenizer t) {
        ObjectId theEvent = new ObjectId(t.nextToken());
        String theAddress = t.nextToken();
        int theDelay = t.hasMoreTokens() ? Integer.parseInt(t.nextToken()) : 0;
        int theInterval = t.hasMoreTokens() ? Integer.parseInt(t.nextToken()) : 0;
        return new Recipient(theEvent, theAddress, theDelay, theInterval);
    }

    /** EVENT [MESSAGE]: the message, or else the event id, is what the event formats to. */
    private static Event event(StringTokenizer t, boolean isActive) {
        ObjectId theId = new ObjectId(t.nextToken());
        final String theMessage = t.hasMoreTokens() ? t.nextToken("").trim() : theId.toString();
        IFormatter theFormatter = (theEvent, theLocale) -> theMessage;
        return new Event(theId, isActive, theFormatter);
    }

    /** Delivers the event to every consumer that names it; returns how many got it. */
    private int fire(Event theEvent) {
        Vector theTargets = new Vector();
        synchronized (theConsumers) {
            Enumeration e = theConsumers.elements();
            while (e.hasMoreElements()) {
                IEventConsumer aConsumer = (IEventConsumer) e.nextElement();
                Enumeration theIds = aConsumer.getConsumedEvents();
                while (theIds.hasMoreElements()) {
                    if (theEvent.getObjectId().equals(theIds.nextElement()) && !theTargets.contains(aConsumer)) {
                        theTargets.addElement(aConsumer);
                    }
                }
            }
        }
        Enumeration e = theTargets.elements();
        while (e.hasMoreElements()) {
            ((IEventConsumer) e.nextElement()).update(theEvent);
        }
        return theTargets.size();
    }

    public void registerEventConsumer(IEventConsumer theConsumer) {
        synchronized (theConsumers) {
            if (!theConsumers.contains(theConsumer)) {
                theConsumers.addElement(theConsumer);
            }
        }
    }

    public void unRegisterEventConsumer(IEventConsumer theConsumer) {
        theConsumers.removeElement(theConsumer);
    }

    /** The data source given to the component: it answers the application Name only, if it has one. */
    public GetResult get(ObjectId theObjectId) throws InvalidObjectIdException {
        if (!theObjectId.equals(Name.kOid) || theName == null) {
            throw new InvalidObjectIdException(theObjectId.toString());
        }
        GetResult theResult = new GetResult();
        theResult.setValue(theName);
        return theResult;
    }

    public GetResult get(ObjectId theObjectId, int theRetrievalOption) throws InvalidObjectIdException {
        return get(theObjectId);
    }

    public GetResult get(ObjectId theObjectId, Object theArbitraryObject) throws InvalidObjectIdException {
        return get(theObjectId);
    }

    public SetResult set(ObjectId theObjectId, Object theArbitraryObject) throws InvalidObjectIdException {
        throw new InvalidObjectIdException(theObjectId.toString());
    }

    public Enumeration getSupportedOids() {
        Vector theOids = new Vector();
        theOids.addElement(Name.kOid);
        return theOids.elements();
    }
}
