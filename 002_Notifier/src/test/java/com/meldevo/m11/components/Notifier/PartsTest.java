/*
 * Unit tests for the Notifier's parts, each built directly without a host: Trigger, NotifierRules,
 * Broadcaster and DelayedBroadcaster. They use the event, recorder and lines helpers from
 * NotifierTest. Each test drives one part through a sequence of calls and checks the calls, flags
 * or recipient lists that come out.
 */
package com.meldevo.m11.components.Notifier;

import static com.meldevo.m11.components.Notifier.NotifierTest.*;
import static org.junit.Assert.*;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.application.Application;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.ds.services.messageBroadcastGroup.AllRecipients;
import com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules and branches the Notifier's jobs rest on. */
public class PartsTest {
    /**
     * Gives each test its own directory for the recorder executable and its output file.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    static final ObjectId A = new ObjectId("A"), B = new ObjectId("B");

    @Test public void triggerAddsReplacesRemovesAndCancelsOrFires() throws Exception {
        final Vector calls = new Vector();
        Trigger t = new Trigger(new ITriggerConsumer() {
            public void triggerCanceled(Event e) { calls.addElement("cancel " + e.getObjectId()); }
            public void triggerOccurred(Event e, int delay) { calls.addElement("fire " + e.getObjectId() + " " + delay); }
        });
        // Adding and removing B before any producer is registered must leave no trace, since the
        // later count is 2.
        t.addTrigger(new VariableBinding(B, Integer.valueOf(1)));
        t.removeTrigger(new VariableBinding(B, Integer.valueOf(1))); // no producer yet
        t.registerEventProducer(new Application("App"));
        t.addTrigger(new VariableBinding(A, Integer.valueOf(3)));
        // A second binding for A replaces the first rather than adding to it, so the count is 2
        // and A fires with delay 5.
        t.addTrigger(new VariableBinding(A, Integer.valueOf(5)));
        t.addTrigger(new VariableBinding(B, Integer.valueOf(0)));
        assertEquals(2, t.getTriggers().size());

        t.update(event("A", true));
        t.update(event("A", false));
        // C has no trigger, so this update must produce no call.
        t.update(event("C", true));
        // Removal matches on the event id alone: value 9 differs from B's 0, yet B's later update
        // is silent.
        t.removeTrigger(new VariableBinding(B, Integer.valueOf(9)));
        t.update(event("B", true));
        assertEquals(List.of("fire A 5", "cancel A"), calls);
        assertEquals(A, t.getConsumedEvents().nextElement());
    }

    @Test public void rulesPassOnlyAfterAnEarlierRuleEventNotification() throws Exception {
        NotifierRules r = new NotifierRules();
        assertTrue(r.okToNotify(event("A", true)));
        r.addRule(A, B);
        r.eventOccurred(A);
        assertFalse(r.okToNotify(event("A", true)));

        // The sleep keeps this notification's time apart from the next event's, since the check
        // depends on the order of the two.
        r.notificationOccurred(B);
        Thread.sleep(5);
        assertFalse(r.okToNotify(event("A", true))); // notified after the pending event
        r.eventOccurred(A);
        assertTrue(r.okToNotify(event("A", true)));
        // A pass is consumed, so a second check with no new event fails.
        assertFalse(r.okToNotify(event("A", true))); // used up

        r.removeRule(A, B);
        assertTrue(r.okToNotify(event("A", true)));
        r.addRule(B, A);
        r.notificationOccurred(A);
        // Under the reversed rule B is the affected event, and with no B occurrence recorded it
        // fails even though A was notified.
        assertFalse(r.okToNotify(event("B", true))); // B never occurred
    }

    @Test public void broadcasterKeepsOneEntryPerAddressAndEvent() {
        Broadcaster b = new Broadcaster("App", "exe", new NotifierRules());
        b.addRecipient(new Recipient(A, "x", 0, 0));
        b.addRecipient(new Recipient(A, "y", 0, 0));
        // Same event and address as the "x" entry: it replaces that entry and moves to the end, as
        // the expected string shows.
        b.addRecipient(new Recipient(A, "x", 5, 0));
        b.addRecipient(new Recipient(B, "z", 0, 0));
        assertEquals("[y on A after 0s every 0s, x on A after 5s every 0s]", b.getRecipients(A).toString());

        b.addRecipient(new Recipient(B, "w", 0, 0));
        b.removeASingleRecipient(new Recipient(B, "z", 0, 0));
        assertEquals("[w on B after 0s every 0s]", b.getRecipients(B).toString());
        String all = new ObjectId(AllRecipients.kOid).toString();
        // The all-recipients address replaces every other entry for B.
        b.addRecipient(new Recipient(B, all, 0, 0));
        assertEquals("[" + all + " on B after 0s every 0s]", b.getRecipients(B).toString());
        // Removal by event drops all of A's recipients whatever the address, leaving no list at
        // all.
        b.removeRecipient(new Recipient(A, "q", 0, 0));
        assertNull(b.getRecipients(A));
        assertEquals(1, b.getAllRecipients().size());
        b.removeASingleRecipient(new Recipient(B, all, 0, 0)); // B's last recipient
        assertTrue(b.getAllRecipients().isEmpty());
        // Firing an event with no recipients left must not throw.
        b.triggerOccurred(event("B", true), 0);
    }

    @Test public void delayedBroadcasterRunsNotifierWithExactArguments() throws Exception {
        String exe = recorder(dir.getRoot()).getPath();
        File out = new File(dir.getRoot(), "out");
        Event e = new Event(A, true, (ev, l) -> "a \"quoted\" message");
        new DelayedBroadcaster("My App", exe, 0, 0, e, Locale.getDefault(), new NotifierRules()).run();
        lines(out, 1);
        // "x y" must arrive as one argument, and the all-recipients id is passed on as an ordinary
        // address in a specific list.
        Vector two = new Vector(List.of(new Recipient(A, "x y", 0, 0), new Recipient(A, new ObjectId(AllRecipients.kOid).toString(), 0, 0)));
        new DelayedBroadcaster("My App", exe, 0, e, two, new NotifierRules()).run();
        assertEquals(List.of("[a \"quoted\" message][My App][ALL]",
                "[a \"quoted\" message][My App][SPECIFIC][x y][ds.services.messageBroadcastGroup.AllRecipients]"),
                lines(out, 2));
    }
}
