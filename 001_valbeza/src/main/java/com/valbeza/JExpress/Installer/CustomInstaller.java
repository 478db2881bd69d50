package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.ui.LocaleTranslator;

import java.io.InputStream;

import javax.swing.JPanel;

/**
 * Static access to the running JExpressInstaller for custom install code.
 *
 */
public class CustomInstaller implements JExpressConstants, InstallPropertyNames {

    /**
     * Returns whether installation to multiple directories is used;
     * true for a servlet install.
     *
     */
    public static boolean multipleDirInstall() {
        // Here a multiple-directory install means exactly a servlet install; the two are never
        // distinguished.
        return JExpressInstaller.getInstaller().isServlet();
    }

    /**
     * Returns whether there are multiple file groups.
     *
     */
    public static boolean multipleFileGroups() {
        // Every method here fetches the installer again on each call and keeps no reference of its
        // own. Custom code gets whichever installer is current at call time.
        return JExpressInstaller.getInstaller().multipleFileGroups();
    }

    /**
     * @returns true if the applet version of JExpressInstaller is used.
     */
    public static boolean isAppletVersion() {
        return JExpressInstaller.getInstaller().isAppletVersion();
    }

    /**
     * Return the user classpath.
     *
     */
    public static String getUserClasspath() {
        return JExpressInstaller.getInstaller().getUserClasspath();
    }

    /**
     * Returns the installer's logo panel.
     */
    public static JPanel getLogoPanel() {
        return JExpressInstaller.getInstaller().getLogoPanel();
    }

    /**
     * Retreive a resource as a file.
     *
     *@param filename File name.
     *@returns true if retrieved, false if could not be found or copied to the temp location.
     */
    public static boolean getResourceAsFile(String filename) {
        // The one-argument form leaves the choice of temporary location to the installer. Use the
        // two-argument form to choose the directory.
        return JExpressInstaller.getInstaller().getResourceAsFile(filename);
    }

    /**
     * Retreive a resource as a file.
     *
     *@param filename File name.
     *@param tempDir Temporary directory to which to copy the file.
     *@returns true if retrieved, false if could not be found or copied to the temporary location.
     */
    public static boolean getResourceAsFile(String filename, String tempDir) {
        return JExpressInstaller.getInstaller().getResourceAsFile(filename, tempDir);
    }

    /**
     * Retrieve an InputStream to a resource.
     *
     *@param filename File name.
     *@returns InputStream.
     */
    public static InputStream getResourceAsStream(String filename) {
        // The caller owns the returned stream and should close it.
        return JExpressInstaller.getInstaller().getResourceAsStream(filename);
    }

    /**
     * Extract the named resource packaged with the install.
     *
     *@param resourceFilename The name of the file to retreive.
     *@return true if the file was extracted.
     */
    public static boolean extractFile(String resourceFilename) {
        return JExpressInstaller.getInstaller().extractFile(resourceFilename);
    }

    /**
     * Log a message to the installer log.
     *
     *@param message Message.
     */
    public static void logToInstaller(String message) {
        JExpressInstaller.getInstaller().logToInstaller(message);
    }

    /**
     * Write an exception to the log file.
     *
     *@param message A string to prepend to the exception text.
     *@param t Throwable object.
     */
    public static void logException(String message, Throwable t) {
        // Passes null as the source object because callers of this static facade have no panel to
        // report.
        JExpressInstaller.getInstaller().logException(null, message, t);
    }

    /**
     * Returns the start directory.
     *
     */
    public static String getStartDirectory() {
        return JExpressInstaller.getInstaller().getStartDirectory();
    }

    /**
     * Returns the temporary directory.
     *
     */
    public static String getTempDirectory() {
        return JExpressInstaller.getInstaller().getTempDirectory();
    }

    /**
     * @return the current locale.
     */
    public static LocaleTranslator getCurrentLocale() {
        return JExpressInstaller.getInstaller().getCurrentLocale();
    }

    /**
     * @return the current language.
     */
    public static String getLanguage() {
        return JExpressInstaller.getInstaller().getLanguage();
    }

    /**
     * Translate a string to the current language.
     *
     *@param key Key.
     */
    public static String getLocalizedString(String key) {
        // The key is looked up in the installer's current language, so the same key can give
        // different text after a language change.
        return JExpressInstaller.getInstaller().getLocalizedString(key);
    }
}
