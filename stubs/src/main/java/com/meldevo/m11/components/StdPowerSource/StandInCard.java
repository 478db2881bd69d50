package com.meldevo.m11.components.StdPowerSource;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Vector;

/**
 * Stand-in for the network management card itself (a device): a small HTTP
 * card on a loopback address.
 * <ul>
 * <li>GET /control_set, with HTTP basic credentials user:phrase (401 when they
 * are wrong), gives the control set: CS=&lt;fresh random challenge&gt; and one
 * client_N=&lt;id&gt; line per registered client.</li>
 * <li>POST /Forms/macontrol1 takes macontrol1_config_client_1=&lt;id&gt;,&lt;md5&gt;
 * (URL-encoded), where md5 is the hex MD5 of
 * "macontrol1_config_client_1=&lt;id&gt;," + challenge + user + phrase over a
 * challenge it issued (each one is good once). It answers 200 and registers
 * the id, or 403.</li>
 * <li>About a second after a registration it sends the client (the address
 * before the first comma of the id) a UDP status packet on the event port:
 * MASTATUS, PC=&lt;card address&gt;, 08=&lt;number of registered clients&gt;, or
 * 08=&lt;unit&gt;:&lt;number of registered clients&gt; for a parallel unit.</li>
 * </ul>
 * Usage: StandInCard -port P -user U -phrase S -eventport E [-address A] [-parallel UNIT]
 */
public class StandInCard {
    private InetAddress theAddress;
    private String theUser;
    private String thePhrase;
    private int theEventPort;
    private String theParallelUnit;
    private HashSet theChallenges = new HashSet();
    private Vector theClients = new Vector();
    private SecureRandom theRandom = new SecureRandom();

    public static void main(String[] args) throws Exception {
        StandInCard theCard = new StandInCard();
        String theAddressName = "127.0.0.1";
        int thePort = -1;
        try {
            for (int i = 0; i < args.length; i += 2) {
                String theValue = args[i + 1];
                if (args[i].equals("-port")) thePort = Integer.parseInt(theValue);
                else if (args[i].equals("-user")) theCard.theUser = theValue;
                else if (args[i].equals("-phrase")) theCard.thePhrase = theValue;
                else if (args[i].equals("-eventport")) theCard.theEventPort = Integer.parseInt(theValue);
                else if (args[i].equals("-address")) theAddressName = theValue;
                else if (args[i].equals("-parallel")) theCard.theParallelUnit = theValue;
                else throw new IllegalArgumentException(args[i]);
            }
        } catch (RuntimeException ex) {
            thePort = -1;
        }
        if (thePort < 0 || theCard.theUser == null || theCard.thePhrase == null || theCard.theEventPort <= 0) {
            System.err.println("Usage: StandInCard -port P -user U -phrase S -eventport E [-address A] [-parallel UNIT]");
            System.exit(2);
        }
        theCard.theAddress = InetAddress.getByName(theAddressName);
        if (!theCard.theAddress.isLoopbackAddress()) {
            System.err.println("The stand-in card only listens on a loopback address.");
            System.exit(2);
        }
        theCard.start(thePort);
    }

    void start(int thePort) throws IOException {
        HttpServer theServer = HttpServer.create(new InetSocketAddress(theAddress, thePort), 0);
        theServer.createContext("/control_set", this::controlSet).setAuthenticator(new BasicAuthenticator("card") {
            public boolean checkCredentials(String theGivenUser, String theGivenPhrase) {
                boolean theOk = theUser.equals(theGivenUser) && thePhrase.equals(theGivenPhrase);
                if (!theOk) log("refused credentials of user " + theGivenUser);
                return theOk;
            }
        });
        theServer.createContext("/Forms/macontrol1", this::register);
        theServer.start();
        log("listening on " + theAddress.getHostAddress() + ":" + theServer.getAddress().getPort()
            + ", reporting to event port " + theEventPort + (theParallelUnit != null ? ", parallel unit " + theParallelUnit : ""));
    }

