package com.valbeza.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Finds data files by name in a list of directories.
 */
public class DataFinder {

  static Vector directories = new Vector();

  /** Directories are searched in the order added. */
  public static void addDirectory(String dir) {
    // A repeated name keeps its first place; two spellings of one directory are both kept.
    if (!directories.contains(dir))
      directories.addElement(dir);
  }

  /** @return a stream of the first file found with that name, or null */
  public static InputStream getStream(String name) {
    for (Enumeration e = directories.elements(); e.hasMoreElements();) {
      File file = new File((String)e.nextElement(), name);
      // A directory with that name, or no file at all, falls through to the next directory.
      if (file.isFile()) {
        try {
          return new FileInputStream(file);
        } catch (Exception ex) {
          // unreadable: try the next directory
        }
      }
    }
    return null;
  }
}
