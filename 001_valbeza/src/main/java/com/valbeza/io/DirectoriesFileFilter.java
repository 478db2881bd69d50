/*
 * File chooser filter that accepts only directories, so plain files are hidden from the list.
 */
package com.valbeza.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories only.
 */
public class DirectoriesFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory();
	}

	public String getDescription() {
		return "Directories";
	}
}
