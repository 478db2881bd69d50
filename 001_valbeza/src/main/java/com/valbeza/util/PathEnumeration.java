package com.valbeza.util;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * The entries of a path such as the classpath, split at this system's path separator.
 */
public class PathEnumeration implements Enumeration {

  StringTokenizer tokenizer;

  public boolean hasMoreElements() {
    return tokenizer.hasMoreTokens();
  }

  public Object nextElement() {
    return tokenizer.nextToken();
  }

  public PathEnumeration(String path) {
    // Separators in a row or at either end give no empty entries; an empty path gives none.
    tokenizer = new StringTokenizer(path, File.pathSeparator);
  }
}
