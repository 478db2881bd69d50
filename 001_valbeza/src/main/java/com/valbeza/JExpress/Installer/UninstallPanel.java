package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This class creates the 'uninstall' startup command and records info
 * in the Windows registry to facilitate uninstalling.
 */
public class UninstallPanel extends WizardPanel implements JExpressConstants, InstallerConstants, InstallPropertyNames {

    /**
     * Registry path under which Windows lists uninstallable programs; the package key is this
     * prefix plus packageID.
     */
    final String KeyPrefix = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
    final String Quote = "\"";
    final String UninstallSpecFilename = "uninstall";

    JExpressInstaller installer;
    String packageName;
    String packageVersion;
    String packageID;
    String appDir;
    String javaHomeDir;
    File jExpressDir;
    File commandFile;
    File winPgmsExe;
    File uninstallFile;

    WindowsOS windowsOS;

    Log log;
    Log errorLog;

    /**
     * Runs the setup only once per activation cycle; reset() clears uninstallDone so a later pass
     * redoes it. On every activation, including repeated ones, the panel moves on by itself, since
     * all its buttons are disabled.
     */
    public void setActive(boolean active) {
        if (active) {
            if (!uninstallDone) {

                installer.logToInstaller("Installing uninstaller");

                // Re-read here rather than trusting the constructor's values, because the
                // properties may have changed between panel construction and activation.
                packageName = getPropertyList().getProperty("packageName");
                packageVersion = getPropertyList().getProperty("packageVersion");
                // trim() drops the trailing space when the version is empty, e.g. "App" + " " + ""
                // gives "App", not "App ".
                packageID = (packageName + " " + packageVersion).trim();

                appDir = getPropertyList().getProperty("applicationDirectory");

                String errorMessage = null;

                // Make a directory to store all JExpress-related files.
                jExpressDir = new File(appDir, "JExpress");
                // The spec files, command file and WinCmds.exe are all written here, so this
                // directory must exist before anything below runs.
                jExpressDir.mkdirs();

                // Where to put the 'uninstall' command
                commandFile = new File(jExpressDir, UninstallSpecFilename);

                // WinCmds.exe
                winPgmsExe = new File(jExpressDir, "WinCmds.exe");

                javaHomeDir = JRE.getJavaHome();

                // With no Java home reported, the uninstaller jar falls back to the JExpress
                // directory under the application directory.
                if (javaHomeDir.length() <= 0) {
                    javaHomeDir = jExpressDir.getPath();
                }

                // Where to put the uninstaller jar file.
                String uninstallFileName = "JExpressUninstaller.jar";
                // This is only the first choice; getUninstallerJar may repoint uninstallFile to
                // the user's home or the application directory.
                uninstallFile = new File(javaHomeDir, uninstallFileName);

                log.write("uninstall filename " + uninstallFileName);

                // Platforms that are neither Windows nor Unix get no uninstaller and no error
                // message.
                try {
                    if (OS.isWindows()) {
                        createWindowsUninstall();
                    }
                    else if (OS.isUnix()) {
                        createUnixUninstall();
                    }
                }
                catch (Exception e) {
                    errorMessage = getLocalizedString("NoUninstaller");
                    installer.logException(this, errorMessage, e);
                }

                // Marked done even on failure so the panel does not retry on every activation; the
                // failure is only shown in the notice.
                uninstallDone = true;

                if (errorMessage != null) {
                    UiUtilities.update(uninstallNotice, errorMessage);
                }

                // Logging stops here, so nothing written to log after the first activation is
                // recorded.
                log.stopLogging();

            }

            // Advances automatically; this panel never waits for user input.
            showNextPanel();
        }
    }

    public boolean isNextButtonEnabled() {
        return false;
    }

    public boolean isPreviousButtonEnabled() {
        return false;
    }

    public boolean isCancelButtonEnabled() {
        return false;
    }

    public void reset() {
        uninstallDone = false;
    }

