package com.valbeza.JExpress.Installer;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the installer as its main does, and answers each message box it shows by printing the
 * message and closing the box, so that a test can read what the user would have seen.
 */
public class InstallerRun {
	static List<String> said = new java.util.Vector<>();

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

	/**
	 * Runs the installer through this class in a JVM of its own in dir, after the command prefix
	 * and with the JVM options given; returns what it printed once it has ended with 0.
	 */
	public static String inNewJvm(File dir, List<String> prefix, List<String> jvmOptions, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(prefix);
		cmd.addAll(Arrays.asList(System.getProperty("java.home") + "/bin/java",
		  "-cp", "." + File.pathSeparator + System.getProperty("java.class.path")));
		cmd.addAll(jvmOptions);
		cmd.add(InstallerRun.class.getName());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread reader = new Thread(() -> { try { p.getInputStream().transferTo(out); } catch (IOException e) { } });
		reader.start();
		assertTrue("installer ended", p.waitFor(120, TimeUnit.SECONDS));
		reader.join();
		assertEquals(out.toString(), 0, p.exitValue());
		return out.toString();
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
