/*
 * Each test runs a Notifier the way its host does: it sets a data source, calls init with a
 * PermanentStorage whose NotifierExe points to a recording shell script, calls start, and
 * registers the host as event producer on the component's EventConsumer interface. Events pushed
 * through update lead to script runs, and each run appends one bracketed line of arguments to
 * "out". Timing is checked through lines(), which polls that file. The Triggers and NotifierRules
 * entries written to storage are checked too.
 */
package com.meldevo.m11.components.Notifier;

import static org.junit.Assert.*;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.application.Application;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.arch.storage.PermanentStorage;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.services.messageBroadcastGroup.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Notifier's jobs, driven as the host drives it, with a script recording the notifier calls. */
public class NotifierTest {
    static final ComponentID ID = new ComponentID("Notifier");
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    PermanentStorage storage;
    Application host = new Application("App");
    File out;

    @Before public void setUp() throws Exception {
        out = new File(dir.getRoot(), "out");
        File script = recorder(dir.getRoot());
        // Each test gets a fresh m11.cfg, and NotifierExe is stored before any Notifier reads it.
        storage = new PermanentStorage(new File(dir.getRoot(), "m11.cfg").getPath());
        storage.writeData(ID, "NotifierExe", script.getPath());
    }

    /** A notifier program that appends a line "[arg][arg]..." to "out" beside it. */
    static File recorder(File theDir) throws Exception {
        File script = new File(theDir, "notify.sh");
        // printf writes each argument in brackets and echo ends the line, so the arguments msg A,
        // App, SPECIFIC and x give "[msg A][App][SPECIFIC][x]".
        Files.writeString(script.toPath(), "#!/bin/sh\nfor a in \"$@\"; do printf '[%s]' \"$a\"; done >> \"$(dirname \"$0\")/out\"\necho >> \"$(dirname \"$0\")/out\"\n");
        script.setExecutable(true);
        return script;
    }

    /** Waits up to 5 s for n lines, then a little more to catch any extra one. */
    static List<String> lines(File out, int n) throws Exception {
        // Polls every 100 ms, at most 50 times, or 5 s in all; the extra 300 ms lets a surplus
        // line arrive so size checks catch extra runs. With n = 0 the loop ends at once, leaving
        // only the 300 ms wait.
        for (int i = 0; i < 50 && read(out).size() < n; i++) Thread.sleep(100);
        Thread.sleep(300);
        return read(out);
    }

    static List<String> read(File out) throws Exception {
        return out.exists() ? Files.readAllLines(out.toPath()) : Collections.<String>emptyList();
    }

    Notifier start() throws Exception {
        Notifier n = new Notifier();
        n.setDataSource(host);
        n.init(storage);
        n.start();
        trigger(n).registerEventProducer(host);
        return n;
    }

    static IEventConsumer trigger(Notifier n) throws Exception {
        return (IEventConsumer) n.getInterface(EventConsumer.kOid);
    }

    static Event event(String id, boolean active) {
        // Each event's message is "msg " plus its id, which the script records as the first
        // bracket.
        return new Event(new ObjectId(id), active, (e, l) -> "msg " + id);
    }

    static boolean register(Notifier n, String id, String address, int delay, int interval) throws Exception {
        return n.set(RegisterRecipientForNotification.kOid, new Recipient(new ObjectId(id), address, delay, interval)).isSuccessful();
    }

    static Hashtable list(Notifier n) throws Exception {
        return (Hashtable) n.get(ListOfNotificationRecipients.kOid).getValue();
    }

    @Test public void answersOnlyWhileStarted() throws Exception {
        Notifier n = start();
        assertNotNull(list(n));
        n.suspend();
        // While suspended, get answers null and set fails; after resume the list is there and
        // empty; after stop, get answers null again.
        assertNull(list(n));
        assertFalse(register(n, "A", "x", 0, 0));
        n.resume();
        assertTrue(list(n).isEmpty());
        n.stop();
        assertNull(list(n));
    }

    @Test public void restartsFromTemporaryStorage() throws Exception {
        Notifier n = start();
        register(n, "A", "x", 0, 0);
        final Vector[] saved = new Vector[1];
        ITemporaryStorage temp = new ITemporaryStorage() {
            public Vector getVector() { return saved[0]; }
            public void saveVector(Vector v) { saved[0] = v; }
        };
        n.stop(temp);
        n.setDataSource(host); // stop drops the data source; the host gives it again
        n.start(temp);
        assertTrue(list(n).containsKey("A"));
        trigger(n).update(event("A", true));
        // The second bracket is the host's name, and SPECIFIC precedes a named address, while the
        // AllRecipients case later shows ALL with no address.
        assertEquals("[msg A][App][SPECIFIC][x]", lines(out, 1).get(0));
    }

    @Test public void startFailsWithoutNameOrNotifierPath() throws Exception {
        Notifier n = new Notifier();
        // An Application with a null name makes start throw, and the stored NotifierExe is left
        // unchanged.
        n.setDataSource(new Application(null));
        n.init(storage);
        try { n.start(); fail(); } catch (ComponentFailureException x) { }
        assertEquals(new File(dir.getRoot(), "notify.sh").getPath(), storage.readData(ID, "NotifierExe"));

        PermanentStorage empty = new PermanentStorage(new File(dir.getRoot(), "empty.cfg").getPath());
        n = new Notifier();
        n.setDataSource(host);
        n.init(empty);
        try { n.start(); fail(); } catch (ComponentFailureException x) { }
        // With empty storage, start throws, yet "notifier" is written as the NotifierExe value.
        assertEquals("notifier", empty.readData(ID, "NotifierExe"));
    }

