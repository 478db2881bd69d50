package com.valbeza.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provide basic security utilities required by security related classes.
 */
public class SecurityUtilities {
  
  public SecurityUtilities() {
  }
  
  /**
   * Get a printable string of the SHA (default) message digest generated from source.
   */
  public static String toDigestString(String source) {
    return toDigestString("SHA", source);
  }
  
  /**
   * Get a printable string of the message digest generated from source.
   * @param messageDigestType is one of MD5, SHA, etc., and is passed directly to MessageDigest.
   */
  public static String toDigestString(String messageDigestType, String source) {
    StringBuffer sb = new StringBuffer();
    byte digest[] = toDigest(messageDigestType, source);
    for (int i = 0; i < digest.length; i++) {
      // toHexString sign-extends negative bytes, so -1 gives "ffffffff"; the loops below pad or
      // trim to two characters, and 5 becomes "05". Each digest byte adds two lowercase hex
      // digits.
      String nextByte = Integer.toHexString(digest[i]);
      while (nextByte.length() < 2) {
        nextByte = "0" + nextByte;
      }
      while (nextByte.length() > 2) {
        nextByte = nextByte.substring(1);
      }
      sb.append(nextByte);
    }
    return sb.toString();
  }
  
  /**
   * Get the byte array containing the SHA (default) message digest.
   */
  public static byte[] toDigest(String source) {
    return toDigest("SHA", source);
  }
  
  /**
   * Get the byte array containing the message digest.
   * @param type is one of MD5, SHA, etc., and is passed directly to MessageDigest.
   */
  public static byte[] toDigest(String type, String source) {
    byte result[];
    try {
      MessageDigest md =  MessageDigest.getInstance(type);
      // getBytes() uses the platform default charset, so non-ASCII sources can digest differently
      // on different platforms.
      result = md.digest(source.getBytes());
    } catch (NoSuchAlgorithmException nsae) {
      // An unknown algorithm gives an empty array, which toDigestString turns into "".
      result = new byte[0];
    }
    return result;
  }
  
}
