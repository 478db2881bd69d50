/*
 * Creates launch entries for an installed application: Start menu shortcuts on Windows and
 * executable shell scripts on Unix. addMenus first runs okToAddMenus, which extracts the updater
 * jar when auto-update is enabled and, on Windows, creates the shared WindowsOS helper and makes
 * sure WinCmds.exe is present. It then runs addItems, which turns each serialized entry under the
 * "menus" property into paths, flags and a JVM command prefix and passes them to addMenuItem.
 * addMenuItem substitutes placeholders and dispatches to addWindowsMenuItem or addLaunchScript.
 * When auto-update is enabled, installUpdater copies the updater into the application's JExpress
 * folder and writes update.control, each entry records its console and Swing flags there, and an
 * optional "Update" entry is added last. Because getCommandPrefix and the Windows paths use the
 * windowsOS field, okToAddMenus must run before addItems.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.Updater.UpdatePropertyNames;
import com.valbeza.io.FileSystem;
import com.valbeza.io.JarFile;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Holds no per-item state; each menu entry's settings travel as method arguments, and only the
 * updater properties, the WindowsOS helper and the install-once flag are kept across calls.
 */
public class CustomMenuInstaller implements JExpressConstants, InstallerConstants, InstallPropertyNames, UpdatePropertyNames {

    /**
     * Used to cut the extension from an executable named as a class file, so the java launcher
     * gets a class name.
     */
    final String ClassExtension = ".class";

    /**
     * Placeholder expanded in command-line arguments and JVM parameters; addMenuItem replaces it
     * with the item's start directory, while getCommandPrefix replaces it with the application
     * directory.
     */
    final String AppDirVariable = "[$AppDir]";
    final String JavaHomeVariable = "[$JavaHomeDir]";

    final String Quote = "\"";

    /**
     * Null until installUpdater or saveUpdaterMenuSettings creates it; it mirrors the contents of
     * update.control in the updater directory.
     */
    PropertyList updateProperties = null;

    JExpressInstaller installer;

    Log log, errorLog;

    WindowsOS windowsOS;

    /**
     * Set after the first installUpdater call, even when that call failed, so the updater is
     * copied and configured at most once per instance.
     */
    boolean updaterInstalled = false;

    /**
     * Returns false without adding anything when a required file could not be extracted; the
     * "menus" log is stopped in both cases, so one instance is meant for a single call.
     */
    public boolean addMenus() {
        boolean okToAddMenus = okToAddMenus();
        if (okToAddMenus) {
            addItems();
        }
        log.stopLogging();
        return okToAddMenus;
    }

