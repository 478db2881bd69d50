package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.security.SecurityUtilities;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * If the package required a password, prompt for it.
 */
public class PasswordPanel extends WizardPanel implements JExpressConstants, InstallPropertyNames
{
  JPasswordField password;

  /**
   * Construct the password prompt.
   */
  public PasswordPanel(PropertyList props, Log error_log)
  {
    super(props, error_log);

    // Set up a couple of standard gaps for the form:
    final int h_gap = 20;
    final int v_gap = 20;
    final EmptyBorder outsideEdge = new EmptyBorder(v_gap, h_gap, v_gap, h_gap);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(outsideEdge);

    // These constraints are used to precisely position each part of the panel.
    // One set is used for the standard labels; the other for the fields:
    GridBagConstraints labelConstraints = GridBagControl.getDefaultConstraints();
    labelConstraints.anchor = GridBagConstraints.CENTER;

    GridBagConstraints fieldConstraints = GridBagControl.getDefaultConstraints();
    fieldConstraints.weightx = 1.0;
    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;

    // Set up a panel to hold all the settings.
    JPanel labelPanel = new JPanel();

    // Use a grid bag layout:
    GridBagControl g = new GridBagControl(labelPanel);
    g.addVerticalSpace();

    // Add password request field and label:
    JLabel password_label = new JLabel(getLocalizedString("InstallPassword"));
    password_label.setFont(new Font("Bold", Font.BOLD, 12));
    g.endRow(password_label);
    g.addVerticalSpace();
    password = new JPasswordField();
    password.setToolTipText(getLocalizedString("PasswordToolTip"));
    password.setEditable(true);
    g.endRow(fieldConstraints, password);
    g.addVerticalSpace();

    add(labelPanel);
  }

  private String getLocalizedString(String key) {
    return JExpressInstaller.getInstaller().getLocalizedString(key);
  }


  /**
   * We have a fixed Next button, so this method doesn't
   * have to do anything.
   */
  public void setActive(boolean active)
  {
  }


  public boolean isOk()
  {
    // Check to see if we got the correct password:
    boolean password_ok = true;
    // Only a digest of the password is kept in the properties. The typed text is digested the same
    // way and the two digests are compared.
    String saved_password_digest = getPropertyList().getProperty("installPasswordDigest");
    String typed_password = password.getText();
    String password_digest = SecurityUtilities.toDigestString(typed_password);

    // A missing or empty stored digest always fails. When no digest was saved, no typed password
    // can pass.
    if (saved_password_digest == null || saved_password_digest.length() == 0
          || (saved_password_digest.length() > 0
              && !saved_password_digest.equals(password_digest))) {
      password_ok = false;
      // The user sees a localized note. The error log records the failed attempt but not the text
      // that was typed.
      note(getLocalizedString("IncorrectPassword"));
      this.getErrorLog().write("Incorrect password");
    }

    return password_ok;
  }

  /**
   * Provide the name of the panel for debugging purposes.
   */
  public String getName()
  {
    return "PasswordPanel";
  }
}
