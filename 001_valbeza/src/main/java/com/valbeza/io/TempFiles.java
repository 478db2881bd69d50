package com.valbeza.io;

import java.io.File;
import java.util.Vector;

/**
 * The files to delete when the program ends, and the directory where temporary files go.
 */
public class TempFiles {
	/**
	 * Deletion runs in the reverse of insertion order.
	 */
	static Vector files = new Vector();
	static String defaultDirectory;
	static boolean cleanupEnabled = true;

	public static void add(String path) {
		add(new File(path));
	}

	/** A file added twice keeps its first place in the list. */
	public static synchronized void add(File file) {
		// Compared with File.equals, that is by path string, so one file named by two different
		// paths is listed twice.
		if (!files.contains(file)) {
			files.addElement(file);
		}
	}

	/**
	 * Deletes the listed files, newest first, so files go before the directories added ahead of
	 * them. A directory is removed only once it is empty. Does nothing while cleanup is disabled.
	 */
	public static synchronized void delete() {
		if (cleanupEnabled) {
			for (int i = files.size() - 1; i >= 0; i--) {
				((File)files.elementAt(i)).delete();
			}
			// The list is cleared even where deletion failed, so a second call does not retry.
			files.removeAllElements();
		}
	}

	public static boolean getCleanupEnabled() {
		return cleanupEnabled;
	}

	public static void setCleanupEnabled(boolean enabled) {
		cleanupEnabled = enabled;
	}

	/** Null until set: names then resolve against the working directory. */
	public static String getDefaultDirectory() {
		return defaultDirectory;
	}

	public static void setDefaultDirectory(String dir) {
		defaultDirectory = dir;
	}

	/** The named file in the default directory. */
	public static File getFile(String name) {
		return new File(defaultDirectory, name);
	}
}