    /**
     * The updater is installed before any entry is processed because saveUpdaterMenuSettings only
     * writes when it can load the update.control file that installUpdater creates.
     */
    void addItems() {
        if (needUpdater())
            installUpdater();

        int count = 0;

        String applicationDirectory = getApplicationDirectory();
        String packageName = installer.getProperty("packageName", "Java applications");

        // Two prefixes are built once and chosen per entry: the short one passes false for the
        // console flag to JRE.getNativeExecutable, and the long one passes true.
        String shortCommandPrefix = getCommandPrefix(applicationDirectory, getClasspath(), false);
        String longCommandPrefix = getCommandPrefix(applicationDirectory, getClasspath(), true);

        String commandPrefix = shortCommandPrefix;

        String menuSettings, executableFile, commandLineArguments;
        boolean useJava, useJavaConsole, useSwing, updateOnStartup;
        String longName, shortName, iconFilename;

        PropertyList propertyList;
        // Each value under "menus" is itself a serialized PropertyList describing one entry; the
        // key names are only used to look up the values.
        Properties properties = getPropertyList().getPropertyListProperty("menus");
        Enumeration enumeration = properties.propertyNames();
        while (enumeration.hasMoreElements()) {

            // Entries are processed in the order the Properties enumeration yields them, which is
            // not the order in which they were defined.
            menuSettings = properties.getProperty((String)enumeration.nextElement());
            if (menuSettings != null) {

                propertyList = new PropertyList();
                propertyList.fromString(menuSettings);

                longName = propertyList.getProperty("longName", "");
                shortName = propertyList.getProperty("shortName", "");

                useJava = getUseJavaCommandPrefix(propertyList);
                useJavaConsole = getUseJavaConsole(propertyList);
                useSwing = getUseSwing(propertyList);

                executableFile = getExecutableFile(propertyList);
                commandLineArguments = getCommandLineArguments(propertyList);

                iconFilename = propertyList.getProperty("iconFilename");

                // Every entry overwrites the updater's useJavaConsole and useSwing settings, so
                // after the loop update.control holds the flags of the last entry processed.
                if (needUpdater()) {
                    saveUpdaterMenuSettings(useJavaConsole, useSwing);
                    updateOnStartup = getPropertyList().getBooleanProperty("autoupdateEveryStartup");
                    // With update-on-every-start, a Java entry launches the updater class instead
                    // of the program. Forcing Swing on also means addMenuItem skips the classpath
                    // adjustment for these entries.
                    if (updateOnStartup && useJava)
                        useSwing = true;
                }

                if (useJavaConsole)
                    commandPrefix = longCommandPrefix;
                else
                    commandPrefix = shortCommandPrefix;

                // Only the icon's base name is kept and placed under the application directory.
                // For example, "images/app.ico" becomes applicationDirectory + separator +
                // "app.ico".
                String iconPath = "";
                String tempIconFilename;
                if (iconFilename != null && iconFilename.length() > 0) {
                    tempIconFilename = iconFilename.replace('/', File.separatorChar);
                    tempIconFilename = tempIconFilename.replace('\\', File.separatorChar);
                    File jarIconFile = new File(tempIconFilename);
                    iconPath = applicationDirectory+File.separator+jarIconFile.getName();
                }

                // By default an item starts in the application directory; a relative executable
                // with a folder part moves the start directory into that folder.
                String startDirectory = applicationDirectory;
                if (executableFile != null) {
                    executableFile = executableFile.replace('/', File.separatorChar);
                    executableFile = executableFile.replace('\\', File.separatorChar);
                    // The start directory is derived from the entry's own executableFile property,
                    // not from the possibly replaced executableFile variable. With
                    // update-on-every-start, the updater therefore still starts in the real
                    // program's folder.
                    String fullExecutable = propertyList.getProperty("executableFile", "");
                    fullExecutable = fullExecutable.replace('/', File.separatorChar);
                    fullExecutable = fullExecutable.replace('\\', File.separatorChar);

                    // a drive letter or a leading separator means an absolute path
                    if (fullExecutable.indexOf(':') == 1 || fullExecutable.indexOf(File.separatorChar) == 0) {
                        // An absolute executable has no start directory. addMenuItem then replaces
                        // [$AppDir] in the arguments with an empty string.
                        startDirectory = "";
                        log.write("executableFile contains the full path "+fullExecutable);
                    } else {
                        // Example: "bin/tool.exe" gives the start directory
                        // applicationDirectory/bin, and the executable is cut down to "tool.exe".
                        // A value without a separator leaves both unchanged.
                        int lastSep = fullExecutable.lastIndexOf(File.separator);
                        if (lastSep != -1) {
                            fullExecutable = fullExecutable.substring(0, lastSep);
                            startDirectory = applicationDirectory+File.separator+fullExecutable;

                            lastSep = executableFile.lastIndexOf(File.separator);
                            if (lastSep != -1)
                                executableFile = executableFile.substring(lastSep+1);
                        }
                    }
                }

                // The package name also serves as the menu folder for every item; no command-line
                // type is supplied.
                log.write("add menu item "+packageName);
                addMenuItem(packageName, commandPrefix, applicationDirectory, startDirectory, longName, shortName, useJava, useJavaConsole, useSwing, executableFile, commandLineArguments, "", iconPath);
            }

            // Yields between entries so that other threads, such as the installer's UI, can run
            // during a long loop.
            Thread.yield();
        }

        if (needUpdater()) {
            // The on-demand update item is added after all other entries, in the same menu folder.
            createUpdateOnDemandMenu(packageName);
        }
    }

    /**
     * Failure to extract the updater jar or WinCmds.exe aborts all menu creation. An earlier
     * failure skips the Windows checks, so windowsOS stays null in that case.
     */
    boolean okToAddMenus() {
        boolean okToAddMenus = true;

        if (needUpdater()) {
            okToAddMenus = installer.extractFile(getUpdaterJarFilename());
            if (!okToAddMenus)
                JExpressInstaller.getInstaller().logError("unable to extract "+getUpdaterJarFilename());
        }

        if (okToAddMenus && OS.isWindows()) {
            windowsOS = new WindowsOS();

            File winCmdsFile = TempFiles.getFile("WinCmds.exe");
            // A WinCmds.exe already present in the temporary folder is accepted even if extraction
            // reports failure.
            okToAddMenus = installer.extractFile(winCmdsFile.getPath()) || winCmdsFile.exists();
            if (!okToAddMenus)
                JExpressInstaller.getInstaller().logError("unable to extract "+winCmdsFile.getPath());
        }

        return okToAddMenus;
    }

