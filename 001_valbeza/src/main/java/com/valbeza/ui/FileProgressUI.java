/*
 * Shows a progress window with a bar and a status label while files are fetched, and records
 * whether the work failed or was canceled. setError and closing the window both clear ok, and isOk
 * also fails when firewallError is set. A worker calls notifyDone when it finishes, which releases
 * any thread blocked in waitUntilDone.
 */
package com.valbeza.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class FileProgressUI extends JFrame {
  
  protected boolean ok;
  JLabel status;
  JProgressBar progressBar;
  protected boolean firewallError;
  Exception error;
  boolean done;
  
  public FileProgressUI() {
    ok = true;
    
    getContentPane().add(createMainPanel(), "Center");
    
    setTitle("Getting files...");
    
    addWindowListener(new FileProgressUIWindow(this));
    
    pack();
    UiUtilities.centerOnScreen(this);
  }
  
  public void setStatus(String s) {
    UiUtilities.update(status, s);
  }
  
  public void setProgressBarMaximum(int n) {
    progressBar.setMaximum(n);
  }
  
  public void setProgressBar(int n) {
    UiUtilities.update(progressBar, n);
  }
  
  /**
   * firewallError makes this false on its own, even while ok is still true.
   */
  public boolean isOk() {
    return ok && !firewallError;
  }
  
  public boolean isFirewallError() {
    return firewallError;
  }
  
  public void setError(Exception e) {
    error = e;
    ok = false;
  }
  
  public Exception getError() {
    return error;
  }
  
  protected void userCanceled() {
    ok = false;
  }

  /**
   * Returns at once when notifyDone() has already run. An interrupt returns silently.
   */
  public synchronized void waitUntilDone() {
    try {
      // The loop checks done again after each wake-up, so a wake-up that comes before notifyDone
      // puts the caller back to waiting.
      while (!done) {
        wait();
      }
    } catch (InterruptedException ie) {
    }
  }
  
  /**
   * done is never reset, so one instance signals completion only once and later waits return at
   * once.
   */
  protected synchronized void notifyDone() {
    done = true;
    notifyAll();
  }

  Box createMainPanel() {
    int width = 400;
    int vSpace = 20;
    EmptyBorder upBorder = new EmptyBorder(vSpace, vSpace, vSpace, vSpace);
    
    Font boldFont =
               new Font("BoldFont",
                        Font.BOLD,
                        12);
                        
    JPanel panel = new JPanel(new GridLayout(2, 1));
    panel.setBorder(upBorder);
    
    // Row one
    progressBar = new JProgressBar();
    // The bar counts to 100 until setProgressBarMaximum changes it.
    progressBar.setMaximum(100);
    panel.add(progressBar);
    
    // Row two
    status = new JLabel("");
    panel.add(status);
    
    Box b = Box.createVerticalBox();
    // A strip 400 pixels wide and 1 high keeps the window at least that wide.
    b.add(Box.createRigidArea(new Dimension(width, 1)));
    b.add(panel);
    
    return b;
  }
  
  void FileProgressUI_WindowClosing(WindowEvent event) {
    userCanceled();
  }

  static class FileProgressUIWindow extends WindowAdapter {
    private final FileProgressUI adaptee;

    public void windowClosing(WindowEvent event) {
      // Only closing this frame counts as a cancel.
      if (event.getSource() == adaptee) adaptee.FileProgressUI_WindowClosing(event);
    }

    FileProgressUIWindow(FileProgressUI adaptee) {
      this.adaptee = adaptee;
    }
  }
    
}
