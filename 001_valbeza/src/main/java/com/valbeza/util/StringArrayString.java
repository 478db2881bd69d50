package com.valbeza.util;

import com.valbeza.net.UrlEnDecoder;

import java.util.StringTokenizer;

/**
 * The text form is the format marker "1", then each item preceded by ",". Every token is
 * URL-encoded when written and decoded when read, so items x and y are written as 1,<x>,<y>.
 */
public class StringArrayString extends StringArray {

  final String descriptionFormat = "1";
  final String delimiter = ",";

  private String text;

  private boolean pushedBack = false;
  private String token;

  /**
   * Set the string which we'll load() into the array.
   */
  void setString(String aString) {
    text = aString;
  }

  /**
   * Return the string into which we'll save() the array.
   */
  public String getString() {
    return text;
  }

  /**
   * Set the string and load() it into the array.
   */
  public synchronized void load(String aString) {
    setString(aString);
    load();
  }

  /**
   * Load the array from its text string.
   */
  public synchronized void load() {

    // Initialize the array
    strings = new String[DeltaStrings];
    count = 0;

    // Parse the text string into the array.
    // We're pretty hard on the format to make sure it is
    // the correct format.
    if ((text != null) && !text.equals("")) {
      StringTokenizer tokenizer = new StringTokenizer(text, delimiter, true);
      // If the first token does not decode to "1", the array is left empty with no error.
      if (nextToken(tokenizer).equals(descriptionFormat)) {
        // This clears any token left pushed back by an earlier load.
        pushedBack = false;
        while (moreTokens(tokenizer)) {
          if (nextToken(tokenizer).equals(delimiter)) {
            String item;
            if (moreTokens(tokenizer)) {
              item = nextToken(tokenizer);
              // Two delimiters in a row mean an empty item. The second delimiter is pushed back so
              // it can start the next item. A trailing delimiter also yields a final empty item.
              if (item.equals(delimiter)) {
                pushBackToken(item);
                item = "";
              }
            } else
              item = "";

            checkArraySpace();
            strings[count] = item;
            count++;
          }
        }
      }
    }
  }

  /**
   * Save the array to the string and store the string.
   */
  public synchronized void save(String aString) {
    setString(aString);
    save();
  }

  /**
   * Read the items in the array and put them in the text.
   * Each item is URL-encoded and preceded by the delimiter.
   */
  public synchronized void save() {
    text = UrlEnDecoder.encode(descriptionFormat);
    for (int i=0; i<count; i++) {
      // Null slots are skipped, so after a round trip the later items move to lower indexes.
      if (strings[i] != null) {
        text += delimiter;
        text += UrlEnDecoder.encode(strings[i].toString());
      }
    }
  }

  /**
   * Synonym for tokenizer.hasMoreTokens(), counting a pushed back token.
   */
  boolean moreTokens(StringTokenizer tokenizer) {
    return (pushedBack || tokenizer.hasMoreTokens());
  }

  /**
   * Synonym for tokenizer.nextToken().
   */
  String nextToken(StringTokenizer tokenizer) {
    String string;

    if (pushedBack) {
      string = token;
      pushedBack = false;
    } else if (tokenizer.hasMoreTokens())
      string = UrlEnDecoder.decode(tokenizer.nextToken());
    else
      string = "";

    return string;
  }

  /**
   * Push a token back so the next nextToken() returns it.
   */
  void pushBackToken(String pushThisBack) {
    pushedBack = true;
    token = pushThisBack;
  }

  /**
   * Each call re-encodes the current items and overwrites text.
   */
  public String toString() {
    save();
    return text;
  }

  public void fromString(String aString) {
    load(aString);
  }
}
