package com.valbeza.util;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.lang.FieldAccess;
import com.valbeza.ui.UiUtilities;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Properties with a few additions:
 * <ol>
 *   <li>setProperty() for components, ints and nested property lists</li>
 *   <li>a way to store and restore an entire container's state</li>
 * </ol>
 *
 * <p>It supports setProperties(Container, FieldAccess) to store properties from
 * a container's variables.  This requires FieldAccess to enable access to private members.</p>
 */

public class PropertyList extends Properties implements Runnable {

  static final boolean debugging = false;

  String title = "Property List";

  /**
   * Holds the most recent failure from load, save, setProperties or run. A later success does not
   * reset it; only clearLastError() does.
   */
  Exception lastError;

  /**
   * @see #load(File)
   */
  public synchronized boolean load(String filename) {
    return load(new File(filename));
  }

  /**
   * @return true if successful.  Errors are stored for getLastError().
   */
  public synchronized boolean load(File file) {
    boolean success;
    try (FileInputStream fileInputStream = new FileInputStream(file)) {
      // Returns true once the file opens, because parse failures inside load(InputStream) go only
      // to lastError.
      load(new LineEndingInputFilter(file.getName(), fileInputStream));
      success = true;
    } catch (Exception e) {
      log(e);
      lastError = e;
      success = false;
    }
    return success;
  }

  /**
   * Add the properties from the stream.
   * All current properties are destroyed.
   * On error, call getLastError() to find out the cause(s).
   */
  public synchronized void load(InputStream inputStream) throws IOException {
    try {
      log("removing old properties");
      // Names are removed one by one. propertyNames() also lists names from the defaults table,
      // which remove() leaves untouched, so defaults stay visible after loading.
      Enumeration names = propertyNames();
      while(names.hasMoreElements()) {
        String name = (String)names.nextElement();
        remove(name);
      }
      log("loading new properties");
      // Every exception is caught here, so callers must check getLastError() rather than rely on
      // the declared IOException.
      super.load(inputStream);
      log("properties loaded");
    } catch (Exception e) {
      lastError = e;
      log(e);
    }
  }

  /**
   * @see #save(OutputStream, String)
   */
  public synchronized boolean save(String filename) {
    return save(new File(filename));
  }

