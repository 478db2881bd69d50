package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The install "Types" panel lets the user pick one of several
 * sets of installation files.
 */
public class MultipleTypesPanel extends WizardPanel implements JExpressConstants, InstallPropertyNames
{
  /**
   * Holds one radio button per file group, in the order the groups are listed. createTypesList
   * fills it, and setActive and isOk read it.
   */
  Vector choices;

  /**
   * Construct the install types panel.
   */
  public MultipleTypesPanel(PropertyList props, Log error_log)
  {
    super(props, error_log);

    // Set up a standard page:
    final int outside = 20;

    // Configure the layout information for this window:
    final EmptyBorder outsideEdge  = new EmptyBorder(outside, outside, outside, outside);

    // Set the layout for this panel.
    choices = new Vector();
    setLayout(new BorderLayout());
    setBorder(outsideEdge);

    // Add the header on top of the panel:
    JComponent header = new JLabel(getLocalizedString("SelectInstallType"));
    header.setFont(new Font("BigFont", Font.BOLD, 14));
    add(header, "North");

    // Add the scrolled list of types below:
    JScrollPane scroller = new JScrollPane();
    // createTypesList appends to choices, so the Vector must be created before this call.
    scroller.getViewport().add(createTypesList());
    add(scroller, "Center");
  }

  private String getLocalizedString(String key) {
    return JExpressInstaller.getInstaller().getLocalizedString(key);
  }


  /**
   * Provide the name of the panel for debugging purposes.
   */
  public String getName()
  {
    return "InstallTypesPanel";
  }


  /**
   * If we're being run non-interactively, bypass this form.
   */
  public void setActive(boolean active)
  {
    if (active) {
      if (getPropertyList().getBooleanProperty("silentInstall", false)) {
        // An install type already in the property list is used as is.
        boolean selected = false;
        // In a silent install, an installType already in the properties is kept, and no button is
        // consulted.
        String choice = getPropertyList().getProperty("installType", "");
        CustomInstaller.logToInstaller("installType" + " " + choice);
        if (choices != null) {
          if (choice != null && choice.length() > 0) {
            selected = true;
          } else {
            // No install type was set, so just pick the first choice.
            Enumeration alltypes = choices.elements();
            // The !selected test stops the loop after the first button. setInstallType records
            // that button because it was created selected.
            while (alltypes.hasMoreElements() && !selected) {
              JRadioButton choice_button = (JRadioButton) alltypes.nextElement();
              setInstallType(choice_button);
              selected = true;
            }
          }
        }
        // This is reached only when there are no buttons. Clearing multipleFileGroups lets isOk
        // pass with an empty installType.
        if (!selected) {
          // There's no install type selected, so don't use multiple file groups.
          getPropertyList().setBooleanProperty("multipleFileGroups", false);
        }
        showNextPanel();
      }
    }
  }


  /**
   * Intercept and possibly veto the user's decision to move to the
   * next panel.
   *
   * @return true if everything in the current panel is complete and OK.
   */
  public boolean isOk()
  {
    // In a silent install, setActive has already decided installType, so the buttons are not read
    // here.
    boolean nextIsOk = false;
    if (!getPropertyList().getBooleanProperty("silentInstall", false)) {
      Enumeration alltypes = choices.elements();
      while (alltypes.hasMoreElements()) {
        JRadioButton choice_button = (JRadioButton) alltypes.nextElement();
        // The ButtonGroup allows at most one selected button, so at most one write happens.
        if (choice_button.isSelected()) {
          setInstallType(choice_button);
        }
      }
    }
    boolean different = getPropertyList().getBooleanProperty("multipleFileGroups", false);
    String install_type = getPropertyList().getProperty("installType", "");
    // Moving on is allowed when a type is named or only one file group is in use. For example, an
    // empty type with multipleFileGroups true is refused.
    nextIsOk = ((install_type != null && install_type.length() > 0)
        || !different);
    return nextIsOk;
  }

  JPanel createTypesList()
  {
    // Set up a standard gap for the form:
    final int outside = 20;
    final EmptyBorder outsideEdge  = new EmptyBorder(outside, outside, outside, outside);

    // These constraints are used to precisely position each part of the panel.
    // One column for the radio button; one for the label:
    GridBagConstraints layout = GridBagControl.getDefaultConstraints();
    layout.anchor = GridBagConstraints.WEST;

    GridBagConstraints scaleConstraints = GridBagControl.getDefaultConstraints();
    scaleConstraints.weightx = 1.0;
    scaleConstraints.weighty = 1.0;
    scaleConstraints.fill = GridBagConstraints.BOTH;

    // Set up a panel to hold all the settings.
    JPanel customPanel = new JPanel();
    customPanel.setBorder(outsideEdge);

    // Use a grid bag layout:
    GridBagControl g = new GridBagControl(customPanel);

    // Grouping the buttons makes choosing one deselect the others.
    ButtonGroup choice = new ButtonGroup();

    // Listen for selection changes on the radio buttons:
    Item listener = new Item();

    // Add all the radio buttons and their labels:
    FileGroupsListEditor group_editor = new FileGroupsListEditor(new ListEditor());
    String file_groups = getPropertyList().getProperty("fileGroupsTypes", "");
    group_editor.fromString(file_groups);
    Vector groups = group_editor.getItems();
    boolean first_time = true;
    Enumeration group_elements = groups.elements();
    while (group_elements.hasMoreElements()) {
      FileGroup group = (FileGroup) group_elements.nextElement();
      // Create the radio button: (Turn it on if it's the first one.)
      JRadioButton type_button = new JRadioButton(group.getName(), first_time);
      choice.add(type_button);
      type_button.addItemListener(listener);

      // Create the corresponding label:
      JLabel description = new JLabel(group.getDescription());

      // Add the button to one cell and the label to the next:
      g.add(layout, type_button);
      // The blank cell keeps a gap between the button and its description.
      g.addBlankCell();
      g.endRow(scaleConstraints, description);
      choices.addElement(type_button);
      first_time = false;
    }

    return customPanel;
  }

  void setInstallType(Object button)
  {
    JRadioButton choice = (JRadioButton) button;
    // Deselection events also arrive here. Only the button being selected writes installType.
    if (choice.isSelected()) {
      getPropertyList().setProperty("installType", choice.getText());
      CustomInstaller.logToInstaller("installType" + " selected "
          + choice.getText());
    }
  }

  /**
   * One click fires a deselect for the old button and a select for the new one. setInstallType
   * ignores the deselect.
   */
  class Item
      implements ItemListener
  {
    public void itemStateChanged(ItemEvent e)
    {
      Object source = e.getSource();
      setInstallType(source);
    }
  }
}