    synchronized void controlSet(HttpExchange theExchange) throws IOException {
        byte[] theBytes = new byte[16];
        theRandom.nextBytes(theBytes);
        String theChallenge = hex(theBytes);
        theChallenges.add(theChallenge);
        StringBuffer theSet = new StringBuffer("CS=" + theChallenge + "\n");
        for (int i = 0; i < theClients.size(); i++) {
            theSet.append("client_" + (i + 1) + "=" + theClients.elementAt(i) + "\n");
        }
        log("control set read, challenge " + theChallenge);
        reply(theExchange, 200, theSet.toString());
    }

    synchronized void register(HttpExchange theExchange) throws IOException {
        if (!"POST".equals(theExchange.getRequestMethod())) {
            reply(theExchange, 405, "POST only\n");
            return;
        }
        String theBody = new String(theExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int theEquals = theBody.indexOf('=');
        String theName = theEquals < 0 ? "" : URLDecoder.decode(theBody.substring(0, theEquals), "UTF-8");
        String theValue = theEquals < 0 ? "" : URLDecoder.decode(theBody.substring(theEquals + 1), "UTF-8");
        if (!theName.startsWith("macontrol1_config_client_") || theValue.length() <= 32) {
            log("refused registration: no client entry in " + theBody);
            reply(theExchange, 403, "refused\n");
            return;
        }
        String theDigest = theValue.substring(theValue.length() - 32);
        String theSigned = theName + "=" + theValue.substring(0, theValue.length() - 32);
        String theChallenge = null;
        for (Object theIssued : theChallenges) {
            if (md5(theSigned + theIssued + theUser + thePhrase).equalsIgnoreCase(theDigest)) {
                theChallenge = (String) theIssued;
            }
        }
        if (theChallenge == null) {
            log("refused registration: digest does not match an issued challenge and the credentials");
            reply(theExchange, 403, "refused\n");
            return;
        }
        theChallenges.remove(theChallenge);
        String theClient = theValue.substring(0, theValue.length() - 32);
        if (theClient.endsWith(",")) theClient = theClient.substring(0, theClient.length() - 1);
        if (!theClients.contains(theClient)) theClients.addElement(theClient);
        log("registered client " + theClient);
        reply(theExchange, 200, "registered " + theClient + "\n");

        String theStatus = "MASTATUS\nPC=" + theAddress.getHostAddress() + "\n08="
            + (theParallelUnit != null ? theParallelUnit + ":" : "") + theClients.size() + "\n";
        String theClientAddress = theClient.indexOf(',') < 0 ? theClient : theClient.substring(0, theClient.indexOf(','));
        new Thread(() -> sendStatus(theClientAddress, theStatus)).start();
    }

    /** Sends the status packet to the client, if that address is on this machine. */
    void sendStatus(String theClientAddress, String theStatus) {
        try {
            Thread.sleep(1000);
            InetAddress theTarget = InetAddress.getByName(theClientAddress);
            if (!theTarget.isLoopbackAddress() && NetworkInterface.getByInetAddress(theTarget) == null) {
                log("not sending status to " + theClientAddress + ": not an address of this machine");
                return;
            }
            byte[] thePacket = theStatus.getBytes(StandardCharsets.UTF_8);
            DatagramSocket theSocket = new DatagramSocket();
            theSocket.send(new DatagramPacket(thePacket, thePacket.length, theTarget, theEventPort));
            theSocket.close();
            log("status sent to " + theClientAddress + ":" + theEventPort + " " + theStatus.replace('\n', ' ').trim());
        } catch (Exception ex) {
            log("status to " + theClientAddress + " failed: " + ex);
        }
    }

    static void reply(HttpExchange theExchange, int theCode, String theText) throws IOException {
        byte[] theBytes = theText.getBytes(StandardCharsets.UTF_8);
        theExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        theExchange.sendResponseHeaders(theCode, theBytes.length);
        OutputStream theOut = theExchange.getResponseBody();
        theOut.write(theBytes);
        theOut.close();
    }

    static String md5(String theText) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(theText.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    static String hex(byte[] theBytes) {
        StringBuffer theHex = new StringBuffer();
        for (int i = 0; i < theBytes.length; i++) {
            theHex.append(Character.forDigit((theBytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(theBytes[i] & 0xF, 16));
        }
        return theHex.toString();
    }

    static void log(String theText) {
        System.out.println("card: " + theText);
    }
}
