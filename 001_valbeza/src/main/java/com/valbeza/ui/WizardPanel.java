/*
 * Base page for Wizard. By default it accepts every step (isOk is true), enables all buttons and
 * returns null labels so the wizard's defaults apply. Navigation, button and dialog calls are
 * forwarded to the owning Wizard or to UiUtilities, and the OS checks to OS. Wizard.addPanel calls
 * setWizard, so the forwarding methods need the page to have been added first.
 */
package com.valbeza.ui;

import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class WizardPanel extends JPanel {
	PropertyList properties;
	Log errorLog;
	Wizard wizard;
	/**
	 * Read by Wizard through isEnabled to skip pages while navigating.
	 */
	boolean enabled = true;
	
	public void setActive(boolean activating) {
	}
	
	public void reset() {
	}
	
	public void setPropertyList(PropertyList propertyList) {
		this.properties = propertyList;
	}
	
	public PropertyList getPropertyList() {
		return properties;
	}
	
	public boolean getPreviousButtonExists() {
		return true;
	}
	
	public boolean getNextButtonExists() {
		return true;
	}
	
	/**
	 * Null tells Wizard.setPanel to use its default label.
	 */
	public String getPreviousButtonLabel() {
		return null;
	}
	
	public String getNextButtonLabel() {
		return null;
	}
	
	public String getCancelButtonLabel() {
		return null;
	}
	
	public boolean isOk() {
		return true;
	}
	
	/**
	 * Wizard.getPanelIndex matches pages by this value, so pages looked up by name need to return
	 * a distinct one.
	 */
	public String getName() {
		return "";
	}
	
	public void userCanceled() {
	}
	
	public void cancel() {
		wizard.cancel();
	}
	
	/**
	 * Ends the whole JVM with status 0 rather than cancelling through the wizard.
	 */
	public void abort() {
		System.exit(0);
	}
	
	public JButton getNextButton() {
		return wizard.getNextButton();
	}
	
	public JButton getPreviousButton() {
		return wizard.getPreviousButton();
	}
	
	public JButton getCancelButton() {
		return wizard.getCancelButton();
	}
	
	public boolean isNextButtonEnabled() {
		return true;
	}
	
	public boolean isPreviousButtonEnabled() {
		return true;
	}
	
	public boolean isCancelButtonEnabled() {
		return true;
	}
	
	public void showPanel(int panelIndex) {
		wizard.showPanel(panelIndex);
	}
	
	public void showPanel(String panelName) {
		wizard.showPanel(panelName);
	}
	
	public boolean resetPanel(String panelName) {
		return wizard.resetPanel(panelName);
	}
	
	public void showPreviousPanel() {
		wizard.showPrevious();
	}
	
	public void showNextPanel() {
		wizard.showNext();
	}
	
	public int getPanelIndex() {
		return wizard.getPanelIndex();
	}
	
	/**
	 * Stores the flag only and does not call the Swing version, so the page's Swing enabled state
	 * and its children are unchanged.
	 */
	public void setEnabled(boolean enable) {
		enabled = enable;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public boolean ask(String msg) {
		return UiUtilities.ask(msg);
	}

	public boolean ask(String msg, String yes, String no, String title) {
		return UiUtilities.ask(msg, yes, no, title);
	}
	
	public void note(String msg) {
		UiUtilities.note(msg);
	}
	
	public void note(String msg, String title) {
		UiUtilities.note(msg, title);
	}

	/**
	 * Shows each string as its own line in a message dialog placed over the wizard.
	 */
	public void note(String[] msgs) {
		JOptionPane.showMessageDialog(wizard, msgs);
	}

	public void setErrorLog(Log errorLog) {
		this.errorLog = errorLog;
	}

	public Log getErrorLog() {
		return errorLog;
	}

	public boolean isWindows() {
		return OS.isWindows();
	}

	public boolean isWindows2000() {
		return OS.isWindows2000();
	}

	public boolean isWindowsNT() {
		return OS.isWindowsNT();
	}

	public boolean isWindows98() {
		return OS.isWindows98();
	}

	public boolean isWindows95() {
		return OS.isWindows95();
	}

	public boolean isUnix() {
		return OS.isUnix();
	}

	public boolean isLinux() {
		return OS.isLinux();
	}

	public boolean isAix() {
		return OS.isAix();
	}

	public boolean isHpUnix() {
		return OS.isHpUnix();
	}

	public boolean isSolaris() {
		return OS.isSolaris();
	}

	public boolean isMac() {
		return OS.isMac();
	}

	public boolean isOs2() {
		return OS.isOs2();
	}

	public boolean isNetware() {
		return OS.isNetware();
	}

	public boolean isMpeUnix() {
		return OS.isMpeUnix();
	}
	
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	public WizardPanel(PropertyList propertyList, Log errorLog) {
		this();
		this.properties = propertyList;
		this.errorLog = errorLog;
	}

	/**
	 * Wraps an existing panel, which fills the centre of this page's BorderLayout.
	 */
	public WizardPanel(JPanel panel, PropertyList propertyList, Log errorLog) {
		this(propertyList, errorLog);
		setLayout(new BorderLayout());
		add(panel);
	}

	public WizardPanel() {
		super();
	}
}
