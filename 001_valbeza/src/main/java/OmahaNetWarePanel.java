import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The NetWarePanel performs the following install steps:
 *    1. Copies the NetWare System\Autoexec.ncf file to System\Autoexec.apc
 *       A. Prepends '#' to each line containing PWRCHUTE or APCPCNS.
 *       B. Appends 'appl.dir\APCpcns' to the file where appl.dir is the application directory where PCNS will be installed.
 *       C. User is asked whether to replace Autoexec.ncf with the modified file; if so, the
 *          original is kept in Autoexec.apc.
 *    2. Writes appl.dir\APCpcns.ncf, starts PCNS and exits.
 */
public class OmahaNetWarePanel extends WizardPanel implements JExpressConstants
{
   static String applicationDirectory = "DefaultDirectory";
   static String rootDrive;
   static String targetDirectory;
   JLabel hint1;
   JLabel hint2;
  
   public OmahaNetWarePanel( PropertyList settings, Log log )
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
      GridBagControl layout = new GridBagControl( page );

      layout.addVerticalSpace();
      hint1 = new JLabel( OmahaResources.ConfiguringNetWareMsg );
      hint1.setFont( boldFont );
      layout.addCentered( hint1 );
      layout.addVerticalSpace();
      hint2 = new JLabel( "                                                        " );
      hint2.setFont( boldFont );
      layout.addCentered( hint2 );
      layout.addVerticalSpace();

