package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.FileSelectionDialog;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.DefaultOptions;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Ask the user for the browser executable and keep a record
 * of it in the developer options file.
 */
public class RequestBrowserName extends WizardPanel
  implements JExpressConstants, InstallerConstants, InstallPropertyNames
{

  JTextField browserFilename;
  JButton browseButton;
  JExpressInstaller installer;

  /**
   * Construct the browser name prompt.
   */
  public RequestBrowserName(PropertyList props, Log error_log)
  {
    super(props, error_log);
    setLayout(new BorderLayout());

    // Set up a standard page:
    final int v_gap = 10;
    final int h_gap = 10;

    // Configure the layout information for this window:
    final EmptyBorder outsideEdge  = new EmptyBorder(v_gap, h_gap, v_gap, h_gap);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(outsideEdge);

    // These constraints are used to precisely position each part of the panel.
    // One set is used for the field; the other for the button:
    GridBagConstraints scaleConstraints = GridBagControl.getDefaultConstraints();
    scaleConstraints.weightx = 1.0;
    scaleConstraints.fill = GridBagConstraints.HORIZONTAL;

    GridBagConstraints leftConstraints = GridBagControl.getDefaultConstraints();
    leftConstraints.fill = GridBagConstraints.HORIZONTAL;

    // Set up a panel to hold all the settings.
    JPanel keyPanel = new JPanel();

    // Use a grid bag layout:
    GridBagControl g = new GridBagControl(keyPanel);

    // Allow for some empty space at the top:
    g.addVerticalSpace();

    // Add browser filename field and label:
    JComponent browser_label = new JLabel(getLocalizedString("BrowserExecPrompt"));
    browser_label.setFont(new Font("Bold", Font.BOLD, 12));
    g.endRow(browser_label);
    g.addVerticalSpace();
    browserFilename = new JTextField();
    browserFilename.setToolTipText(getLocalizedString("BrowserExecTooltip"));
    browserFilename.setEditable(true);
    g.add(scaleConstraints, browserFilename);

    // Create the browse button:
    browseButton = new JButton(getLocalizedString("BrowseButton"));
    g.endRow(leftConstraints, browseButton);

    g.addVerticalSpace();

    // Add the panel:
    add(keyPanel);

    // Set up button listeners:
    Action button_action = new Action();
    browseButton.addActionListener(button_action);

    installer = JExpressInstaller.getInstaller();
  }

  /**
   * This constructor leaves browserFilename, browseButton and installer null. Only the other
   * constructor builds the panel.
   */
  public RequestBrowserName() {}

  /**
   * Disable browsing on Java versions older than 1.1.6.
   */
  public void setActive(boolean active)
  {
    if (active) {
      String platform_version = System.getProperty("java.version");
      String equivalent_minimum_version_as_java_11 = "1.1.6";
      // compareTo is a character-by-character string comparison. "1.1.5" sorts before "1.1.6", so
      // browsing is disabled; "1.8.0" sorts after it.
      if (platform_version.compareTo(equivalent_minimum_version_as_java_11) < 0) {
        browseButton.setEnabled(false);
      }
    }
  }

  /**
   * Don't let the user go back.
   */
  public boolean isPreviousButtonEnabled()
  {
    // Going back is blocked from this panel.
    return false;
  }

  /**
   * Intercept and possibly veto the user's decision to move to the
   * next panel.
   *
   * @return true if everything in the current panel is complete and OK.
   */
  public boolean isOk()
  {
    boolean wasOk = false;

    // An empty field names no existing file, so it leads to the try-again question.
    File location = new File(browserFilename.getText());
    if (location != null && location.exists()) {
      String directory = getPropertyList().getProperty("applicationDirectory");
      DefaultOptions options = new DefaultOptions();
      options.setDefaultDirectory(directory);
      options.setDefaultOptionsFilename("jex.developer");
      // The existing options are loaded before the browser entry is set, so they are in the object
      // when it is saved.
      options.load();
      options.setProperty("browser", browserFilename);
      options.save();
      wasOk = true;
    } else {
      // No usable browser; ask whether to try again.
      Object[] message = new Object[] {
          getLocalizedString("NoBrowserSpecified"),
          getLocalizedString("NoBrowserTryAgain")
      };
      String question_title = getLocalizedString("Question");
      String answerYes = getLocalizedString("Yes");
      String answerNo = getLocalizedString("No");
      // Declining to try again lets the wizard move on with no browser recorded. Agreeing keeps
      // the user on this panel.
      if (!UiUtilities.ask(message, question_title, answerYes, answerNo)) {
        wasOk = true;
      }
    }

    return wasOk;
  }


  private String getLocalizedString(String key) {
    return JExpressInstaller.getInstaller().getLocalizedString(key);
  }

  /**
   * Handle clicks on the browse button.
   */
  class Action
              implements ActionListener
  {
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      // Only browseButton is wired to this listener, but the source is checked anyway.
      if (source == browseButton)
        browseButton_Clicked(e);
    }
  }


  void browseButton_Clicked(ActionEvent e) {
    browse();
  }


  void browse() {
    // The file dialog is parented by the top frame of the install wizard:
    JFrame parent_frame = UiUtilities.forceJFrameParent(this);
    FileSelectionDialog select_file = new FileSelectionDialog(parent_frame);
    // The dialog starts in the current working directory.
    FileSelectionDialog.setDefaultDirectory(".");
    select_file.setPrompt(getLocalizedString("BrowserExecPrompt"));
    select_file.show();
    File selected = select_file.getSelection();
    // A null selection leaves the field as it was.
    if (selected != null) {
      String path = selected.getPath();
      UiUtilities.update(browserFilename, path);
    }

  }

  /**
   * Provide the name of the panel for debugging purposes.
   */
  public String getName()
  {
    return "RequestBrowserName";
  }

}
