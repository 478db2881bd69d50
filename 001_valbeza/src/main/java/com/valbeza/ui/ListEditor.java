package com.valbeza.ui;

import com.valbeza.util.StringConversions;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * ListEditor provides a UI for viewing and editing a protected list,
 * for subclasses to use.
 * 
 * You can add and delete items in this list.
 * 
 * To add or delete:
 * 
 * - click on "add" to add an item to the list
 * - click on "edit" to edit the selected item in the list
 * - click on "delete" to delete the selected item from the list
 */
public class ListEditor extends JPanel implements Runnable {
  
  /**
   * The list shows changes to items only after UiUtilities.update, so every change below is
   * followed by one.
   */
  Vector items = new Vector();
  JList list = new JList(items);
  
  boolean editingItemsEnabled = false;
  
  JButton addButton;
  JButton editButton;
  JButton deleteButton;
  
  /**
   * Each click sets one flag and starts a thread running run(), so the click handler returns
   * before any dialog in addItem or editItem opens.
   */
  boolean addPending = false;
  boolean editPending = false;
  boolean deletePending = false;
  
  public synchronized void setItems(Vector v) {
    // This is a shallow copy. Later changes to v do not alter the list, but the elements are
    // shared.
    items = (Vector)v.clone();
    UiUtilities.update(list, items);
  }
  
  public synchronized Vector getItems() {
    // Callers get a copy, so changing it does not change the editor.
    return (Vector) items.clone();
  }
  
  /**
   *
   * The JList
   */
  public JList getList() {
    return list;
  }
  
  /**
   *
   * The add button
   */
  public JButton getAddButton() {
    return addButton;
  }
  
  /**
   *
   * The edit button
   */
  public JButton getEditButton() {
    return editButton;
  }
  
  /**
   *
   * The delete button
   */
  public JButton getDeleteButton() {
    return deleteButton;
  }
  
  /**
   * @return Object the item to add to the list, null if nothing should be added
   */
  protected synchronized Object addItem() {
    return JOptionPane.showInputDialog("Please input a value");
  }
  
  /**
   * @return Object the edited item from the list, null leaves the item unchanged
   */
  protected synchronized Object editItem(Object o) {
    // no edit for regular addItem()
    return null;
  }
  
  /**
   * True: the user can delete the item from the list
   * @return boolean
   */
  protected synchronized boolean isItemDeletable(Object o) {
    return true;
  }
  
  /** 
   * True: the user can edit items in the list
   * @return boolean
   */
  public synchronized boolean isEditingItemsEnabled() {
    return editingItemsEnabled;
  }
  
  /** 
   * Set true: the user can edit items in the list
   */
  public synchronized void setEditingItemsEnabled(boolean b) {
    if (editingItemsEnabled != b) {
      editingItemsEnabled = b;
      // Uses the method rather than the field, so a subclass override decides visibility.
      editButton.setVisible(isEditingItemsEnabled());
    }
  }
  
  public String toString() {
    return StringConversions.fromVector(items);
  }
  
  public void fromString(String s) {
    // Unlike setItems, the parsed Vector is used directly without a copy.
    items = StringConversions.toVector(s);
    UiUtilities.update(list, items);
  }
  
  void addButton_Clicked(ActionEvent event) {
    addPending = true;
    Thread t = new Thread(this);
    t.start();
  }
  
  void editButton_Clicked(ActionEvent event) {
    editPending = true;
    Thread t = new Thread(this);
    t.start();
  }
  
  void deleteButton_Clicked(ActionEvent event) {
    deletePending = true;
    Thread t = new Thread(this);
    t.start();
  }
  
