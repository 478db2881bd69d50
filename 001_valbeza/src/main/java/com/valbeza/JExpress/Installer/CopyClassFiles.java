package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The installer panel for copying the class files in the program directory
 * to the com/valbeza/JExpress/Build directory.
 *
 */
public class CopyClassFiles extends WizardPanel
    implements JExpressConstants, InstallPropertyNames {

    JLabel notice;
    JExpressInstaller installer;

    /**
     * Called when the panel becomes active in the wizard.
     * This moves the class files and records the installed files
     * in the uninstall list, then shows the next panel.
     *
     *@param active Whether the panel is being displayed in the wizard.
     */
    public void setActive(boolean active) {
        if (active) {
            File programDir;
            File localDir;
            File classFile;
            File destinationFile;
            int max;
            FileOutputStream lfs;
            PrintWriter ps;
            String classFilename;
            String programDirectory;
            String[] filelist;

            max = 0;
            programDirectory = getPropertyList().getProperty("applicationDirectory");
            programDir = new File(programDirectory);
            // Dots become the platform separator, so on Windows this is com\valbeza\JExpress\Build
            // under the application directory.
            localDir = new File(programDir, "com.valbeza.JExpress.Build".replace('.', File.separatorChar));

            // The uninstall list lives at applicationDirectory/JExpress/uninstall.
            String uninstallDirName = programDir + File.separator + "JExpress";
            File uninstallFile = new File(uninstallDirName, "uninstall");

            try {
                // Opened in append mode, so these entries are added after whatever the uninstall
                // list already holds instead of replacing it.
                lfs = new FileOutputStream(uninstallFile.getPath(), true);
                ps = new PrintWriter(lfs);
                filelist = programDir.list();
                for (int i=0; i< filelist.length; i++ ) {
                    classFilename = filelist[i];
                    if (classFilename.endsWith(".class")) {
                        classFile = new File(programDir, classFilename);
                        destinationFile = new File(localDir, classFilename);
                        try {
                            FileSystem.copyFile(classFile, destinationFile);
                            // Each entry is a command word, a tab, then a path. Only files whose
                            // copy succeeded get an entry and are removed from the program directory.
                            ps.println("delfile" +
                                       "\t" +
                                       destinationFile.getPath());
                            classFile.delete();
                        } catch (Exception e) {
                            JExpressInstaller.getInstaller().logException(this, "Unable to copy class files", e);
                        }
                    }
                    // Yields between directory entries so other threads, such as the one painting
                    // this panel, can run during a long copy.
                    Thread.yield();
                }
                ps.println("delfile" +
                           "\t" +
                           programDir + File.separator + "JExpressInstaller.jar");
                ps.println("delfile" +
                           "\t" +
                           programDir + File.separator + "JExpressUpdater.jar");
                ps.println("delfile" +
                           "\t" +
                           programDir + File.separator + "JExpressUninstaller.jar");
                ps.println("delfile" +
                           "\t" +
                           programDir + File.separator + "jex.log");
                ps.println("delfile" +
                           "\t" +
                           programDir + File.separator + "errors.log");
                ps.println("delfile" +
                           "\t" +
                           programDir + File.separator + "files.properties");
                ps.println("delfile" +
                           "\t" +
                           programDir + File.separator + "jex.control");
                // A deltree of the com folder takes the whole package tree, including the Build
                // folder the class files were copied into.
                ps.println("deltree" +
                           "\t" +
                           programDir + File.separator + "com");

                ps.close();
                lfs.close();
            }
            catch ( Exception e ) {
                JExpressInstaller.getInstaller().logException(this, "Unable to write the uninstall list", e);
            }
            // Runs whether or not the copy and list writing succeeded, because the outer catch
            // only logs the failure. The panel always moves on by itself.
            showNextPanel();
        }
    }

    /**
     * Returns whether the next button is enabled (so that the user can click on it)
     * @return true if the next button is enabled
     */
    public boolean isNextButtonEnabled() {
        // All navigation buttons are off because the panel advances on its own once the copy
        // finishes.
        return false;
    }

    /**
     * @return true if the previous button is enabled
     */
    public boolean isPreviousButtonEnabled() {
        return false;
    }

    /**
     * @return true if the cancel button is enabled
     */
    public boolean isCancelButtonEnabled() {
        return false;
    }

    private String getLocalizedString(String name) {
        return JExpressInstaller.getInstaller().getLocalizedString(name);
    }

    /**
     * Create the panel.
     *
     *@param propertyList The property list.
     *@param log The log file.
     */
    public CopyClassFiles(PropertyList propertyList, Log log) {
        super(propertyList, log);

        setLayout(new BorderLayout());

        notice = new JLabel(getLocalizedString("CopyingPlatformFiles"),
                           SwingConstants.CENTER);
        notice.setFont(new Font("BoldFont", Font.BOLD, 14));
        add(notice, BorderLayout.CENTER);
        installer = JExpressInstaller.getInstaller();
    }

    /**
     * This constructor leaves the notice label and installer reference null.
     */
    public CopyClassFiles() {}
}
