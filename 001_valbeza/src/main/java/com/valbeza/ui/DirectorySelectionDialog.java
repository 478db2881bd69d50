package com.valbeza.ui;

import com.valbeza.io.DirectoriesFileFilter;

import java.awt.Container;
import java.io.File;

public class DirectorySelectionDialog extends FileSelectionDialog {
  
  public File getSelection() {
    File selection = super.getSelection();
    // A nonexistent path whose name repeats its parent's name is mapped back to that parent.
    return FileSelectionDialog.fixDoubledDirBug(selection);
  }
  
  /**
   * Restrict the dialog to directories and set the matching prompt.
   */
  void acceptOnlyDirectories() {
    setFileFilter(new DirectoriesFileFilter());
    setPrompt("Select a directory");
  }
  
  public DirectorySelectionDialog() {
    acceptOnlyDirectories();
  }

  /**
   * @param parent should be a "Frame" (such as a JFrame) if possible.
   */
  public DirectorySelectionDialog(Container parent) {
    // The parent is forced to a JFrame before the directory filter and prompt are set.
    super(UiUtilities.forceJFrameParent(parent));

    acceptOnlyDirectories();
  }

}
