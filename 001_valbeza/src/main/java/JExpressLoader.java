/*
 * Runs the installer from a Swing progress window. main parses command-line flags into a loader,
 * and launch shows the window, runs run on a separate thread and waits for it to finish. run first
 * copies swingall.jar into the JRE lib directory on 1.0 and 1.1 runtimes. It then either downloads
 * the installer jar into the install directory and starts it as a separate command, or loads the
 * installer class in this JVM and calls its main by reflection. The field ok carries failure from
 * the worker thread back to launch, which exits with an error when it is false.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.JRE;
import com.valbeza.ui.UiUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/////////////////////////////////////////////////////////////////////////////////////////
///
/// JExpressLoader
///

/**
 * Standalone application that downloads the installer from a web site and runs it.
 */

public class JExpressLoader extends JFrame implements Runnable, JExpressConstants
{
	/**
	 * While this is false, every debugLog call does nothing; when true, messages go to
	 * UiUtilities.debugPrintln.
	 */
	public static final boolean debugging = false;

    Log log;
    String controlUrl;
    boolean appletInstall;
    boolean silentInstall;
    String installDirectory;
    String extraParameters;
    /**
     * Failure flag shared with the loader thread: invokeInstaller clears it on failure, and launch
     * reads it only after join.
     */
    boolean ok;
    Thread loaderThread;
    JLabel status;
    JLabel fileStatus;
    JProgressBar progressBar;
    /**
     * Set in the constructor to the same <javaHome>bin/install path that
     * InstallerInstaller.getDirectory builds, so runInstaller finds the jar that installJarFile
     * downloaded.
     */
    File dir; // Where we put downloaded files

    /**
     * Only hides the frame; the loader thread keeps running and the JVM is not exited here.
     */
    void JExpressLoader_WindowClosing(WindowEvent e)
    {
        setVisible(false);
    }

    JPanel createMainPanel()
    {
        final int width = 400;
        final int height = 20;

        JPanel mainPanel = new JPanel();
        // The six rows hold exactly the six components added below: heading, rigid spacer,
        // progress bar, strut, status and file status.
        mainPanel.setLayout(new GridLayout(6, 1));
        mainPanel.setBorder(new EmptyBorder(20, 20, 20, 20));

        // status message
        mainPanel.add(new JLabel("Getting installer..."));

        // progress bar
        mainPanel.add(Box.createRigidArea(new Dimension(width, height)));
        progressBar = new JProgressBar();
        progressBar.setMaximum(100);
        mainPanel.add(progressBar);
        mainPanel.add(Box.createVerticalStrut(20));

        // progress status message that setStatus updates
        status = new JLabel("");
        mainPanel.add(status);

        // file status message
        fileStatus = new JLabel("", JLabel.CENTER);
        mainPanel.add(fileStatus);
        return mainPanel;
    }


    /**
     * Blocks the calling thread until run finishes on loaderThread, then exits with an error if ok
     * was cleared. The window is made visible first so it is on screen while the download or class
     * load runs.
     */
    public void launch()
    {
        logStatus("launched");

        ok = true;
        if (ok)
        {
            logMessage("Ready to install");
            setVisible(true);
            loaderThread = new Thread(this);
            loaderThread.start();

            try 
            {
                // join makes run's writes to ok visible here; an interrupt lands in the catch and
                // counts as a failure.
                loaderThread.join();
            }
            catch(Exception e)
            {
                log.write(e);
                logMessage(e.getMessage());
                ok = false;
            }
        }
        if (!ok)
        {
            errorExit("Unable to load JExpress Installer");
        }
        if (load.installingFromFiles(controlUrl))
        {
        }
    }

    /**
     * Runs on loaderThread. The installer arguments come from load.getInstallerArgs, built from
     * the parsed options. Applet installs take the download-and-launch path; all others load the
     * installer class in this JVM.
     */
    public void run()
    {
        installSwing();
        String[] args = load.getInstallerArgs(controlUrl, appletInstall, silentInstall, installDirectory, extraParameters);
        if (appletInstall)
        {
            String jarFilename = "JExpressInstaller" + "." + "jar";
            // This local ok shadows the field, so a failed download goes straight to errorExit
            // instead of being reported through launch.
            boolean ok = installJarFile(jarFilename);
            if (ok)
            {
                runInstaller(args);
            }
            else
            {
                errorExit("Unable to install " + jarFilename);
            }
        }
        else
        {
            invokeInstaller(args);
        }
    }

