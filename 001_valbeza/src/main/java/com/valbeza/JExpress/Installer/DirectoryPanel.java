/*
 * Provides a wizard page where the user picks the directory to install into. When the page becomes
 * active, it fills the text field from saved properties or a computed default, probing candidate
 * base directories by creating and writing into them. The Browse button opens a directory dialog
 * that shares the panel's default directory. On Next, isOk validates the typed path, creates it if
 * needed, tests that it is writable and stores it under applicationDirectory. In servlet mode each
 * panel carries its title as name, so properties, panel names and default subdirectories are kept
 * separate for each panel.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.DirectorySelectionDialog;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.FileSelectionDialog;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DirectoryPanel	extends WizardPanel
							implements JExpressConstants, InstallPropertyNames {

	/**
	 * Holds the chosen path; isOk reads it, and resetDir and browse overwrite it.
	 */
	JTextField dirname;
	JButton browseButton;

	/**
	 * Allows the user to enter a directory name.
	 */
	public DirectoryPanel(PropertyList preferences, Log errorLog) {
		super(preferences, errorLog);
		initialize(getLocalizedString("InstallDir"), getLocalizedString("DirToolTip"));
	}

	public DirectoryPanel(PropertyList preferences, Log errorLog, String title, String tooltip) {
		super(preferences, errorLog);
		initialize(title, tooltip);
	}

	/**
	 * Builds the layout for both constructors; a null title or tooltip falls back to the localized
	 * install-directory texts. The title is stored in name, which later keys the servlet-mode
	 * properties.
	 */
	void initialize(String title, String tooltip) {
		if (title == null) {
			title = getLocalizedString("InstallDir");
		}
		if (tooltip == null) {
			tooltip = getLocalizedString("DirToolTip");
		}
		name = title;
		int vspace = 12;
		int hspace = 12;
		EmptyBorder border = new EmptyBorder(vspace, hspace, vspace, hspace);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(border);

		GridBagConstraints constAnchorEast = GridBagControl.getDefaultConstraints();
		constAnchorEast.anchor = GridBagConstraints.EAST;

		GridBagConstraints constAnchorCenter = GridBagControl.getDefaultConstraints();
		constAnchorCenter.anchor = GridBagConstraints.CENTER;

		GridBagConstraints constWeightxOne = GridBagControl.getDefaultConstraints();
		constWeightxOne.weightx = 1.0;
		constWeightxOne.fill = GridBagConstraints.HORIZONTAL;

		GridBagConstraints constFillHoriz = GridBagControl.getDefaultConstraints();
		constFillHoriz.fill = GridBagConstraints.HORIZONTAL;

		JPanel panel = new JPanel();
		GridBagControl panelGB = new GridBagControl(panel);

		// Prompt
		panelGB.addVerticalSpace();
		String prompt = null;
		// In servlet mode the bold prompt shows the tooltip so each panel can explain its own
		// group; an empty tooltip, or any other mode, shows the title instead.
		if (JExpressInstaller.getInstaller().isServlet()) {
			prompt = tooltip;
		}
		if (prompt == null || prompt.length() <= 0) {
			prompt = title;
		}
		JLabel label = new JLabel(prompt);
		label.setFont(new Font("Bold", Font.BOLD, 12));
		panelGB.addCentered(label);
		panelGB.endRow();
		panelGB.addVerticalSpace();

		dirname = new JTextField();
		dirname.setToolTipText(tooltip);
		dirname.setEditable(true);
		// constWeightxOne lets the field take all spare width, while the button keeps its
		// preferred width at the end of the row.
		panelGB.add(constWeightxOne, dirname);

		browseButton = new JButton(getLocalizedString("BrowseButton"));
		panelGB.endRow(constFillHoriz, browseButton);
		panelGB.addVerticalSpace();
		add(panel);

		Action action = new Action();
		browseButton.addActionListener(action);

		winOS = new WindowsOS();
		WindowsOS.clearError();
	}

	/**
	 * Routes button events; only the Browse button is wired to this listener.
	 */
	class Action implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == browseButton) {
				browseButton_Clicked(e);
			}
		}
	}

	/**
	 * Next stays disabled until resetDir has filled the field and enables it again.
	 */
	public void setActive(boolean active) {
		if (active) {
			getNextButton().setEnabled(false);
			silentInstall = getPropertyList().getBooleanProperty("silentInstall", false);

			boolean jaFontsOk = true;
			String language = CustomInstaller.getLanguage();
			// For Japanese, Browse needs a font.properties.ja file in the active JRE's lib
			// directory; without it the button is disabled.
			if (language.equals(Locale.JAPANESE.getLanguage())) {
				String fontDir = JRE.getActiveJavaHome() + "lib";
				String fontFileName = "font.properties." + Locale.JAPANESE.getLanguage();
				File fontFile = new File(fontDir, fontFileName);
				jaFontsOk = fontFile.exists();
			}

			// This is a lexical string comparison of the version, so for example "1.1.5" sorts
			// before "1.1.6" and Browse is disabled.
			boolean disableBrowse = (System.getProperty("java.version").compareTo("1.1.6") < 0);
			disableBrowse = disableBrowse || OS.isNetware();
			disableBrowse = disableBrowse || !jaFontsOk;

			if (disableBrowse) {
				browseButton.setEnabled(false);
			}
			resetDir();
		}
	}

	/**
	 * Runs when leaving the page: validates the path, creates it if absent, proves it writable,
	 * then saves it. It returns true only when every step passes; in silent mode a failure ends
	 * the installer.
	 */
	public boolean isOk() {
		boolean ok = false;
		boolean validDirPath = true;
		File file = new File(dirname.getText());

		// make sure windows paths look ok
		if (OS.isWindows() && ! silentInstall) {
			String dirPath = dirname.getText();
			if (dirPath == null || dirPath.length() < 3) {
				validDirPath = false;
			} else {
				String colon = ":";
				String wsep = File.separator;
				String volName = dirPath.substring(1, 2);
				String volSep = dirPath.substring(2, 3);
				if (! colon.equals(volName) || ! wsep.equals(volSep)) {
					validDirPath = false;
				}
			}
			if (! validDirPath) {
				if (silentInstall) {
					String msg = getLocalizedString("InvalidWinDirName") + " " + getLocalizedString("NeedValidWinDirName");
					JExpressInstaller.getInstaller().logError(msg);
				} else {
					Object[] msg = new Object[] {getLocalizedString("InvalidWinDirName"), getLocalizedString("NeedValidWinDirName")};
					UiUtilities.note(msg, getLocalizedString("Ok"));
				}
			}
		}

		if (validDirPath) {
			// An existing directory is accepted at once in silent mode, but interactively the user
			// must confirm installing into it.
			if (file.exists()) {
				if (silentInstall) {
					ok = true;
				} else {
					ok = UiUtilities.ask(
						new Object[] {
							file.getPath() + " " + getLocalizedString("DirectoryExists")
						},
						getLocalizedString("Question"),
						getLocalizedString("Yes"),
						getLocalizedString("No"));
				}
			} else {
				// try to create the directory
				file.mkdirs();
				// The result of mkdirs is ignored; existence is checked again on a fresh File.
				if (! new File(file.getPath()).exists()) {
					ok = false;
					if (! silentInstall) {
						UiUtilities.note(new Object[] {getLocalizedString("UnableToCreate") + " " + file.getPath()}, getLocalizedString("Ok"));
					} else {
						getErrorLog().write(getLocalizedString("UnableToCreate") + " " + file.getPath());
					}
				} else {
					ok = true;
				}
			}
		}

		// test for writable directory
		if (ok) {
			// Probes writability: a temporary subdirectory must be creatable and removable, then a
			// one-byte file with the same name must be writable and deletable. Any exception
			// counts as not writable.
			File testDir = new File(file, "zosJexTemp");
			testDir.mkdirs();
			testDir = new File(testDir.getPath());
			if (testDir.exists()) {
				testDir.delete();
				testDir = new File(file, "zosJexTemp");
				try {
					testDir.delete();
					ok = !testDir.exists();
					if (ok)  {
						FileOutputStream fos = new FileOutputStream(testDir);
						fos.write(190);
						fos.close();
						ok = testDir.exists();
						if (ok) {
							testDir.delete();
							ok = !testDir.exists();
						}
					}
				} catch (Exception e) {
					ok = false;
				}
			} else {
				ok = false;
			}
			if (! ok) {
				if (! silentInstall) {
					UiUtilities.note(getLocalizedString("WriteProtected"), getLocalizedString("Ok"));
				} else {
					JExpressInstaller.getInstaller().logError(getLocalizedString("WriteProtected"));
				}
			}
		}

		if (ok) {
			// Save the directory to be installed into
			getPropertyList().setProperty("applicationDirectory", file.getPath());
			if (JExpressInstaller.getInstaller().isServlet()) {
				getPropertyList().setProperty("applicationDirectory" + name, file.getPath());
			}
		} else {
			if (silentInstall) {
				JExpressInstaller.getInstaller().exit();
			}
		}
		return ok;
	}

	public String getNextButtonLabel() {
		String label;
		if (JExpressInstaller.getInstaller().showInstallButton()) {
			label = getLocalizedString("InstallButton");
		} else {
			label = getLocalizedString("NextButton");
		}
		// In servlet mode the Install label appears only on the panel whose name matches the last
		// file group in fileGroupsTypes, because more panels follow; e.g. groups "Core" and "Docs"
		// give Install only on the "Docs" panel.
		if (JExpressInstaller.getInstaller().isServlet() && name != null) {
			ListEditor model = new ListEditor();
			FileGroupsListEditor fileGroupEditor = new FileGroupsListEditor(model);
			String fileList = getPropertyList().getProperty("fileGroupsTypes", "");
			fileGroupEditor.fromString(fileList);
			String lastFileGroup = "";
			// Iterates to the end so lastFileGroup keeps the final group's name; an empty list
			// leaves it empty, so no panel matches.
			Enumeration eFGs = fileGroupEditor.getItems().elements();
			while (eFGs.hasMoreElements()) {
				FileGroup fg = (FileGroup)eFGs.nextElement();
				lastFileGroup = fg.getName();
			}
			if (name.equals(lastFileGroup) && JExpressInstaller.getInstaller().showInstallButton()) {
				label = getLocalizedString("InstallButton");
			} else {
				// there are still more panels to go
				label = getLocalizedString("NextButton");
			}
		}
		return label;
	}

	/**
	 * Servlet panels append their title so each instance has a distinct name, e.g.
	 * "DirectoryPanelDocs".
	 */
	public String getName() {
		String name = "DirectoryPanel";
		if (this.name != null && JExpressInstaller.getInstaller().isServlet()) {
			name += this.name;
		}
		return name;
	}

