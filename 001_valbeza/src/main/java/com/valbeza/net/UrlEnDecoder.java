package com.valbeza.net;

import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * UrlEnDecoder wraps URL encoding and decoding of name and value strings.
 */
public class UrlEnDecoder {
  
  public UrlEnDecoder() {
  }
  
  /**
   * Encode the string with URLEncoder.
   */
  public static String encode(String s) {
    return URLEncoder.encode(s);
  }
  
  /**
   * Convert %XX escapes and "+" in the name/value strings back to characters.
   */
  public static String decode(String s) {
    String result = "";
    
    // Delimiters come back as their own tokens, so "a%41b+c" yields "a", "%", "41b", "+", "c" and
    // decodes to "aAb c".
    StringTokenizer st = new StringTokenizer(s, "%+", true);

    String nextToken;
    while (st.hasMoreTokens()) {
      nextToken = st.nextToken();
      if (nextToken.equals("%")) {
        String next = st.nextToken();
        // The token after "%" must start with two hex digits; the rest of that token is copied
        // unchanged.
        result += hexValue(next) + next.substring(2);
      } else if (nextToken.equals("+")) {
        result += " ";
        continue;
      } else {
        result += nextToken;
      }
    }
    
    return result;
  }

  /**
   * Convert a two character Hex value to a Unicode string.
   */
  private static String hexValue(String hex) {
    String valueChars = "0123456789ABCDEF";
    String upperCaseHex = (hex.toUpperCase());
    int i = valueChars.indexOf(upperCaseHex.charAt(0));
    int j = valueChars.indexOf(upperCaseHex.charAt(1));
    char c[] = new char[1];
    // "4a" becomes 4 * 16 + 10 = 74, the character 'J'.
    c[0] = (char)((i * 16) + j);

    return new String(c);
  }

}
