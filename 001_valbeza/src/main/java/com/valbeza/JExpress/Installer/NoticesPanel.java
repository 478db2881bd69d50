package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.JExpressStatusLog;
import com.valbeza.io.Log;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Shows the package being installed together with the
 * copyright notices.
 */
public class NoticesPanel extends WizardPanel implements JExpressConstants, InstallPropertyNames
{
  JPanel borderPanel;
  JPanel noticesPanel;
  JLabel installingLabel;
  JLabel packageName;
  JLabel packageCopyright;
  JLabel packageRights;
  JLabel webSite;

  JLabel installerCopyrightNotice;
  JLabel installerAllRightsReserved;

  String packageString;
  String packageCopyrightString;
  String webSiteString;


  /**
   * Construct the notices panel.
   */
  public NoticesPanel(PropertyList props, Log error_log)
  {
    super(props, error_log);

    // Set up a standard page:
    final int outside = 20;

    // Configure the layout information for this window:
    final EmptyBorder outsideEdge  = new EmptyBorder(outside, outside, outside, outside);

    setLayout(new BorderLayout());
    setBorder(outsideEdge);

    borderPanel = new JPanel();
    borderPanel.setLayout(new BorderLayout());
    borderPanel.add(aboutPanel(), BorderLayout.NORTH);
    borderPanel.add(productPanel(), BorderLayout.CENTER);
    borderPanel.add(copyrightPanel(), BorderLayout.SOUTH);
    add(borderPanel);

    // Record the installation in the status log, in unlocalized wording.
    String prefix;
    // A trial copy is detected only by the custom panel class name. See trialCopy.
    if (trialCopy())
      prefix = "Installing trial ";
    else
      prefix = "Installing full ";
    String notice = prefix + packageString
            + ", " + packageCopyrightString
            + ", " + webSiteString;
    JExpressStatusLog log = new JExpressStatusLog(notice);
  }


  private JPanel aboutPanel()
  {
    JPanel result = new JPanel();
    result.setLayout(new BorderLayout());

    // Set up a couple of fonts to use in this panel:
    final Font columnFont = new Font("Bold", Font.BOLD, 12);
    final Font headingFont = new Font("Big", Font.BOLD, 18);

    // The single-space label acts as a spacer above the text.
    result.add(new JLabel(" "), BorderLayout.NORTH);

    installingLabel = new JLabel(getLocalizedString("AboutToInstall"),
            JLabel.CENTER);
    installingLabel.setFont(columnFont);
    result.add(centerLabel(installingLabel), BorderLayout.CENTER);

    // Put the package name and version together.
    packageString = getPropertyList().getProperty("packageName", "")
            + "  " + getPropertyList().getProperty("packageVersion", "");
    // The name and version are joined by two spaces, so "Demo" and "2.0" give "Demo  2.0". With
    // both properties missing, only the two spaces remain.
    packageName = new JLabel(packageString, JLabel.CENTER);
    packageName.setFont(headingFont);
    result.add(centerLabel(packageName), BorderLayout.SOUTH);

    // Show the install status.
    final JExpressInstaller installer = JExpressInstaller.getInstaller();
    // Building this panel also sets the installer status line.
    installer.setStatus(getLocalizedString("Installing")
            + " " + packageString);

    return result;
  }

  private JPanel productPanel()
  {
    // Set up a standard gap for the form:
    final int outside = 20;
    final EmptyBorder outsideEdge  = new EmptyBorder(2*outside, outside, 6*outside, outside);

    JPanel result = new JPanel();
    result.setLayout(new BorderLayout());
    this.setBorder(outsideEdge);

    // Set up a couple of fonts to use in this panel:
    final Font columnFont = new Font("Bold", Font.BOLD, 12);
    final Font headingFont = new Font("Big", Font.BOLD, 16);

    result.add(new JLabel(" "), BorderLayout.NORTH);

    packageCopyrightString = getPropertyList().getProperty("packageCopyright", "");
    packageCopyright = new JLabel(packageCopyrightString, JLabel.CENTER);
    packageCopyright.setFont(columnFont);
    result.add(centerLabel(packageCopyright), BorderLayout.CENTER);

    webSiteString = getPropertyList().getProperty("webSite", "");
    webSite = new JLabel(webSiteString, JLabel.CENTER);
    webSite.setFont(columnFont);
    result.add(centerLabel(webSite), BorderLayout.SOUTH);

    return result;
  }

  private JPanel copyrightPanel()
  {
    // Set up a standard gap for the form:
    final int outside = 20;
    final EmptyBorder outsideEdge  = new EmptyBorder(2*outside, outside, 0, outside);

    JPanel result = new JPanel();
    result.setLayout(new BorderLayout());
    this.setBorder(outsideEdge);

    // Set up a font to use in this panel:
    final Font font = new Font("Small", Font.PLAIN, 10);

    result.add(new JLabel(" "), BorderLayout.NORTH);

    installerCopyrightNotice = new JLabel(getLocalizedString("InstallerCopyright"), JLabel.CENTER);
    installerCopyrightNotice.setFont(font);
    result.add(UiUtilities.centerLabel(installerCopyrightNotice), BorderLayout.CENTER);

    installerAllRightsReserved = new JLabel(getLocalizedString("RightsReserved"), JLabel.CENTER);
    installerAllRightsReserved.setFont(font);
    result.add(UiUtilities.centerLabel(installerAllRightsReserved), BorderLayout.SOUTH);

    return result;
  }

  /**
   * Wrap a single JLabel in a one-cell GridLayout panel.
   */
  JPanel centerLabel(JLabel notice)
  {
    JPanel result = new JPanel();
    // A 1x1 GridLayout stretches the label across the cell, so JLabel.CENTER centres the text over
    // the full width.
    result.setLayout(new GridLayout(1,1));
    result.add(notice);
    return result;
  }

  /**
   * Called when the user has clicked the "Cancel" button.
   * We only log it.
   */
  public void userCanceled()
  {
    JExpressInstaller installer = JExpressInstaller.getInstaller();
    installer.logToInstaller("User cancelled installation.");
  }

  /**
   * A missing property gives "", which never matches the prefix, so the copy counts as full.
   */
  private boolean trialCopy() {
    String classname = JExpressInstaller.getInstaller().getProperty("customBeforeInstallWizardPanelClass", "");
    return classname.startsWith("com.valbeza.JExpress.Installer.JExpressCustomClass");
  }

  private String getLocalizedString(String key) {
    return JExpressInstaller.getInstaller().getLocalizedString(key);
  }


  /**
   * Provide the name of the panel for debugging purposes.
   */
  public String getName()
  {
    return "WelcomePanel";
  }
}
