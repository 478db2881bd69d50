package com.valbeza.util;

/**
 * Base64 text, as used in an HTTP basic authentication header.
 */
public class Base64 {

  public static String toString(byte[] bytes) {
    // Standard alphabet with padding; a null array throws NullPointerException.
    return java.util.Base64.getEncoder().encodeToString(bytes);
  }
}
