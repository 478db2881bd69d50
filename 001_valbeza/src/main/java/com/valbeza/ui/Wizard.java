/*
 * Steps through a sequence of WizardPanel pages shown one at a time in a CardLayout, with shared
 * Cancel, Back and Next buttons. createPanel must run first, since it builds the card panel, the
 * buttons and the log; addPanel then registers each page with its index as the card name. showNext
 * and showPrevious go through showPanel, which deactivates the old page and queues setPanel on the
 * event thread. setPanel switches the card, relabels and enables the buttons, and activates the
 * new page. In silent mode start runs run on its own thread, which presses Next for each page in
 * turn.
 */
package com.valbeza.ui;

import com.valbeza.io.Log;
import com.valbeza.runtime.OS;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.border.EmptyBorder;

public class Wizard extends JPanel implements Runnable {
	
	Log log;
	JPanel parent;
	Vector panels = new Vector();
	WizardPanel panel;
	/**
	 * Written by setPanel on the event thread and read by the silent-install thread, hence
	 * volatile.
	 */
	volatile int panelIndex = 0;
	boolean cancelled, aborted, firstPanel = true, visible = true;
	/**
	 * Set by showNext once no enabled page follows; this ends the silent loop.
	 */
	volatile boolean finished;
	boolean silentInstall = false;
	JPanel subPanel;
	JPanel buttons;
	JButton nextButton, previousButton, cancelButton;
	String cancelButtonLabel = "  Cancel  ",
	       previousButtonLabel = "  << Back  ", 
		   nextButtonLabel = "  Next >>  ",
		   finishedButtonLabel = "Finished";
	
	/**
	 * Silent mode waits one second on each panel. It then polls every 100 ms until the shared next
	 * button is enabled or another panel has been shown. It advances only if the same panel is
	 * still current, and ends once showNext has gone past the last panel.
	 */
	public void run() {
		int i;
		WizardPanel pnl;
		long delay;
		
		log.write("silent install");
		panelIndex = 0;
		delay = 100; // 1/10 second
		showPanel(panelIndex);
		for (; panelIndex < panels.size() && !finished; ) {
			OS.sleep(1000);
			// showPanel only queues setPanel, so panelIndex changes later on the event thread;
			// comparing it with i tells the loop that a page change has happened.
			i = panelIndex;
			pnl = (WizardPanel) panels.elementAt(i);
			// Wait until the panel enables its next button or another panel is shown
			while (i == panelIndex && !pnl.getNextButton().isEnabled()) {
				Thread.yield();
				OS.sleep(delay);
			}
			// Advances only if nothing else moved the wizard during the wait, so a page that
			// navigated by itself is not skipped past.
			if (i == panelIndex)
				showNext();
			Thread.yield();
		}
	}
	
	void cancelButton_Clicked(ActionEvent evt) {
		cancel();
	}
	
	void nextButton_Clicked(ActionEvent evt) {
		showNext();
	}
	
	void previousButton_Clicked(ActionEvent evt) {
		showPrevious();
	}
	
	public void setSilent(boolean enable) {
		silentInstall = enable;
	}
	
	public boolean getSilent() {
		return silentInstall;
	}
	
	public void createPanel() {
		int dlgMargin;
		EmptyBorder border;
		Container buttonPanel;
		CardLayout cardLayout;
		int boxWidth;
		String where;
		Component box;
		
		dlgMargin = 12;
		border = new EmptyBorder(dlgMargin, dlgMargin, dlgMargin, dlgMargin);
		log = new Log("wizard");
		setLayout(new BorderLayout());
		// Place the wizard panel in the center
		subPanel = new JPanel();
		cardLayout = new CardLayout();
		subPanel.setLayout(cardLayout);
		add(subPanel, BorderLayout.CENTER);
		// Place the button panel based on the configuration option
		where = getButtonsPosition();
		// North or south puts the buttons in a row with a 300-pixel strut; east or west stacks
		// them in a column with a 150-pixel strut.
		if (where.equals(BorderLayout.NORTH) || where.equals(BorderLayout.SOUTH)) {
			buttonPanel = Box.createHorizontalBox();
			boxWidth = 300;
		} else {
			buttonPanel = Box.createVerticalBox();
			boxWidth = 150;
		}
		// Glue before, between and after the buttons spreads them evenly along the box.
		buttonPanel.add(buttonGlue(where));
		cancelButton = new JButton(getDefaultCancelButtonLabel());
		buttonPanel.add(cancelButton);
		buttonPanel.add(buttonGlue(where));
		previousButton = new JButton(getDefaultPreviousButtonLabel());
		buttonPanel.add(previousButton);
		buttonPanel.add(buttonGlue(where));
		nextButton = new JButton(getDefaultNextButtonLabel());
		buttonPanel.add(nextButton);
		buttonPanel.add(buttonGlue(where));
		// Add an outer buttons panel to allow the border to be added
		buttons = new JPanel();
		buttons.setLayout(new BorderLayout());
		buttons.setBorder(border);
		buttons.add(buttonPanel, BorderLayout.CENTER);
		// The strut in the outer panel's north slot gives the button area a minimum width.
		box = Box.createHorizontalStrut(boxWidth);
		buttons.add(box, BorderLayout.NORTH);
		add(buttons, where);
		Action action = new Action();
		previousButton.addActionListener(action);
		nextButton.addActionListener(action);
		cancelButton.addActionListener(action);
	}
	
