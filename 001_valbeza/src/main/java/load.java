import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.ui.UiUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * This is the bootstrap entry point. It parses the command line, then starts a thread that loads
 * JExpressLoader by reflection and calls its main method.
 */
public class load implements JExpressConstants, Runnable {

    //
    // Attributes
    //

    // Used for debugging to facilitate progress
    public final static boolean debugging = false;

    static boolean isApplet;
    static load loader;
    static Log errorLog;

    static boolean appletInstall;
    String controlUrl;
    boolean silentInstall;
    String installDirectory;
    String extraParameters;

    //
    // Methods
    //
    public void run() {
        try {
            statusLog( "run started" );
            // Failure to load the main class ends the program through errorExit. That call exits
            // only when this is not an applet install.
            loadAndInvokeLoader( controlUrl, appletInstall, silentInstall, installDirectory, extraParameters );
            statusLog( "JExpressLoader invoked" );
        } catch( Exception e ) {
            String msg = "Could not load main class \"" + getMainClassName() + "\"";
            log( msg, e );
            errorExit( msg );
        }
    }


    // Create a main class, and invoke its main() method
    void loadAndInvokeLoader( String controlUrl, boolean appletInstall, boolean silentInstall, String installDirectory, String extraParameters ) {
        try {
            Method mainMethod;
            // getMethods returns public methods only. The first one named "main" is invoked,
            // whatever its signature, with a null receiver, so it must be static.
            Method methods[] = Class.forName( getMainClassName() ).getMethods();
            // find the main() method of the instance and invoke it with the command-line arguments
            for( int i=0; i < methods.length; i++ ) {
                if( methods[i].getName().equals( "main" )) {
                    mainMethod = methods[i];
                    String[] args = getInstallerArgs( controlUrl, appletInstall, silentInstall, installDirectory, extraParameters );
                    Object mainArgsArray[] = { args };
                    try {
                        // An exception thrown inside main is logged here and does not cause an
                        // error exit.
                        mainMethod.invoke( null, mainArgsArray );
                    } catch( InvocationTargetException t ) {
                        log( "Exception in main class \"" + getMainClassName() + "\"" );
                        log( t.getTargetException() );
                    }
                    return;
                }
            }
            log( "No main() method found" );
        } catch( Exception e ) {
            String msg = "Could not instantiate main class \"" + getMainClassName() + "\"";
            log( msg, e );
            errorExit( msg );
        }
    }


    String getMainClassName() {
        return "JExpressLoader";
    }


    /**
     * Every name is treated as patched unless it starts with "Qz".
     */
    boolean isPatched( String name ) {
        if( name.startsWith( "Qz" ))
            return false;
        else
            return true;
    }


    public static void main( String args[] ) {
        try {
            // Initialize Swing
            statusLog( "main started" );
            UiUtilities.setLookAndFeel();
            statusLog( "Swing is ok" );

            // This default is padded with trailing spaces. Any argument that is not a flag
            // replaces it, and the last such argument wins.
            String controlUrl = "file:///jex.control                                                                         ";
            boolean appletInstall = false;
            boolean silentInstall = false;
            String installDirectory = "";
            String extraParameters = "";

            // Parse the command line arguments
            for( int i=0; i < args.length; i++ ) {
                String arg = args[i];
                // A lone "-" is not taken as a flag, so it becomes the control URL.
                if( arg.startsWith("-") && arg.length() > 1 ) {
                    String flag = arg.substring( 1 );
                    if( flag.equals( "q" )) {
                        // Get the directory where files should go
                        if( (i+1) < args.length ) {
                            i++;
                            // End if we get to the next flag or the end of the array
                            for( ; (i < args.length) &&
                                 (!args[i].equalsIgnoreCase( "-" + "p" )) &&
                                 (!args[i].equalsIgnoreCase( "-" + "a" )); i++ ) {
                                silentInstall = true;
                                installDirectory += args[i];
                                installDirectory += " ";  // add a space between directories
                            }
                            installDirectory = installDirectory.trim();  // Remove leading and trailing spaces
                            // The outer loop's i++ would otherwise skip the flag that ended the
                            // list.
                            i--;  // let the outer loop handle the flag that ended the list
                        } else {
                            // A -q given as the last argument is fatal.
                            errorExit( "Expected directory after -" + "q" );
                        }
                    } else if( flag.equals( "p" ) ) {
                        // Get the custom parameter
                        if( (i+1) < args.length ) {
                            i++;
                            // End if we get to the next flag or the end of the array
                            for( ; (i < args.length) &&
                                (!args[i].equalsIgnoreCase( "-" + "q" )) &&
                                (!args[i].equalsIgnoreCase( "-" + "a" ));
                                i++ ) {
                                extraParameters += args[i];
                                extraParameters += " ";  // add a space between parameters
                            }
                            extraParameters = extraParameters.trim();  // Remove leading and trailing spaces
                            i--;  // let the outer loop handle the flag that ended the list
                        }

                    } else if( flag.equals( "a" )) {
                        appletInstall = true;
                    }
                } else {
                    // Any argument that is not a flag is the control file URL.
                    controlUrl = arg;
                }
            }

            // The constructor starts the worker thread. main returns while the installer keeps
            // running on that thread.
            loader = new load( controlUrl, appletInstall, silentInstall, installDirectory, extraParameters );

        } catch (NoClassDefFoundError ee) {
            System.out.println("\nError: You need Swing 1.1 or 1.2 in your classpath to run this program.");
            System.exit(0);
        }
    }