    void createWindowsUninstall() {

        File tempExe = TempFiles.getFile("WinCmds.exe");

        // Proceeds when either the extract-and-copy succeeded or a previously extracted temp copy
        // exists.
        if (getWindowsExe("WinCmds.exe") || tempExe.exists()) {
            try {
                FileSystem.copyFile(tempExe.getPath(), jExpressDir.getPath());
            }
            catch (Exception e) {
                log.write("unable to copy " + "WinCmds.exe" + " to " + jExpressDir.getPath());
            }

            // Make a spec file describing what needs to be deleted by
            // the WinPrograms utility.
            createWindowsRegistryDeleteInfo();
            // Both spec files must be written before the command file, which refers to them by
            // canonical path.
            createWindowsMenusDeleteInfo();

            // Write some command lines in a file by the winpgms exe uses to delete registry and menu items.
            writeWindowsCommandFile(commandFile);

            // Copy the uninstaller jar.
            File existingJar = new File(uninstallFile.getName());
            // Registration is skipped only when the jar can neither be extracted nor found under
            // its bare name in the working directory.
            if (!getUninstallerJar(uninstallFile.getName()) && !existingJar.exists()) {
                log.write("unable to extract uninstaller jar file " + uninstallFile.getName());
            }
            else {
                // Now register startup command so we can run the uninstaller
                registerWindowsUninstall(commandFile);
            }
        }
        else {
            log.write("unable to get " + "WinCmds.exe");
        }

    }

    /**
     * On Unix the command file is always written, but the launch script is written only if the jar
     * was placed somewhere.
     */
    void createUnixUninstall() {
        writeUnixCommandFile(commandFile);
        if (getUninstallerJar(uninstallFile.getName())) {
            writeUnixUninstallScript(commandFile);
        }
    }

    String getApplicationDirectory() {
        return JExpressInstaller.getInstaller().getProperty("applicationDirectory");
    }

    String getWindowsPackageKey() {
        // Uses File.separator, which is a backslash on Windows, giving e.g. "...\\Uninstall\\App
        // 1.0".
        return KeyPrefix + File.separator + packageID;
    }

    /**
     * Returns true only when the file was extracted or already present in temp and then copied
     * into jExpressDir.
     */
    boolean getWindowsExe(String fileName) {

        boolean copied = false;

        File tempFile = TempFiles.getFile(fileName);

        if (installer.extractFile(fileName) || tempFile.exists()) {
            try {
                FileSystem.copyFile(tempFile.getPath(), jExpressDir);
                copied = true;
                log.write("copied " + fileName + " to " + jExpressDir);
            }
            catch (Exception e) {
                installer.logException(this, "Unable to copy " + tempFile.getPath() + " to " + jExpressDir.getPath(), e);
            }
        }
        else {
            installer.logError("Unable to extract file " + fileName);
        }

        return copied;
    }

    // Make a spec file describing what needs to be deleted by
    // the WinPrograms utility.
    void createWindowsRegistryDeleteInfo() {

        File specFile = new File(jExpressDir, "specreg");
        try {

            FileOutputStream fileStream = new FileOutputStream(specFile);
            PrintWriter writer = new PrintWriter(fileStream);

            // One tab-separated line telling the helper to delete the packageID subkey under
            // KeyPrefix.
            writer.println("delete" + "\t" +
                           KeyPrefix + "\t" +
                           packageID);

            writer.close();
            fileStream.close();
        }
        catch (Exception e) {
            installer.logException(this, "Unable to write to " + specFile.getPath(), e);
        }
    }

