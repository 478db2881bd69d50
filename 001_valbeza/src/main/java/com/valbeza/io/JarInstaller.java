/*
 * Finds or downloads a jar and then extracts its entries into an install directory, showing
 * progress in the inherited FileProgressUI window. downloadFile looks for the jar locally first
 * and falls back to FileDownloader, copying its error and firewall flag on failure. unpackFiles
 * opens it as a JarFile, extracts every entry, or only non-class entries, and then the manifest,
 * registering each extracted file with TempFiles. getFile chains the two steps and reports overall
 * success.
 */
package com.valbeza.io;

import com.valbeza.ui.FileProgressUI;
import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class JarInstaller extends FileProgressUI implements TextDisplayable {
	/**
	 * As a false compile-time constant, it makes debugLog skip both the log file and the console.
	 */
	final boolean debugging = false;

	Log log = new Log("jarinstaller");

	void debugLog(String message) {
		if (debugging) {
			log.write(message);
			System.out.println(message);
		}
	}

	boolean dialogEnabled;

	public void setDialogEnabled(boolean is) {
		dialogEnabled = is;
	}
	public boolean isDialogEnabled() {
		return dialogEnabled;
	}

	Thread thread;

	String jarFilename;
	String baseUrlName;
	File dir;
	boolean nonclassesOnly;

	/**
	 * Returns false if the jar can't be found or downloaded, or if extraction fails; the cause is
	 * left in the inherited error state.
	 */
	public boolean getFile(String filename, String baseurl, File installdir) {

		boolean unpacked = false;
		dir = installdir;

		File jarfile = downloadFile(filename, baseurl, dir);
		if (jarfile != null) {
			setStatus("Unarchiving installer files...");
			unpacked = unpackFiles(jarfile, dir);
		}
		return unpacked;
	}

	public File downloadFile(String filename, String baseurl, File installdir) {

		jarFilename = filename;
		baseUrlName = baseurl;
		dir = installdir;

		// A name given without the extension is completed, so "setup" and "setup.jar" both refer
		// to setup.jar.
		if (!jarFilename.endsWith(".jar")) {
			jarFilename = jarFilename + ".jar";
		}

		File jarfile = null;
		boolean found = false;

		// The temp-file cleanup setting is read here and written back before returning.
		boolean cleanUp = TempFiles.getCleanupEnabled();

		debugLog("Looking for file " + jarFilename);

		// look on local system for file unless the base url is http
		if (!baseUrlName.startsWith("http:")) {
			// Local lookup order is installdir/name first, then name relative to the current
			// directory. Only a base starting with "http:" skips this search.
			jarfile = new File(dir, jarFilename);
			if (found = jarfile.exists()) {
				debugLog("File is already in " + jarfile.getParent());
			}
			if (!found) {
				debugLog("Looking in current directory for " + jarfile.getParent());

				File f = new File(jarFilename);
				if (found = f.exists()) {
					jarfile = f;
					debugLog("File found in " + jarfile.getParent());
				}
			}
		}

		// download file from web
		if (!found) {
			debugLog("Looking on web for file");

			FileDownloader fc = new FileDownloader();
			fc.setDialogEnabled(dialogEnabled);
			fc.getFile(jarFilename, baseUrlName, dir);
			// Success is judged by the downloader's isOk. The file is then expected at
			// installdir/name, where FileDownloader wrote it.
			if (found = fc.isOk()) {
				jarfile = new File(dir, jarFilename);
				debugLog("File on web with " + baseUrlName);
			} else {
				debugLog("Could not download " + jarFilename + " from " + baseUrlName);
				setError(fc.getError());
				firewallError = fc.isFirewallError();
			}
			fc.dispose();
		}

		if (found && jarfile != null) {
			debugLog("File is " + jarfile.getPath());
		} else {
			debugLog(jarFilename + " not found ");
			int returnValue = 0;
			jarfile = null;
		}

		TempFiles.setCleanupEnabled(cleanUp);

		return jarfile;
	}

	public Thread getThread() {
		return thread;
	}

	public boolean getNonclassesOnly() {
		return nonclassesOnly;
	}

	public void setNonclassesOnly(boolean non) {
		nonclassesOnly = non;
	}

	int progressCount;

	/**
	 * Each call advances the bar by one step. unpackFiles sets the bar's maximum to the number of
	 * entries to extract, so a full pass fills it.
	 */
	public void displayText(String text) {
		progressCount++;
		setProgressBar(progressCount);
		setStatus(text);
	}

	/**
	 * Result starts true and becomes false if opening, extracting or closing the jar throws.
	 */
	boolean unpackFiles(File jarfilename, File installdir) {
		boolean unjarred = true;

		dir = installdir;

		JarFile jarfile = null;
		try {
			jarfile = new JarFile(jarfilename);
			Vector pathnames;
			// With nonclassesOnly set, any entry ending in ".class" is left out, and the progress
			// maximum counts only the remaining entries.
			if (nonclassesOnly) {
				pathnames = new Vector();
				Vector vall = jarfile.getPathnames();
				for (Enumeration e = vall.elements(); e.hasMoreElements();) {
					String f = (String) e.nextElement();
					if (!f.endsWith(".class")) {
						pathnames.addElement(f);
					}
				}
			} else {
				pathnames = jarfile.getPathnames();
			}
			this.setProgressBarMaximum(pathnames.size());
			progressCount = 0;

			if (dialogEnabled) {
				show();
			}
			// Registers this installer as JarFile's text display before extracting, so that
			// display output reaches displayText.
			JarFile.setTextDisplay(this);
			for (Enumeration e = pathnames.elements(); e.hasMoreElements();) {
				String pathname = (String) e.nextElement();
				jarfile.unarchiveFileToDirectory(pathname, dir);

				// Add to list of temp files
				File f = new File(dir, pathname);
				// Each extracted path is added to TempFiles; the manifest extracted next is not
				// added.
				TempFiles.add(f);
			}
			jarfile.unarchiveManifest(dir);

			if (dialogEnabled) {
				hide();
			}
		}
		catch (Exception ex) {
			unjarred = false;
			setError(ex);
		}
		finally {
			// A close failure also marks the result false, even when extraction succeeded.
			if (jarfile != null) {
				try {
					jarfile.close();
				}
				catch (IOException ex) {
					unjarred = false;
					setError(ex);
				}
			}
		}
		return unjarred;
	}

	public JarInstaller() {
		log.setLogging(false);
		dialogEnabled = true;
		setTitle("Unarchiving...");
	}
}
