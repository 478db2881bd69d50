import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This panel is displayed during the installation of the Omaha application.
 * It writes lines needed for silent installation.  It also installs the
 * JExpress Omaha application as a Windows service.
 */
public class OmahaWindowsPanel extends WizardPanel implements JExpressConstants {

    //application
    static String applicationDirectory;
    static String utilDirectory;
    static String jvmHomeDir;
    static String jvmName;


    private final static String kLaunchGuiFile = "gui.cmd";
    private final static String kLaunchGuiFileWindows98 = "gui.bat";
    private final static String kJreExe = "jre.exe";
    private final static String kJavaExe = "java.exe";
    private final static String kStopFileWindows98 = "stop.bat";

    JLabel hint1;
    JLabel hint2;

    static WindowsOS winOS;

    static String isSilentInstall;


    public OmahaWindowsPanel( PropertyList propertyList, Log statusLog ) {
        super( propertyList, statusLog );

        int pad = 20;
        EmptyBorder border = new EmptyBorder( pad, pad, pad, pad );

        Font font = new Font( "Bold", Font.BOLD, 12);

        // Setup the layout
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ));
        setBorder( border );

        GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;
        GridBagConstraints gridBagConstraints = GridBagControl.getDefaultConstraints();
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;

        // Use a panel inside, to manage the hints
        JPanel hintsPanel = new JPanel();
        GridBagControl gridBag = new GridBagControl( hintsPanel );
        gridBag.addVerticalSpace();

        // Message telling the user the service is being installed
        hint1 = new JLabel( OmahaResources.WinNTInstallingServiceMsg );
        hint1.setFont( font );
        gridBag.addCentered( hint1 );
        gridBag.addVerticalSpace();

        hint2 = new JLabel( "                                                        " );
        hint2.setFont( font );
        gridBag.addCentered( hint2);
        gridBag.addVerticalSpace();

        this.add( hintsPanel );
    }


    /**
     * Doubles each path separator, so "C:\App\Dir" becomes "C:\\App\\Dir". The leading separator
     * of an absolute or UNC path is lost, since StringTokenizer skips empty tokens. A string with
     * no tokens throws NoSuchElementException.
     */
    static String doubleSlashes( String dir ) {
        // Rebuilds the path with every file separator doubled
        StringBuffer path = new StringBuffer();
        String sep = File.separator + File.separator;

        StringTokenizer tokens = new StringTokenizer( dir, File.separator );
        path.append( tokens.nextToken() );

        while( tokens.hasMoreTokens() ) {
            path.append( sep + tokens.nextToken() );
        }

        return path.toString();
    }

    public String getName() {
        return "OmahaWindowsPanel";
    }

    /**
     * write lines needed for silent installation;
     * set up the java service that must be installed as a Windows Service
     */
    void installOnWindows() {

        winOS = new WindowsOS();
        applicationDirectory = getPropertyList().getProperty( "applicationDirectory", "" );
        try {
            InetAddress.getLocalHost().getHostAddress();

            // The short 8.3 form of the path is used for every command line built below, so paths
            // with spaces need no quoting when passed to exec.
            String appDirectoryShort = winOS.getAncientShortPath( applicationDirectory );

            //replace path in silent installation inifile;
            String tmpPath = doubleSlashes(applicationDirectory);
            // silentInstall.ini gets the doubled path because the file's reader treats a single
            // backslash as an escape.
            OmahaInstallUtilities.replaceString( applicationDirectory + File.separator + "silentInstall.ini", "GSUB_INSTALL_PATH", tmpPath );

            //install gui shortcut
            String GUILauncherFname = kLaunchGuiFile;

            // Windows 95/98 run .bat files, while the NT family uses gui.cmd. setUninstall picks
            // the same name, so the two places must agree.
            if ( OmahaInstallUtilities.isWindows95() || OmahaInstallUtilities.isWindows98() )
                GUILauncherFname = kLaunchGuiFileWindows98;

            File guiFile = new File( applicationDirectory, GUILauncherFname );
            // The file is opened in append mode, so the start line goes after any content already
            // in the launcher. Running the panel twice adds the line twice.
            FileOutputStream guiStream = new FileOutputStream( guiFile.getPath(), true );
            PrintWriter guiOut = new PrintWriter( guiStream );

            // The GUI is opened in the default browser on the loopback address at the default
            // port, not at a port the user chose.
            guiOut.println( "start http://127.0.0.1:" + OmahaResources.PowerChutePortNumDefaultValue );
            guiOut.close();
            guiStream.close();

            // create stop shortcut for Windows98 and Windows95
            if ( OmahaInstallUtilities.isWindows95() || OmahaInstallUtilities.isWindows98() )  {
                File stopFile = new File( applicationDirectory, kStopFileWindows98 );
                // This is also append mode. A rerun adds a second stop command to stop.bat.
                FileOutputStream fs = new FileOutputStream( stopFile.getPath(), true );
                PrintWriter out = new PrintWriter( fs );

                out.println( "\"" + applicationDirectory + File.separator + "pcns.exe\" stop" );

                out.close();
                fs.close();
            }

            // java.home is the JRE running the installer, and that JRE is written into the service
            // registry as the program to run.
            jvmHomeDir = System.getProperty("java.home");
            jvmName = jvmHomeDir + File.separator + "bin" + File.separator + kJavaExe;

            // Look for jre path in another way...
            if ( new File(jvmName).isFile() ==  false ) {
                // Try a different way to get path to JRE
                jvmName = jvmHomeDir + File.separator + "bin" + File.separator + kJreExe;
                // When neither java.exe nor jre.exe exists, this is only logged. The jre.exe path
                // is still stored in the registry below.
                if ( new File(jvmName).isFile() ==  false )
                    OmahaInstallLogger.debug( "Cannot find jvm executable:" + jvmName );
            }

            // setUninstall and setupCleanRegistry read utilDirectory, so it must be set before
            // either one is called.
            utilDirectory = applicationDirectory + File.separator + "JExpress";
            //for the registry in Windows 95 and Windows 98
            String myServerPath = appDirectoryShort + File.separator + "pcns.exe";

            // Parameters for the service registry entry
            String Java_App_Parameters = " -cp .\\lib\\m11.jar;.\\lib\\collections.jar;.\\lib\\ds.jar;.\\lib\\jsdk.jar com.meldevo.m11.arch.application.Application";


            String runCmdPrefix = appDirectoryShort + File.separator + "runcmd.exe ";
            // Any earlier instance is removed before installing, so a reinstall does not collide
            // with a registered service. On 9x there is no service, so stop.bat is run instead.
            String stopCmd = runCmdPrefix + appDirectoryShort + File.separator + "pcns.exe -remove";

            if ( ((OmahaInstallUtilities.isWindows95()  || OmahaInstallUtilities.isWindows98())) )
                stopCmd = appDirectoryShort + File.separator + "stop.bat";

            // The process is given 5 seconds and is then killed if it has not exited. Its exit
            // code is never checked, and failures go unnoticed.
            Process stopit = Runtime.getRuntime().exec( stopCmd );
            Thread.sleep( 5000 );

            try {
                stopit.exitValue();
            } catch (IllegalThreadStateException  e) {
                // the process is still running, so kill it
                stopit.destroy();
            }

            // pcns.exe -install
            if ( ! (OmahaInstallUtilities.isWindows95()  || OmahaInstallUtilities.isWindows98())) {
                // Only the NT family registers pcns.exe as a service. The 9x systems rely on the
                // RunServices entry written below.
                String installCmd = runCmdPrefix + appDirectoryShort + File.separator + "pcns.exe -install";
                Process pinstall = Runtime.getRuntime().exec( installCmd );

                // Install gets 2 seconds before the process is forcibly destroyed.
                Thread.sleep( 2000 );
                try {
                    pinstall.exitValue();
                } catch (IllegalThreadStateException  e) {
                    // the process is still running, so kill it
                    pinstall.destroy();
                }
            }

            //
            // create a windows service and Registry Keys for JEXPRESS
            //
            String servicesKeyName = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services";
            String itemValueName = "PowerChuteNetShut";
            String serviceKeyName = servicesKeyName + "\\" + itemValueName;
            String paramKeyName = serviceKeyName + "\\" + "Parameters";

            String imagePathName = "ImagePath";
            // 0x110 is stored as the service Type value through this Integer overload.
            Integer serviceType = new Integer( 0x110 );

            String runSrvKeyName = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\RunServices";

            // Directory path where the file to be executed will be (wrapper)
            if (! winOS.replaceWindowsRegistry( paramKeyName, "AppDirectory", applicationDirectory )) {
                OmahaInstallLogger.debug( "registry key NOT added:" + applicationDirectory );
            }
            if (! winOS.replaceWindowsRegistry( paramKeyName, "Application", jvmName )) {
                OmahaInstallLogger.debug( "registry key NOT added:" + jvmName );
            }
            // Parameter that will be put to the actual application (wrapper)
            if (! winOS.replaceWindowsRegistry( paramKeyName, "AppParameters", Java_App_Parameters )) {
                OmahaInstallLogger.debug( "registry key NOT added:" + Java_App_Parameters );
            }

            // Only Windows 9x needs a RunServices registry entry.
            if (OmahaInstallUtilities.isWindows95()  || OmahaInstallUtilities.isWindows98()) {
                // Create RunServices Registry key for the server
                if (! winOS.replaceWindowsRegistry( runSrvKeyName,  itemValueName,  myServerPath ) ) {
                    OmahaInstallLogger.debug( "registry key NOT added:" + runSrvKeyName + myServerPath );
                }
            }

            // service type
            if (! winOS.replaceWindowsRegistry( serviceKeyName, "Type", serviceType )) {
                OmahaInstallLogger.debug( "registry key NOT added:" + serviceType );
            }


            // For Windows 95 or Windows 98, start pcns.exe directly.
            // For NT, a service has been installed.
            if ( (OmahaInstallUtilities.isWindows95()  || OmahaInstallUtilities.isWindows98()) ) {
                // On 9x the server is started without waiting or checking the result.
                Runtime.getRuntime().exec( myServerPath );
            } else {  // Windows NT, start service using net start.
                // The stopCmd variable is reused here to hold the start command.
                stopCmd = runCmdPrefix + "net start " + itemValueName;
                Process startit = Runtime.getRuntime().exec( stopCmd );

                // The service start is allowed 5 seconds before the net process is killed.
                Thread.sleep( 5000 );
                try {
                    startit.exitValue();
                } catch (IllegalThreadStateException  e) {
                    // the process is still running, so kill it
                    startit.destroy();
                }
            }

            // The uninstall edits happen after the service is running. An exception earlier in
            // this method skips them, so uninstall would leave the service and keys behind.
            setUninstall();
            if ( OmahaInstallUtilities.isWindows95()  || OmahaInstallUtilities.isWindows98() )
             setupCleanRegistry(runSrvKeyName, itemValueName);
            // The deletion entry for the service key is written on every platform, including 9x
            // where no Services key was created.
            setupCleanRegistry(servicesKeyName, itemValueName);

            // prompt the user to read release notes for the application.
            if ( OmahaInstallUtilities.isSilentInstall( this.getPropertyList() ) == false ) {
                if ( ask( OmahaResources.WinNTReadNotesNowMsg, OmahaResources.WinNTYesLabel, OmahaResources.WinNTNoLabel, OmahaResources.WinNTReadNotesTitle ) == true ) {
                    String fname = appDirectoryShort + File.separator + "relnotes.htm";
                    try {
                        String relNotesPath = fname;
                        // The release notes are opened through cmd /C start on NT. On 9x start is
                        // invoked directly because cmd does not exist there.
                        String cmdline = runCmdPrefix + "cmd /C start file://" + relNotesPath;

                        if ( ((OmahaInstallUtilities.isWindows95()  || OmahaInstallUtilities.isWindows98())) )
                            cmdline = "start file://" + relNotesPath;
                        Runtime.getRuntime().exec( cmdline );


                    } catch (Exception e) {
                        // A failure to open the notes is printed but does not stop the install.
                        System.out.println( "ERROR: " + e );
                    }
                }
            }

       } catch (Exception ex) {
            // Every failure above ends up here and stops the install with its detail, rather than
            // moving on as if the service were set up.
            System.out.println( "ERROR: " + ex );
            OmahaInstallLogger.debug( "Error in creating Omaha.cfg: " + ex );
            if ( OmahaInstallUtilities.isSilentInstall( this.getPropertyList() ) == false )
                note( new String[] { OmahaResources.InstallationAbortedMsg, ex.toString() } );
            System.exit( 1 );
        }

    }

    public boolean isCancelButtonEnabled() {
        return false;
    }

    public boolean isNextButtonEnabled() {
        return false;
    }

    public boolean isPreviousButtonEnabled() {
        return false;
    }

    /**
     * The whole install runs on activation, in the caller's thread, before the panel moves on. All
     * navigation buttons are disabled, so the user cannot interrupt it.
     */
    public void setActive( boolean setting ) {
        if ( setting ) {
            installOnWindows();
            showNextPanel();
        }
    }


    /**
     * Change the uninstall file so that, before the delmanifest line, it
     * stops the application and deletes the files created by this panel.
     */
    static void setUninstall() {

        // The file is rewritten through a temp file. The stop command and delete lines are
        // inserted before each line containing "delmanifest", and the original line is kept. If
        // that marker is missing, nothing is added.
        File uninstallFile = new File( utilDirectory, "uninstall" );
        File tempFile = new File( utilDirectory, "temp" );
        String searchString = "delmanifest";
        try{
            FileInputStream inStream = new FileInputStream( uninstallFile );
            FileOutputStream outStream = new FileOutputStream( tempFile );
            PrintWriter pw = new PrintWriter( outStream );

            BufferedReader br = new BufferedReader( new InputStreamReader( inStream ));
            String line;

            while (( line = br.readLine()) != null ) {
                if ( line.indexOf( searchString ) != -1 ) {

                    if ( (OmahaInstallUtilities.isWindows95()  || OmahaInstallUtilities.isWindows98()) ) {
                        // The stop step comes first, so the program is no longer running when its
                        // files are deleted.
                        pw.println( applicationDirectory + File.separator + "stop.bat" );
                    } else {
                        pw.println( applicationDirectory + File.separator + "pcns.exe\t" + "-remove" );     //stop program
                    }

                    if ( (OmahaInstallUtilities.isWindows95()  || OmahaInstallUtilities.isWindows98()) ) {
                        pw.println( "delfile\t" + applicationDirectory + File.separator + kLaunchGuiFileWindows98 );           //remove shortcuts
                    } else {
                        pw.println( "delfile\t" + applicationDirectory + File.separator + kLaunchGuiFile );           //remove shortcuts
                    }

                    pw.println( "delfile\t" + applicationDirectory + File.separator + "EventLog" );
                    pw.println( "delfile\t" + applicationDirectory + File.separator + "m11.apc" );

                }

                //write to the temp file
                pw.println( line );
            }

            pw.close();
            outStream.close();
            inStream.close();

            //replace uninstall with the temp file;
            FileSystem.copyFile( utilDirectory + File.separator + "temp", utilDirectory + File.separator + "uninstall" );
            FileSystem.removeFile( utilDirectory + File.separator + "temp" );
        } catch(Exception ex) {
            OmahaInstallLogger.debug( "ERROR:" + ex );
        }
    }

    /**
     * add command to `specreg` to delete registry key upon uninstall;
     *
     * @param keyInfo registry key
     * @param itemValueName item to be deleted from `keyInfo`
     */
    static void setupCleanRegistry(String keyInfo, String itemValueName) {
        File specRegFile = new File( utilDirectory, "specreg" );

        try {
            // Entries are appended, so each call adds one tab-separated delete line. A write error
            // is logged.
            FileOutputStream fs = new FileOutputStream( specRegFile.getPath(), true );
            PrintWriter out = new PrintWriter( fs );

            out.println( "delete\t" + keyInfo + "\t" + itemValueName );
            out.close();
            fs.close();
         } catch (Exception e) {
            OmahaInstallLogger.debug( "ERROR:" + e );
        }
    }
}
