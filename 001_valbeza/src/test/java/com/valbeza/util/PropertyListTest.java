/*
 * Tests cover saving and reloading nested PropertyLists through a file, closing the file after
 * load and reporting a failed write, the null gaps StringArray leaves, and copying a Swing form's
 * fields into a list and back. Logs are sent to the temp folder before each test.
 */
package com.valbeza.util;

import static org.junit.Assert.*;

import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.FieldAccess;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyListTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before public void logsInTemp() {
    TempFiles.setDefaultDirectory(tmp.getRoot().getPath());
    Log.setUseTempDirectory(true);
  }

  @Test public void savesAndLoadsNestedLists() throws Exception {
    PropertyList menu = new PropertyList();
    menu.setProperty("shortName", "app");
    // The value holds '=', ',' and quotes, so it only reloads whole if the save format keeps them
    // apart from its own syntax.
    menu.setProperty("longName", "My App = 1, \"two\"");
    PropertyList menus = new PropertyList();
    menus.setPropertyListProperty("menu1", menu);
    PropertyList config = new PropertyList();
    config.setProperty("packageName", "Demo");
    config.setProperty("count", 3);
    config.setPropertyListProperty("menus", menus);
    File file = new File(tmp.getRoot(), "jex.control");
    assertTrue(config.save(file));

    PropertyList loaded = new PropertyList();
    // Because load drops what was set before, this key is expected to be absent afterwards.
    loaded.setProperty("stale", "x");
    assertTrue(loaded.load(file));
    assertNull(loaded.getLastError());
    assertNull(loaded.getProperty("stale"));
    assertEquals("Demo", loaded.getProperty("packageName"));
    assertEquals(3, loaded.getIntProperty("count"));
    PropertyList m = loaded.getPropertyListProperty("menus").getPropertyListProperty("menu1");
    assertEquals("My App = 1, \"two\"", m.getProperty("longName"));
    assertEquals("app", m.getProperty("shortName"));

    // A missing file makes load return false and set lastError, which the earlier successful load
    // had left null.
    assertFalse(loaded.load(new File(tmp.getRoot(), "missing")));
    assertNotNull(loaded.getLastError());
  }

  @Test public void loadClosesTheFileAndSaveReportsAFailedWrite() throws Exception {
    // /proc/self/fd lists this process's open descriptors as links, and every write to /dev/full
    // fails, so save can be made to fail; elsewhere the test is skipped.
    File fds = new File("/proc/self/fd"), full = new File("/dev/full");
    Assume.assumeTrue(fds.isDirectory() && full.exists());
    File file = new File(tmp.getRoot(), "a.properties");
    PropertyList pl = new PropertyList();
    pl.setProperty("a", "1");
    assertTrue(pl.save(file));
    assertTrue(pl.load(file));
    assertFalse(heldOpen(file));
    assertNull(pl.getLastError());
    assertFalse(pl.save(full));
    assertNotNull(pl.getLastError());
  }

  /** Whether this JVM holds the file open. */
  public static boolean heldOpen(File f) throws IOException {
    // Each entry is compared with the canonical path, so a temp folder reached through symlinks
    // still matches; entries whose link can't be read are skipped.
    for (File fd : new File("/proc/self/fd").listFiles()) {
      try {
        if (Files.readSymbolicLink(fd.toPath()).equals(f.getCanonicalFile().toPath())) {
          return true;
        }
      } catch (IOException e) {
      }
    }
    return false;
  }

  @Test public void gapsLeftBySetItemReadAsNull() {
    StringArray a = new StringArray();
    a.addItem("a");
    // Setting index 3 on a one-item array leaves null at 1 and 2.
    assertTrue(a.setItem(3, "d"));
    assertNull(a.getItem(1));
    assertEquals("d", a.getItem(3));
    assertArrayEquals(new String[] {"a", null, null, "d"}, a.getStrings());
  }

  /** A form whose private fields PropertyList reads and restores through FieldAccess. */
  static class Form extends JPanel implements FieldAccess {
    private JTextField name = new JTextField();
    private JCheckBox agree = new JCheckBox();
    private String notShown = "x";

    /**
     * getFieldObject calls Field.get from inside Form, which may read its own private fields
     * without setAccessible.
     */
    public Field[] getDeclaredFields() { return getClass().getDeclaredFields(); }
    public Field getDeclaredField(String n) throws NoSuchFieldException { return getClass().getDeclaredField(n); }
    public Object getFieldObject(Field f) throws IllegalAccessException { return f.get(this); }
  }

  @Test public void storesAndRestoresAContainersFields() throws Exception {
    Form form = new Form();
    form.name.setText("Ann");
    form.agree.setSelected(true);
    PropertyList pl = new PropertyList();
    // Only the component fields are stored, as the field's text and "true" for the selected box;
    // the plain String field is not.
    assertTrue(pl.setProperties(form, form));
    assertEquals("Ann", pl.getProperty("name"));
    assertEquals("true", pl.getProperty("agree"));
    assertNull(pl.getProperty("notShown"));

    form.name.setText("");
    form.agree.setSelected(false);
    // A key with no matching field must not make setContainer fail.
    pl.setProperty("noSuchField", "z");
    assertTrue(pl.setContainer(form));
    // Running an empty task on the event thread and waiting for it means that anything queued
    // there before has run before the checks.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
    assertEquals("Ann", form.name.getText());
    assertTrue(form.agree.isSelected());
  }
}
