package com.valbeza.io;

import com.valbeza.ui.TextDisplayable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a jar. Every file unpacked is shown through the shared TextDisplayable and remembered,
 * so that unarchiveManifest() can record the list in the target directory; the uninstaller's
 * "delmanifest" line names that directory.
 */
public class JarFile {
	/** Where the list of unpacked files goes, relative to the directory unpacked into. */
	static final String ManifestPath = "JExpress" + File.separator + "manifest";

	/**
	 * Shared by all JarFile objects. While it is null, nothing is shown.
	 */
	static TextDisplayable displayer;

	ZipFile zip;
	/**
	 * pathnames holds every file in the jar. unarchived holds only what this object actually
	 * unpacked, and that is what the manifest records.
	 */
	Vector pathnames = new Vector();
	Vector unarchived = new Vector();
	String unarchivingText = "Unarchiving ";

	public static void setTextDisplay(TextDisplayable td) {
		displayer = td;
	}

	/** Text put before each file name shown. */
	public void setUnarchivingText(String text) {
		unarchivingText = text;
	}

	/**
	 * The names of the files in the jar, in jar order. Directories and the jar's own manifest
	 * are left out.
	 */
	public Vector getPathnames() {
		return pathnames;
	}

	public int getCount() {
		return pathnames.size();
	}

	/** Unpacks every file into the directory. */
	public void unarchive(File dir) throws IOException {
		for (Enumeration e = pathnames.elements(); e.hasMoreElements();) {
			unarchiveFileToDirectory((String)e.nextElement(), dir);
		}
	}

	/**
	 * Unpacks one entry into the directory, keeping its path under it.
	 * Throws FileNotFoundException if the jar has no such entry.
	 */
	public void unarchiveFileToDirectory(String pathname, File dir) throws IOException {
		// Jar entries use '/'. A path given with this system's separator is converted for the
		// lookup and converted back for the destination file.
		pathname = pathname.replace(File.separatorChar, '/');
		ZipEntry entry = zip.getEntry(pathname);
		if (entry == null) {
			throw new FileNotFoundException(pathname + " is not in " + zip.getName());
		}
		File dest = new File(dir, pathname.replace('/', File.separatorChar));
		// A directory entry is only created; it is neither recorded for the manifest nor shown.
		if (entry.isDirectory()) {
			dest.mkdirs();
			return;
		}
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		InputStream in = zip.getInputStream(entry);
		try {
			// Without REPLACE_EXISTING, a file left from an earlier install would make the copy
			// throw FileAlreadyExistsException.
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally {
			in.close();
		}
		// Names are recorded once, always in '/' form, whatever separator the caller passed.
		if (!unarchived.contains(pathname)) {
			unarchived.addElement(pathname);
		}
		if (displayer != null) {
			displayer.displayText(unarchivingText + pathname);
		}
		// Gives other threads a chance to run between files.
		Thread.yield();
	}

	/**
	 * Adds the files this jar unpacked to the directory's manifest, one jar path a line.
	 * Names already listed by an earlier unpack into the same directory are kept.
	 */
	public void unarchiveManifest(File dir) throws IOException {
		File manifest = new File(dir, ManifestPath);
		// Existing lines keep their order and new names are appended. Example: the manifest lists
		// a, b and this jar unpacked b, c, so the file becomes a, b, c.
		Vector names = readManifest(manifest);
		for (Enumeration e = unarchived.elements(); e.hasMoreElements();) {
			Object name = e.nextElement();
			if (!names.contains(name)) {
				names.addElement(name);
			}
		}
		// Creates the "JExpress" directory if needed. The whole file is rewritten each time.
		manifest.getParentFile().mkdirs();
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(manifest), "UTF-8"));
		for (Enumeration e = names.elements(); e.hasMoreElements();) {
			writer.println(e.nextElement());
		}
		writer.close();
	}

	/**
	 * Lists what the directory's manifest records, with the directories the files went in and the
	 * manifest itself, as temporary files.
	 */
	public static void addUnarchiveToTempFiles(String dirPath) {
		File dir = new File(dirPath);
		File manifest = new File(dir, ManifestPath);
		Vector names = readManifest(manifest);
		// The manifest's directory and the manifest go in first, so TempFiles, deleting newest
		// first, removes them last.
		if (manifest.exists()) {
			TempFiles.add(manifest.getParentFile());
			TempFiles.add(manifest);
		}
		for (Enumeration e = names.elements(); e.hasMoreElements();) {
			String name = (String)e.nextElement();
			// parents first, so that deleting newest first empties them before they go
			int slash = name.indexOf('/');
			while (slash > 0) {
				TempFiles.add(new File(dir, name.substring(0, slash).replace('/', File.separatorChar)));
				slash = name.indexOf('/', slash + 1);
			}
			TempFiles.add(new File(dir, name.replace('/', File.separatorChar)));
		}
	}

	static Vector readManifest(File manifest) {
		Vector names = new Vector();
		// A missing manifest lists nothing. Blank lines are skipped.
		if (manifest.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(manifest), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0) {
						names.addElement(line);
					}
				}
				reader.close();
			}
			catch (IOException e) {
				// an unreadable manifest lists nothing
			}
		}
		return names;
	}

	public void close() throws IOException {
		zip.close();
	}

	public JarFile(String path) throws IOException {
		this(new File(path));
	}

	public JarFile(File dir, String name) throws IOException {
		this(new File(dir, name));
	}

	public JarFile(File file) throws IOException {
		zip = new ZipFile(file);
		for (Enumeration e = zip.entries(); e.hasMoreElements();) {
			ZipEntry entry = (ZipEntry)e.nextElement();
			String name = entry.getName();
			// The jar's own manifest is matched without regard to case.
			if (!entry.isDirectory() && !name.equalsIgnoreCase("META-INF/MANIFEST.MF")) {
				pathnames.addElement(name);
			}
		}
	}
}