    /**
     * Every string argument must be non-null, because each one is trimmed below. Placeholders are
     * expanded first, then the class extension and classpath are adjusted, and the item is
     * dispatched to Windows (needs a long name) or to Unix (needs a short name).
     */
    void addMenuItem(String menuFolder, String commandPrefix, String installDirectory, String startDirectory, String longName, String shortName, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String executableFile, String commandLineArguments, String commandLineType, String iconFilename) {

        if (commandLineArguments != null) {
            int appDirIndex = commandLineArguments.indexOf(AppDirVariable);
            // Each pass rebuilds the string and searches again from the start until no placeholder
            // is left. For example, "-d [$AppDir]/data" with start directory "C:\App" becomes "-d
            // C:\App/data".
            while (appDirIndex != -1) {
                commandLineArguments = commandLineArguments.substring(0, appDirIndex) + startDirectory + commandLineArguments.substring(appDirIndex + AppDirVariable.length());
                appDirIndex = commandLineArguments.indexOf(AppDirVariable);
            }

            int javaHomeIndex = commandLineArguments.indexOf(JavaHomeVariable);
            while (javaHomeIndex != -1) {
                String javaHome = JRE.getJavaHome();
                // A trailing separator is dropped so that "[$JavaHomeDir]/bin" does not produce a
                // doubled separator; for example, "/opt/jdk/" becomes "/opt/jdk".
                if (javaHome.endsWith(File.separator))
                    javaHome = javaHome.substring(0, javaHome.lastIndexOf(File.separator));
                commandLineArguments = commandLineArguments.substring(0, javaHomeIndex) + javaHome + commandLineArguments.substring(javaHomeIndex + JavaHomeVariable.length());
                javaHomeIndex = commandLineArguments.indexOf(JavaHomeVariable);
            }

            // Backslashes become the platform separator, which only changes anything where the
            // separator is '/'; forward slashes are left as written.
            commandLineArguments = commandLineArguments.replace('\\', File.separatorChar);
        }

        // a java launcher takes the class name without the .class extension
        if (useJavaCommandPrefix && executableFile != null && executableFile.indexOf(ClassExtension) != -1) {
            // The check is case-insensitive and searches the whole prefix, classpath included. If
            // "jre" or "java" appears, "Main.class" is passed as "Main".
            String commandPrefixTest = commandPrefix.toLowerCase();
            int javaIndex = commandPrefixTest.indexOf("jre");
            if (javaIndex < 0)
                javaIndex = commandPrefixTest.indexOf("java");
            if (javaIndex >= 0)
                executableFile = executableFile.substring(0, executableFile.lastIndexOf(ClassExtension));
        }

        // Applies only when the classpath is exactly "." and Swing is off; an empty or null result
        // from JRE.adjustJreClasspath keeps the original prefix.
        if (commandPrefix.indexOf("-cp \".\" ") != -1 && !useSwing) {
            boolean useJavaLib = true;
            String newCommandPrefix = JRE.adjustJreClasspath(commandPrefix, startDirectory, useJavaLib, useSwing);
            if (newCommandPrefix != null && newCommandPrefix.length() > 0)
                commandPrefix = newCommandPrefix;
        }

        // A trailing space guarantees that addLaunchScript, which appends the executable directly
        // to the prefix, keeps the two words apart.
        if (!commandPrefix.endsWith(" "))
            commandPrefix += " ";

        menuFolder = menuFolder.trim();
        installDirectory = installDirectory.trim();
        startDirectory = startDirectory.trim();
        longName = longName.trim();
        shortName = shortName.trim();
        iconFilename = iconFilename.trim();
        iconFilename = iconFilename.replace('/', File.separatorChar);
        iconFilename = iconFilename.replace('\\', File.separatorChar);
        executableFile = executableFile.trim();
        executableFile = executableFile.replace('/', File.separatorChar);
        executableFile = executableFile.replace('\\', File.separatorChar);
        commandLineArguments = commandLineArguments.trim();

        log.write("OS name is "+System.getProperty("os.name"));
        log.write("Menu item long name is "+longName);
        log.write("Menu item short name is "+shortName);

        // An empty long name produces no Windows entry, just as an empty short name produces no
        // Unix script below.
        if (OS.isWindows() && longName.length() > 0) {
            if (iconFilename != null && iconFilename.length() > 0) {
                File iconFile = new File(iconFilename);
                // The icon is extracted into the start directory, but the same path is checked
                // again afterwards. It is found only when that directory holds the icon; otherwise
                // the item gets no icon.
                if (!iconFile.exists()) {
                    extractIconFile(iconFile, new File(startDirectory));
                    iconFile = new File(iconFilename);
                    if (!iconFile.exists()) {
                        iconFilename = "";
                    }
                }
            }
            addWindowsMenuItem(menuFolder, commandPrefix, installDirectory, startDirectory, longName, useJavaCommandPrefix, useJavaConsole, useSwing, executableFile, commandLineArguments, iconFilename);
        }

        if (OS.isUnix() && (shortName.length() > 0)) {
            addLaunchScript(menuFolder, commandPrefix, startDirectory, longName, shortName, useJavaCommandPrefix, useJavaConsole, useSwing, executableFile, commandLineArguments);
        }

        if (!OS.isUnix() && !OS.isWindows())
            log.write("OS isn't Windows or Unix");
    }