    // Make a spec file describing what needs to be deleted by
    // the WinPrograms utility.
    void createWindowsMenusDeleteInfo() {

        File specFile = new File(jExpressDir, "specmenu");
        try {

            FileOutputStream fileStream = new FileOutputStream(specFile);
            PrintWriter writer = new PrintWriter(fileStream);

            // Get the menus property list.
            // Each item on the list is a PropertyList.
            Properties propertyListProperty = getPropertyList().getPropertyListProperty("menus");

            Enumeration enumeration = propertyListProperty.propertyNames();
            while (enumeration.hasMoreElements()) {
                String property = propertyListProperty.getProperty((String)enumeration.nextElement());
                if (property != null) {
                    PropertyList propList = new PropertyList();
                    propList.fromString(property);
                    String shortName, longName;

                    // Use longName if available, shortName otherwise.
                    longName = propList.getProperty("longName");
                    // Falls back to shortName when longName is missing or empty; if both are
                    // missing, longName stays null and the loop below throws, ending the spec file
                    // early.
                    if ((longName == null) || (longName.length() <= 0)) {
                        longName = propList.getProperty("shortName");
                    }
                    // The space-stripped shortName is never written; only longName goes into the
                    // spec.
                    shortName = longName;

                    // Remove spaces in the name.
                    int index = shortName.indexOf(" ");
                    while (index > -1) {
                        shortName = shortName.substring(0, index) + shortName.substring(index+1);
                        index = shortName.indexOf(" ");
                    }

                    // Each menu entry is three lines: the verb, the Programs folder (packageName)
                    // and the item name.
                    writer.println("deleteProgramsMenu");
                    writer.println(packageName);  // submenu under Programs, or in other words, the folder the programs appear in
                    writer.println(longName);
                }
            }

            // Remember to remove the autoupdate exe.
            if (!installer.getPropertyList().getBooleanProperty("autoupdateNever")) {
                writer.println("deleteProgramsMenu");
                writer.println(packageName);
                writer.println("Update " + packageName);
            }

            writer.close();
            fileStream.close();

        }
        catch (Exception e) {
            installer.logException(this, "Unable to write to " + specFile.getPath(), e);
        }
    }

    // Delete any jexpress launcher menu item files.
    void removeMenuLaunchers(PrintWriter writer) {

        // Get the menus property list.
        // Each item on the list is a PropertyList.
        Properties propertyListProperty = getPropertyList().getPropertyListProperty("menus");

        // Property enumeration order is unspecified, so the order of the delete lines varies.
        Enumeration enumeration = propertyListProperty.propertyNames();
        while (enumeration.hasMoreElements()) {
            String property = propertyListProperty.getProperty((String)enumeration.nextElement());
            if (property != null) {
                PropertyList propList = new PropertyList();
                propList.fromString(property);
                String menuName = propList.getProperty("longName");
                if ((menuName == null) || (menuName.length() <= 0)) {
                    menuName = propList.getProperty("shortName");
                }
                removeLauncher(writer, menuName);
            }
        }

        // Remove the autoupdate exe too.
        if (!installer.getPropertyList().getBooleanProperty("autoupdateNever")) {
            removeLauncher(writer, "Update " + packageName);
        }

    }

    void removeLauncher(PrintWriter writer, String menuName) {
        // Remove spaces in the name.
        int index = menuName.indexOf(" ");
        // Removes every space, so "My App" becomes "MyApp", which matches the launcher file names.
        while (index > -1) {
            menuName = menuName.substring(0, index) + menuName.substring(index+1);
            index = menuName.indexOf(" ");
        }

        // Delete the menu file.
        writer.println("delfile" + "\t" +
                       appDir + File.separator +
                       menuName + ".exe");

        // Delete the menu item's properties file.
        writer.println("delfile" + "\t" +
                       jExpressDir + File.separator +
                       menuName + ".properties");
    }

    /**
     * Order matters: title and installdir come first, registry and menu cleanup follow, and
     * delmanifest is last.
     */
    void writeWindowsCommandFile(File file) {
        try {

            FileOutputStream fileStream = new FileOutputStream(file);
            PrintWriter writer = new PrintWriter(fileStream);

            writer.println("title" + "\t" + packageID);
            writer.println("installdir" + "\t" + appDir);

            File specFile = new File(jExpressDir, "specreg");
            // Each line is "<helper exe>\t<mode>\t<spec file>", run by the uninstaller to clear
            // the registry and menus.
            writer.println(winPgmsExe.getCanonicalPath() + "\t" + "registry" + "\t" + specFile.getCanonicalPath());

            specFile = new File(jExpressDir, "specmenu");
            writer.println(winPgmsExe.getCanonicalPath() + "\t" + "programsMenu" + "\t" + specFile.getCanonicalPath());

            // Delete any jexpress launcher menu item files.
            removeMenuLaunchers(writer);

            // Remember to remove the autoupdate control file.
            if (!installer.getPropertyList().getBooleanProperty("autoupdateNever")) {
                writer.println("delfile" + "\t" +
                               appDir + File.separator + "JExpress" + File.separator + "update.control");
            }

            writer.println("delmanifest" + "\t" + appDir);

            writer.close();
            fileStream.close();

        }
        catch (Exception e) {
            installer.logException(this, "Unable to write to " + file.getPath(), e);
        }
    }

