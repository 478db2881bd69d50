package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.Updater.UpdatePropertyNames;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The installer panel that allows the user to fill in the licensee name,
 * user id and serial number stored in the update control file.
 *
 */
public class CustomerUpdatePanel extends WizardPanel
    implements InstallPropertyNames, UpdatePropertyNames, JExpressConstants {

    JTextField userName;
    JTextField userId;
    JTextField serialNumber;
    JLabel hint;
    PropertyList properties;
    String programDir;
    String updatePropertiesName;

    /**
     * Called when the panel appears or disappears in the installer.
     * When it disappears, the entered values are saved to the update properties.
     *
     *@param active Whether the panel appears.
     */
    public void setActive(boolean active) {
        if (!active) {
            programDir = getPropertyList().getProperty("applicationDirectory", "");
            // If isOk fails it shows a note and nothing is saved, but it cannot keep the panel
            // open. The wizard still leaves this panel.
            if (programDir != null && isOk()) {
                properties = new PropertyList();
                // The existing file is loaded first so its other keys survive the rewrite. If
                // update.control cannot be read, the entered values are dropped and no file is
                // created.
                if (loadPropertyList()) {
                    properties.setProperty("licenseeName", userName.getText());
                    // The user id is stored under the key userName and the serial number under
                    // password, not under keys named after the fields.
                    properties.setProperty("userName", userId.getText());
                    properties.setProperty("password", serialNumber.getText());
                    savePropertyList();
                }
            }
        }
    }

    /**
     * Check that the user has entered a value, and tell the user if not.
     *
     *@returns true if there is a valid user name and id.
     */
    public boolean isOk() {
        boolean ok = false;
        if (userName != null && userId != null && serialNumber != null &&
            userName.getText().length() > 0 && userId.getText().length() > 0 && serialNumber.getText().length() > 0) {
            // All three fields must be non-empty. Only the serial number has a length rule: at
            // least 8 characters, so "1234567" is rejected.
            if (serialNumber.getText().length() >= 8) {
                ok = true;
            }
            else {
                UiUtilities.note("Invalid user id and/or serial number.",
                JExpressInstaller.getInstaller().getLocalizedString("Ok"));
            }
        }
        else {
            UiUtilities.note(new String[] {"Enter your name and the user id/password", "issued to you when you purchased JExpress."},
                JExpressInstaller.getInstaller().getLocalizedString("Ok"));
        }
        return ok;
    }

    /**
     * @returns false, don't show the previous button.
     */
    public boolean isPreviousButtonEnabled() {
        // Going back is disabled, so this panel is left only through Next or Cancel, both of which
        // trigger the save in setActive(false).
        return false;
    }

    /**
     * Load the properties from a file on disk into the property list.
     *
     */
    private boolean loadPropertyList() {
        boolean loaded = true;
        try {
            FileInputStream fs =
                new FileInputStream(updatePropertiesFilename());
            if (fs != null) {
                properties.load(fs);
                fs.close();
            }
            else {
                loaded = false;
            }
        }
        catch ( Exception e ) {
            loaded = false;
        }
        return loaded;
    }

    /**
     * Save the property list to disk
     *
     */
    public boolean savePropertyList() {
        boolean saved = true;
        try {
            FileOutputStream fs = new FileOutputStream(updatePropertiesFilename());
            // Rewrites the whole file from the loaded list plus the three new values, with this
            // text as the header comment.
            properties.save(fs, "JExpress Update Properties");
            fs.close();
        }
        catch (Exception e) {
            saved = false;
        }
        return saved;
    }

    /**
     * Returns the name of the properties file.
     *
     */
    private String updatePropertiesFilename() {
        // The path is built once and cached, so later changes to programDir do not move the file.
        // For example, programDir /opt/jex gives /opt/jex/JExpress/update.control.
        if (updatePropertiesName == null || updatePropertiesName.length() <= 0) {
            updatePropertiesName =
                programDir + File.separatorChar +
                "JExpress" + File.separatorChar + "update.control";
        }

        return updatePropertiesName;
    }

    /**
     * Create the panel.
     *
     *@param propertyList The property list.
     *@param log The log file.
     */
    public CustomerUpdatePanel(PropertyList propertyList, Log log) {
        super(propertyList, log);

        JPanel panel;
        JComponent container;
        EmptyBorder border;
        // Gives a 20 pixel empty margin on every side of the form.
        final int space = 20;

        border = new EmptyBorder(space, space, space, space);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(border);

        GridBagConstraints gridBagConstraintsLabel = GridBagControl.getDefaultConstraints();
        gridBagConstraintsLabel.anchor = GridBagConstraints.CENTER;

        GridBagConstraints gridBagConstraintsField = GridBagControl.getDefaultConstraints();
        gridBagConstraintsField.weightx = 1.0;
        gridBagConstraintsField.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints gridBagConstraintsText = GridBagControl.getDefaultConstraints();
        gridBagConstraintsText.fill = GridBagConstraints.HORIZONTAL;

        panel = new JPanel();
        GridBagControl gridBagControl =
            new GridBagControl(panel);

        // Add title
        gridBagControl.addVerticalSpace();
        container = new JLabel("Update On Demand Configuration");
        container.setFont(new Font("Bold", Font.BOLD, 12));
        gridBagControl.endRow(container);

        gridBagControl.addVerticalSpace();

        // Add user name
        container = new JLabel("Licensee name:");
        gridBagControl.add(gridBagConstraintsLabel, container);
        // The fields stay non-null once the constructor finishes, which the null checks in isOk
        // depend on.
        container = userName = new JTextField();
        userName.setToolTipText("Your first and last name");
        userName.setEditable(true);
        gridBagControl.add(gridBagConstraintsField, container);
        gridBagControl.addVerticalSpace();

        // Add user id
        container = new JLabel("User id:");
        gridBagControl.add(gridBagConstraintsLabel, container);
        container = userId = new JTextField();
        userId.setToolTipText("ID supplied to you when you purchased JExpress");
        userId.setEditable(true);
        gridBagControl.add(gridBagConstraintsField, container);
        gridBagControl.addVerticalSpace();

        // Add serial number
        container = new JLabel("Serial number:");
        gridBagControl.add(gridBagConstraintsLabel, container);
        container = serialNumber = new JTextField();
        serialNumber.setToolTipText("Serial number, same as password, supplied to you when you purchased JExpress");
        serialNumber.setEditable(true);
        gridBagControl.add(gridBagConstraintsField, container);
        gridBagControl.addVerticalSpace();

        // Hint
        container = hint = new JLabel("Please fill in all fields");
        gridBagControl.addCentered(container);
        gridBagControl.addVerticalSpace();

        add(panel);
    }
}