  public void run() {

    // Flags are checked in the order add, edit, delete. One thread may serve several pending
    // clicks, and a later thread may find its flag already cleared.
    if (addPending) {
      addPending = false;

      Object o = addItem();
      // A null result, such as from a canceled input dialog, adds nothing.
      if (o != null) {
        items.addElement(o);
        Thread.yield();
        UiUtilities.update(list, items);
        Thread.yield();
        JFrame frame = UiUtilities.findJFrameParent(list);
        if (frame != null) {
          UiUtilities.redraw(frame);
        }
        Thread.yield();
      }
    }
    
    if (editPending) {
      editPending = false;

      // The selection is read when the thread runs, not at the time of the click.
      int i = list.getSelectedIndex();
      if (i >= 0) {
        Object oldItem = items.elementAt(i);
        Object newItem = editItem(oldItem);
        // The base editItem always returns null, so editing in the base class changes nothing.
        if (newItem != null) {
          items.setElementAt(newItem, i);
          Thread.yield();
          UiUtilities.update(list, items);
          Thread.yield();
          JFrame frame = UiUtilities.findJFrameParent(list);
          if (frame != null) {
            UiUtilities.redraw(frame);
          }
          Thread.yield();
        }
      } else {
        UiUtilities.note("You must select an item before you edit it");
      }
    }

    if (deletePending) {
      deletePending = false;

      int i = list.getSelectedIndex();
      if (i >= 0) {
        // A refused delete gives no message.
        if (isItemDeletable(items.elementAt(i))) {
          items.removeElementAt(i);
          Thread.yield();
          UiUtilities.update(list, items);
          Thread.yield();
          JFrame frame = UiUtilities.findJFrameParent(list);
          if (frame != null) {
            UiUtilities.redraw(frame);
          }
          Thread.yield();
        }
      } else {
        UiUtilities.note("You must select an item before you delete it");
      }
    }

  }
  
  class Action implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      // Dispatch is by source identity, so one listener serves all three buttons.
      Object source = event.getSource();
      if (source == addButton) {
        addButton_Clicked(event);
      } else if (source == editButton) {
        editButton_Clicked(event);
      } else if (source == deleteButton) {
        deleteButton_Clicked(event);
      }
    }
  }
  
  public void showDialog() {
    showDialog(null);
  }
  
  public void showDialog(String title) {
    // A new hidden JFrame owns the modal dialog, and show() blocks until the dialog closes.
    // Disposing the owner then releases both windows.
    JDialog dialog = new JDialog(new JFrame(), true);
    if (title != null) {
      dialog.setTitle(title);
    }
    GridBagControl gbc = new GridBagControl(dialog.getContentPane());
    gbc.addVerticalSpace();
    gbc.add(this);
    gbc.addVerticalSpace();
    gbc.endRow();
    dialog.pack();
    dialog.show();
    dialog.getOwner().dispose();
  }

  public ListEditor() {
    int width = 450;
    int vSpace = 12;
    EmptyBorder eb = new EmptyBorder(vSpace,vSpace,vSpace,vSpace);
    setBorder(eb);
    
    int scrollHeight = 150;
    // Buttons
    addButton = new JButton("Add");
    editButton = new JButton("Edit");
    deleteButton = new JButton("Delete");

    GridBagControl gbc = new GridBagControl(this);
    
    // The 450-pixel horizontal strut and the 150-pixel vertical strut below set the minimum width
    // and the list height.
    gbc.endRow(Box.createHorizontalStrut(width));
    GridBagConstraints gbcs = gbc.getConstraints();
    
    gbcs.fill = GridBagConstraints.VERTICAL;
    gbc.add(Box.createVerticalStrut(scrollHeight));
    
    JScrollPane scroller = new JScrollPane();
    scroller.getViewport().add(list);
    
    gbcs.fill = GridBagConstraints.BOTH;
    gbc.endRow(gbcs, scroller);
    
    // Add the buttons
    JPanel buttons = new JPanel();
    buttons.setLayout(new GridLayout(1, 3));
    
    addButton.setToolTipText("Add item");
    buttons.add(addButton);
    
    editButton.setToolTipText("Edit selected item");
    buttons.add(editButton);
    
    deleteButton.setToolTipText("Delete selected item");
    buttons.add(deleteButton);
    
    // Set initial conditions; subclasses may override isEditingItemsEnabled()
    editingItemsEnabled = isEditingItemsEnabled();
    
    // isEditingItemsEnabled() was just called from this constructor, before subclass fields are
    // set, so an override must not depend on them.
    if (!editingItemsEnabled) {
      editButton.setVisible(false);
    }
    
    gbc.addCentered(buttons);
    gbc.addVerticalSpace();

    // Add the action handlers
    Action action = this.new Action();
    addButton.addActionListener(action);
    editButton.addActionListener(action);
    deleteButton.addActionListener(action);
  }

}