    // Create a registry entry in the Windows area reserved for uninstallation.
    void registerWindowsUninstall(File commandFile) {
        // Older Windows limits UninstallString to 255 characters; a longer command is moved into a
        // batch file.
        int MaxWindowsRegistryStringLength = 255;
        String uninstallCommand = createWinUninstallCommand(commandFile);
        String registryString;
        if (uninstallCommand.length() > MaxWindowsRegistryStringLength) {
            registryString = createUninstallBatchFile(uninstallCommand);
            // Just use the full command line if can't create a batch file.
            if ((registryString == null) || (registryString.length() < 0)) {
                registryString = uninstallCommand;
            }
        }
        else {
            registryString = uninstallCommand;
        }

        // DisplayName is the label Windows shows in its uninstall list; UninstallString is what
        // Windows runs.
        windowsOS.replaceWindowsRegistry(getWindowsPackageKey(), "DisplayName", packageID);
        windowsOS.replaceWindowsRegistry(getWindowsPackageKey(), "UninstallString", registryString);
    }

    // Return a windows command to run the batch file created in this method.
    private String createUninstallBatchFile(String uninstallCommand) {
        // If writing the batch file fails, the original long command is returned unchanged.
        String registryCommand = uninstallCommand;
        File jexpressDir = new File(this.appDir, "JExpress");
        File uninstallBatchFile = new File(jexpressDir, "uninstall.bat");
        try {

            FileOutputStream fileStream = new FileOutputStream(uninstallBatchFile);
            PrintWriter writer = new PrintWriter(fileStream);

            writer.println("echo off");
            writer.println("echo Uninstalling " + this.packageName);
            writer.println("echo This batch file is required because the uninstall command line too long for Windows registry.");

            // Change to installation directory.
            String shortInstallDir = getWindowsShortName(new File(this.appDir));
            // Short 8.3 paths keep the batch lines free of spaces, so they need no quoting.
            writer.println("cd " + shortInstallDir);

            writer.println(uninstallCommand);

            writer.close();
            fileStream.close();

            String batchFileName = getWindowsShortName(uninstallBatchFile);
            String cmdExe;
            // Windows 95 has no CMD.exe, so command.com runs the batch file there.
            if (OS.isWindows95()) {
                cmdExe = "command.com";
            }
            else {
                cmdExe = "CMD.exe";
            }

            registryCommand = cmdExe + " /c " + batchFileName;

        }
        catch (Exception e) {
            installer.logException(this, "Unable to write to " + uninstallBatchFile.getPath(), e);
        }
        return registryCommand;
    }

    // Return absolute windows 8.3 file name.
    private String getWindowsShortName(File file) {

        // Get the canonical file name.
        String fileName;
        try {
            // Canonical path is preferred; if resolving it throws, the absolute path is used.
            fileName = file.getCanonicalPath();
        }
        catch (Exception e) {
            fileName = file.getAbsolutePath();
        }

        // Now get the short name.
        String shortFileName = windowsOS.getAncientShortPath(fileName);

        // Keeps the long path when no short form is available, for example when the path does not
        // exist.
        if ((shortFileName != null) && (shortFileName.length() > 0)) {
            fileName = shortFileName;
        }

        return fileName;
    }

