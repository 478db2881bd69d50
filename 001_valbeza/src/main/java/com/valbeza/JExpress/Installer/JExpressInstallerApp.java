package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.ui.UiUtilities;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The installer's start: reads the arguments in the form load.getInstallerArgs writes them
 * ([-a] controlUrl [-q dir] [-p params]), shows the installer panel in a frame and starts the
 * wizard.
 */
public class JExpressInstallerApp extends JFrame implements JExpressConstants {
	JExpressInstaller installer;

	public JExpressInstallerApp(String[] args) {
		super("Installer");
		boolean appletVersion = false;
		boolean silentInstall = false;
		String controlUrl = null;
		String applicationDir = "";
		String extraParameters = "";

		// Any word that is not an option becomes controlUrl, and the last one wins. A "-q" or "-p"
		// with no value after it also falls through and becomes controlUrl. Example: "-a ctl -q
		// dir" sets applet mode, controlUrl "ctl" and a silent install into "dir".
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-a")) {
				appletVersion = true;
			} else if (args[i].equals("-q") && i + 1 < args.length) {
				silentInstall = true;
				applicationDir = args[++i];
			} else if (args[i].equals("-p") && i + 1 < args.length) {
				extraParameters = args[++i];
			} else {
				controlUrl = args[i];
			}
		}

		installer = new JExpressInstaller(controlUrl, appletVersion, silentInstall, applicationDir, extraParameters);
		// On a failed check the error is logged and shown, then installer.exit() is called.
		if (!installer.licenseOk(controlUrl)) {
			installer.logError("License check failed for " + controlUrl);
			UiUtilities.noteError(installer.getLocalizedString("LicenseFailed"));
			installer.exit();
		}

		// the panels fill in from worker threads, so the frame is laid out on the event thread
		try {
			// invokeAndWait blocks until showFrame has run, so installer.start() begins only after
			// the frame is visible.
			SwingUtilities.invokeAndWait(this::showFrame);
		} catch (Exception e) {
			installer.logException(this, "Unable to show the installer", e);
		}
		installer.start();
	}

	void showFrame() {
		setTitle(installer.getProperty("packageName", "Installer"));
		// Closing the window does nothing by itself, so the only way out is through
		// installer.exit().
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				installer.exit();
			}
		});
		getContentPane().add(installer);
		pack();
		UiUtilities.centerOnScreen(this);
		setVisible(true);
	}
}
