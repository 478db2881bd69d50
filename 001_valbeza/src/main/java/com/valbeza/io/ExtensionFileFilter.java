package com.valbeza.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and the files with one of the given extensions.
 */
public class ExtensionFileFilter extends FileFilter {
	String[] extensions;
	String description;

	public boolean accept(File f) {
		// Directories always pass, so a chooser can still navigate into them.
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			// The match ignores case and needs the dot: "EXE" matches "setup.exe" but not
			// "setupexe".
			if (name.endsWith("." + extensions[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}

	/** @param extensions without the dot, e.g. "exe" */
	public ExtensionFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}
}
