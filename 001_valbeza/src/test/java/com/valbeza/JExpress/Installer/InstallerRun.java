package com.valbeza.JExpress.Installer;

import java.awt.Window;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the installer as its main does, and answers each message box it shows by printing the
 * message and closing the box, so that a test can read what the user would have seen.
 */
public class InstallerRun {
	static java.util.List<String> said = new java.util.Vector<>();

	/** Answers message boxes until the JVM ends. */
	static void answerDialogs() {
		Thread answer = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
					SwingUtilities.invokeAndWait(InstallerRun::closeDialogs);
				} catch (Exception e) {
					return;
				}
			}
		});
		answer.setDaemon(true);
		answer.start();
	}

	public static void main(String[] args) throws Exception {
		answerDialogs();
		JExpressInstaller.main(args);
	}

	/** Prints, records and closes every message box showing. */
	static void closeDialogs() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				JOptionPane pane = find((JDialog) w);
				Object message = pane == null ? "" : pane.getMessage();
				String text = message instanceof Object[] ? String.join(" ", java.util.Arrays.stream((Object[]) message).map(String::valueOf).toArray(String[]::new)) : String.valueOf(message);
				said.add(text);
				System.out.println("dialog: " + text);
				w.dispose();
			}
		}
	}

	static JOptionPane find(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JOptionPane) {
				return (JOptionPane) child;
			}
			if (child instanceof java.awt.Container) {
				JOptionPane found = find((java.awt.Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