    /**
     * First tries a per-item copy of startapp.exe, configured by a properties file, as the
     * shortcut target. Any failure on that route leaves tryOldStyle true, and a direct shortcut
     * built from the prefix and executable is created instead.
     */
    void addWindowsMenuItem(String menuFolder, String commandPrefix, String installDirectory, String startDirectory, String menuName, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String executableFile, String commandLineArguments, String iconFilename) {

        boolean tryOldStyle = true;

        log.write("    menu name "+menuName);
        log.write("  install dir "+installDirectory);
        log.write("    start dir "+startDirectory);
        log.write("     use Java "+String.valueOf(useJavaCommandPrefix));
        log.write("  use console "+String.valueOf(useJavaConsole));
        log.write("    use Swing "+String.valueOf(useSwing));
        log.write("   cmd prefix "+commandPrefix);
        log.write("   executable "+executableFile);
        log.write("     cmd args "+commandLineArguments);
        log.write("    icon file "+iconFilename);

        // startapp.exe is taken from the temporary folder, or extracted from resources when it is
        // absent there; a null file sends the item down the direct-shortcut route.
        File startAppFile = null;
        try {
            startAppFile = TempFiles.getFile("startapp.exe");
            if (startAppFile != null && !startAppFile.exists()) {
                if (!LangUtilities.getResourceAsFile(startAppFile.getPath()))
                    startAppFile = null;
            }
        } catch (Exception x) {
            log.write("using old style menus because "+"startapp.exe"+" doesn't exist ");
        }

        // Only Java entries use the launcher; other executables always get a direct shortcut.
        if (useJavaCommandPrefix) {
            if (startAppFile != null && startAppFile.exists()) {

                String justMenuName = menuName;
                int nextSpace = justMenuName.indexOf(" ");
                // Every space is removed, so "My App" names the launcher MyApp.exe and its
                // settings JExpress/MyApp.properties.
                while (nextSpace > -1) {
                    justMenuName = justMenuName.substring(0, nextSpace) + justMenuName.substring(nextSpace+1);
                    nextSpace = justMenuName.indexOf(" ");
                }

                try {
                    boolean okToPatch = true;

                    File executableLauncherFile = new File(installDirectory, justMenuName+".exe");
                    String exeFilename = executableLauncherFile.getPath();
                    String startAppCmdLineArgs, cmdLineArgs;
                    // If the launcher path plus the arguments exceed 120 characters, the arguments
                    // go into the properties file and the shortcut passes none. For example, a
                    // 40-character path with 90 characters of arguments gives 131, so the
                    // properties file carries them.
                    int maxCmdLineLength = 120;
                    // arguments that would make the shortcut's command line too long go into the launcher's properties
                    String cmdString = exeFilename + " " + commandLineArguments;
                    if (cmdString.length() <= maxCmdLineLength) {
                        cmdLineArgs = commandLineArguments;
                        startAppCmdLineArgs = "";
                    } else {
                        cmdLineArgs = "";
                        startAppCmdLineArgs = commandLineArguments;
                    }

                    // Each menu item gets its own copy of the launcher in the install directory.
                    FileSystem.copyFile(startAppFile, executableLauncherFile);

                    // The returned name is relative to the install directory; null means the file
                    // could not be written, and the launcher route is then abandoned.
                    String propertiesFilename = createPropertiesFile(commandPrefix, installDirectory, startDirectory, menuName, useJavaCommandPrefix, useJavaConsole, useSwing, executableFile, startAppCmdLineArgs, justMenuName);

                    if (okToPatch && propertiesFilename != null) {
                        log.write("    creating the launcher "+propertiesFilename);

                        // The patcher does its work in its constructor; errors are reported
                        // through errorLog, and exceptions fall into the catch below.
                        new StartAppPatcher(errorLog, exeFilename, propertiesFilename);

                    } else {
                        if (okToPatch)
                            log.write("    unable to create launcher");
                        okToPatch = false;
                    }

                    if (okToPatch) {
                        log.write("  menu folder "+menuFolder);
                        log.write("    menu item "+menuName);
                        log.write("  install dir "+installDirectory);
                        log.write("   executable "+executableLauncherFile.getName());
                        log.write("    icon file "+iconFilename);
                        // The shortcut names only the launcher file and passes the install
                        // directory as its directory argument. The direct route is used only if
                        // WindowsOS reports failure.
                        tryOldStyle = !windowsOS.addMenuItem(menuFolder, menuName, installDirectory, executableLauncherFile.getName(), cmdLineArgs, "", iconFilename);
                    }
                } catch (Exception x) {
                }
            }
        }

        if (tryOldStyle) {
            // The direct shortcut uses the start directory, not the install directory, and
            // receives the full argument string whatever its length.
            if (!windowsOS.addMenuItem(menuFolder, menuName, startDirectory, useJavaCommandPrefix, useJavaConsole, useSwing, commandPrefix, executableFile, commandLineArguments, "", iconFilename))
                log.write(WindowsOS.getLastError());
        }
    }

