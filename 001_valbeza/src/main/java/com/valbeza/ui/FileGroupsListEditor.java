/*
 * Keeps a list of FileGroup items for ListEditor to show. Adding a group starts from an empty
 * group and edits it. Editing opens a SubListDialog that lists the items held by a second
 * ListEditor, and the group's elements are picked from those. To save the list, each group's
 * PropertyList is turned into a string and the strings are joined with StringConversions;
 * fromString reverses these steps.
 */
package com.valbeza.ui;

import com.valbeza.io.FileGroup;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A ListEditor of FileGroups. Each group is edited in a SubListDialog,
 * which picks the group's elements from the available items.
 */

public class FileGroupsListEditor extends ListEditor {
  
  ListEditor availableItems;
  
  /**
   * Returns null unless the edited group has a non-empty name, so ListEditor.run adds nothing when
   * the user cancels or leaves the name blank.
   */
  protected synchronized Object addItem() {
    FileGroup fileGroup = new FileGroup("", "", new Vector());
    fileGroup = (FileGroup) editItem(fileGroup);
    if (fileGroup != null && fileGroup.getName() != null &&
        fileGroup.getName().length() > 0) {
      return fileGroup;
    } else {
      return null;
    }
  }
  
  /**
   * Changes the group in place and always returns it, so on Cancel the list entry is replaced by
   * the same object, still unchanged.
   */
  protected synchronized Object editItem(Object o) {
    
    FileGroup g = (FileGroup) o;
    SubListDialog d = new SubListDialog(this, g.getName(),
                                                g.getDescription(),
                                                availableItems.getItems(),
                                                g.getElements());
    d.show();
    
    if (d.isOk()) {
      g.setName(d.getName());
      g.setDescription(d.getDescription());
      g.setElements(d.getSubList());
    }
    
    return g;
  }
  
  /** 
   * True: the user can edit items, false otherwise
   * @return boolean
   */
  public synchronized boolean isEditingItemsEnabled() {
    // Always true, so the ListEditor constructor keeps the Edit button visible.
    return true;
  }
  
  public String toString() {
    Vector v = new Vector();
    for (Enumeration en = getItems().elements(); en.hasMoreElements(); ) {
      PropertyList pl = ((FileGroup) en.nextElement()).getProperties();
      v.addElement(pl.toString());
    }
    return StringConversions.fromVector(v);
  }
  
  public void fromString(String s) {
    Vector v = new Vector();
    
    Vector groupStrings = StringConversions.toVector(s);
    for (Enumeration en = groupStrings.elements(); en.hasMoreElements(); ) {
      String plAsString = (String) en.nextElement();
      PropertyList pl = new PropertyList();
      pl.fromString(plAsString);
      FileGroup fg = new FileGroup();
      fg.setProperties(pl);
      v.addElement(fg);
    }
    
    setItems(v);
  }
  
  public FileGroupsListEditor(ListEditor availableItems) {
    this.availableItems = availableItems;
  }

}
