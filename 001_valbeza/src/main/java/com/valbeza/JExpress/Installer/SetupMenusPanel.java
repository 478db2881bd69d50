package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Sets up the menus for the installed program.
 */
public class SetupMenusPanel extends WizardPanel
    implements InstallPropertyNames, JExpressConstants, Runnable
{
  JLabel doneNotice;
  /**
   * This is set once menu setup has been attempted. It stays set until reset, so menus are added
   * at most once per pass.
   */
  boolean updated = false;

  /**
   * Construct the panel that reports menu setup.
   */
  public SetupMenusPanel(PropertyList props, Log error_log)
  {
    super(props, error_log);

    setLayout(new BorderLayout());

    // Display a label in the center of the panel:
    doneNotice = new JLabel(getLocalizedString("SettingUpMenus"), JLabel.CENTER);
    doneNotice.setFont(new Font("Dialog", Font.BOLD, 14));
    add(doneNotice, "Center");
  }

  private String getLocalizedString(String key) {
    return JExpressInstaller.getInstaller().getLocalizedString(key);
  }


  /**
   * Set up the menus once; skip ahead if already done.
   */
  public void setActive(boolean active)
  {
    if (active) {
      // Coming back to this panel after setup skips straight to the next one.
      if (updated) {
        showNextPanel();
      } else {
        // Set up the menus later on the event dispatch thread.
        SwingUtilities.invokeLater(this);
      }
    }
  }


  /**
   * Don't let the user jump pages yet ...
   */
  public boolean isNextButtonEnabled()
  {
    // Next stays off during setup. run turns it on only after a failure; on success it moves on by
    // itself.
    return false;
  }


  /**
   * Don't let the user go back from this page.
   */
  public boolean isPreviousButtonEnabled()
  {
    return false;
  }


  /**
   * Don't let the user cancel on this page.
   */
  public boolean isCancelButtonEnabled()
  {
    return false;
  }


  /**
   * Allow the menus to be set up again.
   */
  public void reset()
  {
    updated = false;
  }


  /**
   * Add the menus and move on, or report the failure.
   */
  public void run()
  {
    // Note it in the install log.
    JExpressInstaller.getInstaller().logToInstaller("Creating menus");

    // Whether addMenus succeeds, fails or throws, updated ends true, so returning here does not
    // retry until reset.
    try {
      CustomMenuInstaller custom = new CustomMenuInstaller(JExpressInstaller.getInstaller(), this.getErrorLog());
      boolean ok = custom.addMenus();
      if (ok) {
        // Immediately proceed to the next page:
        showNextPanel();
      } else {
        UiUtilities.update(doneNotice, "Unable to add menus. See log.");
        // After a failure, enabling Next is the only way forward, because Previous and Cancel stay
        // disabled.
        this.getNextButton().setEnabled(true);
      }
    } catch (Exception x) {
      JExpressInstaller installer = JExpressInstaller.getInstaller();
      installer.logException(this, "Unable to set up menus.", x);
      UiUtilities.update(doneNotice, "Unable to add menus. See log.");
      this.getNextButton().setEnabled(true);
    }

    // Remember that the menus have been handled.
    updated = true;
  }


  /**
   * Provide the name of the panel for debugging purposes.
   */
  public String getName()
  {
    return "MenusPanel";
  }

}
