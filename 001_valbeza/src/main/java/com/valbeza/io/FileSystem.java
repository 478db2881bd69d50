package com.valbeza.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying and removal.
 */
public class FileSystem {

	public static void copyFile(String source, String dest) throws IOException {
		copyFile(new File(source), new File(dest));
	}

	public static void copyFile(String source, File dest) throws IOException {
		copyFile(new File(source), dest);
	}

	/**
	 * Copies the file. If dest is a directory the copy goes in it under the source's name; a
	 * missing parent directory is made.
	 */
	public static void copyFile(File source, File dest) throws IOException {
		// Only a destination that already exists as a directory gets the source's name appended.
		if (dest.isDirectory()) {
			dest = new File(dest, source.getName());
		} else if (dest.getAbsoluteFile().getParentFile() != null) {
			// The result of mkdirs is ignored. If the parent can't be made, the FileOutputStream
			// below throws.
			dest.getAbsoluteFile().getParentFile().mkdirs();
		}
		// An existing destination is overwritten. Both streams are closed even when the copy
		// fails.
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
			in.transferTo(out);
		}
	}

	/** @return true if the file is gone */
	public static boolean removeFile(String path) {
		File file = new File(path);
		// Also true when the file never existed.
		return file.delete() || !file.exists();
	}

	/** Removes the directory with everything in it. */
	public static boolean removeDirectory(File dir) {
		removeDirectoryContents(dir);
		// A directory that still holds anything can't be deleted, so a failure inside it shows up
		// in this result.
		return dir.delete();
	}

	/** Removes everything in the directory, leaving it empty. */
	public static boolean removeDirectoryContents(File dir) {
		boolean removed = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// Using &= keeps going after a failure, so as much as possible is removed.
					removed &= removeDirectory(files[i]);
				}
				else {
					removed &= files[i].delete();
				}
			}
		}
		return removed;
	}
}