    /**
     * Writes programName, execFilename, args and startDir, as computed by WindowsOS, into
     * installDirectory/JExpress/<justMenuName>.properties. Returns that relative path, or null if
     * writing failed.
     */
    String createPropertiesFile(String commandPrefix, String installDirectory, String startDirectory, String menuName, boolean useJava, boolean useJavaConsole, boolean useSwing, String executableFile, String commandLineArguments, String justMenuName) {

        String propertiesFilename;
        String execProperty = windowsOS.getExecutable(startDirectory, useJava, useJavaConsole, useSwing, commandPrefix, executableFile);
        String argsProperty, startDefaultedArgs;

        startDefaultedArgs = commandLineArguments;
        argsProperty = windowsOS.getArguments(startDirectory, useJava, useJavaConsole, useSwing, commandPrefix, executableFile, startDefaultedArgs);

        if (executableFile.indexOf(' ') != -1 && !executableFile.startsWith(Quote))
            executableFile = Quote+executableFile+Quote;

        log.write(" product name "+menuName);
        log.write("   executable "+execProperty);
        log.write("     cmd args "+argsProperty);

        PropertyList props = new PropertyList();
        props.setProperty("programName", menuName);
        props.setProperty("execFilename", execProperty);
        props.setProperty("args", argsProperty);
        props.setProperty("startDir", startDirectory);

        // mkdirs reports nothing on failure; a missing directory shows up as an exception when the
        // file is opened and results in a null return.
        File propertiesDirectory = new File(installDirectory, "JExpress");
        propertiesDirectory.mkdirs();

        propertiesFilename = "JExpress" + File.separator + justMenuName + ".properties";
        File propertiesFile = new File(installDirectory, propertiesFilename);

        try {
            FileOutputStream out = new FileOutputStream(propertiesFile);
            props.save(out, "Menu for "+menuName);
            out.close();
        } catch (Exception x) {
            propertiesFilename = null;
        }

        return propertiesFilename;
    }

    /**
     * Looks for the icon first in "<safePackageName>Jex.jar" inside saveDirectory, then among the
     * installer's resources. Returns false only when both fail.
     */
    boolean extractIconFile(File iconFile, File saveDirectory) {
        JarFile jarFile = null;
        boolean extracted = true;
        String jarFilename = installer.getProperty("safePackageName")+"Jex"+"."+"jar";
        try {
            jarFile = new JarFile(saveDirectory, jarFilename);
            jarFile.unarchiveFileToDirectory(iconFile.getName(), saveDirectory);
            jarFile.close();
            jarFile = null;
            log.write(iconFile.getName()+" extracted from "+jarFilename+" to "+saveDirectory);
        } catch (Exception x) {
            boolean extractedResource = installer.getResourceAsFile(iconFile.getName(), saveDirectory.getPath());
            if (extractedResource) {
                log.write(iconFile.getName()+" extracted from resources to "+saveDirectory);
            } else {
                String message = "Unable to extract "+iconFile.getName()+" from "+jarFilename;
                extracted = false;
            }
        }
        // jarFile is still set here only when an exception occurred after the jar was opened, so
        // it is closed on that path too.
        if (jarFile != null) {
            try {
                jarFile.close();
            } catch (Exception x){}
            jarFile = null;
        }
        return extracted;
    }

    /**
     * Writes a two-line script named after the short name in the start directory: a cd into that
     * directory followed by the full command, with " $*" appended so that the script's own
     * arguments are passed on.
     */
    void addLaunchScript(String menuFolder, String commandPrefix, String startDirectory, String longName, String shortName, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String executableFile, String commandLineArguments) {

        if (useJavaCommandPrefix) {
            executableFile = commandPrefix+executableFile;
        }

        // A prefixed Java command already starts with a quote from getCommandPrefix and is left as
        // is. A plain executable such as "my tool" with a space becomes "\"my tool\"".
        if (executableFile.indexOf(' ') != -1 && !executableFile.startsWith(Quote))
            executableFile = Quote+executableFile+Quote;

        String oldCommand = executableFile + " " + commandLineArguments;
        // Unlike the Windows path, the classpath adjustment here runs for every script and passes
        // false for the Java-library flag.
        String command = JRE.adjustJreClasspath(oldCommand, startDirectory, false, useSwing) + " $*";

        log.write("    menu name "+shortName);
        log.write("    start dir "+startDirectory);
        log.write("     use Java "+String.valueOf(useJavaCommandPrefix));
        log.write("  use console "+String.valueOf(useJavaConsole));
        log.write("    use Swing "+String.valueOf(useSwing));
        log.write("   cmd prefix "+commandPrefix);
        log.write("   executable "+executableFile);
        log.write("     cmd args "+commandLineArguments);
        log.write("      command "+command);

        // pick a script name that doesn't clash with an existing directory
        int max = 100;
        int count = 0;
        File scriptFile = new File(startDirectory, shortName);
        while (scriptFile.exists() && scriptFile.isDirectory() && count < max) {
            scriptFile = new File(startDirectory, shortName+String.valueOf(count));
            count++;
        }

        FileOutputStream stream;
        try {
            stream = new FileOutputStream(scriptFile);
            PrintWriter writer = new PrintWriter(stream);
            writer.println("cd "+(startDirectory.indexOf(' ') != -1 ? Quote+startDirectory+Quote : startDirectory));
            writer.println(command);
            writer.close();
            stream.close();
            // Mode 0744 lets the owner run the script and lets others read it.
            Exec.runCommand(new String[] {"chmod", "0744", scriptFile.getPath()});
        } catch (Exception x) {
            // Failures, including a name that is still a directory after 100 tries, are logged
            // through the installer and leave no script.
            installer.logException(this, "Unable to create script", x);
        }
    }