    @Test public void registersAndUnregistersRecipients() throws Exception {
        Notifier n = start();
        assertTrue(register(n, "A", "x", 1, 0));
        assertTrue(((Hashtable) storage.readData(ID, "Triggers")).containsKey("A"));
        assertEquals(new ObjectId("A"), trigger(n).getConsumedEvents().nextElement());

        // With a 1 s delay the notification is pending, and unregistering within that time drops
        // it, so no line appears after 1.2 s.
        trigger(n).update(event("A", true)); // pending for 1 s
        assertTrue(n.set(UnRegisterRecipientForNotification.kOid, new Recipient(new ObjectId("A"), "x", 1, 0)).isSuccessful());
        assertTrue(list(n).isEmpty());
        assertFalse(trigger(n).getConsumedEvents().hasMoreElements());
        assertTrue(((Hashtable) storage.readData(ID, "Triggers")).isEmpty());
        Thread.sleep(1200);
        assertTrue(lines(out, 0).isEmpty());
    }

    @Test public void ruleHoldsNotificationBackUntilRuleEventNotified() throws Exception {
        Notifier n = start();
        register(n, "Low", "ops", 0, 0);
        register(n, "Batt", "adm", 0, 0);
        RuleObject rule = new RuleObject(new ObjectId("Low"), new ObjectId("Batt"));
        assertTrue(n.set(AddRule.kOid, rule).isSuccessful());
        // Rules are stored under NotifierRules, keyed by the held event and mapped to a Vector of
        // the ids that release it.
        assertEquals(new Vector(Collections.singleton(new ObjectId("Batt"))), ((Hashtable) storage.readData(ID, "NotifierRules")).get("Low"));

        trigger(n).update(event("Low", true));
        assertTrue(lines(out, 0).isEmpty());
        trigger(n).update(event("Batt", true));
        lines(out, 1);
        trigger(n).update(event("Low", true));
        assertEquals("[msg Low][App][SPECIFIC][ops]", lines(out, 2).get(1));
        trigger(n).update(event("Low", true)); // the rule event's notification is used up
        assertEquals(2, lines(out, 2).size());

        assertTrue(n.set(RemoveRule.kOid, rule).isSuccessful());
        trigger(n).update(event("Low", true));
        assertEquals(3, lines(out, 3).size());
    }

    @Test public void broadcastsAfterDelay() throws Exception {
        Notifier n = start();
        register(n, "A", "x", 1, 0);
        register(n, "A", "y", 1, 0);
        trigger(n).update(event("A", true));
        // After 600 ms of the 1 s delay, nothing has run yet.
        Thread.sleep(600);
        assertTrue(read(out).isEmpty());
        // Both addresses registered for the same event appear in one run, as [x][y].
        assertEquals(List.of("[msg A][App][SPECIFIC][x][y]"), lines(out, 1));
    }

    @Test public void periodicBroadcastRepeatsUntilInactiveEventOrCancel() throws Exception {
        Notifier n = start();
        // The AllRecipients id as address gives ALL with no address bracket, and the 1 s interval
        // makes the notification repeat, so a second line shows up.
        register(n, "P", new ObjectId(AllRecipients.kOid).toString(), 0, 1);
        trigger(n).update(event("P", true));
        assertEquals("[msg P][App][ALL]", lines(out, 2).get(1));
        // The inactive event stops the repeats, so the count stays the same over 1.2 s;
        // reactivating adds one more line, and CancelBroadcast then stops further ones.
        trigger(n).update(event("P", false));
        int count = lines(out, 0).size();
        Thread.sleep(1200);
        assertEquals(count, lines(out, 0).size());

        trigger(n).update(event("P", true));
        lines(out, count + 1);
        n.set(CancelBroadcast.kOid, new ObjectId("P"));
        Thread.sleep(1200);
        assertEquals(count + 1, lines(out, 0).size());
    }

    @Test public void broadcastNowFiresAtOnceAndRefusesNoEvent() throws Exception {
        Notifier n = start();
        register(n, "A", "x", 5, 0);
        // BroadcastNow runs the notification straight away even though the recipient has a 5 s
        // delay.
        assertTrue(n.set(BroadcastNow.kOid, event("A", true)).isSuccessful());
        assertEquals(1, lines(out, 1).size());
        assertTrue(n.set(CancelBroadcast.kOid, new ObjectId("A")).isSuccessful());
        // A null event is refused with InvalidValueException.
        try { n.set(BroadcastNow.kOid, null); fail(); } catch (InvalidValueException x) { }
    }

    @Test public void restartKeepsSavedRecipientsAndRules() throws Exception {
        Notifier n = start();
        register(n, "A", "x", 0, 0);
        register(n, "B", "y", 0, 0);
        register(n, "B", "z", 0, 0);
        n.set(AddRule.kOid, new RuleObject(new ObjectId("B"), new ObjectId("A")));
        n.set(UnRegisterRecipientForNotification.kOid, new Recipient(new ObjectId("A"), "x", 0, 0));
        n.stop();

        n = start();
        // After the restart from the same storage, A is gone because it was unregistered, while B
        // keeps y and z in one Vector.
        assertEquals("[[y on B after 0s every 0s, z on B after 0s every 0s]]", list(n).values().toString());
        // The saved rule that holds B back until A notifies survives the restart, so B alone
        // prints nothing.
        trigger(n).update(event("B", true)); // held back by the saved rule
        assertTrue(lines(out, 0).isEmpty());
    }
}