	class Action implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			Object source;
			source = evt.getSource();
			if (source == previousButton) {
				previousButton_Clicked(evt);
			} else if (source == nextButton) {
		 		nextButton_Clicked(evt);
			} else if (source == cancelButton) {
				cancelButton_Clicked(evt);
			}
		}
	}
	
	/**
	 * Horizontal glue for a top or bottom button row, vertical glue otherwise.
	 */
	public Component buttonGlue(String buttonPosition) {
		Component result;
		
		if (buttonPosition.equals(BorderLayout.NORTH) ||
		  buttonPosition.equals(BorderLayout.SOUTH))
			result = Box.createHorizontalGlue();
		else
			result = Box.createVerticalGlue();
		return result;
	}
	
	/**
	 * The card name is the page's position before it is appended, so the first page is "0" and the
	 * second "1", matching the strings setPanel passes to the CardLayout.
	 */
	public void addPanel(WizardPanel panel) {
		panel.setWizard(this);
		subPanel.add(panel, String.valueOf(panels.size()));
		panels.addElement(panel);
	}
	
	/**
	 * Only records the flag that showPanel passes to WizardVisibleThread; the component itself is
	 * not hidden here.
	 */
	public void setVisible(boolean flag) {
		visible = flag;
	}
	
	/**
	 * Without silent mode this shows the page at panelIndex, which starts at 0.
	 */
	public void start() {
		if (silentInstall)
			new Thread(this).start();
		else {
			showPanel(panelIndex);
		}		
	}
	
	public boolean resetPanel(String name) {
		boolean result = false;
		WizardPanel pnl;
		
		pnl = getPanel(name);
		if (pnl != null) {
			pnl.reset();
			result = true;
		}
		return result;
	}
	
	public WizardPanel getPanel(String name) {
		int index;
		WizardPanel result;
		
		result = null;
		index = getPanelIndex(name);
		if (index >= 0)
			result = (WizardPanel) panels.elementAt(index);
		return result;
	}
	
	/**
	 * Linear search comparing name with each page's getName; the first match wins and -1 means
	 * none matched.
	 */
	public int getPanelIndex(String name) {
		int i;
		WizardPanel wpanel;
		boolean found;
		
		found = false;
		for (i = 0; i < panels.size() && !found; ) {
			wpanel = (WizardPanel) panels.elementAt(i);
			if (wpanel.getName().equals(name))
				found = true;
			else
				i++;
		}
		if (!found)
			i = -1;
		return i;
	}
	
	public void showPanel(String panelName) {
		int index;
		
		index = getPanelIndex(panelName);
		if (index >= 0)
			showPanel(index);
	}
	
	/**
	 * Out-of-range and disabled indexes are ignored. The new page applies only when the queued
	 * setPanel runs, so panelIndex and getCurrentPanel still refer to the old page right after
	 * this returns.
	 */
	public void showPanel(int index) {	
		if (index >= 0 && index < panels.size() && isPanelIndexEnabled(index)) {
			new WizardActiveThread(panel, false);
			if (!silentInstall)
				new WizardVisibleThread(panel, visible);
			new WizardSetPanelThread(this, index);
		}
	}
	
	public void setPanel(int index) {
		CardLayout cardLayout;
		Vector args;
		String indexString, label;

		log.write("set panel " + index);
		panelIndex = index;
		panel = (WizardPanel) panels.elementAt(index);
		cardLayout = (CardLayout) subPanel.getLayout();
		indexString = String.valueOf(index);
		// In silent mode the card is not flipped, so only the buttons and state change.
		if (!silentInstall) {
			args = new Vector();
			args.addElement(subPanel);
			args.addElement(indexString);
			UiUtilities.update(cardLayout, args);
		}
		// A null label from the page falls back to the wizard's default.
		label = panel.getPreviousButtonLabel();
		if (label == null)
			label = getDefaultPreviousButtonLabel();
		UiUtilities.update(previousButton, label);
		label = panel.getNextButtonLabel();
		if (label == null)
			label = getDefaultNextButtonLabel();
		UiUtilities.update(nextButton, label);
		label = panel.getCancelButtonLabel();
		if (label == null)
			label = getDefaultCancelButtonLabel();
		UiUtilities.update(cancelButton, label);
		// The first page always has Back disabled and Cancel enabled; its Next state follows the
		// page.
		if (index <= 0) {
			nextButton.setEnabled(panel.isNextButtonEnabled());
			log.write("next button " + (panel.isNextButtonEnabled() ? "" : "not ") + "enabled");
			previousButton.setEnabled(false);
			cancelButton.setEnabled(true);
		} else if (index + 1 >= panels.size()) {
			UiUtilities.update(nextButton, getDefaultFinishedButtonLabel());
			nextButton.setEnabled(panel.isNextButtonEnabled());
			log.write("next button " + (panel.isNextButtonEnabled() ? "" : "not ") + "enabled");
			previousButton.setEnabled(false);
			cancelButton.setEnabled(false);
		} else {
			nextButton.setEnabled(panel.isNextButtonEnabled());
			log.write("next button " + (panel.isNextButtonEnabled() ? "" : "not ") + "enabled");
			previousButton.setEnabled(panel.isPreviousButtonEnabled());
			cancelButton.setEnabled(panel.isCancelButtonEnabled());
		}
		((RootPaneContainer) getTopLevelAncestor()).getRootPane().setDefaultButton(nextButton);
		cancelButton.setRequestFocusEnabled(false);
		previousButton.setRequestFocusEnabled(false);
		nextButton.requestFocus();
		new WizardActiveThread(panel, true);
	}
	
	/**
	 * Scans backward past disabled pages; if no enabled page comes before the current one, finish
	 * is called without setting finished.
	 */
	public void showPrevious() {
		int i;

		for (i = panelIndex - 1; i >= 0; i--) {
			if (isPanelIndexEnabled(i))
				break;
		}
		if (i >= 0)
			showPanel(i);
		else
			finish();
	}

	/**
	 * Does nothing unless the current page's isOk returns true. Disabled pages are skipped: with
	 * four pages, current page 1 and page 2 disabled, page 3 is shown. With no enabled page left,
	 * finished is set and finish is called.
	 */
	public void showNext() {
		WizardPanel panel;
		int i;

		panel = getCurrentPanel();
		if (panel.isOk()) {
			for (i = panelIndex + 1; i < panels.size(); i++) {
				if (isPanelIndexEnabled(i))
					break;
			}
			if (i < panels.size())
				showPanel(i);
			else {
				finished = true;
				finish();
			}
		}
	}
	
	/**
	 * Sets the flag and notifies each page through userCanceled; the current page stays shown.
	 */
	public void cancel() {
		WizardPanel wpanel;
		int i;
		
		cancelled = true;
		for (i = 0; i < panels.size(); i++) {
			wpanel = (WizardPanel) panels.elementAt(i);
			wpanel.userCanceled();
		}
	}
	
	/**
	 * Same as cancel, but also sets aborted.
	 */
	public void abort() {
		WizardPanel wpanel;
		int i;
		
		aborted = true;
		cancelled = true;
		for (i = 0; i < panels.size(); i++) {
			wpanel = (WizardPanel) panels.elementAt(i);
			wpanel.userCanceled();
		}
	}
	
	public WizardPanel getCurrentPanel() {
		return (WizardPanel) panels.elementAt(panelIndex);
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public int getPanelIndex() {
		return panelIndex;
	}
	
	public JButton getNextButton() {
		return nextButton;
	}
	
	public JButton getPreviousButton() {
		return previousButton;
	}
	
	public JButton getCancelButton() {
		return cancelButton;
	}
	
	/**
	 * Called when navigation moves before the first or past the last enabled page; it does nothing
	 * here.
	 */
	public void finish() {
	}
	
	public void setDefaultFinishedButtonLabel(String newValue) {
		finishedButtonLabel = newValue;
	}
	
	public String getDefaultFinishedButtonLabel() {
		return finishedButtonLabel;
	}
	
	/**
	 * Stores the label and refreshes the button once createPanel has created it.
	 */
	public void setDefaultCancelButtonLabel(String newValue) {
		cancelButtonLabel = newValue;
		if (cancelButton != null)
			UiUtilities.update(cancelButton, getDefaultCancelButtonLabel());
	}
	
	public String getDefaultCancelButtonLabel() {
		return cancelButtonLabel;
	}
	
	public void setDefaultPreviousButtonLabel(String newValue) {
		previousButtonLabel = newValue;
		if (previousButton != null)
			UiUtilities.update(previousButton, getDefaultPreviousButtonLabel());
	}
	
	public String getDefaultPreviousButtonLabel() {
		return previousButtonLabel;
	}
	
	public void setDefaultNextButtonLabel(String newValue) {
		nextButtonLabel = newValue;
		if (nextButton != null)
			UiUtilities.update(nextButton, getDefaultNextButtonLabel());
	}
	
	public String getDefaultNextButtonLabel() {
		return nextButtonLabel;
	}
	
	public WizardPanel getPanel(int i) {
		return (WizardPanel) panels.elementAt(i);
	}
	
	/**
	 * Uses WizardPanel's own enabled flag, which the page's setEnabled controls.
	 */
	public boolean isPanelIndexEnabled(int i) {
		WizardPanel wpanel;
		
		wpanel = getPanel(i);
		return wpanel.isEnabled();
	}
	
	/**
	 * Fixed at south here; createPanel reads it once to place the buttons.
	 */
	public String getButtonsPosition() {
		return BorderLayout.SOUTH;
	}

	/**
	 * Builds no components; createPanel does.
	 */
	public Wizard(JPanel parent) {
		super();
		this.parent = parent;
	}
}
