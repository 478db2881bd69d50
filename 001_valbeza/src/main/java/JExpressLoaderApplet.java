/*
 * Applet that resolves its control parameter against the page address, shows a centered status
 * label, and starts the loader once a write probe in the install directory succeeds. It passes the
 * applet-install flag and the resolved url to load.main. A missing or malformed control value
 * produces an error dialog and an Error status. A failed probe shows an error dialog and opens a
 * help page chosen by operating system. installLoader downloads a file into the same directory
 * through InstallerInstaller and sends firewall errors to firewallExit.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.runtime.OS;
import com.valbeza.ui.UiUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/////////////////////////////////////////////////////////////////////////////////////////
///
/// JExpressLoaderApplet
///

/**
 * Applet that starts the loader for the control url given as a parameter
 */

public class JExpressLoaderApplet extends JApplet implements JExpressConstants
{
	/**
	 * While this is false, both debugLog overloads do nothing.
	 */
	final boolean debugging = false;

    String controlUrl;
    JLabel status;

    /**
     * Builds and shows the status panel before reading parameters, so the wait message is visible
     * while the control url is checked. Any unexpected exception is logged through load.log and
     * leaves the status at Error.
     */
    public void init()
    {
        debugLog( "Started init" );
        try
        {
            final int width = 400;
            final int height = 200;

            UiUtilities.setLookAndFeel();

            setSize(width, height);
            Container contentPane = getContentPane();
    
            contentPane.setLayout(new BorderLayout());
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BorderLayout());
            mainPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
            status = new JLabel("Preparing JExpress Install Wizard. Please wait...", JLabel.CENTER);
            status.setSize( width, height );
            mainPanel.add(status, "Center");
            contentPane.add(mainPanel, "Center");

            show();
            debugLog( "Called show" );

            // Get our parameters
            controlUrl = getParameter("control");

            URL ctlUrl;
            String command = "load";
    
            if (controlUrl != null && controlUrl.length() > 0)
            {
                try
                {
                    debugLog("controlUrl: " + controlUrl);
                    // A relative value resolves against the page: control/ on a page in directory
                    // d gives d/control/. An absolute url is used as it is.
                    ctlUrl = new URL( getDocumentBase(), controlUrl );
                    debugLog("full controlUrl: " + ctlUrl);
                    command += "-"+"a"+" " + ctlUrl;
                    debugLog("command: " + command);
                    // The loader starts only when the install directory is writable; otherwise
                    // havePermissions has already told the user and nothing more happens.
                    if (havePermissions())
                    {
                        // Same argument shape that JExpressLoader.main parses: the -a flag
                        // followed by the control url.
                        load.main( new String[]{ "-a", ctlUrl.toString() } );

                        UiUtilities.update(status, "JExpress Install Wizard runs in another window");
                    }
                }
                catch( MalformedURLException e )
                {
                    String[] msg = new String[]{ "Bad control url:", controlUrl };
                    debugLog( msg[0]+msg[1] );
                    UiUtilities.noteError( msg );
                    UiUtilities.update(status, "Error");
                }
            }
            else
            {
                String msg = "No control url specified.";
                debugLog( msg );
                UiUtilities.noteError( msg );
                UiUtilities.update(status, "Error");
            }
        }
        catch(Exception e)
        {
            debugLog( e );
            load.log( e );
            UiUtilities.update(status, "Error");
        }
     }

     /*
      * have permissions if a file can be written in the install directory
      */
    boolean havePermissions() throws MalformedURLException
    {
        boolean have = false;
        try
        {
            File dir = InstallerInstaller.getDirectory();
            // Creates the install directory if it is missing, then tests write access by writing
            // and deleting a small probe file. Any Throwable, a security exception included,
            // counts as no permission.
            have = dir.exists() || dir.mkdirs();
            if (have)
            {
                File file = new File( dir, "xyzzy" );
                try
                {
                    FileWriter writer = new FileWriter(file);
                    writer.write("test");
                    writer.close();
                }
                catch(Throwable t)
                {
                    have = false;
                }
                // The probe file is deleted whether or not the write succeeded.
                file.delete();
            }
        }
        catch(Throwable t)
        {
            have = false;
        }
        if (!have)
        {
            String msg = "Permissions file (" + "identitydb" + ".obj" + ") is not in the correct directory.";
            UiUtilities.update(status, msg);
            UiUtilities.noteError(msg);
    
            URL url;
            // The help page shown depends on whether the operating system is Windows.
            if (OS.isWindows())
            {
                url = new URL("http://www.installer-vendor.example/"+
                                                "JExpress"+
                                                "/Eval/ewinapp.html");
            }
            else
            {
                url = new URL("http://www.installer-vendor.example/"+
                                                "JExpress"+
                                                "/Eval/eapp.html");
            }
            // Opened in the browser through the applet context; the method still returns false.
            getAppletContext().showDocument( url );
        }
        debugLog("havePermissions: "+String.valueOf(have));
        return have;
    }


    /*
     * download the JExpressLoader file into the install directory
     */
    boolean installLoader() throws MalformedURLException
    {
        // controlUrl here is the raw applet parameter, not the resolved url. A value without a
        // protocol makes new URL throw, and the raw string is then used as the hostname.
        InstallerInstaller installer = new InstallerInstaller();
        installer.getFile( "JExpressLoader", controlUrl );
        // ok is read before the firewall check, and the method returns that value after
        // firewallExit as well.
        boolean ok = installer.isOk();
        if (installer.isFirewallError())
        {
            debugLog( "Firewall error while installing loader" );
            String hostname;
            try
            {
                URL url = new URL(controlUrl);
                hostname = url.getHost();
            }
            catch(Exception e)
            {
                hostname = controlUrl;
            }
            firewallExit(hostname);
        }
        debugLog("installLoader: "+String.valueOf(ok));
        return ok;
    }

    /**
     * Shows the error dialog, then opens a help page through the applet context.
     */
    void firewallExit( String hostname ) throws MalformedURLException
    {
        String msg = "Detected proxy or firewall. Use Firewall installer version.";
        UiUtilities.noteError( msg );
        URL url = new URL("http://www.installer-vendor.example/"+
                            "JExpress"+
                            "/Eval/esa.html");
        getAppletContext().showDocument( url );
    }

    /**
     * Adds name=value to v only for a present, non-empty parameter; for example, a parameter lang
     * with value en adds lang=en.
     */
    void addParameter(String name, Vector v)
    {
        String value = getParameter(name);
        if (value != null && value.length() > 0)
        {
            v.addElement(name+"="+value);
        }
    }

    void debugLog(String msg)
    {
        if (debugging)
        {
            UiUtilities.debugLog( JExpressLoaderApplet.class, msg );
        }
    }
    void debugLog(Throwable t)
    {
        if (debugging)
        {
            UiUtilities.debugLog( JExpressLoaderApplet.class, t );
        }
    }
}