      add( page );
   }
  
   /**
    * Writes a copy of fromFile to toFile with every line containing PWRCHUTE or APCPCNS, in any
    * case, commented out with "#", then appends a line launching APCpcns from
    * applicationDirectory; a read or write error is thrown, so the caller does not swap the files.
    */
   static void copyAutoExecNcf( String fromFile,
                                String toFile ) throws IOException
   {
      File sourceFile = new File( fromFile ); //Autoexec.ncf
      File targetFile = new File( toFile );   //Autoexec.apc

      boolean disabled = false;
      String  match1 = "PWRCHUTE";   //used to disable PowerChute
      String  match2 = "APCPCNS";    //used to disable PCNS
	  
      try ( FileInputStream fis = new FileInputStream(sourceFile);
            FileOutputStream fos = new FileOutputStream(targetFile) )
      {
         PrintWriter p = new PrintWriter(fos);
         String iLine;
         BufferedReader in = new BufferedReader( new InputStreamReader( fis ) );

         while( (iLine = in.readLine() ) != null )
         {
            if( (iLine.toUpperCase().indexOf( match1 ) != -1)   
                || (iLine.toUpperCase().indexOf( match2 ) != -1) )    
            {
               disabled = true;
               iLine = "#" + iLine;
            }
            p.println( iLine );
         }
         p.println( "# Start APC's PowerChute network shutdown application" );
         p.println( applicationDirectory + File.separator + "APCpcns" );
         p.close(); fos.close();
         if ( p.checkError() ) throw new IOException( "Cannot write " + toFile );
      }
   }

   /**
    * Returns the part before the first colon plus ":", e.g. "SYS:\PCNS" gives "SYS:"; input
    * starting with ":" or empty throws NoSuchElementException.
    */
   static String getFileSysRoot( String origAppDir )
   {
      StringTokenizer st = new StringTokenizer(origAppDir, ":");
      StringBuffer buf = new StringBuffer();
      buf.append( st.nextToken() );  //drive
      buf.append( ":" );
      return buf.toString();
   }
   
   /**
    * Returns the text between the first and second colon, e.g. "SYS:\PCNS" gives "\PCNS"; input
    * without a colon throws NoSuchElementException.
    */
   static String getInstallDirectory( String origAppDir )
   {
      StringTokenizer st = new StringTokenizer(origAppDir, ":");
      StringBuffer buf = new StringBuffer();
      st.nextToken(); // skip the volume, it is already part of rootDrive
      buf.append( st.nextToken() );
      return buf.toString();
   }

   public String getName() 
   {
      return "OmahaNetWarePanel";
   }

   void installOnNetWare()
   {
     if (!isWindows())
	  {	
      applicationDirectory  = getPropertyList().getProperty( "applicationDirectory", "" );
      applicationDirectory  = OmahaInstallUtilities.getTargetDir( applicationDirectory );
      rootDrive             = getFileSysRoot( applicationDirectory );
      String sysDir         = rootDrive + File.separator + "System"; 
      targetDirectory       = getInstallDirectory( applicationDirectory ); 

      // Each name carries a leading separator so it can be appended straight to sysDir.
      String  Autoexec      =  File.separator + "Autoexec.ncf";
	  String  AutoexecApc      =  File.separator + "Autoexec.apc";

      String  fromFile      = sysDir + Autoexec;
      String  toFile        = sysDir + AutoexecApc;
      String  backupFile    = sysDir + File.separator + "Autoexec.bak";

      try
      {
         copyAutoExecNcf( fromFile, toFile );
         
         if ( ask( OmahaResources.OverwritePrompt, OmahaResources.NetWareYesLabel,
                   OmahaResources.NetWareNoLabel, "Autoexec.ncf" ) )
         {
            //swap Autoexec.ncf and Autoexec.apc
            FileSystem.copyFile( fromFile, backupFile );
            // Three copies through Autoexec.bak swap the files: Autoexec.ncf gets the edited text
            // and Autoexec.apc keeps the original; the backup is deleted afterward either way.
            FileSystem.copyFile( toFile, fromFile );
            FileSystem.copyFile( backupFile, toFile );
            
            note( OmahaResources.BackupAutoexecMsg );
         }
         else
         {
            note( OmahaResources.StoreAutoexecChangesMsg );
         }
         FileSystem.removeFile( backupFile );
         
         //this script sets the environment variables (display and classpath) and 
         //calls java -ns com.meldevo.m11.arch.application.Application
         File AutoExecPCNS = new File( applicationDirectory, "APCpcns.ncf" );
         // Opens in append mode, so running again adds a second set of commands to an existing
         // APCpcns.ncf.
         FileOutputStream fos = new FileOutputStream( AutoExecPCNS.getPath(), true );
         PrintWriter p = new PrintWriter(fos);
         
         p.println( "load java" );
         p.println( "envset DISPLAY=127.0.0.7:0" );
         p.println( "envset CWD=" + applicationDirectory );
		  String m11 = applicationDirectory + "\\lib\\m11.jar";
		  String collections = applicationDirectory + "\\lib\\collections.jar";
		  String ds = applicationDirectory + "\\lib\\ds.jar";
		  String jsdk = applicationDirectory + "\\lib\\jsdk.jar";
        p.println( "envset CLASSPATH=$CLASSPATH;" + m11 + ";" 
						 + ds + ";" 
						 + collections + ";" 
						 + jsdk  );
         p.println( "java -ns com.meldevo.m11.arch.application.Application" );
         p.close(); fos.close();
      }

      catch( Exception e )
      {
        System.out.println( "ERROR: " + e );
		  OmahaInstallLogger.debug( "ERROR:" + e );
      }
	  }
   } //end installOnNetWare
   
   /**
    * All navigation is disabled because setActive ends the process with System.exit once the
    * install work is done.
    */
   public boolean isNextButtonEnabled()
   {
      return false;
   }
   public boolean isPreviousButtonEnabled()
   {
      return false;
   }
   public boolean isCancelButtonEnabled()
   {
      return false;
   }
   
   public void setActive( boolean active )
   {
      if( active )
      {
         hint1.setText( OmahaResources.InstallPCNSNetWareMsg );
         hint2.setText( "" );
         installOnNetWare();
         startNetwarePowerChute();
         // Exits whether or not install or startup succeeded; errors are only printed and logged.
         System.exit( 0 );
      }
   }

  void startNetwarePowerChute()
  {
    try
    {
      //runs the APCpcns script written by installOnNetWare
      Exec.runCommand( applicationDirectory + File.separator + "APCpcns", applicationDirectory );
    }
    catch ( Exception e )
    {
       System.out.println( "ERROR: " + e );
		 OmahaInstallLogger.debug( "ERROR:" + e );
    }
   }
}