    /**
     * The updater is needed unless the install properties explicitly set autoupdateNever.
     */
    boolean needUpdater() {
        return (!getPropertyList().getBooleanProperty("autoupdateNever"));
    }

    /**
     * Runs only when autoupdateOnDemand is set. Adds a Java item named "Update <package>" with the
     * script name "update", which runs the updater class from the updater jar with Swing on and no
     * console.
     */
    void createUpdateOnDemandMenu(String packageName) {
        boolean createUpdateOnDemand = installer.getPropertyList().getBooleanProperty("autoupdateOnDemand");
        if (createUpdateOnDemand) {
            String applicationDirectory = getApplicationDirectory();
            String commandPrefix = getCommandPrefix(applicationDirectory, getUpdaterClasspath());
            String longName = "Update "+packageName;
            String shortName = "update";

            boolean useJava = true;
            boolean useSwing = true;
            boolean useJavaConsole = false;

            String updateExec = "com.valbeza.JExpress.Updater.JUpdate";
            String updateArgs = getUpdateOnDemandCommandLineArguments();

            File jexDir = new File(applicationDirectory, "JExpress");
            jexDir.mkdirs();
            String programUpdateIconFilename = "jexupd.ico";
            // The icon is taken from the copied updater jar in the JExpress folder. Its path is
            // used even if extraction fails, in which case addMenuItem looks for it in the
            // application directory and otherwise leaves the item without an icon.
            try {
                JarFile jarFile = new JarFile(jexDir, "JExpressUpdater"+"."+"jar");
                jarFile.unarchiveFileToDirectory(programUpdateIconFilename, jexDir);
                jarFile.close();
            } catch (Exception x) {
                log.write("unable to get icon file "+programUpdateIconFilename+" from "+jexDir.getPath()+"JExpressUpdater"+"."+"jar");
            }
            String iconFilename = programUpdateIconFilename;
            iconFilename = jexDir.getPath()+File.separator+iconFilename;

            addMenuItem(packageName, commandPrefix, applicationDirectory, applicationDirectory, longName, shortName, useJava, useJavaConsole, useSwing, updateExec, updateArgs, "", iconFilename);
        }
    }

    /**
     * Writes only when update.control loads, so it updates an existing file and never creates one.
     */
    void saveUpdaterMenuSettings(boolean useJavaConsole, boolean useSwing) {
        File directory = getUpdaterDir();
        if (updateProperties == null)
            updateProperties = new PropertyList();
        if (loadUpdatePropertyList(directory)) {
            updateProperties.setBooleanProperty("useJavaConsole", useJavaConsole);
            updateProperties.setBooleanProperty("useSwing", useSwing);
            saveUpdatePropertyList(directory);
        }
    }

    /**
     * Copies the updater jar from the temporary folder into applicationDirectory/JExpress and
     * loads any existing update.control, seeding an empty user name and password if there is none.
     * It then maps the install settings onto the updater's property names and saves the file.
     */
    void installUpdater() {

        if (!updaterInstalled) {

            try {
                File sourceFile = TempFiles.getFile(getUpdaterJarFilename());
                File directory = getUpdaterDir();

                directory.mkdirs();
                FileSystem.copyFile(sourceFile.getPath(), directory.getPath());

                updateProperties = new PropertyList();
                boolean loaded = loadUpdatePropertyList(directory);
                if (!loaded) {
                    updateProperties.setProperty("userName", "");
                    updateProperties.setProperty("password", "");
                }

                // Only the image file's base name is stored; the updater is given no directory for
                // it.
                File installImageFile = new File(getPropertyList().getProperty("installImageFilename", "jexupd.jpg"));
                updateProperties.setProperty("packageName", getPropertyList().getProperty("packageName"));
                updateProperties.setProperty("updateImageFilename", installImageFile.getName());
                updateProperties.setProperty("updateImagePosition", getPropertyList().getProperty("installImagePosition", "North"));
                updateProperties.setProperty("updateButtonsPosition", getPropertyList().getProperty("installButtonsPosition", "South"));
                updateProperties.setBooleanProperty("nativeLookAndFeel", getPropertyList().getBooleanProperty("nativeLookAndFeel", true));
                updateProperties.setBooleanProperty("metalLookAndFeel", getPropertyList().getBooleanProperty("metalLookAndFeel", false));
                updateProperties.setProperty("jvmParameters", getPropertyList().getProperty("installJvmParameters", ""));
                updateProperties.setProperty("userClasspath", getPropertyList().getProperty("installUserClasspath", ""));
                updateProperties.setProperty("customBeforeUpdate", getPropertyList().getProperty("customBeforeUpdate", ""));
                updateProperties.setProperty("customAfterGetFileList", getPropertyList().getProperty("customAfterGetFileList", ""));
                updateProperties.setProperty("customAfterFilesCompared", getPropertyList().getProperty("customAfterFilesCompared", ""));
                updateProperties.setProperty("customAfterFilesDownloaded", getPropertyList().getProperty("customAfterFilesDownloaded", ""));
                updateProperties.setProperty("customAfterUpdate", getPropertyList().getProperty("customAfterUpdate", ""));
                updateProperties.setProperty("textFileExtensions", getPropertyList().getProperty("textFileExtensions", ""));
                saveUpdatePropertyList(directory);

            } catch (Exception x) {
                installer.logException(this, "Unable to install auto-update.", x);
            }

            updaterInstalled = true;
        }
    }

