/*
 * Keeps a set of options in one file, named by defaultOptionsFilename and placed inside
 * defaultDirName when that is non-empty. Set the directory and filename before calling load or
 * save, because both read the fields on every call. Failures are reported to the optional Log and
 * otherwise swallowed.
 */
package com.valbeza.util;

import com.valbeza.io.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DefaultOptions extends PropertyList {

  String defaultOptionsFilename = "default.options";
  String defaultDirName = "";

  Log errorLog;

  /**
   * Load the options from disk.
   */
  public void load() {
    try {
      File f;
      // A null or empty directory means the bare filename, which resolves against the working
      // directory.
      if (defaultDirName != null && defaultDirName.length() > 0)
        f = new File(defaultDirName, defaultOptionsFilename);
      else
        f = new File(defaultOptionsFilename);
      FileInputStream in = new FileInputStream(f);
      // PropertyList.load clears every current property before reading, and records read errors
      // for getLastError instead of throwing them.
      super.load(in);
      in.close();
    } catch (Exception e) {
      logError("Unable to load options from file " + defaultOptionsFilename);
    }
  }

  public void save() {
    try {
      File f;
      if (defaultDirName != null && defaultDirName.length() > 0)
        f = new File(defaultDirName, defaultOptionsFilename);
      else
        f = new File(defaultOptionsFilename);
      FileOutputStream out = new FileOutputStream(f);
      // PropertyList.save also catches its own write errors and stores them for getLastError.
      super.save(out, "Default Options");
      out.close();
    } catch (Exception e) {
      logError("Unable to save options to file " + defaultOptionsFilename);
    }
  }

  public void setDefaultDirectory(String theDefaultDirName) {
    defaultDirName = theDefaultDirName;
  }

  public void setDefaultOptionsFilename(String theDefaultOptionsFilename) {
    defaultOptionsFilename = theDefaultOptionsFilename;
  }

  private void logError(String error) {
    // errorLog stays null after the no-argument constructor, so errors are then dropped.
    if (errorLog != null)
      errorLog.write(error);
  }

  public DefaultOptions() {
    super();
  }

  public DefaultOptions(Log errorLog) {
    super();
    this.errorLog = errorLog;
  }
}
