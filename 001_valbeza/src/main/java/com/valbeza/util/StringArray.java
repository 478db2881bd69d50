package com.valbeza.util;

import com.valbeza.ui.UiUtilities;

import java.awt.List;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Holds count strings in strings[0..count-1]. Capacity grows by DeltaStrings when full, for
 * example count 2000 grows capacity to 4000. add and set copy each string.
 */
public class StringArray {

  // Number of strings to add to the array when enlarging it
  final protected int DeltaStrings = 2000;

  // The strings in the array
  protected String[] strings;

  // The number of strings in the array
  protected int count;

  void resetStrings() {
    strings = new String[DeltaStrings];
    count = 0;
  }

  /**
   * Return the item with index aIndex.
   * Indexes start at 0.
   * Return null if aIndex is out of range or its slot was left empty by setItem.
   */
  public synchronized String getItem(int aIndex) {
    String value;
    if ((aIndex >= 0) && (aIndex < count))
      value = strings[aIndex];
    else
      value = null;
    return value;
  }

  public synchronized boolean getBooleanItem(int aIndex) {
    String value;
    value = getItem(aIndex);
    return (value != null && value.equals(String.valueOf(true)));
  }

  /**
   * Set the item with index aIndex.
   * Indexes start at 0.
   * Return true if successful.
   */
  public synchronized boolean setItem(int aIndex, String aItem) {
    boolean ok;
    // The bound is capacity, not count. With count 3, setItem(10, x) succeeds, sets count to 11
    // and leaves slots 3 to 9 null.
    if ((aIndex >= 0) && (aIndex < strings.length)) {
      ok = true;
      strings[aIndex] = new String(aItem);
      if (count <= aIndex)
        count = aIndex+1;
    } else
      ok = false;

    return ok;
  }

  public synchronized boolean setItem(int aIndex, boolean aBoolean) {
    return setItem(aIndex, String.valueOf(aBoolean));
  }

  /**
   * Add aItem to the end of the array.
   * Return true unless there was insufficient space to add.
   */
  public synchronized boolean addItem(String aItem) {
    boolean ok;
    checkArraySpace();
    // After checkArraySpace there is always room, so this branch is taken every time.
    if (count < strings.length) {
      ok = true;
      strings[count++] = new String(aItem);
    } else
      ok = false;

    return ok;
  }

  public synchronized boolean addItem(boolean aBoolean) {
    return addItem(String.valueOf(aBoolean));
  }

  public synchronized boolean deleteItem(int aIndex) {

    // Sanity check
    boolean ok;
    if ((aIndex < 0) || (aIndex >= count))
      ok = false;

    else {
      // Move the strings above the deleted item down in the array
      ok = true;
      // Later items shift down one place. The old last slot keeps its reference but now lies
      // beyond count.
      for (int i=aIndex; i+1<count; i++)
        strings[i] = strings[i+1];
      count--;
    }

    return ok;
  }

  /**
   * Return the number of strings in this array.
   */
  public synchronized int getCount() {
    return count;
  }

  public synchronized void showList(List aList) {
    aList.removeAll();
    for (int i=0; i<count; i++)
      aList.addItem(strings[i]);
  }

  public synchronized void showList(JList aList) {
    UiUtilities.update(aList, getVector());
  }

  public synchronized void setItems(List aList) {
    setStrings(aList.getItems());
  }

  public synchronized void setItems(JList aList) {
    ListModel listModel = aList.getModel();
    int n = listModel.getSize();
    Vector v = new Vector();
    for (int i=0; i<n; i++) {
      String s = listModel.getElementAt(i).toString();
      if (s != null)
        v.addElement(s);
    }
    setVector(v);
  }

  public synchronized void setStrings(String[] aStrings) {
    if (aStrings != null) {
      count = aStrings.length;
      // The array is sized exactly to the input, so the next addItem grows it by DeltaStrings.
      // Null input resets to an empty array of default capacity.
      strings = new String[count];
      for (int i=0; i<count; i++)
        strings[i] = new String(aStrings[i]);
    } else {
      resetStrings();
    }
  }

  public synchronized String[] getStrings() {
    String[] theStrings = new String[count];
    for (int i=0; i<count; i++)
      theStrings[i] = strings[i];
    return theStrings;
  }

  public synchronized void setVector(Vector v) {
    resetStrings();
    Enumeration e = v.elements();
    while (e.hasMoreElements())
      addItem(e.nextElement().toString());
  }

  /**
   * Return a new vector containing the strings currently in the array.
   */
  public synchronized Vector getVector() {
    Vector v = new Vector();
    for (int i=0; i<count; i++)
      v.addElement(strings[i]);
    return v;
  }

  protected void checkArraySpace() {
    if (count >= strings.length) {
      String[] theStrings = new String[count+DeltaStrings];
      for (int i=0; i<count; i++)
        theStrings[i] = strings[i];
      strings = theStrings;
    }
  }

  public StringArray() {
    resetStrings();
  }
}
