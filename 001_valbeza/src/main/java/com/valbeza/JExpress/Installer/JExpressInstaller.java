/*
 * Runs an installation as a Swing panel. The constructor picks a start directory and a temporary
 * directory, opens the installer and error logs, loads the jex.control property list, and builds a
 * layout with a logo image beside an InstallWizard. Files are fetched by getFileStream. Outside
 * the applet version it first tries a local resource, then resolves the name against the control
 * URL and retries up to five times. A static field holds the latest instance for getInstaller, and
 * every step uses the shared status, logging and locale helpers. exit stops the logs, copies them
 * back to the start directory, deletes temporary files and ends the JVM.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.JExpressStatusLog;
import com.valbeza.io.FileSystem;
import com.valbeza.io.JarFile;
import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.OS;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.TextDisplayable;
import com.valbeza.ui.UiUtilities;
import com.valbeza.util.DataFinder;
import com.valbeza.util.PathEnumeration;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Acts as the content panel and as the TextDisplayable handed to both logs through
 * setStatusDisplay.
 */
public class JExpressInstaller extends JPanel implements JExpressConstants,
                                                         InstallPropertyNames,
                                                         TextDisplayable
{

    /**
     * Set at the start of the constructor, so getInstaller returns this instance even if later
     * setup fails.
     */
    static JExpressInstaller installer = null;

    final String Quote = "\"";
    final String Dot = ".";
    /**
     * A compile-time false, so debug and debugShowStream print nothing.
     */
    final boolean debugging = false;

    LocaleTranslator locale;

    /**
     * Base URL that relative file names are resolved against in getFileStream. installingFromFiles
     * calls startsWith on it, so it must be non-null there.
     */
    String controlUrl = null;
    /**
     * When true, getFileStream skips the resource lookup and goes straight to the URL, and exit
     * deletes JExpressInstaller.jar from the working directory.
     */
    boolean appletVersion = false;
    boolean statusEnabled = false;
    File swingDirectory;
    Log log = null;
    Log errorLog = null;
    /**
     * Nothing in this class assigns it. While it is null, setStatus only logs and getStatus
     * returns an empty string.
     */
    JLabel status = null;
    /**
     * Chosen by setTempDirectory. It can be the working directory itself, in which case
     * createdTempDir stays false.
     */
    String tempDirectory = null;
    String startDirectory = null;
    InstallWizard installWizard = null;
    PropertyList properties = null;
    /**
     * Holds the last answer from showInstallButton and is returned as-is while installWizard is
     * null.
     */
    boolean showInstallNowButton = true;
    /**
     * Set when _createTempDirectory makes a tmpjex directory. deleteTemporaryFiles then also
     * removes that directory.
     */
    boolean createdTempDir = false;
    /**
     * Holds the inner panel from createLogoPanel, before the bevel wrapper is applied.
     */
    JPanel logoPanel;

    /**
     * Replaces the property list with a fresh one and loads jex.control into it. The result counts
     * as configured only if a non-empty packageName was read. Defaults, look and feel, language
     * and native JVM settings are applied only in that case; on false the constructor reports the
     * error and exits.
     */
    private boolean configureProperties(String url) {
        boolean configured = false;

        logToInstaller("about to load properties");
        // Must exist before loadPropertyList runs, because that method loads into this field.
        properties = new PropertyList();

        if (loadPropertyList(url)) {
            String name = properties.getProperty("packageName", "");
            if ((name!=null) && (name.length() > 0)) {
                configured = true;
            }
        }
        if (configured) {
            logToInstaller("properties loaded");
            // initialize defaults
            properties.setProperty("startDirectory", startDirectory);
            properties.setProperty("tempDirectory", tempDirectory);

            // look and feel
            if (properties.getBooleanProperty("metalLookAndFeel", false)) {
                try {
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                }
                catch (Exception e) {
                    logToInstaller("Unable to set metal UI");
                }
            }

            // An empty value leaves the translator's language as it was.
            String language = properties.getProperty("defaultLanguage", "english");
            if ((language != null) && (language.length() > 0)) {
                locale.setDefaultLanguage(language);
            }

            setNativeJvmSettings();
        }

        logToInstaller("exiting configureProperties");
        return configured;
    }

    /**
     * Must run after configureProperties, since it reads properties, and createPanel creates the
     * installWizard that the silent branch uses. For a silent install, an applicationDir that
     * names an existing regular file is read as a property list, and its applicationDirectory
     * replaces applicationDir. A missing value or an unreadable file falls back to an interactive
     * install. A directory or a path that does not exist is used directly as the application
     * directory.
     */
    private void configureInstaller(boolean silentInstall, String applicationDir, String extraParameters) {
        setTextFileExtensions();
        createPanel();
        if (silentInstall) {
            File configFile = new File(applicationDir);

            if (!configFile.isDirectory() && configFile.exists()) {
                String dir = null;
                PropertyList props = getSilentInstallDirectory(configFile);
                if (props != null) {
                    dir = props.getProperty("applicationDirectory");
                    if ((dir != null) && (dir.length() > 0)) {
                        // Records the config file name in the properties. installType is copied
                        // only when it is non-empty.
                        properties.setProperty("silentConfigFilename", applicationDir);
                        logToInstaller("silentConfigFilename" + " " + applicationDir);
                        applicationDir = dir;
                        String type = props.getProperty("installType", "");
                        if ((type != null) && (type.length() > 0)) {
                            properties.setProperty("installType", type);
                            logToInstaller("installType" + " " + type);
                        }
                    }
                    else {
                        silentInstall = false;
                        logToInstaller("no application directory property in " + applicationDir);
                    }
                }
                else {
                    silentInstall = false;
                    logToInstaller("unable to read config file " + applicationDir);
                }
            }
            // Still true here only if applicationDir was a directory, a nonexistent path, or a
            // config file that set applicationDirectory.
            if (silentInstall) {
                installWizard.setSilent(silentInstall);
                properties.setBooleanProperty("silentInstall", silentInstall);
                properties.setProperty("applicationDirectory", applicationDir);
                logToInstaller("silent installation");
                logToInstaller("applicationDir " + applicationDir);
            }
        }
        else {
            properties.setBooleanProperty("silentInstall", silentInstall);
        }
        if ((extraParameters != null) && (extraParameters.length() > 0)) {
            properties.setProperty("extraParameters", extraParameters);
        }
    }

    /**
     * Loads the file as a property list. Any exception while opening or reading it gives null,
     * which configureInstaller treats as an unreadable file.
     */
    PropertyList getSilentInstallDirectory(File filename) {
        PropertyList properties = null;

        try {
            FileInputStream is = new FileInputStream(filename);
            if (is!=null) {
                properties = new PropertyList();
                properties.load(is);
                is.close();
            }
            else {
                properties = null;
            }
        }
        catch (Exception e) {
            properties = null;
        }

        return properties;
    }

    /**
     * A null textFileExtensions property leaves LineEndingInputFilter's extension setting
     * unchanged.
     */
    void setTextFileExtensions() {
        String textFiles = properties.getProperty("textFileExtensions");
        if (textFiles != null) {
            LineEndingInputFilter.setTextExtensions(textFiles);
        }
    }

    /**
     * Lays out this panel with BorderLayout. The logo goes on the side named by
     * installImagePosition (default West), and the wizard, inside a gray line border, goes on the
     * side oppositeBorder returns. Example: North puts the logo at the top and the wizard at
     * South, using vertical struts and glue; every other value uses horizontal ones.
     */
    void createPanel() {
        int margin = UiUtilities.getDefaultMargin();
        EmptyBorder border =
            new EmptyBorder(margin, margin, margin, margin);
        JPanel dialogPanel;

        dialogPanel = this;
        logToInstaller("Creating panels");

        dialogPanel.setLayout(new BorderLayout());
        dialogPanel.setBorder(border);

        boolean horizontal = false;
        String imagePosition =
            properties.getProperty("installImagePosition", "West");

        // Splash image
        if (imagePosition.equals("North") || imagePosition.equals("South")) {
            horizontal = true;
            dialogPanel.add(Box.createVerticalGlue());
        }
        else {
            dialogPanel.add(Box.createHorizontalGlue());
        }
        // The position string is the BorderLayout constraint itself, so any value other than
        // North, South, East, West or Center makes BorderLayout throw IllegalArgumentException.
        dialogPanel.add(createLogoPanel(), imagePosition);

        if (horizontal) {
            dialogPanel.add(Box.createVerticalStrut(margin));
            dialogPanel.add(Box.createVerticalGlue());
        }
        else {
            dialogPanel.add(Box.createHorizontalStrut(margin));
            dialogPanel.add(Box.createHorizontalGlue());
        }

        // Installation wizard
        Box box = Box.createVerticalBox();
        JPanel instpanel = new JPanel();
        instpanel.setLayout(new BorderLayout());
        instpanel.setBorder(LineBorder.createGrayLineBorder());

        logToInstaller("Instantiating wizard panel");
        // Creates installWizard, which start, showInstallButton and the silent path in
        // configureInstaller all rely on.
        installWizard = new InstallWizard(this, errorLog);
        logToInstaller("Done instantiating wizard panel");

        instpanel.add(installWizard, BorderLayout.CENTER);
        box.add(instpanel);

        dialogPanel.add(box, oppositeBorder(imagePosition));
        if (horizontal) {
            dialogPanel.add(Box.createVerticalGlue());
        }
        else {
            dialogPanel.add(Box.createHorizontalGlue());
        }
    }

    /**
     * Loads installImageFilename (default jexinst.jpg) by its bare name only. When an icon loads,
     * struts of its width and height reserve at least that much space. If loading throws, an empty
     * label takes its place.
     */
    JPanel createLogoPanel() {
        JPanel panel = new JPanel();
        ImageIcon icon = null;
        JLabel label = null;

        logoPanel = panel;
        panel.setLayout(new BorderLayout());
        String imageName = properties.getProperty("installImageFilename", "jexinst.jpg");
        if ((imageName == null) || (imageName.length() <= 0)) {
            imageName = "jexinst.jpg";
        }
        // Both slash kinds become the platform separator so getName can strip the directory part.
        // Example: images/logo.gif becomes logo.gif.
        String filename = imageName.replace('\\', File.separatorChar).replace('/', File.separatorChar);
        String imgfile = "";

        File imgf = new File(filename);
        try {
            // the name without the path
            imgfile = imgf.getName();
            icon = getLogoIcon(imgfile);
            label = new JLabel(icon);
        }
        catch (Exception e) {
            icon = null;
            // No icon, no dice we can't do anything about it.
            logToInstaller("Error: Unable to instantiate ImageIcon with " + imgfile + " " + e);
            label = new JLabel("");
        }

        panel.add(label, BorderLayout.CENTER);
        if (icon!=null) {
            logToInstaller("Image width is " + icon.getIconWidth());
            logToInstaller("Image height is " + icon.getIconHeight());
            // The struts keep the panel at least as large as the image, even when BorderLayout
            // would shrink the center.
            panel.add(Box.createHorizontalStrut(icon.getIconWidth()), BorderLayout.NORTH);
            panel.add(Box.createVerticalStrut(icon.getIconHeight()), BorderLayout.WEST);
        }

        // The bevel-wrapped panel is returned, while logoPanel keeps the inner one.
        panel = UiUtilities.addDoubleBevel(panel, 1);
        return panel;
    }

    /**
     * Depends on createPanel having run, because it calls installWizard directly.
     */
    public void start() {
        logToInstaller("Starting wizard");
        installWizard.start();
    }

    /**
     * The logs are stopped before their files are copied to the start directory, and temporary
     * files are deleted before the JVM ends with status 0.
     */
    public void exit() {
        logToInstaller("Exiting");
        setVisible(false);
        if (errorLog != null) {
            errorLog.stopLogging();
        }
        if (log != null) {
            log.stopLogging();
        }
        // When both directories are the same, copyLogsToStartDir does nothing.
        if ((tempDirectory != null) &&  (startDirectory != null)) {
            copyLogsToStartDir(tempDirectory, startDirectory);
        }
        if (getTopLevelAncestor() != null) {
            getTopLevelAncestor().setVisible(false);
        }
        deleteTemporaryFiles();
        if (isAppletVersion()) {
            // The name is relative, so this removes the jar from the current working directory.
            new File("JExpressInstaller" + Dot + "jar").delete();
        }
        System.exit(0);
    }

    public PropertyList getPropertyList() {
        return properties;
    }

    /**
     * A missing property reads as an empty string.
     */
    public String getProperty(String name) {
        return getProperty(name, "");
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public JPanel getLogoPanel() {
        return logoPanel;
    }

    /**
     * Reads jex.control through getFileStream into the properties field and restores the earlier
     * status text afterwards. It returns false when the stream is null or when fetching or loading
     * throws.
     */
    private boolean loadPropertyList(String url) {
        boolean success = true;
        String oldDir;
        String status;

        oldDir = null;

        status = getStatus();
        setStatus(getLocalizedString("LoadProperties"));
        try {
            InputStream is = getFileStream("jex.control");

            if (is!=null) {
                try {
                    logToInstaller("got properties stream");
                    properties.load(is);
                    logToInstaller("loaded properties stream");
                    is.close();
                }
                catch (Exception e) {
                    logError("Error loading control url");
                    logToInstaller(e);
                    success = false;
                }
            }
            else {
                logError("Unable to load control url");
                success = false;
            }
            // Recorded even when the stream was null, as long as getFileStream did not throw.
            properties.setProperty("controlUrl", url);
            if (oldDir!=null) {
                properties.setProperty("oldApplicationDirectory", oldDir);
            }
        }
        catch (Exception e) {
            logException(this, "Unable to load property list", e);
            success = false;
        }
        setStatus(status);

        return success;
    }

    /**
     * Writes the current properties to jex.control in the working directory, the same name
     * loadPropertyList requests. Failures are logged and return false.
     */
    public boolean savePropertyList() {
        boolean success = true;
        try {
            FileOutputStream os = new FileOutputStream("jex.control");
            properties.save(os, "JExpress Installation Properties");
            os.close();
        }
        catch (Exception e) {
            logException(this, "Unable to save options to " + "jex.control", e);
            success = false;
        }
        return success;
    }

    /**
     * First copies the resource into tempDirectory and loads the image from that copy. If the copy
     * fails, it loads from this class's resource URL instead; a missing resource then passes a
     * null URL to ImageIcon, which throws, and createLogoPanel catches that.
     */
    private ImageIcon getLogoIcon(String name) {
        ImageIcon icon = null;
        File file;

        file = new File(tempDirectory, name);

        if (getResourceAsFile(name, file.getPath())) {
            icon = new ImageIcon(file.getPath());
        }
        else {
            icon = new ImageIcon(getClass().getResource(name));
        }
        // Both the temp copy and a file of the same name in the working directory are registered
        // with TempFiles for deletion at exit.
        TempFiles.add(file.getPath());
        TempFiles.add(name);

        return icon;
    }

    /**
     * Any non-empty installPasswordDigest means a password is needed.
     */
    public boolean passwordRequired() {
        return (getProperty("installPasswordDigest","").length() > 0);
    }

    /**
     * Takes a property name, not a path, and is true when that property has a non-empty value.
     */
    public boolean fileSpecified(String filename) {
        return (getProperty(filename, "").length() > 0);
    }

    /**
     * Boolean parsing ignores case, so only "true" in any case gives true; a missing property
     * gives false.
     */
    public boolean multipleFileGroups() {
        return (new Boolean(getProperty("multipleFileGroups"))).booleanValue();
    }

    public boolean isServlet() {
        return (new Boolean(getProperty("isServlet"))).booleanValue();
    }

    public boolean getResourceAsFile(String name) {
        return getResourceAsFile(name, null);
    }

    /**
     * Copies the resource called name into filename, which defaults to name itself, relative to
     * the working directory. A missing resource returns false without throwing, because the null
     * check short-circuits before getFile(String, InputStream), which throws on null.
     */
    public boolean getResourceAsFile(String name, String filename) {
        boolean status = true;
        InputStream is = null;

        if (filename == null) {
            filename = name;
        }
        is = getResourceAsStream(name);

        status = ((is != null) && getFile(filename, is));

        // Closes the stream when getFile failed before reaching its own close.
        if (is!=null) {
            try {
                is.close();
            }
            catch (IOException e) {
                logToInstaller(e);
            }
        }

        return status;
    }

    /**
     * Fetches filename through getFileStream and writes it to a file of the same name. The earlier
     * status text comes back only on success, so a failure leaves the loading message showing.
     */
    public boolean getFile(String filename) {
        boolean success = false;
        InputStream is = null;
        String status;

        status = getStatus();
        setStatus(getLocalizedString("Loading") + " " +
                  filename + "...");
        try {
            is = null;
            is = getFileStream(filename);

            if (is!=null) {
                success = getFile(filename, is);
                is.close();
            }
        }
        catch (Exception e) {
            logException(this, "Unable to get file", e);
        }
        if (success) {
            setStatus(status);
        }

        return success;
    }

    /**
     * Copies the stream into filename in 50000-byte chunks and then closes both streams. A null
     * stream throws NullPointerException instead of returning false, so callers check for null
     * first. Other errors are logged and give false.
     */
    public boolean getFile(String filename, InputStream is) {
        boolean success = false;
        String status;

        if (is != null) {
            status = getStatus();
            setStatus(getLocalizedString("Loading") + " " +
                      filename + "...");
            try {
                int length = 50000;
                byte[] buffer = new byte[length];
                int bytesRead = 0;

                FileOutputStream os = new FileOutputStream(filename);
                // read returns -1 at end of stream; the > 0 test also ends the copy on a
                // zero-length read.
                while ((bytesRead = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                    Thread.yield();
                }
                os.close();
                is.close();

                success = true;
                buffer = null;
            }
            catch (Exception e) {
                logException(this, "Unable to get file from inputStream", e);
            }

            if (success) {
                setStatus(status);
            }
            else {
                String filestr = "Unable to load " + filename;
                logToInstaller(filestr);
                logError(filestr);
            }
        }
        else {
            throw (new NullPointerException());
        }

        return success;
    }

    /**
     * Returns a stream for filename, normally wrapped in LineEndingInputFilter. Outside the applet
     * version a resource found by getResourceAsStream wins. Otherwise the name is resolved against
     * controlUrl, with a retry loop. Example with tries 5: generic failures at count 1 to 4 raise
     * count and try again, and a failure at count 5 rethrows, which makes five attempts in all.
     */
    public InputStream getFileStream(String filename) throws Exception {
        boolean success = false;
        int tries = 5;
        boolean fatalError = false;
        int count = 1;
        InputStream is = null;
        String status;

        status = getStatus();
        setStatus(getLocalizedString("GettingStream") + " " + filename + "...");
        // The loop ends on a stream, on the resource fallback, or when fatalError forces success.
        while (!success) {
            if (!isAppletVersion()) {
                // first look for it as a resource
                try {
                    logToInstaller("getFileStream: getting resource as stream");
                    is = getResourceAsStream(filename);
                    // try to convert line endings on the fly
                    if (is != null) {
                        is = new LineEndingInputFilter(filename, is);
                        success = true;
                    }
                }
                catch (Exception e) {
                    logException(this, "getFileStream: File not found: " + filename, e);
                }
            }

            // Reached in the applet version, or when no resource was found.
            if ((is == null) || (!success)) {
                try {
                    URL url = new URL(controlUrl);
                    // Relative resolution keeps the base's directory when the base ends in a
                    // slash; otherwise the base's last path segment is replaced by filename.
                    URL complete = new URL(url, filename);
                    logToInstaller("Getting file stream from url " + complete);

                    URLConnection conn = complete.openConnection();

                    conn.connect();
                    is = conn.getInputStream();

                    // try to convert line endings on the fly
                    is = new LineEndingInputFilter(is, false);

                    success = true;
                }
                // catch specific exceptions first
                catch (FileNotFoundException e) {
                    logToInstaller(e);
                    setStatus(filename + " " + getLocalizedString("TryingAsResource"));
                    try {
                        is = getResourceAsStream(filename);
                    }
                    catch (Exception re) {
                        logException(this, "getFileStream: Resource not found: " + filename, re);
                    }
                    // Ends the loop even when the resource lookup gave null, and this stream is
                    // not wrapped in LineEndingInputFilter.
                    success = true;
                }
                catch (UnknownHostException e) {
                    logError("getFileStream: Host not found: " + controlUrl);
                    // An unknown host is not retried; the loop ends and null is returned.
                    fatalError = true;
                }
                // then generic catch all exceptions
                catch (Exception e) {
                    String msgStr = null;

                    logException(this, "getFileStream: filename: " + filename +", control url: " + controlUrl, e);
                    if (count < tries) {
                        count++;
                        msgStr = getLocalizedString("TryingAgain") + filename;
                    }
                    else {
                        fatalError = true;
                        msgStr = getLocalizedString("UnableToLoad") + filename;
                    }
                    setStatus(msgStr);

                    String errString = msgStr + ": " + e;
                    // Each failed attempt is also reported through JExpressStatusLog.
                    logRemote(this, "getFileStream: " + errString);
                    logError(errString);
                    if (fatalError) {
                        throw e;
                    }
                }
            }
            if (fatalError) {
                success = true;
            }
            Thread.yield();
        }
        setStatus(status);
        logToInstaller("getFileStream: success: " + (is != null));
        return is;
    }

    /**
     * Acts only on Java versions starting with 1.0 or 1.1. It finds the first class path entry
     * ending in swingall.jar and copies it into the JRE lib directory, or into
     * applicationDirectory if that copy throws. If lib is not a directory nothing is copied,
     * because the fallback runs only on an exception. Errors are logged, not thrown.
     */
    public void copySwing() {
        String jarname;
        boolean found;
        File swing;

        try {
            jarname = "swingall.jar";
            File jrehome = new File(JRE.getJavaHome(), "lib");
            String varStr = System.getProperty("java.version");
            // never install swingall.jar on 1.2
            if (varStr.startsWith("1.1") || varStr.startsWith("1.0")) {
                String classpath = System.getProperty("java.class.path", "");
                Enumeration e = new PathEnumeration(classpath);
                swing = new File(jarname);
                found = false;

                while (e.hasMoreElements() && !found) {
                    String nextpath = (String)e.nextElement();
                    found = nextpath.endsWith("swingall.jar");
                    if (found) {
                        jarname = nextpath;
                    }
                    Thread.yield();
                }
                if (found) {
                    swing = new File(jarname);
                    if (swing.exists()) {
                        logToInstaller("about to copy swingall.jar (JVM version " + varStr + ")");
                        try {
                            if (jrehome.isDirectory()) {
                                copySwingToDir(swing, jrehome);
                            }
                        }
                        catch (Exception ex) {
                            varStr = properties.getProperty("applicationDirectory");
                            if (varStr != null) {
                                File dir = new File(varStr);
                                if (dir.isDirectory()) {
                                    copySwingToDir(swing, dir);
                                }
                                dir = null;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            logException(this, "Unable to copy Swing", e);
        }
    }

    /**
     * Does nothing when source and target are the same existing file. Otherwise an existing target
     * is renamed to swingall.bak before the copy, and JRE.setSwingPath is given the target path.
     */
    void copySwingToDir(File srcfile, File dir) throws Exception {
        File target = new File(dir, srcfile.getName());

        if (!theSameFile(srcfile, target)) {
            if (target.exists()) {
                target.renameTo(new File(dir, "swingall.bak"));
            }
            FileSystem.copyFile(srcfile, dir);
            JRE.setSwingPath(target.getPath());
        }
    }

    public boolean isAppletVersion() {
        return appletVersion;
    }

    /**
     * Every status change is also written to the installer log, even without a label.
     */
    public void setStatus(String status) {
        if (this.status != null) {
            UiUtilities.update(this.status, status);
        }
        logToInstaller(status); // also write to log
    }

    public String getStatus()
    {
        String str = "";

        if (status != null) {
            str = status.getText();
        }
        return str;
    }

    public static JExpressInstaller getInstaller() {
        return installer;
    }

    /**
     * Case-insensitive. Anything that is not North, South or East, including West and unknown
     * values, maps to East.
     */
    String oppositeBorder(String side) {
        String opposite;

        if (side.equalsIgnoreCase("North")) {
            opposite = "South";
        }
        else if (side.equalsIgnoreCase("South")) {
            opposite = "North";
        }
        else if (side.equalsIgnoreCase("East")) {
            opposite = "West";
        }
        else {
            opposite = "East";
        }

        return opposite;
    }

    /**
     * File-based installs skip the check and pass. Otherwise Dlc decides; if building the URL or
     * the check throws, ok stays true and the error is logged.
     */
    boolean licenseOk(String baseUrl) {
        boolean ok = true;

        if (!installingFromFiles()) {
            Dlc dlc = new Dlc(errorLog);
            try {
                URL url = new URL(baseUrl);
                ok = dlc.ok(url);
            }
            catch (Exception e) {
                logException(this, "License not ok", e);
            }
        }

        return ok;
    }

    /**
     * Turns both : and ; into the platform path separator, then turns | into :. Example on
     * Windows: C|/lib/a.jar;b.jar becomes C:/lib/a.jar;b.jar, so | can carry a literal colon such
     * as a drive letter.
     */
    public String getUserClasspath() {
        String classpath;

        classpath = getProperty("installUserClasspath", "").replace(':', File.pathSeparatorChar).replace(';', File.pathSeparatorChar);
        classpath = classpath.replace('|', ':');

        return classpath;
    }

    /**
     * True only for file: URLs, and controlUrl must be non-null.
     */
    public boolean installingFromFiles() {
        return (controlUrl.startsWith("file:"));
    }

    /**
     * The text it receives is discarded.
     */
    public void displayText(String text) {
    }

    /**
     * Logs the last LangUtilities exception when nothing is found.
     */
    public URL getResource(String name) {
        URL url = LangUtilities.getResource(name);

        if (url == null) {
            logToInstaller(LangUtilities.getLastException());
        }

        return url;
    }

    /**
     * Searches DataFinder's directories first, which the constructor seeds with the temp or start
     * directory, then falls back to LangUtilities.
     */
    public InputStream getResourceAsStream(String name) {
        InputStream is = DataFinder.getStream(name);
        if (is == null) {
            is = LangUtilities.getResourceAsStream(name);
        }

        if (is == null) {
            logToInstaller(LangUtilities.getLastException());
        }

        return is;
    }

    /**
     * Reuses a file already at TempFiles' location for this name; otherwise it copies the resource
     * there. The result tells whether the file is available.
     */
    public boolean extractFile(String filename) {
        boolean found = false;
        File tmpfile = TempFiles.getFile(filename);

        found = tmpfile.exists();
        if (!found) {
            found = getResourceAsFile(filename, tmpfile.getPath());
        }

        return found;
    }

    /**
     * Asks the wizard when there is one and keeps the answer for calls made while installWizard is
     * null.
     */
    public boolean showInstallButton()
    {
        if (installWizard != null) {
            showInstallNowButton = installWizard.showInstallButton();
        }
        return showInstallNowButton;
    }

    /**
     * Flushes after every write, so the installer log is current even if the JVM ends abruptly.
     */
    public void logToInstaller(String string) {
        if (log != null) {
            log.write(string);
            log.flush();
        }
        debug(string);
    }

    public void logToInstaller(Throwable e) {
        if (e != null) {
            if (log != null) {
                log.write(e);
                log.flush();
            }
            debug(e);
        }
    }

    /**
     * The stack trace goes to the error log and the message goes there through logError. object is
     * used only for its class name, so it must not be null.
     */
    public void logException(Object object, String msg, Throwable e) {
        if (errorLog != null) {
            errorLog.write(e);
            errorLog.flush();
        }
        logError(msg);
        debug("Error in " + object.getClass().getName());
        debug(msg);
        debug(e);
    }

    /**
     * If native.properties exists in the working directory, copies nativeJvmHomeDir, with / turned
     * into the platform separator, and nativeJvmInstalled into the main properties. A read error
     * before those steps leaves the properties unchanged.
     */
    void setNativeJvmSettings() {
        if (new File("native.properties").exists()) {
            // load the native settings file
            try {
                PropertyList nativeProps = new PropertyList();
                FileInputStream props = new FileInputStream("native.properties");

                if (props !=null) {
                    nativeProps.load(props);
                    props.close();
                    // set these defaults
                    String nativeJVMDir = nativeProps.getProperty("nativeJvmHomeDir", "").replace('/',File.separatorChar);
                    properties.setProperty("nativeJvmHomeDir", nativeJVMDir);
                    properties.setBooleanProperty("nativeJvmInstalled", nativeProps.getBooleanProperty("nativeJvmInstalled", false));
                }
            }
            catch (Exception e) {
                // no biggie
            }
        }
    }

    /**
     * Copies each .log file except jinstall.log from sourcePath to destPath, and deletes each
     * source even if its copy failed. Nothing happens when sourcePath is empty or equals destPath,
     * and destPath must be non-null.
     */
    void copyLogsToStartDir(String sourcePath, String destPath) {
        if ((sourcePath != null) && (sourcePath.length() > 0) && !destPath.equals(sourcePath)) {
            File targetDir = new File(destPath);
            File sourceDir = new File(sourcePath);
            String[] files = sourceDir.list();
            for (int i = 0; i < files.length; i++) {
                String name = files[i];
                if (name.endsWith(".log") && !name.equals("jinstall.log")) {
                    File sourceFile =  new File(sourceDir, name);
                    File destFile = new File(targetDir, name);
                    try {
                        FileSystem.copyFile(sourceFile, destFile);
                    }
                    catch (Exception e) {
                    }
                    // delete regardless
                    sourceFile.delete();
                    Thread.yield();
                }
            }
        }
    }

    /**
     * Used by the constructor before the logs open. It copies .log files except jinstall.log from
     * the start directory into the temp directory without deleting the originals, and copy errors
     * are logged.
     */
    void copyLogsToTempDir(String tempPath, String logPath) {
        if ((tempPath != null) && (tempPath.length() > 0) && !logPath.equals(tempPath)) {
            File logDir = new File(logPath);
            File tempDir = new File(tempPath);
            String[] files = logDir.list();
            for (int i = 0; i < files.length; i++) {
                String name = files[i];
                if (name.endsWith(".log") && !name.equals("jinstall.log")) {
                    File sourceFile =  new File(logDir, name);
                    File destFile = new File(tempDir, name);
                    try {
                        FileSystem.copyFile(sourceFile, destFile);
                    }
                    catch (Exception e) {
                        logException(this, "Unable to copy log files", e);
                    }
                    Thread.yield();
                }
            }
        }
    }

    /**
     * Uses the first line of startdir.txt in the working directory when that file exists and the
     * line is non-empty; otherwise it uses user.dir.
     */
    String getStartDirectory() {
        String dir = System.getProperty("user.dir", ".");
        File startdirfile = new File("startdir.txt");
        if (startdirfile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(startdirfile));
                dir = br.readLine();
                br.close();
                if ((dir == null) || (dir.length() <= 0)) {
                    dir = System.getProperty("user.dir", ".");
                }
            }
            catch (Exception e) {
            }
        }

        return dir;
    }

    /**
     * Turns a null directory into an empty string, so callers need only check the length.
     */
    public String getTempDirectory() {
        if (tempDirectory == null) {
            tempDirectory = "";
        }
        return tempDirectory;
    }

    /**
     * A temp directory is made only when the working directory equals startdir. Example: if
     * startdir.txt named another directory, the working directory is used directly. Otherwise it
     * tries a tmpjex directory from user.home, then java.home, and if none can be made it falls
     * back to the working directory. A created directory is registered with TempFiles, and the
     * chosen directory becomes TempFiles' default.
     */
    String setTempDirectory(String startdir) {
        String dir;
        File testfile;

        dir = System.getProperty("user.dir", ".");

        if (dir.equals(startdir)) {
            // createTempDirectory tries /tmp and /temp first on Unix, so user.home and java.home
            // matter only when those fail.
            dir = createTempDirectory(System.getProperty("user.home"));
            if (dir == null) {
                dir = createTempDirectory(System.getProperty("java.home"));
            }
            if (dir == null) {
                try {
                    testfile = new File(System.getProperty("user.dir", "."), "___testjex.txt");
                    FileOutputStream os = new FileOutputStream(testfile);
                    os.write(0);
                    os.close();
                    dir = System.getProperty("user.dir", ".");
                    testfile.delete();
                }
                catch (Exception e) {
                    // ignored
                }
            }
            if ((dir != null) && !dir.equals(System.getProperty("user.dir", "."))) {
                TempFiles.add(dir);
            }
            else {
                dir = System.getProperty("user.dir", ".");
            }
        }
        else {
            dir = System.getProperty("user.dir", ".");
        }
        TempFiles.setDefaultDirectory((dir));

        return dir;
    }

    /**
     * On Unix, /tmp and then /temp are tried before path; elsewhere only path is tried. Returns
     * null when no directory could be made.
     */
    String createTempDirectory(String path) {
        String temppath = null;
        if (OS.isUnix()) {
            File tmpdir = new File(File.separator, "tmp");
            if (tmpdir.exists()) {
                temppath = _createTempDirectory(tmpdir.getPath());
            }
            if (temppath == null) {
                tmpdir = new File(File.separator, "temp");
                if (tmpdir.exists()) {
                    temppath = _createTempDirectory(tmpdir.getPath());
                }
            }
        }
        if (temppath == null) {
            temppath = _createTempDirectory(path);
        }

        return temppath;
    }

    /**
     * Tries tmpjex1 through tmpjex19 under path and keeps the first one mkdir creates, returning
     * its canonical path when that can be resolved. Each name is deleted first, which succeeds
     * only for a file or an empty directory. Example: if tmpjex1 is a non-empty directory, it
     * still exists afterwards, so tmpjex2 is tried. A null path or 19 failures return null.
     */
    String _createTempDirectory(String path) {
        String temppath = null;
        String prefix = "tmpjex";
        boolean created = false;
        int i;
        File tmpdir =null;

        if (path != null) {
            i = 1;
            while (!created && (i < 20)) {
                tmpdir = new File(path, prefix + String.valueOf(i));
                tmpdir.delete();
                if (!tmpdir.exists() && tmpdir.mkdir()) {
                    createdTempDir = true;
                    created = true;
                    // prefer the canonical path
                    try {
                        temppath = tmpdir.getCanonicalPath();
                    }
                    catch (Exception e) {
                        temppath = tmpdir.getPath();
                    }
                }
                i++;
                Thread.yield();
            }
        }

        return temppath;
    }

    /**
     * When this run created the temp directory, it is passed to JarFile.addUnarchiveToTempFiles
     * before TempFiles.delete runs. The directory itself is removed last, because File.delete
     * removes only an empty directory.
     */
    void deleteTemporaryFiles() {
        if (createdTempDir) {
            JarFile.addUnarchiveToTempFiles(tempDirectory);
        }
        TempFiles.delete();
        if (createdTempDir) {
            File tempdir = new File(tempDirectory);
            if (tempdir != null) {
                tempdir.delete();
            }
        }
    }

    /**
     * Both files must exist. Canonical paths resolve relative parts and links, and an error gives
     * false.
     */
    boolean theSameFile(File one, File two) {
        boolean same = false;

        try {
            same = one.exists() && two.exists() && (one.getCanonicalPath().equals(two.getCanonicalPath()));
        }
        catch (Exception e) {
            logToInstaller(e);
        }

        return same;
    }

    void debug(String string) {
        if (debugging) System.out.println(string);
    }

    void debug(Throwable t) {
        if (debugging && (t!=null)) t.printStackTrace();
    }

    /**
     * Debug-only dump that reads what available reports, in chunks of up to 100 bytes.
     */
    void debugShowStream(InputStream is) {
        if (debugging && (is!=null)) {
            try {
                int len = 100;
                byte[] ba = new byte[len];
                String str;
                int num;
                int total = is.available();
                int read;
                int available = total;
                byte[] allbytes;
                allbytes = new byte[total];

                read = 0;
                while (available > 0) {
                    num = is.read(ba, 0, Math.min(available,len));
                    System.arraycopy(ba, 0, allbytes, 0, num);
                    read = read + num;
                    available = is.available();
                    Thread.yield();
                }
                debug("debugShowStream: looks like " + read + " bytes copied, stream reported " + total);
                str = new String(allbytes);
                debug("got: " + str);
            }
            catch (IOException e) {
                debug("Error reading input stream for debugging " + e);
            }
        }
    }

    /**
     * Writes to the error log without flushing, unlike logToInstaller.
     */
    void logError(String str) {
        if (errorLog != null) {
            errorLog.write("Error: " + str);
        }
        debug(str);
    }

    void logRemote(Object o, String error) {
        logRemote(o.getClass().getName() + ": " + error);
    }

    void logRemote(String error) {
        // The reporting is left to the JExpressStatusLog constructor; the object created is not
        // kept.
        new JExpressStatusLog(error);
    }

    public LocaleTranslator getCurrentLocale() {
        return locale;
    }

    /**
     * Needs locale to have been created in the constructor.
     */
    public String getLocalizedString(String key) {
        return locale.getString(key);
    }

    public String getLanguage() {
        return locale.getLanguage();
    }

    /**
     * Hands the command-line arguments to JExpressInstallerApp.
     */
    public static void main(String[] args) {
        new JExpressInstallerApp(args);
    }

    /**
     * The look and feel is set first, then the directories are chosen. Old logs are copied into
     * the temp directory before the installer and errors logs open. DataFinder gets the temp
     * directory, or the start directory if that is empty. The locale must exist before
     * configureProperties, because loadPropertyList calls getLocalizedString.
     */
    public JExpressInstaller(String controlUrl,
                             boolean appletVersion,
                             boolean silentInstall,
                             String applicationDir,
                             String extraParameters) {
        super();
        try {
            // Assigned first, so getInstaller works during setup even if it fails later.
            installer = this;
            this.controlUrl = controlUrl;
            this.appletVersion = appletVersion;

            if (UiUtilities.setLookAndFeel()) {
                startDirectory = getStartDirectory();
                tempDirectory = setTempDirectory(startDirectory);
                Log.setAlwaysFlush(false);
                Log.setUseTempDirectory(true);
                copyLogsToTempDir(tempDirectory, startDirectory);
                log = new Log("installer");
                errorLog = new Log("errors");
                errorLog.setStatusDisplay(this);
                errorLog.setLogging(true);
                log.setStatusDisplay(this);

                if ((tempDirectory != null) && (tempDirectory.length() > 0)) {
                    DataFinder.addDirectory(tempDirectory);
                    logToInstaller("added temp dir: " + tempDirectory + " to DataFinder");
                }
                else {
                    DataFinder.addDirectory(startDirectory);
                    logToInstaller("added start dir: " + startDirectory + " to DataFinder");
                }

                logToInstaller("classpath " + System.getProperty("java.class.path", ""));
                locale = new LocaleTranslator(".resources");
                logToInstaller("inited LocaleTranslator");

                if (controlUrl != null) {
                    // On failure the logs are copied back and exit calls System.exit, so the steps
                    // below are not reached.
                    if (!configureProperties(controlUrl)) {
                        String[] str = {"Unable to load properties for installer.", "Try resarting installer"};
                        logError(str[0]);
                        UiUtilities.note(str);
                        copyLogsToStartDir(tempDirectory, startDirectory);
                        exit();
                    }
                }
                else {
                    // With no control URL there is nothing to load, so usage help is shown and the
                    // installer exits.
                    JOptionPane.showMessageDialog(this, getLocalizedString("Usage"));
                    logError("No control url");
                    exit();
                }

                logToInstaller("Control url: " + controlUrl);
                if (appletVersion) {
                    logToInstaller("Applet version");
                }
                else {
                    logToInstaller("App version");
                }
                configureInstaller(silentInstall, applicationDir, extraParameters);
            }
            else {
                exit();
            }
        }
        catch (Throwable e) {
            // A missing class is reported with UiUtilities.awtNoteError; any other failure goes to
            // logException.
            if (e instanceof NoClassDefFoundError) {
                UiUtilities.awtNoteError("Missing class " + e.getMessage());
            }
            else {
                logException(this, "Unable to instantiate", e);
            }
        }
    }
}