    // The uninstall command under windows 98 etc is limited to
    // a length of 255 bytes. If we make the uninstall command too long,
    // we'll write a batch file that will run the uninstall and specify
    // that batch file in the registry instead.
    private String createWinUninstallCommand(File commandFile) {
        String jvmExecutable = installer.getProperty("jvmCommandName", "");
        String jvmExe = JRE.getNativeExecutable(jvmExecutable);

        // Find the short name of jvmExecutable for the case
        // where the full name will be over 255 bytes long, yet the
        // short name will be short enough.
        String shortJvmExe = windowsOS.getAncientShortPath(jvmExe);

        // Fall back to the full name if there is no short name.
        if ((shortJvmExe == null) || (shortJvmExe.length() <= 0)) {
            shortJvmExe = jvmExe;
        }

        log.write("jvm command name is " + jvmExecutable);
        log.write("jvm executable is " + jvmExe);
        log.write("jvm exe is " + shortJvmExe);

        String uninstallerJarName = getWindowsShortName(uninstallFile);

        String commandFileName = getWindowsShortName(commandFile);

        String swingPath = JRE.getSwingPath();

        String classPath;
        File swingPathFile = new File(swingPath);
        // The Swing path is put on the class path only if it exists on disk; it is quoted because
        // it may contain spaces.
        if (swingPathFile.exists()) {
            classPath = Quote + swingPath + File.pathSeparator + uninstallerJarName + Quote;
        }
        else {
            classPath = Quote + uninstallerJarName + Quote;
        }

        // Produces e.g. `<java> -cp "<cp>" com.valbeza.JExpress.Uninstaller.JUninstall <cmdfile>`.
        return shortJvmExe
            + " "
            + "-cp"
            + " "
            + classPath
            + " "
            + "com.valbeza.JExpress.Uninstaller.JUninstall"
            + " "
            + commandFileName;
	}

    // Write the uninstall commands to the given file.
    void writeUnixCommandFile(File file) {
        try {
            FileOutputStream fileStream = new FileOutputStream(file);
            PrintWriter writer = new PrintWriter(fileStream);

            writer.println("title" + "\t" + packageID);
            writer.println("installdir" + "\t" + appDir);

            // Delete any jexpress launcher menu item files.
            // Get the menus property list.
            // Each item on the list is a PropertyList.
            Properties propertyListProperty = getPropertyList().getPropertyListProperty("menus");

            Enumeration enumeration = propertyListProperty.propertyNames();
            while (enumeration.hasMoreElements()) {
                String property = propertyListProperty.getProperty((String)enumeration.nextElement());
                if (property != null) {
                    PropertyList propList = new PropertyList();
                    propList.fromString(property);
                    String shortName;
                    // Unix launchers are named by shortName, unlike Windows, which uses longName
                    // with spaces removed.
                    shortName = propList.getProperty("shortName");
                    if ((shortName != null) && (shortName.length() > 0)) {
                        writer.println("delfile" + "\t" +
                                       appDir + File.separator + shortName);
                    }
                }
            }

            // Remember to remove the autoupdate exe too.
            if (!installer.getPropertyList().getBooleanProperty("autoupdateNever")) {
                writer.println("delfile" + "\t" +
                               appDir + File.separator + "update");

                // ... and the autoupdate control file.
                writer.println("delfile" + "\t" +
                               appDir + File.separator + "JExpress" + File.separator + "update.control");
            }

            // Delete the uninstall script.
            writer.println("delfile" + "\t" +
                           appDir + File.separator + uninstallLaunchName());

            // delmanifest is written last, after all the explicit file deletes.
            writer.println("delmanifest" + "\t" + appDir);

            writer.close();
            fileStream.close();

        }
        catch (Exception e) {
            installer.logException(this, "Unable to write to " + file.getPath(), e);
        }
    }

    void writeUnixUninstallScript(File commandFile) {

        File uninstallScriptFile = new File(this.appDir, uninstallLaunchName());

        try {

            FileOutputStream fileStream = new FileOutputStream(uninstallScriptFile);
            PrintWriter writer = new PrintWriter(fileStream);

            // Get the canonical path, if possible.
            String uninstallerJarName;
            try {
                uninstallerJarName = uninstallFile.getCanonicalPath();
            }
            catch (Exception e) {
                uninstallerJarName = uninstallFile.getAbsolutePath();
            }

            // Put quotes around the command file name.
            String commandFileName = Quote + commandFile + Quote;
            String jvmExecutable = installer.getProperty("jvmCommandName", "");
            String jvmExe = JRE.getNativeExecutable(jvmExecutable);
            String swingPath = JRE.getSwingPath();
            // The separator is hard-coded as ":" because this runs only on Unix.
            String classPath = Quote +
                swingPath +
                ":" +
                uninstallerJarName + Quote;

            // Run the uninstaller jar file, but make sure the java virtual machine
            // is run as a background process.
			String uninstall = jvmExe + " "
				+ "-cp"
				+ " "
				+ classPath
				+ " "
				+ "com.valbeza.JExpress.Uninstaller.JUninstall"
                + " "
				+ commandFileName
				+ " &";  // have it run in the background

            log.write("uninstall command " + uninstall);

            // Write the java command to a file that the user will use to run the uninstaller.
            writer.println(uninstall);

            writer.close();
            fileStream.close();

            // Make the script executable by its owner.
            Exec.runCommand(new String[] {"chmod", "0744", uninstallScriptFile.getPath()});

        }
        catch (Exception e) {
            installer.logException(this, "Unable to write to " + uninstallScriptFile.getPath(), e);
        }
    }