    public static boolean installingFromFiles( String controlUrl ) {
        return (controlUrl.startsWith("file:"));
    }


    public static void log( String s ) {
        debugLog( s );
        System.out.println(s);
    }


    public static void log( Throwable e ) {
        e.printStackTrace();
    }


    public static void log( String s, Throwable e ) {
        log( s );
        log( e );
    }


    public static void logError( String msg ) {
        if( errorLog != null ) {
            try {
                errorLog.write( msg );
            } catch( Exception ex ) {
                // Can't log errors, so there's nothing to do
            }
        }
    }


    public static void logError( Throwable e ) {
        e.printStackTrace();
        if( errorLog != null ) {
            try {
                errorLog.write( e );
            } catch( Exception ex ) {
                // Can't log errors, so there's nothing to do
            }
        }
    }


    public static void logError( String msg, Throwable e ) {
        logError( msg );
        logError( e );
    }


    /**
     * The output order is -a, then the control URL, then -q dir, then -p params. Each of the
     * directory and the parameters is passed as a single argument, even if it contains spaces.
     */
    static String[] getInstallerArgs( String controlUrl, boolean appletInstall, boolean isSilentInstall, String installDirectory, String extraParameters ) {
        // Build the argument list for the main class.
        Vector argList = new Vector();

        if( appletInstall )
            argList.addElement( "-" + "a" );

        argList.addElement( controlUrl );

        if( isSilentInstall ) {
            argList.addElement( "-" + "q" );
            argList.addElement( installDirectory );
        }

        if( extraParameters.length() > 0 ) {
            argList.addElement( "-" + "p" );
            argList.addElement( extraParameters );
        }

        String[] args = new String[ argList.size() ];
        argList.copyInto( args );

        return args;
    }


    public static void exit() {
        statusLog( "Exiting" );
        if( errorLog != null ) {
            errorLog.setLogging( false );
        }
        // Applet installs never call System.exit, because that would end the browser's JVM.
        if( !appletInstall )
            System.exit( 0 );
    }


    public static void errorExit( String msg ) {
        logError( msg );
        System.err.println( msg );
        statusLog( "errorExit: " + msg );
        UiUtilities.noteError( msg );
        load.exit();
    }


    // Writes a status line to the debug log
    public static void statusLog( String msg ) {
        debugLog( "load: " + msg );
    }


    // Debugging routine to facilitate status during program progress
    public static void debugLog( String s ) {
        if( debugging ) {
            System.out.println( s );
        }
    }


    // Constructor
    public load( String controlUrl, boolean appletInstall, boolean silentInstall, String installDirectory, String extraParameters ) {
        statusLog( "instantiated" );

        this.controlUrl = controlUrl;
        // appletInstall is static, so the most recently built loader decides how exit() behaves.
        load.appletInstall = appletInstall;
        this.silentInstall = silentInstall;
        this.installDirectory = installDirectory;
        this.extraParameters = extraParameters;

        errorLog = new Log( "errors" );
        errorLog.setLogging( true );

        UiUtilities.setLookAndFeel();

        // Temp files are cleaned up only when installing from a file: URL.
        TempFiles.setCleanupEnabled( installingFromFiles( controlUrl ));

        // The thread is started last, so that run() sees every field and the error log already set
        // up.
        new Thread( this ).start();
    }

}
