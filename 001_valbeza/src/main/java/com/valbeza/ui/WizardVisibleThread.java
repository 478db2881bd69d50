package com.valbeza.ui;

import javax.swing.SwingUtilities;

/**
 * Not a thread. The constructor queues run() on the event thread to show or hide the panel.
 */
class WizardVisibleThread implements Runnable {
	WizardPanel panel;
	boolean visible;
	
	public void run() {
		panel.setVisible(visible);
	}
	
	WizardVisibleThread(WizardPanel panel, boolean visible) {
		super();
		// A null panel (none shown yet) queues nothing.
		if (panel != null) {
			this.panel = panel;
			this.visible = visible;
			// Queued behind earlier event-thread work, so show and hide apply in the order asked
			// for.
			SwingUtilities.invokeLater(this);
		}
	}
}