    /**
     * Download a jar file into the install directory
     *
     * @param filename filename of the jar file to install
     * @return true if file installed, false if not
     */
    boolean installJarFile(String filename)
    {
        // getFile deletes any earlier copy before downloading. A firewall error is handed to
        // firewallExit, which calls errorExit, before the result is read.
        logMessage("installing jar file " + filename);
        InstallerInstaller installer = new InstallerInstaller();
        installer.getFile( filename, controlUrl );
        if (installer.isFirewallError())
        {
            logMessage("got firewall error while installing jar file");
            String hostname;
            try
            {
                // Reports only the host part of the control url; if the url is malformed, the
                // whole control url string is reported instead.
                hostname = new URL(controlUrl).getHost();
            }
            catch(Exception e)
            {
                log.write(e);
                logMessage(e.getMessage());
                hostname = controlUrl;
            }
            firewallExit(hostname);
        }
        logMessage("after installing jar file: " + installer.isOk());
        installer.dispose();
        return installer.isOk();
    }

    /**
     * Acts only when java.version starts with 1.0 or 1.1. It copies swingall.jar from the current
     * working directory into the JRE lib directory unless a copy is already there. Every failure
     * is logged and none is thrown.
     */
    void installSwing()
    {
        try
        {
            String version = System.getProperty("java.version");
            if (version.startsWith("1.1") || version.startsWith("1.0"))
            {
                File jarFile = new File( "swingall.jar" );
                // "lib" is concatenated onto the Java home with no separator added, the same way
                // the install directory path is built.
                File libDir = new File( JRE.getJavaHome() + "lib" );
                File swingFile = new File(libDir, "swingall.jar");
                logMessage("installing swing " + jarFile.getPath() + " to " + swingFile.getPath());
                if (jarFile.exists())
                {
                    if (!swingFile.exists())
                    {
                        try
                        {
                            FileSystem.copyFile(jarFile, swingFile);
                            logMessage("installed swing in " + libDir.getPath() );
                        }
                        catch(Exception e)
                        {
                            logMessage("unable to copy "+"swingall.jar"+" to " + libDir.getPath() );
                        }
                    }
                    else
                    {
                        logMessage("swing already installed in " + libDir.getPath() );
                    }
                }
                else if (!swingFile.exists())
                {
                    logMessage( "swingall.jar" + " not found" );
                }
            }
        }
        catch(Exception e)
        {
            log.write(e);
            logMessage(e.getMessage());
        }
    }

    /**
     * Removes temp files, hides the window if it is showing, then hands over to load.exit.
     */
    void exit()
    {
        TempFiles.delete();
        logMessage("exiting");
        if (isVisible())
        {
            setVisible(false);
        }
        load.exit();
    }

    /**
     * Builds one command string: the main class followed by each argument in double quotes, so
     * args a and b give <mainClass> "a" "b". The classpath is the current directory plus the
     * downloaded jar in dir, for example .:<dir>/JExpressInstaller.jar where the path separator is
     * a colon. Both, together with dir, go to JRE.launchCommand, and then this frame is disposed.
     */
    void runInstaller(String[] args)
    {
        try
        {
            String mainClass = getMainClassName();
            for (int i = 0; i < args.length; i++)
            {
                String arg = args[i];
                // The quotes keep an argument containing spaces, such as an install directory,
                // together as one word.
                mainClass += " \"" + arg + "\"";
            }
            String classpath = ".";
            String dirPath = dir.getPath();
            classpath += File.pathSeparator + dirPath;
            String mainJar = getMainJarFilename();
            // Joining with File.separator makes the directory and the jar name a single classpath
            // entry.
            classpath += File.separator + mainJar;

            logMessage("Running: \"" + mainClass + "\" in directory \"" + dirPath + "\" with classpath of \"" + classpath + "\"");

            JRE.launchCommand( mainClass, classpath, dir );
            dispose();
        }
        catch(Exception e)
        {
            log.write(e);
            logMessage(e.getMessage());
        }
    }

    /**
     * Run the installer program directly using reflection
     *
     * @param args main command line arguments
     */

