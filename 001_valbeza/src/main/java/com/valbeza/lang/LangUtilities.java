package com.valbeza.lang;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads resources from the classpath. A failure is kept for getLastException().
 */
public class LangUtilities {

  /**
   * Static, and not cleared on success, so it may hold a failure from an earlier call.
   */
  static Exception lastException;

  /** The most recent failure of a getResource call, or null. */
  public static Exception getLastException() {
    return lastException;
  }

  /** @return the resource's URL, or null if it is not on the classpath */
  public static URL getResource(String name) {
    URL url = null;
    try {
      // ClassLoader names take no leading slash: "/img/a.gif" is looked up as "img/a.gif".
      url = getClassLoader().getResource(stripSlash(name));
      if (url == null)
        lastException = new FileNotFoundException("Resource not found: " + name);
    } catch (Exception e) {
      lastException = e;
    }
    return url;
  }

  /** @return a stream of the resource, or null if it is not on the classpath */
  public static InputStream getResourceAsStream(String name) {
    InputStream is = null;
    try {
      is = getClassLoader().getResourceAsStream(stripSlash(name));
      if (is == null)
        lastException = new FileNotFoundException("Resource not found: " + name);
    } catch (Exception e) {
      lastException = e;
    }
    return is;
  }

  /**
   * Writes the resource named by the path's last part to that path.
   * @return true if written
   */
  public static boolean getResourceAsFile(String path) {
    boolean written = false;
    File file = new File(path);
    // Only the last part of the path is looked up: "lib/setup.ini" reads the resource "setup.ini"
    // at the classpath root.
    InputStream is = getResourceAsStream(file.getName());
    if (is != null) {
      try {
        OutputStream os = new FileOutputStream(file);
        is.transferTo(os);
        os.close();
        written = true;
      } catch (Exception e) {
        // On failure the exception is kept and false is returned. The file may already be created
        // or partly written.
        lastException = e;
      }
      try {
        is.close();
      } catch (Exception e) {
      }
    }
    return written;
  }

  static ClassLoader getClassLoader() {
    ClassLoader loader = LangUtilities.class.getClassLoader();
    // A null loader stands for the bootstrap loader, so the system loader is used instead.
    return loader != null ? loader : ClassLoader.getSystemClassLoader();
  }

  static String stripSlash(String name) {
    return name.startsWith("/") ? name.substring(1) : name;
  }
}
