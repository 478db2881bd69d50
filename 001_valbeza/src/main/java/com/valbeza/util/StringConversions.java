/*
 * Converts arrays, vectors, property lists and hashtables to and from one text form built by
 * StringArrayString: a format marker, then comma-prefixed URL-encoded items. Each method works on
 * a fresh StringArrayString or PropertyList, so calls share no state. A PropertyList is encoded as
 * a list of name=value items, and hashtables reuse that form, with vector values nested as encoded
 * strings.
 */
package com.valbeza.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StringConversions {

  // from strings

  public static String fromStrings(String[] strings) {
    StringArrayString sas = new StringArrayString();
    sas.setStrings(strings);
    return sas.toString();
  }

  /**
   * @return an array of Strings from the String.
   */
  public static String[] toStrings(String aString) {
    StringArrayString sas = new StringArrayString();
    // Text that does not start with the format marker yields an empty array, not an error.
    sas.fromString(aString);
    return sas.getStrings();
  }

  // from vector

  public static String fromVector(Vector vector) {
    StringArrayString sas = new StringArrayString();
    sas.setVector(vector);
    return sas.toString();
  }

  /**
   * @return a Vector of Strings from the String.
   */
  public static Vector toVector(String aString) {
    StringArrayString sas = new StringArrayString();
    sas.fromString(aString);
    return (Vector)sas.getVector().clone();
  }

  // from propertylist

  public static String fromPropertyList(PropertyList propertyList) {
    return propertyList.toString();
  }

  public static PropertyList toPropertyList(String aString) {
    PropertyList pl = new PropertyList();
    // The fromString result is ignored: an item without '=' stops parsing, so only the pairs
    // before it are kept.
    pl.fromString(aString);
    return pl;
  }

  // from hashtable

  public static String fromHashtable(Hashtable hashTable) {
    PropertyList pl = new PropertyList();
    Enumeration e = hashTable.keys();

    while (e.hasMoreElements()) {
      Object name = e.nextElement();
      if (name instanceof String) {
        Object value = hashTable.get(name);
        // Only String keys and String or Vector values are kept, and a Vector is flattened to its
        // encoded string.
        if (!(value instanceof String)) {
          if (value instanceof Vector)
            value = fromVector((Vector)value);
          else
            value = null;
        }
        if (value != null)
          pl.setProperty((String)name, (String)value);
      }
    }
    return pl.toString();
  }

  /**
   * Convert an serialized hashTable into a hashtable.
   * Assumes all values etc are text strings.
   */
  public static Hashtable toHashtable(String aString) {
    Hashtable ht = new Hashtable();
    PropertyList pl = new PropertyList();
    pl.fromString(aString);

    Enumeration e = pl.propertyNames();
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      String value = pl.getProperty(name);
      if (value != null) {
        // try to read maps and vectors. if it isn't, just return a string
        PropertyList plTry = new PropertyList();
        // fromString returns true when no decoded item lacks an '=' past position 0, and a value
        // that parses to zero items also counts as success.
        if (plTry.fromString(value))
          ht.put(name, plTry);
        else {

          Vector vTry = toVector(value);
          // An empty vector means the value is stored as its raw string.
          if ((vTry != null) && (vTry.size() > 0))
            ht.put(name, vTry);
          else
            ht.put(name, value);

        }
      }
    }
    return ht;
  }

  // from string

  public static String fromString(String s) {
    return s;
  }

  public static String toString(String s) {
    return s;
  }

  // from char array

  public static String fromCharArray(char [] c) {
    return new String(c);
  }

  public static char[] toCharArray(String s) {
    return s.toCharArray();
  }
}
