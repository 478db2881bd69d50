package com.meldevo.m11.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the host framework's MD5 helper: hands on to the JDK's
 * MessageDigest. Strings are digested as their UTF-8 bytes.
 */
public class MD5 {
    private MessageDigest theDigest;
    private byte[] theHash;

    /** Starts a new digest. */
    public void Init() {
        try {
            theDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex.toString());
        }
        theHash = null;
    }

    /** Adds the string to the digest. */
    public void Update(String theText) {
        theDigest.update(theText.getBytes(StandardCharsets.UTF_8));
    }

    /** Finishes the digest and gives it as 32 lower-case hex digits. */
    public String asHex() {
        if (theHash == null) {
            theHash = theDigest.digest();
        }
        StringBuffer theHex = new StringBuffer();
        for (int i = 0; i < theHash.length; i++) {
            theHex.append(Character.forDigit((theHash[i] >> 4) & 0xF, 16));
            theHex.append(Character.forDigit(theHash[i] & 0xF, 16));
        }
        return theHex.toString();
    }
}