    private boolean loadUpdatePropertyList() {
        return loadUpdatePropertyList(getUpdaterDir());
    }

    /**
     * Returns true only when update.control was opened and fully loaded; a missing file or a read
     * error gives false and may leave some properties partly loaded.
     */
    private boolean loadUpdatePropertyList(File directory) {
        boolean loaded = false;

        try {
            FileInputStream in = new FileInputStream(updatePropertiesFilename(directory));
            if (in != null) {
                updateProperties.load(in);
                in.close();
                loaded = true;
            }
        } catch (Exception x) {
            loaded = false;
        }

        return loaded;
    }

    public boolean saveUpdatePropertyList() {
        return saveUpdatePropertyList(getUpdaterDir());
    }

    /**
     * Overwrites update.control in the given directory with the current updateProperties. A write
     * failure is logged and returns false rather than throwing.
     */
    public boolean saveUpdatePropertyList(File directory) {
        boolean saved;
        int count = 0;
        String filename;
        filename = updatePropertiesFilename(directory);

        try {
            FileOutputStream out = new FileOutputStream(filename);
            updateProperties.save(out, "JExpress Update Properties");
            out.close();
            saved = true;
        } catch (Exception x) {
            saved = false;
            log.write("unable to save update properties "+filename);
        }

        return saved;
    }

    private File getUpdaterDir() {
        File directory = null;
        try {
            directory = new File(getApplicationDirectory(), "JExpress");
        } catch (Exception x) {
            installer.logException(this, "Unable to install auto-update.", x);
        }
        return directory;
    }

    private String updatePropertiesFilename(File directory) {
        return new File(directory, "update.control").getPath();
    }

    /**
     * Builds the prefix that does not use the console.
     */
    private String getCommandPrefix(String applicationDirectory, String classpath) {
        int count = 0;
        return getCommandPrefix(applicationDirectory, classpath, false);
    }

    /**
     * Produces a prefix of the form quoted executable, JVM parameters, then -cp with the quoted
     * classpath and a trailing space. For example: "\"C:\\PROGRA~1\\Java\\bin\\javaw.exe\"
     * -Xmx256m -cp \"app.jar\" ".
     */
    private String getCommandPrefix(String applicationDirectory, String classpath, boolean useJavaConsole) {

        String nativeExecutable;
        String jvmCommandName = installer.getProperty("jvmCommandName", "");
        String javaHome = JRE.getJavaHome();
        if (!javaHome.endsWith(File.separator))
            javaHome += File.separator;

        log.write("jvm command name is "+jvmCommandName);
        log.write("javaHome is "+javaHome);

        nativeExecutable = JRE.getNativeExecutable(jvmCommandName, useJavaConsole);

        log.write("executable is "+nativeExecutable);

        // On Windows the short form of the path is used when one is available, so that the
        // executable path has no spaces; an empty or null result keeps the long path.
        if (OS.isWindows()) {
            String noSpaces = windowsOS.getAncientShortPath(nativeExecutable);
            if (noSpaces != null && noSpaces.length() > 0)
                nativeExecutable = noSpaces;
        }

        String jvmParameters = installer.getProperty("installJvmParameters", "");
        if (jvmParameters.length() > 0) {

            // A trailing space is added so that the parameters stay separate from the "-cp" that
            // follows.
            if (!jvmParameters.endsWith(" "))
                jvmParameters += " ";

            int appDirIndex = jvmParameters.indexOf(AppDirVariable);
            while (appDirIndex != -1) {
                // Here [$AppDir] becomes the application directory, not the item's start
                // directory.
                jvmParameters = jvmParameters.substring(0, appDirIndex) + applicationDirectory + jvmParameters.substring(appDirIndex + AppDirVariable.length());
                appDirIndex = jvmParameters.indexOf(AppDirVariable);
            }

            int javaHomeIndex = jvmParameters.indexOf(JavaHomeVariable);
            while (javaHomeIndex != -1) {
                // The trailing separator added above is removed when the first [$JavaHomeDir] is
                // found, so every occurrence gets the same trimmed home.
                if (javaHome.endsWith(File.separator))
                    javaHome = javaHome.substring(0, javaHome.lastIndexOf(File.separator));
                jvmParameters = jvmParameters.substring(0, javaHomeIndex) + javaHome + jvmParameters.substring(javaHomeIndex + JavaHomeVariable.length());
                javaHomeIndex = jvmParameters.indexOf(JavaHomeVariable);
            }
        }

        return Quote+nativeExecutable+Quote+" "+jvmParameters+"-cp "+Quote+classpath+Quote+" ";
    }

