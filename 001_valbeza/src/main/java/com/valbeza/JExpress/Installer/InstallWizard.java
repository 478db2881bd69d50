/*
 * Builds the installer's wizard in its constructor. Standard panels are added in a fixed order,
 * and optional ones depend on the installer's settings. Panel classes named in two properties are
 * loaded reflectively and placed before the notices panel and before the final panel. Button
 * labels come from the installer's localized strings, and both cancel and finish end through
 * installer.exit().
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.Wizard;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * The install wizard: creates the standard panels, and the custom panels named in the control
 * file, in install order.
 */
public class InstallWizard extends Wizard implements JExpressConstants, InstallPropertyNames {
	JExpressInstaller installer;
	PropertyList properties;
	Log errorLog;

	public InstallWizard(JExpressInstaller installer, Log errorLog) {
		super(installer);
		this.installer = installer;
		this.properties = installer.getPropertyList();
		this.errorLog = errorLog;

		setDefaultCancelButtonLabel(installer.getLocalizedString("CancelButton"));
		setDefaultPreviousButtonLabel(installer.getLocalizedString("BackButton"));
		setDefaultNextButtonLabel(installer.getLocalizedString("NextButton"));
		setDefaultFinishedButtonLabel(installer.getLocalizedString("FinishedButton"));
		createPanel();

		// These custom panels are added before the notices panel, so they come first in install
		// order.
		addCustomPanels("customBeforeInstallWizardPanelClass");

		addPanel(new NoticesPanel(properties, errorLog));
		if (installer.fileSpecified("installReadmeFilename")) {
			addPanel(new ReadMePanel(properties, errorLog));
		}
		if (installer.passwordRequired()) {
			addPanel(new PasswordPanel(properties, errorLog));
		}
		if (installer.multipleFileGroups()) {
			addPanel(new MultipleTypesPanel(properties, errorLog));
		}

		// For a servlet install there is one DirectoryPanel per file group parsed from
		// "fileGroupsTypes", built from the group's name and description.
		if (installer.isServlet()) {
			FileGroupsListEditor groups = new FileGroupsListEditor(new ListEditor());
			groups.fromString(properties.getProperty("fileGroupsTypes", ""));
			Enumeration e = groups.getItems().elements();
			while (e.hasMoreElements()) {
				FileGroup group = (FileGroup) e.nextElement();
				addPanel(new DirectoryPanel(properties, errorLog, group.getName(), group.getDescription()));
			}
		} else {
			addPanel(new DirectoryPanel(properties, errorLog));
		}

		addPanel(new DownloadPanel(properties, errorLog));
		addPanel(new SetupMenusPanel(properties, errorLog));
		addPanel(new UninstallPanel(properties, errorLog));

		addCustomPanels("customAfterInstallWizardPanelClass");

		addPanel(new FinalPanel(properties, errorLog));
	}

	/**
	 * Adds the panels named, comma separated, in the property; each is created through its
	 * (PropertyList, Log) constructor.
	 */
	void addCustomPanels(String propertyName) {
		// Tokens are trimmed and empty ones are skipped, so "a.Panel, ,b.Panel" tries two classes.
		StringTokenizer names = new StringTokenizer(properties.getProperty(propertyName, ""), ",");
		while (names.hasMoreTokens()) {
			String name = names.nextToken().trim();
			if (name.length() > 0) {
				try {
					Constructor constructor = Class.forName(name).getConstructor(new Class[] {PropertyList.class, Log.class});
					addPanel((WizardPanel) constructor.newInstance(new Object[] {properties, errorLog}));
					installer.logToInstaller("added custom panel " + name);
				} catch (Throwable t) {
					installer.logException(this, "Unable to create custom panel " + name, t);
				}
			}
		}
	}

	/**
	 * True when the next panel to be shown is the one that installs the files.
	 */
	public boolean showInstallButton() {
		int installIndex = getPanelIndex("InstallFilesPanel");
		int i = getPanelIndex() + 1;
		// Disabled panels before the install panel are stepped over. For example, at index 2 with
		// the install panel at 5 and panels 3 and 4 disabled, i reaches 5 and the result is true.
		while (i < installIndex && !isPanelIndexEnabled(i)) {
			i++;
		}
		return installIndex >= 0 && i == installIndex;
	}

	public String getButtonsPosition() {
		// Only "North", "East" and "West" are matched, ignoring case, so "east" gives "East". Any
		// other value gives "South".
		String position = properties.getProperty("installButtonsPosition", "South");
		if (position.equalsIgnoreCase("North")) {
			position = "North";
		} else if (position.equalsIgnoreCase("East")) {
			position = "East";
		} else if (position.equalsIgnoreCase("West")) {
			position = "West";
		} else {
			position = "South";
		}
		return position;
	}

	public void cancel() {
		super.cancel();
		installer.exit();
	}

	public void finish() {
		installer.exit();
	}
}
