package com.meldevo.m11.components.StdPowerSource;

import com.meldevo.m11.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Hashtable;

/**
 * Stand-in for the management card transport's SecureHttpTransportAdapter:
 * reads the card's control set (one KEY=VALUE a line, CS being the card's
 * challenge) from http://card:port/control_set, sending the user name and
 * phrase as HTTP basic credentials.
 */
public class SecureHttpTransportAdapter {
    private static final int kTimeout = 15000;

    private URL theControlSetUrl;
    private String theCredentials;

    public SecureHttpTransportAdapter(InetAddress theCard, Integer thePort, String theUser, String thePhrase)
            throws TransportCommException {
        try {
            theControlSetUrl = new URL("http", theCard.getHostAddress(), thePort.intValue(), "/control_set");
        } catch (Exception ex) {
            throw new TransportCommException("bad card address or port: " + ex);
        }
        theCredentials = new String(Base64.encode((theUser + ":" + thePhrase).getBytes()));
    }

    /**
     * Reads the control set afresh. Throws TransportCommException when the card
     * cannot be reached, SecurityException when it refuses the credentials.
     */
    public Hashtable getControlSet() throws TransportCommException {
        Hashtable theControlSet = new Hashtable();
        try {
            HttpURLConnection theConnection = (HttpURLConnection) theControlSetUrl.openConnection();
            theConnection.setConnectTimeout(kTimeout);
            theConnection.setReadTimeout(kTimeout);
            theConnection.setRequestProperty("Authorization", "Basic " + theCredentials);
            int theCode = theConnection.getResponseCode();
            if (theCode == HttpURLConnection.HTTP_UNAUTHORIZED || theCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new SecurityException("the card refused the user name or phrase");
            }
            if (theCode != HttpURLConnection.HTTP_OK) {
                throw new TransportCommException("the card answered " + theCode);
            }
            BufferedReader theReader = new BufferedReader(new InputStreamReader(theConnection.getInputStream(), "UTF-8"));
            String theLine;
            while ((theLine = theReader.readLine()) != null) {
                int theEquals = theLine.indexOf('=');
                if (theEquals > 0) {
                    theControlSet.put(theLine.substring(0, theEquals), theLine.substring(theEquals + 1));
                }
            }
            theReader.close();
        } catch (IOException ex) {
            throw new TransportCommException("cannot reach the card: " + ex);
        }
        if (theControlSet.get("CS") == null) {
            throw new TransportCommException("the card sent no challenge");
        }
        return theControlSet;
    }
}
