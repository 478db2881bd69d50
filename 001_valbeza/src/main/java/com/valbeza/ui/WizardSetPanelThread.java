/*
 * Runs Wizard.setPanel for one index on the Swing event thread; the constructor queues itself and
 * does nothing for a null wizard.
 */
package com.valbeza.ui;

import javax.swing.SwingUtilities;

class WizardSetPanelThread implements Runnable {
	Wizard wizard;
	int panelIndex;
	
	public void run() {
		wizard.setPanel(panelIndex);
	}
	
	WizardSetPanelThread(Wizard wizard, int panelIndex) {
		super();
		if (wizard != null) {
			this.wizard = wizard;
			this.panelIndex = panelIndex;
			SwingUtilities.invokeLater(this);
		}
	}
}
