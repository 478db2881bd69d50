/*
 * Offers a wizard page with a choice between a normal install and a redundant install, and records
 * that choice when the page is left. The two radio buttons share a button group, so exactly one is
 * selected, and normal is selected at the start. On deactivation, setActive writes "yes" or "no"
 * to the "redundantSilcons" property and copies it into OmahaResources.RedundantSilcons. In
 * config-file mode the value comes from OmahaResources.RedundantSilconInstall and the buttons are
 * ignored.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class OmahaRedundantSilconPanel extends WizardPanel implements JExpressConstants
{

    /**
     * Selecting this button is read as "yes" for redundant support, but only when no config file
     * is in use.
     */
    JRadioButton parallelSilcons;
    /**
     * Starts selected, so a user who leaves the page untouched records "no".
     */
    JRadioButton normalInstall;
    /**
     * Groups both buttons so that selecting one clears the other, which lets setActive test only
     * normalInstall.
     */
    ButtonGroup installType;
    JLabel hint;

    public OmahaRedundantSilconPanel(PropertyList theProperties, Log theLog) {
        super(theProperties, theLog);

        int panelBorderSize = 20;
        EmptyBorder commonBorder =
           new EmptyBorder(panelBorderSize, panelBorderSize, panelBorderSize, panelBorderSize);

        // Stack the panel contents vertically.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setBorder(commonBorder);

         // Here we will setup a default GridBagConstraints.
        GridBagConstraints constraints, labelConstraints, editorConstraints;

        constraints = GridBagControl.getDefaultConstraints();
        constraints.anchor = GridBagConstraints.CENTER;

        labelConstraints = GridBagControl.getDefaultConstraints();
        labelConstraints.weightx = 1.0;
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;

        editorConstraints = GridBagControl.getDefaultConstraints();
        editorConstraints.fill = GridBagConstraints.HORIZONTAL;

        // The title, explanation and radio buttons are laid out with a GridBagControl.
        JPanel theCoreButtons = new JPanel();
        GridBagControl theGridBag = new GridBagControl(theCoreButtons);

        JLabel theTitleLabel = new JLabel(OmahaResources.RedundantSilconPanelTitle);
        theTitleLabel.setFont(new Font("Bold", Font.BOLD, 12));
        theGridBag.endRow(theTitleLabel);

        theGridBag.addVerticalSpace();

        theGridBag.add(constraints, new JLabel(OmahaResources.RedundantSilconSupportExplanation));
        theGridBag.endRow();

        // The second constructor argument sets the starting selection: normal is on and redundant
        // is off.
        normalInstall = new JRadioButton(OmahaResources.NormalInstallLabel, true);
        parallelSilcons = new JRadioButton(OmahaResources.RedundantSilconSupportLabel, false);

        normalInstall.setToolTipText(OmahaResources.NormalInstallHelp);
        parallelSilcons.setToolTipText(OmahaResources.RedundantSilconHelp);

        theGridBag.add(labelConstraints, normalInstall);
        theGridBag.endRow();
        theGridBag.add(labelConstraints, parallelSilcons);

        installType = new ButtonGroup();
        installType.add(parallelSilcons);
        installType.add(normalInstall);

        add(theCoreButtons);
    }

    public String getName() {
        return("OmahaRedundantSilconPanel");
    }

    /**
     * Always false, so the user cannot step back from this page.
     */
    public boolean isPreviousButtonEnabled() {
        return(false);
    }

    /**
     * lastPanel is set on both activation and deactivation. The redundant choice is written only
     * when the page becomes inactive, so later pages see it.
     */
    public void setActive(boolean active) {
        getPropertyList().setProperty("lastPanel", "OmahaRedundantSilconPanel");

        if (!active) {
            // In a config-file install the property follows the preloaded resource flag, whatever
            // the radio buttons show.
            if (OmahaResources.useConfigFileValues) {
                // Does user want redundant silcon install
                // and then set the redundantSilcon property
                if (OmahaResources.RedundantSilconInstall) {
                        getPropertyList().setProperty("redundantSilcons", "yes");
                } else {
                        getPropertyList().setProperty("redundantSilcons", "no");
                }

                // Reads the property back right after writing it, so the shared resource always
                // holds the same "yes" or "no" just stored.
                OmahaResources.RedundantSilcons = getPropertyList().getProperty("redundantSilcons", "");

            } else {                                    // For no config file
                // Does user want redundant silcon install
                // and then set the redundantSilcon property
                if (normalInstall.isSelected()) {
                        getPropertyList().setProperty("redundantSilcons", "no");
                } else {
                        getPropertyList().setProperty("redundantSilcons", "yes");
                }

                OmahaResources.RedundantSilcons = getPropertyList().getProperty("redundantSilcons", "");
            }
        }
    }
}
