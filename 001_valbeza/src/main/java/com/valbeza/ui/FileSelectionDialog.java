package com.valbeza.ui;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

public class FileSelectionDialog {
  final boolean debug = false;
  
  JFrame parent;
  boolean dirsOnly;
  FileFilter filter;
  String prompt;
  String approveText;
  
  JFileChooser filechooser;
  
  /**
   * Shared by all instances. Every approved selection moves it, so the next dialog opens where the
   * last one ended.
   */
  static File defaultDirectory;
  
  /**
   * Does nothing; the dialog is shown by getSelection().
   */
  public void show() {
  }
  
  /**
   * If null, the user's working directory is used.
   */
  public static File getDefaultDirectory() {
    return defaultDirectory;
  }
  
  public static void setDefaultDirectory(String dirpath) {
    setDefaultDirectory(new File(dirpath));
  }
  
  /**
   * If set to null, the user's working directory is used.
   */
  public static void setDefaultDirectory(File dirfile) {
    defaultDirectory = dirfile;
  }
  
  public boolean getDirectoriesOnly() {
    return dirsOnly;
  }
  
  public void setDirectoriesOnly(boolean b) {
    dirsOnly = b;
  }
  
  public String getPrompt() {
    return prompt;
  }
  
  public void setPrompt(String s) {
    prompt = s;
  }
  /**
  * Gets the text used in the AcceptButton in the FileChooser dialog.
  * @return the text used in the ApproveButton in the FileChooser dialog.
  */
  public String getApproveButtonText() {
    return approveText;
  }
  
  /**
  * Sets the text used in the AcceptButton in the FileChooser dialog.  Null
  * (the default), will display the default text for the button. 
  * @param approveButtonText the text used in the AcceptButton in the FileChooser dialog.
  */
  public void setApproveButtonText(String approveButtonText) {
    this.approveText = approveButtonText;
  }
  
  public void setFileFilter(FileFilter ff) {
    filter = ff;
  }
  
  public FileFilter getFileFilter() {
    return filter;
  }
  
  public File getSelection() {
    // If no default directory, use the user's working directory.
    if (defaultDirectory == null) {
      // user.dir is the working directory. Once stored, it is kept for later dialogs.
      String userDir = System.getProperty(
          "user.dir");
          
      if (userDir != null) {
        setDefaultDirectory(userDir);
      }
    }
    
    if (defaultDirectory != null) {
      // A new chooser is built on each call, so settings changed since the last call take effect.
      filechooser = new JFileChooser(defaultDirectory.getPath());
    } else {
      filechooser = new JFileChooser();
    }
    
    if (prompt != null) {
      filechooser.setDialogTitle(prompt);
    }
    
    if (approveText != null) {
      filechooser.setApproveButtonText(approveText);
    }
    
    if (filter != null) {
      filechooser.setFileFilter(filter);
    }

    // Only Directories
    // Assuming that both of these styles can be selected is questionable.
    if (dirsOnly) {
      filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    } else {
      // Files and directories are both selectable here, whatever filter is set.
      filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    }
    
    filechooser.setMultiSelectionEnabled(false);
    
    File selection = null;

    // Blocks until the dialog closes. Subclasses may override it to show the chooser another way.
    int stat = getSelectionResult();

    if (stat == JFileChooser.APPROVE_OPTION) {
      try {
        File unnormalizedSelection = filechooser.getSelectedFile();
        if (unnormalizedSelection != null) {
          // The canonical form resolves "." and ".." segments. An IOException leaves selection
          // null, and the current directory is used instead.
          String selectionName = unnormalizedSelection.getCanonicalPath();
          selection = new File(selectionName);
        }
      } catch (IOException ioe) {
      }

      if (selection != null) {
        if (selection.isDirectory()) {
          defaultDirectory = selection;
        } else {
          // For a file, its parent becomes the next start directory.
          defaultDirectory = new File(selection.getParent());
        }
      } else {
        // Approval without a selected file returns the chooser's current directory.
        defaultDirectory = filechooser.getCurrentDirectory();
        selection = defaultDirectory;
      }
    }
    
    // On cancel this is null, and the dialog leaves defaultDirectory as it was.
    return selection;
  }

  /**
   * @return the File selected, null if no selection is made.
   */
  public static File askForFileOrDirectory() {
    FileSelectionDialog fsd = new FileSelectionDialog();
    fsd.setPrompt("Select file or directory");
    fsd.show();
    return fixDoubledDirBug(fsd.getSelection());
  }
  
  /**
   * If the file does not exist and has the same name as its parent
   * directory, return the parent directory instead.
   */
  protected static File fixDoubledDirBug(File file) {
    // For example, a missing /home/u/docs/docs becomes /home/u/docs. Existing files pass through
    // unchanged.
    if (file != null && !file.exists()) {
      String parentName = file.getParent();
      
      if (parentName != null && parentName.length() > 0) {
        File parentFile = new File(parentName);
        String fileName = file.getName();
        String parentFileName = parentFile.getName();
        if (fileName.equals(parentFileName)) {
          file = parentFile;
        }
      }
    }
    return file;
  }
  
  /**
   * If the file or directory returned by askForFileOrDirectory does not
   * exist, notify the user and return null.
   * 
   * Return the File selected, or null if no selection is made.
   */
  public static File askForExistingFileOrDirectory() {
    File file = askForFileOrDirectory();
    // A null from a canceled dialog passes through without a note.
    if (file != null && !file.exists()) {
      UiUtilities.note(file.getPath() + " does not exist");
      file = null;
    }
    return file;
  }
  
  protected int getSelectionResult() {
    // The parent was passed through forceJFrameParent in the constructor.
    return getFilechooser().showOpenDialog(getParent());
  }
  
  protected JFrame getParent() {
    return parent;
  }
  
  protected JFileChooser getFilechooser() {
    return filechooser;
  }
  
  public FileSelectionDialog() {
    this(null);
  }
  
  public FileSelectionDialog(JFrame userParent) {
    parent = UiUtilities.forceJFrameParent(userParent);
  }

}