    void invokeInstaller(String[] args)
    {
        try
        {
            logStatus("running app");
            setStatus("Loading...");

            // Class.forName uses this class's loader, so the installer class must already be
            // reachable on this JVM's classpath.
            Class mainClass = Class.forName( getMainClassName() );
            if (mainClass != null)
            {
                try
                {
                    Method[] methods = mainClass.getMethods();
                    int i = 0;
                    // Linear scan for the first method named main. getMethods returns only public
                    // methods, inherited ones included, in no specified order, so overloads of
                    // main are not told apart.
                    while (i < methods.length && !methods[i].getName().equals("main"))
                    {
                        logStatus("methods [" + String.valueOf(i) + "]: " + methods[i].getName());
                        ++ i;
                    }
                    if (i < methods.length)
                    {
                        logStatus("using main in "+methods[i].getName());
                        Method mainMethod = methods[i];

                        // The String array is wrapped as the single element of the parameter
                        // array, so invoke passes it as main's one argument instead of spreading
                        // it.
                        Object[] params = new Object[1];
                        params[0] = args;
                        try
                        {
                            logStatus("about to launch application");
                            // A null target works only for a static main. The installer runs on
                            // the loader thread, and the window is hidden only after main returns.
                            mainMethod.invoke(null, params);
                            logStatus("application launched");
                            setVisible( false );
                            return;
                        }
                        catch( InvocationTargetException e )
                        {
                            logMessage("Exception in main class \"" + getMainClassName() + "\"");
                            log.write(e.getTargetException());
                            logMessage(e.getMessage());
                            ok = false;
                        }
                    }
                    else
                    {
                        logMessage("No main() method found");
                        ok = false;
                    }
                }
                catch (Exception e)
                {
                    logMessage("Could not get methods for main class \"" + getMainClassName() + "\"");
                    log.write(e);
                    logMessage(e.getMessage());
                    ok = false;
                }
            }
            else
            {
                logMessage("Could not load main class \"" + getMainClassName());
            }
        }
        catch (Exception e)
        {
            logMessage("Could not load main class \"" + getMainClassName() + "\"");
            log.write(e);
            logMessage(e.getMessage());
            ok = false;
        }
    }

    /**
     * Strips a trailing .class to turn a file-style name into a class name. lastIndexOf finds the
     * dot before "class", so com.valbeza.JExpress.Installer.JExpressInstaller.class becomes
     * com.valbeza.JExpress.Installer.JExpressInstaller.
     */
    String getMainClassName()
    {
        String mainClassName = "com.valbeza.JExpress.Installer.JExpressInstaller.class";
        if (mainClassName.endsWith( ".class" ))
        {
            mainClassName = mainClassName.substring(0, mainClassName.lastIndexOf('.') );
        }
        return mainClassName;
    }

    String getMainJarFilename()
    {
        // Must match the jar name that run passes to installJarFile, because runInstaller puts
        // this name on the classpath.
        return "JExpressInstaller" + ".jar";
    }

    /**
     * The hostname is only logged; the user sees a fixed message through errorExit.
     */
    void firewallExit(String hostname)
    {
        logMessage( "Unknown host :" + hostname );
        String err = "Detected proxy or firewall. Use Firewall installer version.";
        errorExit(err);
    }

    /**
     * status stays null until createMainPanel runs in the constructor. After that, each new status
     * message also blanks the file status line.
     */
    void setStatus(String msg)
    {
        if (status != null)
        {
            UiUtilities.update(status, msg);
            UiUtilities.update(fileStatus, "");
        }
        debugLog(msg);
        logMessage(msg);
    }
    /**
     * Goes to the loader log and also to load.statusLog, prefixed with the class name.
     */
    void logStatus(String msg)
    {
        debugLog(msg);
        logMessage(msg);
        load.statusLog("JExpressLoader: " + msg);
    }
    /**
     * log is assigned in the constructor, and the constructor calls only debugLog until that Log
     * exists.
     */
    void logMessage(String msg)
    {
        log.write(msg);
        debugLog(msg);
    }
    /**
     * Disposes the frame before handing the message to load.errorExit.
     */
    void errorExit(String errorMsg)
    {
        logMessage(errorMsg);
        dispose();
        load.errorExit(errorMsg);
    }