    String getClasspath() {
        String classpath;

        // With update-on-every-start, the entries launch the updater class, so only the updater
        // jar is put on the classpath.
        if (getPropertyList().getBooleanProperty("autoupdateEveryStartup")) {
            classpath = getUpdaterClasspath();
            log.write("classpath with auto-update is "+classpath);
        } else {
            classpath = installer.getUserClasspath();
            log.write("classpath is "+classpath);
        }

        return classpath;
    }

    String getUpdaterClasspath() {
        // The path is relative, so it resolves against whatever directory the launched command
        // starts in.
        return "."+File.separator+"JExpress"+File.separator+getUpdaterJarFilename();
    }

    /**
     * Returns the application directory in a form usable as one command-line word: the short path
     * on Windows, and quoted if a space remains.
     */
    String getCurrentDir() {
        String currentDir = getApplicationDirectory();
        if (OS.isWindows())
            currentDir = windowsOS.getAncientShortPath(currentDir);
        if (currentDir.indexOf(" ") != -1)
            currentDir = "\""+currentDir+"\"";
        return currentDir;
    }

    boolean getUseJavaCommandPrefix(PropertyList propertyList) {
        return propertyList.getBooleanProperty("useJavaCommandPrefix");
    }

    boolean getUseJavaConsole(PropertyList propertyList) {
        return propertyList.getBooleanProperty("useJavaConsole", false);
    }

    boolean getUseSwing(PropertyList propertyList) {
        // Swing defaults to on when an entry does not specify it.
        return propertyList.getBooleanProperty("useSwing", true);
    }

    /**
     * Update-on-every-start applies to an entry only when the global flag is set and the entry
     * itself is launched through Java.
     */
    boolean autoupdateEveryStartup(PropertyList propertyList) {
        return getPropertyList().getBooleanProperty("autoupdateEveryStartup") && getUseJavaCommandPrefix(propertyList);
    }

    String getExecutableFile(PropertyList propertyList) {
        String executableFile;

        // For such entries the updater class takes the executable's place, and the real executable
        // travels in the arguments built below.
        if (autoupdateEveryStartup(propertyList)) {
            executableFile = "com.valbeza.JExpress.Updater.JUpdate";
        } else {
            executableFile = propertyList.getProperty("executableFile", "");
        }

        return executableFile;
    }

    String getCommandLineArguments(PropertyList propertyList) {
        String commandLineArguments;

        if (autoupdateEveryStartup(propertyList)) {
            commandLineArguments = getUpdateEveryStartupCommandLineArguments(propertyList);
        } else {
            commandLineArguments = propertyList.getProperty("commandLineArguments", "");
        }

        return commandLineArguments;
    }

    /**
     * Produces the quoted-if-needed application directory followed by the quoted download location
     * with "/updates" appended, adding a slash first when downloadUrl lacks one.
     */
    String getUpdateOnDemandCommandLineArguments() {
        String updatesUrl = installer.getProperty("downloadUrl");
        if (!updatesUrl.endsWith("/"))
            updatesUrl += "/";
        updatesUrl += "updates";
        String cmdLineArgs = getCurrentDir()+" "+"\""+updatesUrl+"\"";
        return cmdLineArgs;
    }

    String getUpdateEveryStartupCommandLineArguments(PropertyList propertyList) {
        // The updater receives the application directory, the updates location, then the real
        // executable and its arguments, each in quotes. An unset executable or arguments property
        // appears as the text "null" inside its quotes.
        String commandLineArguments = getUpdateOnDemandCommandLineArguments()+" "+"\""+propertyList.getProperty("executableFile")+"\""+" "+"\""+propertyList.getProperty("commandLineArguments")+"\"";
        return commandLineArguments;
    }

    String getUpdaterJarFilename() {
        return "JExpressUpdater"+"."+"jar";
    }

    String getApplicationDirectory() {
        return installer.getProperty("applicationDirectory");
    }

    PropertyList getPropertyList() {
        return installer.getPropertyList();
    }

    /**
     * The "menus" log opened here stays open until addMenus stops it.
     */
    CustomMenuInstaller(JExpressInstaller installer, Log errorLog) {
        this.installer = installer;
        this.errorLog = errorLog;
        this.log = new Log("menus");
    }
}
