package com.meldevo.m11.util;

/**
 * Stand-in for the host framework's Base64 codec: hands on to the JDK's
 * java.util.Base64 (standard alphabet, padded, no line breaks).
 */
public class Base64 {

    /** Encodes the bytes as Base64 characters. */
    public static char[] encode(byte[] theData) {
        return java.util.Base64.getEncoder().encodeToString(theData).toCharArray();
    }

    /** Decodes Base64 characters back to bytes. */
    public static byte[] decode(char[] theData) {
        return java.util.Base64.getDecoder().decode(new String(theData));
    }
}