// Event Handling

	void browseButton_Clicked(ActionEvent e) {
		browse();
	}

// Other Methods

	// Sets up the default directory
	void resetDir() {
		// Takes the first available source: the saved directory (kept separately for each panel in
		// servlet mode), the previous install's directory, the configured default, the package
		// name, then lib under the home directory. getDirPath yields null for an empty candidate
		// or one naming an existing file, which moves on to the next source.
		String dirPath = null;

		if (JExpressInstaller.getInstaller().isServlet()) {
			dirPath = getPropertyList().getProperty("applicationDirectory" + name);
		} else {
			dirPath = getPropertyList().getProperty("applicationDirectory");
		}
		if (dirPath == null) {
			dirPath = getPropertyList().getProperty("oldApplicationDirectory");
		}
		if (dirPath == null) {
			String defaultDir = getPropertyList().getProperty("defaultApplicationDirectory");
			dirPath = getDirPath(defaultDir);
		}
		if (dirPath == null) {
			String packageName = getPropertyList().getProperty("safePackageName");
			dirPath = getDirPath(packageName);
		}

		if (dirPath == null) {
			File file = new File(System.getProperty("user.home"), "lib");
			dirPath = file.getPath();
		}
		if (dirPath == null) {
			File file = new File(System.getProperty("user.dir"), "lib");
			dirPath = file.getPath();
		}
		if (dirPath != null) {
			if (JExpressInstaller.getInstaller().isServlet() && !dirPath.equals(getPropertyList().getProperty("applicationDirectory" + name))) {
				// In servlet mode each panel installs into a subdirectory named after the panel,
				// for example "...\App" plus name "Docs" gives "...\App\Docs"; the directory
				// this panel saved is used as it is.
				dirPath += File.separator + name;
			}
			File defaultDir = new File(dirPath);
			defaultDirectory = defaultDir;
			UiUtilities.update(dirname, defaultDirectory.getPath());
		}
		// Enables Next again, since setActive disabled it.
		getNextButton().setEnabled(true);
		getNextButton().requestFocus();
	}

	/** Returns a properly formatted directory name if possible; builds a new one by appending it to a standard or user directory if necessary, or returns null.
	 *
	 * dirPath: The directory name proposed.
	 * Returns: Returns a valid directory name, or null.
	 */
	String getDirPath(String dirPath) {
		String result = null;

		if (dirPath != null && dirPath.length() > 0) {

			File file = null;
			boolean gotAbsDir = false;

			// Both slash kinds become the platform separator before drive letters are handled: on
			// Windows "C:App" becomes "C:\App" and "C:" becomes "C:\"; elsewhere the drive is
			// dropped, so "C:/opt/app" becomes "/opt/app".
			dirPath = dirPath.replace('/', File.separatorChar);
			dirPath = dirPath.replace('\\', File.separatorChar);

			String colon = ":";
			if (dirPath.length() >= 2 && colon.equals(dirPath.substring(1, 2))) {
				if (isWindows()) {
					if (dirPath.length() >= 3) {
						String wsep = File.separator;
						String volSep = dirPath.substring(2, 3);
						if (! wsep.equals(volSep)) {
							dirPath = dirPath.substring(0, 2) + File.separator + dirPath.substring(2);
						}
					} else if (dirPath.length() == 2) {
						dirPath = dirPath + File.separator;
					}
					gotAbsDir = true;
					file = new File(dirPath);
				} else {
					// drop the drive letter from the beginning of the dir name
					if (dirPath.length() > 3) {
						// A name of three characters or fewer, such as "C:/", leaves an empty
						// relative name.
						dirPath = dirPath.substring(2);
					} else {
						dirPath = "";
					}
				}
			}

			if (! gotAbsDir) {

				// is the dir name an absolute path?
				if (dirPath.startsWith(File.separator)) {
					// A rooted Windows path without a drive takes the drive of the working
					// directory, e.g. "\App" with user.dir "D:\work" gives "D:\App".
					if (OS.isWindows()) {
						// prepend the current working dir name drive letter
						File userDir = new File(System.getProperty("user.dir"));
						String userDirName = null;
						try {
							userDirName = userDir.getCanonicalPath();
						} catch (Exception e) {
							userDirName = userDir.getAbsolutePath();
						}
						if (userDirName.length() >= 2  &&  colon.equals(userDirName.substring(1, 2))) {
							dirPath = userDirName.substring(0, 2) + dirPath;
						}
						file = new File(dirPath);
					} else {
						// it's probably already a valid unix dir name
						file = new File(dirPath);
					}
				} else {

					// base the relative dir name on a standard or user directory
					File baseDir;
					// A relative name goes under the Program Files directory reported by the
					// system, or a fixed default, provided dirNameOk can create and write it
					// there; otherwise it goes under user.home.
					if (OS.isWindows() || OS.isWindowsNT()) {
						String programDirName = null;
						try {
							programDirName = winOS.programManagerDirectory();
						} catch (Exception e) {
						}
						if (programDirName == null || programDirName.length() <= 0) {
							programDirName = "C:\\Program Files";
							JExpressInstaller.getInstaller().logToInstaller("trying standard program files directory " + programDirName);
						}
						// fall back to the home dir if the dir can't be made in the program files dir
						String baseDirName = dirNameOk(programDirName, dirPath);
						if (baseDirName == null) {
							baseDirName = System.getProperty("user.home", File.separator);
						}
						if (baseDirName == null) {
							baseDirName = System.getProperty("user.dir", File.separator);
						}
						baseDir = new File(baseDirName);
					} else if (OS.isUnix()) {
						// getUnixInstallDir returns only a base where the directory could be made;
						// null falls back to user.home.
						String dirName = getUnixInstallDir(dirPath);
						if (dirName == null) {
							dirName = System.getProperty("user.home", File.separator);
						}
						if (dirName == null) {
							dirName = System.getProperty("user.dir", File.separator);
						}
						baseDir = new File(dirName);
					} else {
						// non-specific os
						String dirName = System.getProperty("user.dir", File.separator);
						baseDir = new File(dirName);
					}
					file = new File(baseDir, dirPath);
				}
			}
			// Only a missing path or an existing directory is returned; an existing plain file
			// yields null.
			if (file != null) {
				if (! file.exists()) {
					result = file.getPath();
				} else if (file.isDirectory()) {
					result = file.getPath();
				}
			}
		}

		return result;
	}

	/** Chooses /bin, /sbin, /usr or $HOME as the base for the given directory, or returns null
	 */
	String getUnixInstallDir(String dirPath) {
		String binDir = "/" + "bin";
		String sbinDir = "/" + "sbin";
		String usrDir = "/" + "usr";
		// Tries the bases in order and stops at the first one that dirNameOk accepts; the home
		// directory is tried only when user.home is set and non-empty.
		String result = null;
		if (result == null) {
			result = dirNameOk(binDir, dirPath);
		}
		if (result == null) {
			result = dirNameOk(sbinDir, dirPath);
		}
		if (result == null) {
			result = dirNameOk(usrDir, dirPath);
		}
		if (result == null) {
			String homedir = System.getProperty("user.home");
			if (homedir != null && homedir.length() > 0) {
				result = dirNameOk(homedir, dirPath);
			}
		}
		return result;
	}

	/** Determines whether and how a directory would work as a place to put a new directory.
	 *
	 * Returns: Returns the dir we gave it if it looks promising, else null.
	 */
	String dirNameOk(File dir, String dirPath) {
		String dirName;
		// The canonical path resolves links and ".." parts; if that throws, the plain absolute
		// path is used.
		try {
			dirName = dir.getCanonicalPath();
		} catch (Exception e) {
			dirName = dir.getAbsolutePath();
		}
		return dirNameOk(dirName, dirPath);
	}

	String dirNameOk(String dir, String dirPath) {
		String result = null;

		// first ensure that the dir exists
		boolean removeDir = new File(dir, dirPath).mkdirs();

		// then ensure that the dir is writable
		File writeableDir = new File(dir, dirPath);
		if (writeableDir.exists()) {
			if (writeableDir.isDirectory()) {
				// Creating and deleting an empty file proves write access; any exception leaves
				// result null.
				File writeableFile = new File(writeableDir, "zosJexTest");
				try {
					FileOutputStream fos = new FileOutputStream(writeableFile);
					fos.close();
					writeableFile.delete();
					result = dir;
				} catch (Exception e) {
				}
				if (removeDir) {
					writeableDir.delete();
				}
			}
		}
		return result;
	}

	// Runs the directory selection dialog boxes
	void browse() {
		DirectorySelectionDialog dialog = new DirectorySelectionDialog(this);
		// The default directory is set before showing so the dialog opens there; a null selection
		// leaves the field and default unchanged.
		FileSelectionDialog.setDefaultDirectory(defaultDirectory);
		dialog.setPrompt(getLocalizedString("SelectDir"));
		dialog.show();
		File file = dialog.getSelection();
		if (file != null) {
			UiUtilities.update(dirname, file.getPath());
			defaultDirectory = file;
		}
	}

	private String getLocalizedString(String id) {
		return JExpressInstaller.getInstaller().getLocalizedString(id);
	}

// Variables

	WindowsOS winOS;
	/**
	 * Panel title from initialize; in servlet mode it is appended to property keys, the panel name
	 * and the default subdirectory.
	 */
	String name;
	/**
	 * Last default or browsed directory; browse opens the dialog there.
	 */
	File defaultDirectory;
	/**
	 * Read from the silentInstall property on activation; when set, isOk skips the Windows
	 * path-form check, accepts existing directories without asking, and exits on failure.
	 */
	boolean silentInstall;
}