  /**
   * @see #save(OutputStream, String)
   */
  public synchronized boolean save(File file) {
    boolean success;
    log("Saving properties to " + file.getPath());
    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
      // store rather than save(OutputStream, String), so a failed write reaches the catch below.
      store(fileOutputStream, title);
      success = true;
    } catch (Exception e) {
      log(e);
      lastError = e;
      success = false;
    }
    return success;
  }

  /**
   * On error, call getLastError() to find out the cause(s).
   */
  public synchronized void save(OutputStream os, String s) {
    try {
      log("saving properties");
      super.store(os, s);
      log("saved properties");
    } catch (Exception e) {
      log(e);
      lastError = e;
    }
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * For strings.
   * Adds the property to this object.
   * Replaces the old property's value if a property already exists.
   */
  public Object setProperty(String name, String value) {
    return put(name, value);
  }

  /**
   * Turns the Properties into a String, then stores in the current one.
   */
  public Object setProperty(String name, Properties properties) {
    // The Properties object becomes the defaults of a temporary list, whose toString() picks up
    // its names through propertyNames(). The whole table is stored as one encoded string value.
    String value = new PropertyList(properties).toString();
    return put(name, value);
  }

  /**
   * Stores the value shown by the component.
   * Returns null if the component type isn't supported or has no value.
   */
  public Object setProperty(String name, Component component) {
    // Only the listed component types produce a value. A JComboBox counts only when its selected
    // item is a String. With no value nothing is stored, null is returned, and any earlier value
    // under this name remains.
    String value = null;

    log("setProperty for ");

    if (component instanceof TextField)
      value = ((TextField)component).getText();
    else if (component instanceof JTextField) {
      value = ((JTextField)component).getText();
      log(" a JTextField");
    } else if (component instanceof TextArea)
      value = ((TextArea)component).getText();
    else if (component instanceof JTextArea) {
      value = ((JTextArea)component).getText();
      log(" a JTextArea");
    } else if (component instanceof Checkbox)
      value = new Boolean(((Checkbox)component).getState()).toString();
    else if (component instanceof JCheckBox)
      value = new Boolean(((JCheckBox)component).isSelected()).toString();
    else if (component instanceof List) {
      StringArrayString list = new StringArrayString();
      list.setItems((List)component);
      value = list.toString();
    } else if (component instanceof JList) {
      StringArrayString list = new StringArrayString();
      list.setItems((JList)component);
      value = list.toString();
    } else if (component instanceof JRadioButton)
      value = new Boolean(((JRadioButton)component).isSelected()).toString();
    else if (component instanceof JComboBox) {
      Object item = ((JComboBox)component).getSelectedItem();
      if (item != null && item instanceof String)
        value = (String)item;
    }

    log(" named: " + name);
    log(" value: " + value);

    if (value != null)
      return setProperty(name, value);
    else
      return null;
  }

  /**
   * For ints.
   */
  public Object setProperty(String name, int value) {
    return setProperty(name, new Integer(value).toString());
  }

  /** For booleans. */
  public void setBooleanProperty(String name, boolean value) {
    setProperty(name, new Boolean(value).toString());
  }

  /**
   * For ints.
   * Return -1 on error.
   */
  public int getIntProperty(String name) {
    int value;
    try {
      // A missing name parses as "0" and gives 0. A present but non-numeric value gives -1, which
      // looks the same as a stored -1.
      value = new Integer(getProperty(name, "0"));
    } catch (Exception e) {
      value = -1;
    }
    return value;
  }

  /** For booleans. */
  public boolean getBooleanProperty(String name) {
    return getBooleanProperty(name, false);
  }

  /** For booleans. */
  public boolean getBooleanProperty(String name, boolean defaultValue) {
    // Any stored text other than "true", ignoring case, reads as false.
    return new Boolean(getProperty(name, (new Boolean(defaultValue)).toString())).booleanValue();
  }

  public PropertyList getPropertyListProperty(String name) {
    return getPropertyListProperty(name, new PropertyList());
  }

  /**
   * When the name is absent, the given default instance is returned itself. Otherwise a new list
   * is parsed from the stored string, and a failed parse is not reported.
   */
  public PropertyList getPropertyListProperty(String name, PropertyList defaultPropertyList) {
    String s = getProperty(name);
    PropertyList propertyList;
    if (s == null)
      propertyList = defaultPropertyList;
    else {
      propertyList = new PropertyList();
      propertyList.fromString(s);
    }
    return propertyList;
  }

  public void setPropertyListProperty(String name, PropertyList propertyList) {
    String s = propertyList.toString();
    setProperty(name, s);
  }

  public Object removeProperty(String name) {
    return remove(name);
  }

  /**
   * Remove all of the properties in this object.
   */
  public void removeAll() {
    // This removes only entries in this table. Names seen through the defaults survive.
    Enumeration names = propertyNames();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      removeProperty(name);
    }
  }

  /**
   * Copy the properties from the given PropertyList to this one.
   * The old properties are all removed.
   */
  public void setPropertyList(PropertyList propertyList) {
    setProperties(propertyList);
  }

  /**
   * Copy the properties from this Properties object into this one
   * All of the old properties are removed.
   */
  public void setProperties(Properties theProperties) {
    removeAll();
    addProperties(theProperties);
  }

  /**
   * Store properties from the windowContainer.
   * The old properties are all removed.
   */
  public boolean setProperties(Container windowContainer, FieldAccess fieldAccess) {
    // windowContainer is used only to log its class name; the fields come from fieldAccess.
    // Non-Component fields are skipped, and unsupported component types store nothing.
    boolean success;
    removeAll();
    try {
      Class windowClass = windowContainer.getClass();
      log("class name is " + windowClass.getName());
      Field[] fields = fieldAccess.getDeclaredFields();
      int n = fields.length;
      log("# of fields is " + n);
      for (int i=0; i<n; i++) {
        Field field = fields[i];
        Object fieldObject = fieldAccess.getFieldObject(field);
        if (fieldObject instanceof Component) {
          log("  field " + field.getName());
          setProperty(field.getName(), (Component)fieldObject);
          Thread.yield();
        }
      }
      success = true;
    } catch (Exception e) {
      log(e);
      lastError = e;
      success = false;
    }
    return success;
  }

  FieldAccess setContainerFieldAccess;
  boolean setContainerOk;

  /**
   * Restore properties to the windowContainer.
   */
  public boolean setContainer(FieldAccess frameFieldsAccess) {
    // run() takes no arguments, so the field access is passed through this field. run() always
    // executes on the event dispatch thread: directly if already there, otherwise by blocking in
    // invokeAndWait.
    setContainerFieldAccess = frameFieldsAccess;
    if (SwingUtilities.isEventDispatchThread())
      run();
    else {
      try {
        SwingUtilities.invokeAndWait(this);
      } catch (Exception e) {
        log(e);
      }
    }
    return setContainerOk;
  }

  /**
   * Copy the properties from one PropertyList to this one.
   * The old properties are preserved, as long as there aren't any conflicts.
   */
  public void addPropertyList(PropertyList propertyList) {
    addProperties(propertyList);
  }

  /**
   * Copy the properties from one Properties object to this one.
   * The old properties are preserved, as long as there aren't any conflicts.
   */
  public void addProperties(Properties theProperties) {
    Enumeration names = theProperties.propertyNames();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      // getProperty also consults the source's defaults, so those arrive here as ordinary entries.
      // On a name clash the incoming value wins.
      setProperty(name, theProperties.getProperty(name));
      Thread.yield();
    }
  }

  /**
   * This is the properties list, use it to get the properties.
   */
  public Properties getPropertyList() {
    return this;
  }

  /**
   * This object is itself a java.util.Properties object.
   * This returns itself as a Properties object.
   */
  public Properties getProperties() {
    return this;
  }

  /**
   * Called through setContainer. Each property name is matched to a declared field with the same
   * name, and names with no such field are skipped. Any other exception stops the restore and
   * makes setContainerOk false. The handled component types mirror setProperty(String, Component).
   */
  public void run() {

    boolean success;

    try {
      Enumeration names = getProperties().propertyNames();
      while (names.hasMoreElements()) {
        String name = (String)names.nextElement();
        try {
          Field field = setContainerFieldAccess.getDeclaredField(name);
          Object fieldObject = setContainerFieldAccess.getFieldObject(field);
          getProperty(name);
          if (fieldObject instanceof TextField)
            ((TextField)fieldObject).setText(getProperty(name, ""));
          else if (fieldObject instanceof JTextField)
            UiUtilities.update((JTextField)fieldObject, getProperty(name, ""));
          else if (fieldObject instanceof TextArea)
            ((TextArea)fieldObject).setText(getProperty(name, ""));
          else if (fieldObject instanceof JTextArea)
            UiUtilities.update((JTextArea)fieldObject, getProperty(name, ""));
          else if (fieldObject instanceof Checkbox)
            ((Checkbox)fieldObject).setState(getBooleanProperty(name));
          else if (fieldObject instanceof JCheckBox)
            UiUtilities.update((JCheckBox)fieldObject, getBooleanProperty(name));
          else if (fieldObject instanceof List) {
            StringArrayString list = new StringArrayString();
            list.fromString(getProperty(name, ""));
            list.showList((List)fieldObject);
          } else if (fieldObject instanceof JList) {
            StringArrayString list = new StringArrayString();
            list.fromString(getProperty(name, ""));
            list.showList((JList)fieldObject);
          } else if (fieldObject instanceof JRadioButton)
            UiUtilities.update((JRadioButton)fieldObject, getBooleanProperty(name));
          else if (fieldObject instanceof JComboBox)
            ((JComboBox)fieldObject).setSelectedItem(getProperty(name, ""));
        } catch (NoSuchFieldException nsfe) {
        }
        Thread.yield();
      }
      success = true;
    } catch (Exception e) {
      log(e);
      lastError = e;
      success = false;
    }
    setContainerOk = success;
  }

  public String toString() {
    // Each entry becomes one item "name=value" of a StringArrayString, so the result uses that
    // class's encoded list format.
    StringArrayString list = new StringArrayString();
    Enumeration names = propertyNames();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      String value = getProperty(name);
      list.addItem(name + "=" + value);
    }
    return list.toString();
  }

  public boolean fromString(String values) {

    boolean success = true;
    StringArrayString list = new StringArrayString();

    removeAll();

    list.fromString(values);

    // Each item is split at its first '=', so "k=a=b" gives name "k" and value "a=b". An item with
    // no '=' or an empty name stops the loop and returns false, and items read before it stay
    // loaded.
    for (int i=0; i<list.getCount() && success; i++) {
      String item = list.getItem(i);
      int equalIndex = item.indexOf("=");
      if (equalIndex > 0) {
        setProperty(item.substring(0, equalIndex), item.substring(equalIndex+1, item.length()));
        Thread.yield();
      } else
        success = false;
    }

    return success;
  }

  /**
   * Returns the last exception recorded.
   * Returns null if there was no error.
   */
  public Exception getLastError() {
    return lastError;
  }

  public void clearLastError() {
    lastError = null;
  }

  private String getLine(BufferedReader theBufferedReader) throws IOException {

    String s, backslashes = "\\\\";

    if (theBufferedReader.ready()) {
      s = theBufferedReader.readLine();
    } else
      s = null;

    return s;
  }

  static Log propLog;

  /**
   * The shared log is created on first use and is written on every call.
   */
  private static void log(String s) {
    startLog();
    propLog.write(s);
  }

  private static void log(Throwable e) {
    startLog();
    propLog.write(e);
  }

  private static void startLog() {
    if (propLog == null)
      propLog = new Log("properties");
  }

  public static void main(String[] args) {
    String name = "test";

    // test set/getProperty
    PropertyList properties = new PropertyList();
    properties.setProperty("test", "test value");
    System.out.println(properties.getProperty("test"));
  }

  // Constructors
  public PropertyList(Properties defaults) {
    // The defaults are consulted by getProperty and propertyNames, but removeAll and load never
    // clear them.
    super(defaults);
  }

  public PropertyList() {
    super();
  }
}
