/*
 * Registers an event source when the page is shown. registerForEventLogging fills the static
 * directory fields and writes two values under the PowerChuteNetShut key below the EventLog
 * Application key through WindowsOS. It then calls setupCleanRegistry, which appends a matching
 * "delete" line to the specreg file in the JExpress directory. The static helpers read
 * utilDirectory and applicationDirectory, so they depend on registerForEventLogging having run
 * first. Failures are only logged, and the wizard moves on regardless.
 */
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
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The NTEventLoggerPanel registers PowerChuteNetShut as an event source
 * in the Windows registry.
 */
public class OmahaNTEventLoggerPanel extends WizardPanel implements JExpressConstants
{
  static String jvmHomeDir;
  static String jvmName;
  /**
   * Set to applicationDirectory plus "JExpress"; specreg, uninstall and temp files are resolved
   * inside it.
   */
  static String utilDirectory;
  static String applicationDirectory;
  JLabel hint1;
  JLabel hint2;
  static WindowsOS winOS;
  static String isSilentInstall;
 
  public OmahaNTEventLoggerPanel( PropertyList settings, Log log )
  {
    super( settings, log );
    int margin = 20;
    EmptyBorder border =  new EmptyBorder( margin, margin, margin, margin );
    Font boldFont = new Font( "Bold", Font.BOLD, 12 );
    setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
    setBorder( border );

    GridBagConstraints titleConstraints = GridBagControl.getDefaultConstraints();
   
    titleConstraints.anchor = GridBagConstraints.CENTER;
    GridBagConstraints defaultConstraints = GridBagControl.getDefaultConstraints();
    defaultConstraints.weightx = 1.0;
    defaultConstraints.fill = ( GridBagConstraints.HORIZONTAL );

    GridBagConstraints defaultHorrizontalFill = GridBagControl.getDefaultConstraints();
    defaultHorrizontalFill.fill = ( GridBagConstraints.HORIZONTAL );

    JPanel page = new JPanel();
    GridBagControl layout = new GridBagControl(page);

    layout.addVerticalSpace();
    hint1 = new JLabel("Registering with Windows NT Event Viewer");
    hint1.setFont(boldFont);
    layout.addCentered(hint1);
    layout.addVerticalSpace();
    // The run of spaces gives the label a wide preferred size; setActive clears the text later.
    hint2 = new JLabel( "                                                        ");
    hint2.setFont(boldFont);
    layout.addCentered(hint2);
    layout.addVerticalSpace();

	add(page);
  }
  
  void addProperty(PropertyList settings, String key) 
  {
    // Copies one key from this panel's property list into settings, storing "" when the key is
    // absent.
    settings.setProperty(key,getPropertyList().getProperty(key, ""));
  }
  
  /**
   * Splits on File.separator and rejoins with the separator doubled, e.g. on Windows "C:\a\b"
   * becomes "C:\\a\\b". StringTokenizer drops empty tokens, so a leading separator is lost and
   * runs of separators collapse. Input with no tokens makes the first nextToken throw
   * NoSuchElementException.
   */
  static String doubleSlashes( String s )
  {
     String escaped = File.separator + File.separator;

     StringTokenizer st = new StringTokenizer( s, File.separator );
     StringBuffer buf = new StringBuffer();
     buf.append( st.nextToken() );  //first token gets no leading separator
     while ( st.hasMoreTokens() )
     {
        buf.append( escaped + st.nextToken() );
     }
     return buf.toString();
  }


  public String getName() 
  {
    return "OmahaNTEventLoggerPanel";
  }

  void registerForEventLogging()
  {
    winOS = new WindowsOS();
    applicationDirectory = getPropertyList().getProperty( "applicationDirectory", "" );
    utilDirectory = applicationDirectory + File.separator + "JExpress";
    try
    {
      //PCNS event source key
      String regKey   = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application";
      String subkey   = "PowerChuteNetShut";
      String rkey     = regKey + "\\" + subkey;
      String messageFileValue = "EventMessageFile";
      String messageFileKey = rkey + "\\" + messageFileValue;
      String typesValue = "TypesSupported";
      String typesKey = rkey + "\\" + typesValue;
      
      String compDir   = applicationDirectory + File.separator + "COMP";
      // Resolves to applicationDirectory\COMP\systemlogger\PCNSmsgs.dll on Windows.
      String messageFilePath = compDir + File.separator + "systemlogger" + File.separator + "PCNSmsgs" + ".dll";

        // A false return is only logged; the next value and the cleanup entry are still written.
        if (winOS.addWindowsRegistry( rkey, messageFileValue, messageFilePath ) == false)
      {
			OmahaInstallLogger.debug("registry key NOT added:" + messageFileKey);
      }
      if (winOS.addWindowsRegistry( rkey, typesValue, new Integer(7) ) == false)
      {
			OmahaInstallLogger.debug("registry key NOT added:" + typesKey);
      }
		// Reached whenever no exception was thrown, even if both registry writes returned false.
		setupCleanRegistry( regKey, subkey );
    }
    catch ( Exception e )
    {
		OmahaInstallLogger.debug( "Error in creating Omaha.cfg" );
    }
  }


  public void setActive( boolean active )
  {
    // Registration runs only when "active" is true, then the wizard moves on by itself.
    if( active )
    {
      hint1.setText( OmahaResources.WinNTInstallingServiceMsg );
      hint2.setText( "" );
      registerForEventLogging();
      showNextPanel();
    }
  }

	static void setUninstall()
	{
	try
	{
		// Rewrites the uninstall script through a temp file. Before each line containing
		// "delmanifest", it inserts a tab-separated "delfile" line for the EventLog directory,
		// then copies the temp file back over the script and removes it.
		File uninstallFile = new File( utilDirectory, "uninstall" );
		File tempFile = new File( utilDirectory, "temp" );


		FileInputStream fis = new FileInputStream(uninstallFile);
		FileOutputStream fos = new FileOutputStream(tempFile);
		PrintWriter p = new PrintWriter(fos);
		String iLine;
		BufferedReader in = new BufferedReader( new InputStreamReader( fis ) );

		String watchForString = "delmanifest";
		while( (iLine = in.readLine() ) != null )
		{
			if( iLine.indexOf( watchForString ) != -1 )
				  p.println( "delfile" + "\t" + applicationDirectory + File.separator + "EventLog" );
			p.println( iLine );
		}
		p.close(); fos.close();	fis.close();
		FileSystem.copyFile( utilDirectory + File.separator + "temp" , utilDirectory + File.separator + "uninstall" );
		FileSystem.removeFile( utilDirectory + File.separator + "temp" );
	}
	catch( Exception e )
	{
		OmahaInstallLogger.debug( "ERROR:" + e );
	}
	}

	static void setupCleanRegistry( String regKey, String subkey )
	{
	try
	{
		File specreg = new File( utilDirectory, "specreg" );
		// Opened in append mode, so each run adds another "delete" line and keeps earlier ones;
		// any exception here is ignored.
		FileOutputStream  fos = new FileOutputStream( specreg.getPath(), true);
		PrintWriter p = new PrintWriter(fos);
		p.println( "delete " + regKey + " " + subkey );
		p.close(); 
		fos.close();	
	}
	catch( Exception e )
	{
	}
	}

}
