/*
 * Installs the start-up daemon on Unix systems once the files are in place. The constructor only
 * builds a status panel. When the panel is activated, setActive picks an rc directory, start
 * script name and inittab line for the detected platform, then renames the shutdown and notifier
 * scripts and installs the start script with the install path filled in. It registers the script
 * through inittab or rc links, writes the JVM path into powerchute.sh, edits the two uninstall
 * files and runs powerchute.sh except on AIX. Static fields carry paths from setActive to
 * setUninstall and setupUninstallScript. An exception in that sequence exits the process with
 * status 1 instead of advancing.
 */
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

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class OmahaUnixPanel extends WizardPanel implements JExpressConstants {

	//Some vars for writing the startup script
	static String startScript;
	static String etcDirStartScript;
    static String inittabFile;
	static String shutdownScriptName;
	static String notifierScriptName;
	static String appDir = "DefaultDirectory";
    static String kJreExe = "jre";
    static String kJavaExe ="java";

	//Other private members
	JLabel hint1, hint2;

	public OmahaUnixPanel(PropertyList propertyList, Log log) {

		super(propertyList, log);
		int indent=20;

		//Create an empty border with the specified dimensions
		EmptyBorder border = new EmptyBorder(indent,indent,indent,indent);
		Font message1Font = new Font("Bold",Font.BOLD,12);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(border);

		GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;

		GridBagConstraints flow = GridBagControl.getDefaultConstraints();
		flow.weightx = 1;
		flow.fill = GridBagConstraints.HORIZONTAL;

		GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;

		JPanel panel = new JPanel();
		GridBagControl gbc = new GridBagControl(panel);

		gbc.addVerticalSpace();

		hint1 = new JLabel(OmahaResources.UnixPanelMsg);
		hint1.setFont(message1Font);
		gbc.addCentered(hint1);

		gbc.addVerticalSpace();

		hint2 = new JLabel("                                                        ");
		hint2.setFont(message1Font);
		gbc.addCentered(hint2);

		gbc.addVerticalSpace();

		add(panel);

	}

	// internal helper method to add code to the inittab
	//-------------------------------------------------------------------------------
	static void appendInitTab(String FileToAppend, String TextToAppend) throws IOException {

		File inputFile = new File(FileToAppend);
		// The scratch file "temp" is resolved against the process's working directory, not placed
		// next to FileToAppend.
		File outputFile = new File("temp");
		String Marker = "PowerChute network shutdown";

		try (FileInputStream in = new FileInputStream(inputFile);
			FileOutputStream out = new FileOutputStream(outputFile)) {
			PrintWriter writer = new PrintWriter(out);

			String line;

			BufferedReader reader = new BufferedReader(
				new InputStreamReader( in ));

			//drop existing PowerChute entries, to avoid duplicates
			while((line = reader.readLine()) != null) {
				if(line.indexOf(Marker)==-1) {
					writer.println(line);
				}
			}

			writer.println(TextToAppend);

			// PrintWriter buffers its output, so it is closed before the copy to make sure temp
			// holds every line.
			writer.close();
			out.close();

			// The backup is taken before temp overwrites the original, and temp is removed only
			// after that copy.
			FileSystem.copyFile(FileToAppend, FileToAppend + ".old");
			FileSystem.copyFile("temp", FileToAppend);
			FileSystem.removeFile("temp");

		}
		catch (IOException e) {
			System.out.println("Error reading URL");
			throw e;
		}
		catch (Exception ex) {
			//ignore for now
		}
	}

	//***************************************
	//** WizardPanel Methods
	//***************************************
	public String getName() {
		return "OmahaUnixPanel";
	}


	/**
	 * Cancel, Next and Previous are all off; setActive advances with showNextPanel once the daemon
	 * is set up.
	 */
	public boolean isCancelButtonEnabled() {
		return false;
	}


	public boolean isNextButtonEnabled() {
		return false;
	}


	public boolean isPreviousButtonEnabled() {
		return false;
	}


	public void setActive(boolean state) {
		if (state) {

			hint1.setText(OmahaResources.UnixInstallingDaemonMsg);
			hint2.setText("");

			appDir = getPropertyList().getProperty( "applicationDirectory", "");

			// The starting values are the Solaris ones, which the isSolaris branch repeats; the
			// platform checks are separate ifs, so a later match would override an earlier one.
			String etcDir         = "/etc/rc2.d/";
			String newStartScript = "startup.sh";

			startScript = "S99PowerChute";

            // The inittab line follows the id:levels:action:command layout; the AIX line lists
            // only level 2 in its second field, while the default and HP-UX lines list levels 0
            // through 6.
            String tabMarker = "PCNS:0123456:wait:/etc/rc.APCpcns start #PowerChute network shutdown";
            inittabFile = "/etc/inittab";

			if (isSolaris()) {
				etcDir  = "/etc/rc2.d/";
				startScript = "S99PowerChute";
			}

			if (isLinux()) {
				etcDir  = "/etc/rc.d/init.d/";
				startScript = "PowerChute";
			}


			if(isAix()) {
				etcDir  = "/etc/";
				startScript = "rc.APCpcns";
				tabMarker   = "PCNS:2:wait:/etc/rc.APCpcns start #PowerChute network shutdown";
			}

			if(isHpUnix()) {
				//set appropriate path variables based on the OS type
				etcDir      = "/etc/";
				startScript = "rc.APCpcns";
				tabMarker   = "PCNS:0123456:wait:/etc/rc.APCpcns start #PowerChute network shutdown";
			}

			//Internal variables
			String StartFileName = appDir + File.separator + startScript;
			String NewFileName = appDir + File.separator + newStartScript;

			//a couple global for later usage
			etcDirStartScript = etcDir + startScript;

			try {
				// rename shutdown and notifier scripts, drop the .sh suffix
				String BinFileDir =  appDir + File.separator + "bin";
				shutdownScriptName = BinFileDir + File.separator + "shutdown";
				notifierScriptName = BinFileDir + File.separator + "notifier";

				// Each rename is a copy followed by removal of the .sh original; chmod 0744 gives
				// the owner read, write and execute and everyone else read only.
				FileSystem.copyFile( shutdownScriptName + ".sh", shutdownScriptName );
				FileSystem.removeFile(shutdownScriptName + ".sh");

				Exec.runCommand(new String[] {"chmod", "0744", shutdownScriptName});

				FileSystem.copyFile( notifierScriptName + ".sh", notifierScriptName  );
				FileSystem.removeFile(notifierScriptName + ".sh");
				Exec.runCommand(new String[] {"chmod", "0744", notifierScriptName});

				//Common to all Unix installations
				//Move the file, change permissions

				FileSystem.copyFile(NewFileName, StartFileName );
				FileSystem.removeFile(NewFileName);
				Exec.runCommand(new String[] {"chmod", "0744", StartFileName});

				//Add special quotes to file
				String Gsub_Install_Path = "\""+appDir+"\"";
				OmahaInstallUtilities.replaceString( StartFileName, "GSUB_INSTALL_PATH", Gsub_Install_Path );

				//Move to it's final destination
				FileSystem.copyFile(StartFileName, etcDir);
				Exec.runCommand("chmod 0744 "+ etcDirStartScript );

				//Fill in the install path in silentInstall.ini
				OmahaInstallUtilities.replaceString( appDir + File.separator + "silentInstall.ini", "GSUB_INSTALL_PATH", appDir );

				//Now for special cases
				if(isAix() || isHpUnix()) {
					// replace any existing PowerChute entry in the inittab
					appendInitTab(inittabFile, tabMarker);
				}

				// Linux gets one symbolic link in each of rc0.d through rc6.d, all with the same
				// link name and all pointing at the script in init.d.
				if(isLinux()) {
					Exec.runCommand("ln -s "+ etcDirStartScript +" /etc/rc.d/rc0.d/S99PowerChute");
					Exec.runCommand("ln -s "+ etcDirStartScript +" /etc/rc.d/rc1.d/S99PowerChute");
					Exec.runCommand("ln -s "+ etcDirStartScript +" /etc/rc.d/rc2.d/S99PowerChute");
					Exec.runCommand("ln -s "+ etcDirStartScript +" /etc/rc.d/rc3.d/S99PowerChute");
					Exec.runCommand("ln -s "+ etcDirStartScript +" /etc/rc.d/rc4.d/S99PowerChute");
					Exec.runCommand("ln -s "+ etcDirStartScript +" /etc/rc.d/rc5.d/S99PowerChute");
					Exec.runCommand("ln -s "+ etcDirStartScript +" /etc/rc.d/rc6.d/S99PowerChute");

				}

				// Fill in the name of the JVM to be used
				String powerchuteName = appDir + File.separator + "powerchute.sh";
                // If neither bin/java nor bin/jre is a file under the repaired java.home, the miss
                // is only logged and the jre path is still written into powerchute.sh.
                String jvmHome = OmahaInstallUtilities.repairJVMHomeDir(System.getProperty("java.home"));

				// See if we are using jre or java
                File execFile = new File(jvmHome, "bin" + File.separator + kJavaExe);
                if(!execFile.isFile()) {
        	        execFile = new File(jvmHome, "bin" + File.separator + kJreExe);
	                if(!execFile.isFile()) {
                        OmahaInstallLogger.debug("Cannot find jvm executable:" + execFile.toString());
                    }
		        }

				// JAVA_HOME is replaced by the full executable path, e.g. /usr/jre/bin/java, not
				// by the home directory.
				OmahaInstallUtilities.replaceString(powerchuteName, "JAVA_HOME", execFile.toString() );
				OmahaInstallUtilities.replaceString(powerchuteName, "GSUB_INSTALL_PATH", Gsub_Install_Path );

                // Both uninstall edits run here because they read shutdownScriptName,
                // notifierScriptName, etcDirStartScript and startScript, which are set earlier in
                // this method.
                setUninstall();
                setupUninstallScript();
                Exec.runCommand(new String[] {"chmod", "0744", powerchuteName});

                // On AIX the script is made executable but is not run from here.
                if(!isAix()) { // start the service, except on AIX
				    Exec.runCommand(new String[] {powerchuteName});
				}
			}
			catch (Exception ex) {
				System.out.println("ERROR: "+ ex);
				// A failed step stops the install, rather than moving on as if the daemon were
				// set up.
				OmahaInstallLogger.debug("ERROR:"+ ex);
				if (!OmahaInstallUtilities.isSilentInstall(getPropertyList())) {
					note(new String[] {OmahaResources.InstallationAbortedMsg, ex.toString()});
				}
				System.exit(1);
			}

			showNextPanel();
		}
	}


	//-----------------------------------------------------------------
	static void setUninstall()
	{
		String UninstallLocation = appDir + File.separator + "JExpress";

		File inputFile = new File(UninstallLocation,"uninstall");
		File outputFile = new File(UninstallLocation,"temp");

		String Marker = "delmanifest";

		try {
			FileInputStream in = new FileInputStream(inputFile);
			FileOutputStream out = new FileOutputStream(outputFile);
			PrintWriter writer = new PrintWriter(out);

			String line;

			BufferedReader reader = new BufferedReader(
				new InputStreamReader( in ) );

			//add delfile entries for installed files before the delmanifest line
			while((line = reader.readLine()) != null)
			{
				if (line.indexOf(Marker)!=-1) {
					writer.println("delfile\t"+ shutdownScriptName);
					writer.println("delfile\t"+ notifierScriptName);
					writer.println("delfile\t"+ etcDirStartScript);
					writer.println("delfile\t"+ appDir + File.separator + "m11.cfg");
					writer.println("delfile\t"+ appDir + File.separator + "gui.cmd");
					writer.println("delfile\t"+ appDir + File.separator + "EventLog");
					writer.println("delfile\t"+ appDir + File.separator + "m11.apc");
					writer.println("delfile\t"+ appDir + File.separator + "pcns.pid");
					// This entry is the copy of the start script left in appDir, distinct from
					// etcDirStartScript above.
					writer.println("delfile\t"+ appDir + File.separator + startScript);
				}

				writer.println(line);
			}

			writer.close();
			out.close();
			in.close();


			FileSystem.copyFile(UninstallLocation + File.separator+"temp",
				UninstallLocation + File.separator+"uninstall");
			FileSystem.removeFile(UninstallLocation + File.separator+"temp");

		}
		catch(Exception ex) {
			System.out.println("ERROR: "+ ex);
			OmahaInstallLogger.debug("ERROR:"+ ex);
		}
	}

	//-----------------------------------------------------------------
	void setupUninstallScript()
	{

		File inputFile = new File(appDir,"uninstallPowerChutenetworkshutdown");
		File outputFile = new File(appDir,"temp");

		try {
			FileInputStream in = new FileInputStream(inputFile);
			FileOutputStream out = new FileOutputStream(outputFile);
			PrintWriter writer = new PrintWriter(out);

			String FirstLine;
			String line;

			BufferedReader reader = new BufferedReader(
				new InputStreamReader( in ) );

			//keep only the first line of the existing script
			line = reader.readLine();
			FirstLine = line;

			// The stop command runs only when the pcns.pid file is readable.
			writer.println("if [ -r \""+ appDir + File.separator + "pcns.pid\" ]");
			writer.println("then");
			writer.println(etcDirStartScript +" stop");
			writer.println("fi");

			if ( isAix() || isHpUnix() ) {
				// The generated shell keeps a .bak2 copy of inittab and, if that copy is readable,
				// rebuilds inittab without the lines holding the marker, the same text
				// appendInitTab filters on.
				writer.println("cp "+ inittabFile +" "+ inittabFile +".bak2");
				writer.println("if [ -r "+ inittabFile +".bak2 ]");
				writer.println("then");
				writer.println("rm -f "+ inittabFile);
			    writer.println("sed '/PowerChute network shutdown/d' "+ inittabFile +".bak2 > "+ inittabFile);
                writer.println("else");
            	writer.println("echo \"Error writing" + inittabFile +". Quitting.\"");
                writer.println("fi");
                writer.println("echo \"Loading uninstall program, please wait.\"");
            }

			writer.println(FirstLine);

			writer.close();
			out.close();
			in.close();

			FileSystem.copyFile(appDir + File.separator+"temp",
				appDir + File.separator+"uninstallPowerChutenetworkshutdown");
			FileSystem.removeFile(appDir + File.separator+"temp");

		}
		catch(Exception ex) {
			System.out.println("ERROR: "+ ex);
			OmahaInstallLogger.debug("ERROR:"+ ex);
		}
	}
}
