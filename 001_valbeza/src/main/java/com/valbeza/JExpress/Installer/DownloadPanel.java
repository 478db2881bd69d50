/*
 * Runs the install step of the wizard: the first activation starts a background thread that checks
 * the install properties, gets the distribution jar and unpacks it into the application directory.
 * In the applet case the jar is downloaded relative to the control URL. Otherwise it is taken from
 * the application directory, or extracted there from install.jar or the installer's resources.
 * Unpacking writes the whole jar, one selected file group, or every file group to its own
 * directory, resolving groups through folders and filesets to jar entries. Download and unarchive
 * callbacks drive the shared progress bar and status label, and the shared ok flag, cleared by
 * gotError, makes run skip later stages after a failure.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.JarFile;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.net.Downloader;
import com.valbeza.net.DownloaderStatus;
import com.valbeza.net.WebFile;
import com.valbeza.net.WebFileProgress;
import com.valbeza.ui.AutoProgressBar;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.TextDisplayable;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DownloadPanel extends WizardPanel
	implements JExpressConstants, InstallPropertyNames,
	WebFileProgress, DownloaderStatus, TextDisplayable, Runnable {

	final boolean debugging = false;

	final int Margin = 20;

	Log log = new Log("download");
	File directory;
	String controlUrl;
	/**
	 * Result of the current run. gotError, and logException through it, clears this field even
	 * when called from getJarFileFromWeb or extractJarFile, whose own local ok shadows it.
	 */
	boolean ok;
	/**
	 * Set by the setTotalBytes callback and reset to zero before each web download; zero means the
	 * percentage is unknown and only the byte count is shown.
	 */
	long totalBytesToReceive;
	int totalFileCount;
	Downloader downloader;
	/**
	 * Whether the panel is currently shown; run only moves to the next panel at the end if this is
	 * still true.
	 */
	boolean isActive;
	boolean canceled;
	/**
	 * Guards setActive so the install thread starts once until reset clears it.
	 */
	boolean askedForFiles;
	boolean silentInstall;

	JLabel downloadLabel, title;
	JProgressBar progressBar;
	/**
	 * While true, each displayText call counts as one unarchived entry out of filesInJarCount for
	 * the progress bar.
	 */
	boolean progressCountUpdates;
	int progressCount;
	int filesInJarCount;
	AutoProgressBar autoProgress;
	JLabel status;


   /**
    * Inherited from java.lang.Runnable.  We run the download/install here so
    *    that our dialog will display, user can cancel, etc.
    */
	public void run() {
		// Reset at the start so a run started again after reset does not inherit an earlier
		// failure.
		ok = true;
		JExpressInstaller installer = JExpressInstaller.getInstaller();

		log("Run started");

		// A silent install shows no dialogs and exits the installer if the run fails.
		silentInstall = getPropertyList().getBooleanProperty("silentInstall", false);

		// Both buttons stay disabled while files are installed; Previous is enabled again at the
		// end whatever the result, Next only on success.
		getPreviousButton().setEnabled(false);
		getNextButton().setEnabled(false);

		// Animates the bar until real progress is known; the download and unpack steps stop it and
		// drive the bar themselves.
		autoProgress = new AutoProgressBar(progressBar);
		autoProgress.start();

		if (getPropertyList() == null) {
			if (!silentInstall) {
				UiUtilities.note(getLocalizedString("NoProperties"),
					getLocalizedString("Ok"));
			}
			gotError("No properties");
		}

		if (ok) {
			controlUrl = getPropertyList().getProperty("controlUrl");
			if (controlUrl == null) {
				if (!silentInstall) {
					UiUtilities.note(getLocalizedString("NoControlUrl"),
						getLocalizedString("Ok"));
				}
				gotError("No control url");
			}
		}

		if (ok) {
			String appDirPath = getPropertyList().getProperty("applicationDirectory");

			if (appDirPath != null) {
				directory = new File(appDirPath);
			}

			// With no applicationDirectory property a servlet install falls back to the current
			// directory; any other install fails here.
			if (directory == null) {
				if (installer.isServlet()) {
					directory = new File(".");
				} else {
					if (!silentInstall) {
						UiUtilities.note(getLocalizedString("NoAppDir"),
							getLocalizedString("Ok"));
					}
					gotError("No application directory");
				}
			}
		}

		if (ok) {
			installer.copySwing();

			if (installer.isAppletVersion()) {
				ok = getJarFileFromWeb();
				if (!ok) {
					String message = "";
					try {
						URL controlUrlAsUrl = new URL(controlUrl);
						URL urlToGet = new URL(controlUrlAsUrl, getJarFilename());
						message = "Unable to get " + urlToGet.toString();
					} catch (Exception ex) {
						message = "Unable to get " + getJarFilename();
						logException(message, ex);
					}
					gotError(message);
					installer.logError(message);
				}
			} else {
				try {
					File jarFile = new File(directory, getJarFilename());

					log("Looking for " + jarFile.getName());

					// A jar already in the application directory is unpacked as is; otherwise it
					// is first extracted there. Either way it is registered with TempFiles after
					// unpacking.
					if (jarFile.exists()) {
						log(jarFile.getPath() + " exists");
						ok = unpack(jarFile);
						TempFiles.add(jarFile);
					} else {
						String statusLabel = getLocalizedString("Unpacking") + " " + getJarFilename();
						setStatus(statusLabel);

						boolean extracted = extractJarFile(jarFile, directory);
						if (extracted) {
							ok = unpack(jarFile);
							TempFiles.add(jarFile);
						} else {
							gotError("No files to install at " + controlUrl);
						}
					}
				}
				catch (Exception ex) {
					logException(getLocalizedString("UnableToGetFiles"), ex);
					ok = false;
				}
			}
		}

		autoProgress.stop();

		getPreviousButton().setEnabled(true);

		// The download label is cleared on success; if the user has moved off the panel meanwhile,
		// Next is still enabled so the wizard can continue.
		if (ok) {
			setDownloadLabel("");
			if (isActive) {
				showNextPanel();
			}
			getNextButton().setEnabled(true);
		} else {
			String error = getLocalizedString("UnableToGetFiles");
			installer.logError(error);
			setStatus(error);
			if (silentInstall) {
				// No one can go back in a silent install, so a failed one exits the installer, as
				// the directory panel does.
				installer.exit();
			}
		}

		// Reached on both success and failure, so the download log is stopped after every run.
		log.stopLogging();
	}


   /**
    * Download the distribution jar from the web server and unpack it.
    */
	boolean getJarFileFromWeb() {
		boolean ok = true;

		try {
			URL controlUrlAsUrl = new URL(controlUrl);
			URL urlToGet = new URL(controlUrlAsUrl, getJarFilename());

			totalBytesToReceive = 0;

			// Real byte progress replaces the animation from here on through setBytesReceived.
			autoProgress.stop();

			WebFile webFile = new WebFile();

			webFile.setWebFileProgress(this);
			webFile.setMaxWait(10800000L);
			File jarFile = new File(directory, getJarFilename());
			webFile.getFile(urlToGet.toString(), jarFile);
			// Registered with TempFiles whether or not the download succeeded, and before
			// unpacking.
			TempFiles.add(jarFile.getPath());
			if (webFile.isOk()) {
				ok = unpack(jarFile);
			} else {
				ok = false;
			}
		}
		catch (Exception ex) {
			logException("Unable to get files from web", ex);
			ok = false;
		}
		return ok;
	}


   /**
    * Get individual files listed at the control url.
    */
	void getIndividualFiles() {
		// Also stores the downloader in the field that userCanceled uses to stop it; progress
		// comes back through this panel's DownloaderStatus methods.
		downloader = new Downloader(directory);
		Downloader.setErrorLog(getErrorLog());
		downloader.setUrlVectorFromUrl(controlUrl);
		downloader.setDownloaderStatus(this);
		downloader.startDownload();
	}


   /**
    * Safe package name + Jex + .jar
    */
	String getJarFilename() {
		// E.g. safePackageName Foo gives FooJex.jar.
		return getPropertyList().getProperty("safePackageName") +
			"Jex" +
			"." +
			"jar";
	}


   /**
    * install.jar
    */
	String getInstallerJarFilename() {
		return "install" +
			"." +
			"jar";
	}


   /**
    * Extract the JExpress distribution jar from the
    *    installation jar.
    *
    * @param jarFile where the jar is written if taken from resources.
    * @param directory directory where jar should be installed.
    * @return true if file(s) extracted.
    */
	boolean extractJarFile(File jarFile, File directory) {
		// First tries the entry inside install.jar, written into directory; on any exception it
		// falls back to the copy in the installer's resources, written to jarFile. The caller
		// passes jarFile inside directory, so both paths leave the jar in the same place.
		boolean ok = true;
		JExpressInstaller installer = JExpressInstaller.getInstaller();

		autoProgress.start();

		// Extract jar files contained in installation jar.
		JarFile sourceJar = null;
		try {
			sourceJar = new JarFile(getInstallerJarFilename());
			sourceJar.unarchiveFileToDirectory(getJarFilename(), directory);
			sourceJar.close();
			sourceJar = null;
			log(getJarFilename() + " extracted from " +
				getInstallerJarFilename() + " to " + directory);
		}
		catch (Exception ex) {
			// Close errors are ignored so the resource fallback still runs.
			if (sourceJar != null) {
				try {
					sourceJar.close();
				}
				catch (Exception closeEx) {
				}
			}

			// Fall back to the jar in the installer's resources.

			log("Attempting to correct error extracting " + getJarFilename());

			// If this also fails, the original extraction exception is logged, which through
			// gotError also fails the run.
			ok = installer.getResourceAsFile(getJarFilename(), jarFile.getPath());
			if (ok) {
				log(getJarFilename() + " extracted from resources to " + jarFile.getPath());
			} else {
				logException("Unable to extract " + getJarFilename() + " from " + getInstallerJarFilename(), ex);
				ok = false;
			}

		}

		autoProgress.stop();

		return ok;
	}


   /**
    * Open jar file and unarchive to the application directory.
    */
	boolean unpack(File jarFile) throws Exception {
		boolean ok = true;
		String status = getLocalizedString("Unpacking") + " " + jarFile.getName();
		setStatus(status);
		log(status + ", exists: " + jarFile.exists());
		// One of three modes is chosen: multiple file groups unpack only the selected install
		// type, a servlet unpacks each group to its own directory, and anything else unarchives
		// the whole jar into directory. The manifest is then always unarchived into directory. The
		// jar is closed in finally, and exceptions reach the caller.
		JarFile jar = new JarFile(jarFile.getPath());
		try {
			// Switches the bar from animation to counting entries as they are unarchived.
			startProgressBar(jar);

			JExpressInstaller installer = JExpressInstaller.getInstaller();
			if (installer.multipleFileGroups()) {

				ok = unpackSelectedInstallType(directory, jar, installer);

			} else if (installer.isServlet()) {

				ok = unpackServlet(jar, installer);

			} else {
				jar.unarchive(directory);
			}

			jar.unarchiveManifest(directory);

			stopProgressBar();
		} finally {
			jar.close();
		}
		log("Unpacked");
		return ok;
	}


	boolean unpackSelectedInstallType(File directory, JarFile jar, JExpressInstaller installer)
		throws Exception {

		// The selected group is the one named by the installType property.
		return unpackFileGroup(getPropertyList().getProperty("installType"), directory, jar, installer);
	}


	boolean unpackServlet(JarFile jar, JExpressInstaller installer)
		throws Exception {

		boolean ok = true;
		FileGroupsListEditor listEditor = null;
		Enumeration enumeration = null;
		FileGroup fileGroup;
		String groupName;
		String groupDirectory;

		listEditor = new FileGroupsListEditor(new ListEditor());

		// An empty or missing fileGroupsTypes property gives no groups, so the loop does nothing
		// and the result stays true.
		listEditor.fromString(getPropertyList().getProperty("fileGroupsTypes", ""));
		enumeration = listEditor.getItems().elements();
		while (ok && enumeration.hasMoreElements()) {

			// The fileGroup contains folders, folders contain filesets,
			//   filesets contain the files that need installing.

			fileGroup = (FileGroup)enumeration.nextElement();
			groupName = fileGroup.getName();
			fileGroup.getDescription();

			// Each group has its own directory property, e.g. group Docs reads
			// applicationDirectoryDocs; the loop stops after the first group that fails.
			groupDirectory = getPropertyList().getProperty("applicationDirectory" + groupName);
			File destinationDirectory = new File(groupDirectory);

			getPropertyList().getProperty("installType");

			ok = unpackFileGroup(groupName, destinationDirectory, jar, installer);

			Thread.yield();

		} // enumeration of fileGroups

		return ok;
	}


	/**
	 * Walks the named group's folder names, each folder's fileset names, and each fileset's entry
	 * names from relativeFileMap, extracting every entry into destinationDirectory and listing it
	 * in JExpress/filelist.txt there. A fileset missing from the map sets the result false, but
	 * the remaining filesets and folders are still processed.
	 */
	boolean unpackFileGroup(String fileGroupSelected, File destinationDirectory, JarFile jar, JExpressInstaller installer)
		throws Exception {

		boolean ok = true;

		log("multiple install");

		// Make directory if doesn't exist.

		File jexDirectory = new File(destinationDirectory, "JExpress");
		// The JExpress directory must exist before the list file can be opened; if opening fails
		// the writer stays null and files are extracted without a list.
		jexDirectory.mkdirs();
		File listFile = new File(jexDirectory, "filelist.txt");

		PrintWriter listWriter = null;
		try {
			FileOutputStream listStream = new FileOutputStream(listFile);
			listWriter = new PrintWriter(listStream);
		} catch (Exception ex) {
			logException("Unable to create file output stream", ex);
		}

		Enumeration folderEnumeration = null;
		FileGroup folder;
		String folderName;

		Enumeration fileSetEnumeration = null;
		String fileSet;

		Enumeration elementEnumeration = null;
		String fileName;

		// Fileset name is used to get corresponding files
		//   from the Hashtable.

		String relativeFileMapString = installer.getProperty("relativeFileMap", "");
		// Maps each fileset name to a Vector of jar entry names.
		Hashtable relativeFileMap = StringConversions.toHashtable(relativeFileMapString);

		log("fileMapString " + relativeFileMapString);

		FileGroupsListEditor fileGroupListEditor = new FileGroupsListEditor(new ListEditor());
		fileGroupListEditor.fromString(getPropertyList().getProperty("fileGroupsTypes", ""));

		FileGroupsListEditor folderListEditor = new FileGroupsListEditor(new ListEditor());
		folderListEditor.fromString(getPropertyList().getProperty("fileGroupsFolders", ""));

		// Group names are matched in the fileGroupsTypes list, while folder names below are
		// matched in the separate fileGroupsFolders list.
		FileGroup selectedFileGroup = getNamedFileGroup(fileGroupListEditor, fileGroupSelected);

		log("file group " + fileGroupSelected);
		Runtime.getRuntime().gc();

		folderEnumeration = selectedFileGroup.getElements().elements();
		while (folderEnumeration != null && folderEnumeration.hasMoreElements()) {

			folderName = (String)folderEnumeration.nextElement();

			folder = getNamedFileGroup(folderListEditor, folderName);

			log("folderName " + folderName);
			Runtime.getRuntime().gc();

			fileSetEnumeration = folder.getElements().elements();
			while (fileSetEnumeration != null && fileSetEnumeration.hasMoreElements()) {

				fileSet = (String)fileSetEnumeration.nextElement();

				// Copy set's files to list.

				log("fileSet " + fileSet);
				Runtime.getRuntime().gc();

				Vector vector = (Vector)relativeFileMap.get(fileSet);
				if (vector != null) {

					elementEnumeration = vector.elements();
					Runtime.getRuntime().gc();

					while (elementEnumeration != null && elementEnumeration.hasMoreElements()) {
						fileName = (String)elementEnumeration.nextElement();
						log("starting to unarchive " + fileName + " to " + destinationDirectory);
						jar.unarchiveFileToDirectory(fileName, destinationDirectory);
						if (listWriter != null) {
							listWriter.println(fileName);
						}
						log("ending unarchive of " + fileName);

						Thread.yield();
					} // enumeration of elements

					if (elementEnumeration == null) {
						ok = false;
						log("Unable to get elements from fileset.");
					}
				} else {
					// No entries are known for this fileset; it is skipped and the group reported
					// as failed.
					ok = false;
					log("Unable to extract files from fileset: \"" + fileSet + "\".");
				}

				Thread.yield();
			} // enumeration of file sets

			if (fileSetEnumeration == null) {
				ok = false;
				log("Unable to get \"" + folderName + "\" folder's filesets.");
			}

			Thread.yield();
		} // folders enumeration

		if (folderEnumeration == null) {
			ok = false;
			log("Unable to get " + fileGroupSelected + "'s folders.");
		}

		// Closing flushes the list of extracted entries to filelist.txt.
		if (listWriter != null) {
			listWriter.close();
		}

		return ok;
	}


	/**
	 * E.g. a jar with 200 entries shows 25% after the 50th displayText call.
	 */
	void startProgressBar(JarFile jar) {
		autoProgress.stop();
		progressCount = 0;

		// We're sort of cheating here by stopping the autoProgress here.

		filesInJarCount = jar.getCount();
		progressCountUpdates = true;
		jar.setUnarchivingText("");
		// The display is set through a static method, so this panel receives the unarchiving text
		// for JarFile as a whole, not just this jar.
		JarFile.setTextDisplay(this);
	}

	void stopProgressBar() {
		progressCountUpdates = false;
	}

	/**
	 * Linear search returning the first item whose name equals groupName exactly, or null if none
	 * matches.
	 */
	FileGroup getNamedFileGroup(FileGroupsListEditor fileGroupListEditor, String groupName) {
		Enumeration enumeration = fileGroupListEditor.getItems().elements();
		FileGroup selectedFileGroup = null;
		FileGroup fileGroup = null;
		while (enumeration.hasMoreElements() && selectedFileGroup == null) {
			fileGroup = (FileGroup)enumeration.nextElement();
			if (fileGroup.getName().equals(groupName)) {
				selectedFileGroup = fileGroup;
			}
			Thread.yield();
		}
		return selectedFileGroup;
	}

	public void setUrl(URL url) {
		// E.g. a URL whose path is /app/FooJex.jar shows FooJex.jar in the title.
		String filename = url.getFile().replace('/', File.separatorChar);
		setFilename(new File(filename).getName());
	}

	/**
	 * E.g. 512000 bytes of 1024000 gives 500K bytes and 50%, so the status reads "500K bytes:
	 * 50%".
	 */
	public void setBytesReceived(long bytes) {
		String sizeLabel = String.valueOf(bytes/1024L) + "K bytes";

		if (totalBytesToReceive > 0) {
			int percent = (int)(((float)bytes / (float)totalBytesToReceive) * 100.0F);
			UiUtilities.update(progressBar, percent);

			setStatus(sizeLabel + ": " + String.valueOf(percent) + "%");
		} else {
			setStatus(sizeLabel);
		}
	}

	public void setTotalBytes(long total) {
		totalBytesToReceive = total;
	}

	public void setFilename(String filename) {
		UiUtilities.update(title, filename);
	}

	public void setFileIndex(int fileIndex) {
		// An index of zero or less leaves the status unchanged.
		if (fileIndex > 0) {
			String string = null;
			if (totalFileCount > 0) {
				string = "File " + fileIndex + " of " + totalFileCount;
			} else {
				string = "File " + fileIndex;
			}
			setStatus(string);
		}
	}

	public void setTotalFileCount(int totalFileCount) {
		this.totalFileCount = totalFileCount;
	}

	public void setDone(boolean done) {
	}

	/**
	 * The first call, active or not, starts the install thread; later activations go straight to
	 * the next panel because the files are already in place.
	 */
	public void setActive(boolean active) {
		isActive = active;
		if (!askedForFiles) {
			log("Starting thread");
			new Thread(this).start();
			askedForFiles = true;
		} else {
			if (active) {
				showNextPanel();
			}
		}
	}

	public void userCanceled() {
		canceled = true;
		if (downloader != null) {
			if (downloader.isDownloading()) {
				JExpressInstaller.getInstaller().logToInstaller("User cancelled while downloading files.");
			}
			downloader.userCanceled();
		}
	}

	/**
	 * run enables and disables the wizard buttons directly instead.
	 */
	public boolean isNextButtonEnabled() {
		return false;
	}

	public boolean isPreviousButtonEnabled() {
		return false;
	}


	private String getLocalizedString(String localizationString) {
		return JExpressInstaller.getInstaller().getLocalizedString(localizationString);
	}

	void setStatus(String status) {
		// Longer messages are cut to 35 characters plus "...", e.g. a 40-character message becomes
		// 38 characters.
		int chars = 35;
		if (status.length() > chars) {
			status = status.substring(0, chars) + "...";
		}
		UiUtilities.update(this.status, status);
	}

	void setDownloadLabel(String label) {
		UiUtilities.update(downloadLabel, label);
	}

   /**
    * Log message to the download log and the installer's debug output.
    */
	void log(String message) {
		log.write(message);
		JExpressInstaller.installer.debug(message);
	}

   /**
    * Record the error and log the exception with the installer.
    */
	void logException(String message, Throwable ex) {
		// Every logged exception also goes through gotError, so it fails the current run.
		gotError(message);
		JExpressInstaller.installer.logException(this, message, ex);
	}

   /**
    * Log the error and mark the run as failed.
    */
	void gotError(String message) {
		log(message);
		JExpressInstaller.getInstaller().logError(message);
		ok = false;
	}

	void monitor(String message) {
		log(message);
	}

	public void displayText(String string) {
		if (progressCountUpdates) {
			progressCount++;
			int percent = (int)(((float)progressCount / (float)filesInJarCount) * 100.0F);
			UiUtilities.update(progressBar, percent);
		}
		setStatus(string);
	}


   /**
    * Name of this panel.
    */
	public String getName() {
		return "InstallFilesPanel";
	}

	/**
	 * Lets the next setActive start a fresh install run.
	 */
	public void reset() {
		askedForFiles = false;
	}


	/**
	 * Builds a vertical column: top margin, bold heading, an extra gap when there are multiple
	 * file groups, a title showing the package name or selected install type, then the progress
	 * bar above the status label in a two-row grid.
	 */
	public DownloadPanel(PropertyList pl, Log log) {
		super(pl, log);

		log("Instantiating. . .");

		JExpressInstaller installer = JExpressInstaller.getInstaller();

		setLayout(new BorderLayout());
		JPanel borderPanel = new JPanel();
		borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.Y_AXIS));

		// Vertical distance from top.

		borderPanel.add(Box.createVerticalStrut(Margin));

		downloadLabel = new JLabel(getLocalizedString("InstallingFiles"), SwingConstants.CENTER);
		downloadLabel.setFont(new Font("Bold", Font.BOLD, 12));
		borderPanel.add(UiUtilities.centerLabel(downloadLabel));

		if (installer.multipleFileGroups()) {
			borderPanel.add(Box.createVerticalStrut(Margin));
		}

		title = new JLabel(" ", SwingConstants.CENTER);
		title.setFont(new Font("BigFont", Font.BOLD, 14));
		borderPanel.add(UiUtilities.centerLabel(title));

		String label = getPropertyList().getProperty("packageName", getJarFilename());
		if (installer.multipleFileGroups()) {
			label = getPropertyList().getProperty("installType", getJarFilename());
		}
		setFilename(label);

		borderPanel.add(Box.createVerticalStrut(Margin));

		JPanel statusPanel = new JPanel(new BorderLayout());
		statusPanel.setBorder(new EmptyBorder(Margin, Margin, Margin, Margin));

		statusPanel.setLayout(new GridLayout(2,1));
		progressBar = new JProgressBar();
		progressBar.setMaximum(100);
		// The string of spaces gives the status label an initial width before any status is set.
		status = new JLabel("                                        ", SwingConstants.LEFT);
		statusPanel.add(progressBar);
		statusPanel.add(status);
		borderPanel.add(statusPanel);

		borderPanel.add(Box.createVerticalStrut(Margin));

		add(borderPanel, "Center");

		log("Instantiated");
	}

}