    /**
     * Parses the flags into local options, then constructs the loader and calls launch on the main
     * thread.
     */
    public static void main(String[] args)
    {
        load.statusLog("JExpressLoader: main started");

        // default control url; an argument without a flag replaces it
        String controlUrl = "QzControlUrl                                                                               .";

        // -a flag means an applet install
        boolean appletInstall = false;

        // -q flag is followed by the install directory and means a silent install
        boolean silentInstall = false;
        String installDirectory = "";

        // arguments following -p flag, up to -q or -a, are extra parameters passed to the installer
        String extraParameters = "";

        // Worked example: -q /opt/my app -a gives installDirectory "/opt/my app", with
        // silentInstall and appletInstall both true. Any other dash flag is ignored, and each
        // argument without a dash replaces controlUrl, so the last one wins.
        for (int i = 0; i < args.length; ++ i)
        {
            String arg = args[i];
            if (arg.startsWith("-"))
            {
                String flag = arg.substring(1);
                if (flag.equals("a"))
                {
                    appletInstall = true;
                }
                else if (flag.equals("q"))
                {
                    // Collects every following word up to -p or -a, compared case-insensitively. A
                    // directory containing spaces can therefore be given unquoted; its words are
                    // rejoined with single spaces.
                    ++ i;
                    if (i < args.length)
                    {
                        while (i < args.length &&
                               !args[i].equalsIgnoreCase("-"+"p") &&
                               !args[i].equalsIgnoreCase("-"+"a"))
                        {
                            // silentInstall is set only when at least one word follows -q before
                            // the next flag, so -q directly followed by -a leaves it false with an
                            // empty directory.
                            silentInstall = true;
                            installDirectory += args[i] + " ";
                            ++ i;
                        }
                        installDirectory = installDirectory.trim();
                        --i;  // let the loop handle the flag that ended the list
                    }
                    else
                    {
                        // When -q is the last argument, a note is shown and the program exits with
                        // status 1 before any window is created.
                        UiUtilities.note("Expected directory after -"+"q");
                        System.exit(1);
                    }
                }
                else if (flag.equals("p"))
                {
                    // -p gathers words up to -q or -a in the same way, so a control url placed
                    // after -p becomes part of extraParameters. A trailing -p with nothing after
                    // it changes nothing.
                    ++ i;
                    if (i < args.length)
                    {
                        while (i < args.length &&
                               !args[i].equalsIgnoreCase("-"+"q") &&
                               !args[i].equalsIgnoreCase("-"+"a"))
                        {
                            extraParameters += args[i] + " ";
                            ++ i;
                        }
                        extraParameters = extraParameters.trim();
                        --i;  // let the loop handle the flag that ended the list
                    }
                }
            }
            else
            {
                controlUrl = arg;
            }
        }
        new JExpressLoader(controlUrl, appletInstall, silentInstall, installDirectory, extraParameters).launch();
    }


    public static void debugLog(String msg)
    {
        if (debugging)
        {
            UiUtilities.debugPrintln( "JExpressLoader" + ": "+msg );
        }
    }


    /**
     * Set up the loader window and its logging
     *
     * @param controlUrl URL of the 'control' directory on the web site
     */
    public JExpressLoader(String controlUrl, boolean appletInstall, boolean silentInstall, String installDirectory, String extraParameters)
    {
        String dirPath = JRE.getJavaHome() + "bin" + File.separator + "install";
        dir = new File( dirPath );
        // Only applet installs create the directory and point TempFiles and Log at it, and this is
        // done before the Log below is constructed.
        if (appletInstall)
        {
            dir.mkdirs();

            // Make sure that Log and TempFiles put stuff in a place we can write.

            TempFiles.setDefaultDirectory(dirPath);
            Log.setAlwaysFlush( false );
            Log.setUseTempDirectory(true);
        }

        log = new Log( "loader" );
        debugLog("started JExpressLoader");

        // Every string option is trimmed, so leading or trailing blanks from the command line or
        // the default control url do not reach getInstallerArgs.
        this.controlUrl = controlUrl.trim();
        this.appletInstall = appletInstall;
        this.silentInstall = silentInstall;
        this.installDirectory = installDirectory.trim();
        this.extraParameters = extraParameters.trim();

        logStatus("instantiated");
        logMessage("Control url is " + this.controlUrl);

        Container contentPane = getContentPane();

        contentPane.setLayout(new BorderLayout());
        contentPane.add(createMainPanel(), "Center");

        this.setTitle("JExpress Installer");

        // hide the window when it is closed
        addWindowListener(new JExpressLoaderWindow(this));

        // pack sizes the frame to the panel's preferred size before it is centered; the frame is
        // not shown until launch.
        pack();
        UiUtilities.centerOnScreen(this);
    }

    /**
     * Holds the loader it was built for and forwards windowClosing only for events whose source is
     * that loader.
     */
    static class JExpressLoaderWindow extends WindowAdapter 
    {
        final private JExpressLoader loader;

        public void windowClosing(WindowEvent e)
        {
            if (e.getSource() == loader)
            {
                loader.JExpressLoader_WindowClosing(e);
            }
        }
        JExpressLoaderWindow(JExpressLoader loader)
        {
            super();
            this.loader = loader;
        }
    }
}
