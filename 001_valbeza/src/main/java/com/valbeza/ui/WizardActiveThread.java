package com.valbeza.ui;

import javax.swing.SwingUtilities;

/**
 * Not a thread. The constructor queues run() on the event thread, after the panel switches
 * queued before it, to tell the panel it is being activated or left.
 */
class WizardActiveThread implements Runnable {
	WizardPanel panel;
	boolean active;
	
	/**
	 * Runs on the event thread, so setActive may touch Swing components.
	 */
	public void run() {
		panel.setActive(active);
	}
	
	WizardActiveThread(WizardPanel panel, boolean active) {
		super();
		// A null panel (none shown yet) queues nothing.
		if (panel != null) {
			this.panel = panel;
			this.active = active;
			// Queued in call order, so the leave and activate messages reach panels in the order
			// they were asked for.
			SwingUtilities.invokeLater(this);
		}
	}
}