    /**
     * Tries Java home first, then user.home, then appDir, stopping at the first copy that
     * succeeds. uninstallFile is updated to match each fallback location.
     */
    boolean getUninstallerJar(String filename) {

        boolean uninstallerJarExists = false;

        if (installer.extractFile(filename)) {

            // Copy the uninstaller to the directory specified by the JRE's property, if possible.
            uninstallerJarExists = copyUninstallerJar(filename, javaHomeDir);
            if (!uninstallerJarExists) {

                // If that was unsuccessful, try to copy the uninstaller to the
                // current user's home dir, if possible.
                String userHome = System.getProperty("user.home", "");
                if (userHome.length() > 0) {
                    uninstallerJarExists = copyUninstallerJar(filename, userHome);
                    if (uninstallerJarExists) {
                        uninstallFile = new File(userHome, "JExpressUninstaller.jar");
                    }
                }
            }

            // If that didn't work either, copy it to the installation directory.
            if (!uninstallerJarExists) {
                uninstallerJarExists = copyUninstallerJar(filename, appDir);
                if (uninstallerJarExists) {
                    uninstallFile = new File(appDir, "JExpressUninstaller.jar");
                }
                else {
                    installer.logError("Unable to copy " + filename);
                }
            }
        }
        else {
            installer.logError("Unable to extract file " + filename);
        }

        return uninstallerJarExists;
    }

    boolean copyUninstallerJar(String uninstallerJarSourceName, String destination) {
        boolean copied = false;
        try {
            // Any copy failure is swallowed; the caller only sees false and moves on to the next
            // location.
            FileSystem.copyFile(TempFiles.getFile(uninstallerJarSourceName).getPath(), destination);
            copied = true;
        }
        catch (Exception e) {
        }
        return copied;
    }

    /**
     * Get a name for the uninstall command line that won't include characters not allowed as file
     * names on some operating systems. We'll do this by only referencing the letters of the
     * package name, prefixed with "uninstall".
     */
    String uninstallLaunchName() {

        // Get the upper and lower case letters only.
        CharArrayWriter writer = new CharArrayWriter();
        int char_type;
        for (int i=0; i < this.packageName.length(); i++) {
            char_type = Character.getType(this.packageName.charAt(i));
            if ((char_type == Character.UPPERCASE_LETTER) || (char_type == Character.LOWERCASE_LETTER)) {
                writer.write(this.packageName.charAt(i));
            }
        }
        writer.close();

        return "uninstall" + writer.toString();
    }

    private String getLocalizedString(String name) {
        return JExpressInstaller.getInstaller().getLocalizedString(name);
    }


    public String getName() {
        return "UninstallPanel";
    }

    public UninstallPanel(PropertyList installConfig, Log errorLog) {

        super(installConfig, errorLog);

        this.errorLog = errorLog;

        setLayout(new BorderLayout());

        uninstallNotice = new JLabel(getLocalizedString("SettingUpUninstaller"), SwingConstants.CENTER);
        uninstallNotice.setFont(new Font("BoldFont", Font.BOLD, 14));

        add(uninstallNotice, BorderLayout.CENTER);

        installer = JExpressInstaller.getInstaller();

        // The package ID is the package name and the package version,
        // separated by a space.
        packageName = getPropertyList().getProperty("packageName");
        packageVersion = getPropertyList().getProperty("packageVersion");
        // Same derivation as in setActive, so getWindowsPackageKey works before activation.
        packageID = (packageName + " " + packageVersion).trim();

        windowsOS = new WindowsOS();

        log = new Log("uninstall");

    }

    boolean uninstallDone = false;
    JLabel uninstallNotice;
}
