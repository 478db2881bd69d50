/*
 * Wizard panel that looks for an earlier PowerChute install when it becomes active and either lets
 * the wizard continue or stops it. setActive picks the platform check: Windows reads service
 * registry values, Unix looks for the PowerChute init script, and any other system is treated as
 * NetWare, whose autoexec.ncf gives the install folder. If the old install cannot be removed, the
 * user is told to stop PowerChute, then the wizard aborts or the process exits, with status 1 when
 * the install is silent.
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
import java.io.InputStreamReader;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Checks for an old version of PowerChute and removes it,
 * or asks the user to stop it first.
 */

public
class OmahaReinstallPanel
	extends WizardPanel
	implements JExpressConstants
	{
	/**
	 * Set by setActive just before cleanWindows, which reads it, so it must be assigned before
	 * that call.
	 */
	static WindowsOS winOS;

	/**
	 * The first line of text for the user.
	 */
	JLabel hint1;

	/**
	 * The second line of text for the user.
	 */
	JLabel hint2;
	private static final String kStopFileWindows98 = "stop.bat";


    /**
     * Constructor.
     */
    public OmahaReinstallPanel(PropertyList props, Log log) {
        super(props, log);

		int gap = 20;

		// Leaves a 20-pixel margin on every side of the panel.
		EmptyBorder spacer = new EmptyBorder(gap, gap, gap, gap);
		Font font = new Font("Bold", Font.BOLD, 12);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(spacer);

        GridBagConstraints c = GridBagControl.getDefaultConstraints();
        c.anchor = GridBagConstraints.CENTER;

        c = GridBagControl.getDefaultConstraints();
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;

        GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;

        JPanel hints = new JPanel();
        GridBagControl gbc = new GridBagControl(hints);

		// The heading.
		gbc.addVerticalSpace();
		// Both labels start with a please-wait text; setActive replaces them with retry texts when
		// the panel is deactivated.
		hint1 = new JLabel(OmahaResources.ReinstallPanelMsg);
		hint1.setFont(font);
		gbc.addCentered(hint1);

		// The instruction text.
		gbc.addVerticalSpace();
		hint2 = new JLabel(OmahaResources.ReinstallPanelPleaseWaitMsg);
		hint2.setFont(font);
		gbc.addCentered(hint2);
		gbc.addVerticalSpace();

        add(hints);
		}

	void cleanNetWare() {
		String pcnsDir = getPCNSHomeDir();
		if(pcnsDir != null) {
			File fileTmp = new File(pcnsDir);
			if(fileTmp.exists()) {
				File event = new File(fileTmp.toString(),"EventLog");
				String eventString = event.toString();
				// The EventLog file is removed first, and the rest of the folder is cleared only
				// if that works; otherwise the user is asked to stop PowerChute and the process
				// exits.
				if (FileSystem.removeFile(eventString)) {
					OmahaInstallLogger.debug("removing PowerChute files...");
					removeAllPCNSEntries();
					FileSystem.removeDirectoryContents(fileTmp);
					FileSystem.removeDirectory(fileTmp);
				} else {
					if (!OmahaInstallUtilities.isSilentInstall(getPropertyList())) {
						note(OmahaResources.StopPowerChuteFirstMsg01);
					}
					else {
						// A silent install has no one to read a note, so the message goes only to
						// the log.
						OmahaInstallLogger.debug(OmahaResources.StopPowerChuteFirstMsg01);
						// a silent install that stops tells its caller through the exit status
						System.exit(1);
					}
					// Reached only after the interactive note, so an interactive stop exits with
					// status 0.
					System.exit(0);
				}
			}
		}
	}

	void cleanUnix() {
		String baseDir = "/etc/";
		String pcnsInit = "S99PowerChute";

		// The checks run in order and later matches overwrite earlier ones, so Linux gives
		// /etc/rc.d/rc2.d/S99PowerChute, while AIX or HP-UX gives /etc/rc.APCpcns.
		if(isSolaris())
			baseDir = "/etc/rc2.d/";
		if(isLinux())
			baseDir = "/etc/rc.d/rc2.d/";
		if(isAix() || isHpUnix())
			pcnsInit = "rc.APCpcns";

		try {
			File f = new File(baseDir,pcnsInit);
			// if the pcns init file exists
			// then find pcns HOME dir from the init file
			if(f.exists()) {			
				// The process exits only when the init file exists and yields an install path.
				if(getPCNSHomeDirUnix(f.toString()) != null) {
		  			if (!OmahaInstallUtilities.isSilentInstall(getPropertyList())) {
						note(OmahaResources.StopPowerChuteFirstMsg02);
					}
					else {
						OmahaInstallLogger.debug(OmahaResources.StopPowerChuteFirstMsg02);
						// a silent install that stops tells its caller through the exit status
						System.exit(1);
					}
					System.exit(0);
				}
			}
		} catch (Exception e) {
			OmahaInstallLogger.debug(e.toString());
		}
	}
	
	void cleanWindows() {
		String valueName = "ImagePath";
		String keyName = "HKEY_LOCAL_MACHINE" + "\\" +
							  "SYSTEM" + "\\" +
							  "CurrentControlSet" + "\\" +
							  "Services" + "\\" +
							  "PowerChuteNetShut";
        String paramValueName = "AppDirectory";
        String paramKeyName = "HKEY_LOCAL_MACHINE" + "\\" +
                         "SYSTEM" + "\\" +
                         "CurrentControlSet" + "\\" +
                         "Services" + "\\" +
                         "PowerChuteNetShut" + "\\" +
						 "Parameters";

		String outputString = winOS.queryWindowsRegistry(keyName, valueName);
        String outputString2 = winOS.queryWindowsRegistry(paramKeyName, paramValueName);
        String strCmd = outputString;
        // On Windows 95 and 98 the AppDirectory value under Parameters is checked instead of the
        // service ImagePath.
        if(OmahaInstallUtilities.isWindows95() || OmahaInstallUtilities.isWindows98()) {
            strCmd = outputString2;
        }
		try {
			// powerchute installed
			if(strCmd != null) {
				// A silent install skips the note and the abort, so the wizard goes on to the next
				// panel.
				if(!OmahaInstallUtilities.isSilentInstall(getPropertyList()))
				{
					note(OmahaResources.PreviousVersionDetectedMsg);
					abort();
				}
			}
		} catch (Exception e) {
			OmahaInstallLogger.debug(e.toString());
		}
	}

	static String getPCNSHomeDir() {
		File pcnsFile = new File("SYS:\\System\\autoexec.ncf");
		String filename2Read = "APCPCNS";
		String readPcns = null;
		try (FileInputStream fis =
				new FileInputStream(pcnsFile)) {
			BufferedReader dis =
				new BufferedReader(new InputStreamReader(fis));
			String lineRead;

			// The loop reads to the end, so the last matching line that is not a comment sets the
			// result.
			while ((lineRead = dis.readLine()) != null) {
				if (lineRead.toUpperCase().indexOf(filename2Read) != -1) {
					lineRead = lineRead.trim();
					char[] charBuf = lineRead.toCharArray();
					// Lines starting with # or ; are comments and are skipped.
					if(charBuf[0] != '#' && charBuf[0] != ';') {
						readPcns = lineRead.toString();
						// Keeps the path up to its last backslash, after any command word before
						// it, so "LOAD SYS:\PCNS\APCPCNS.NLM" gives "SYS:\PCNS".
						int slash = readPcns.lastIndexOf("\\");
						readPcns = readPcns.substring(readPcns.lastIndexOf(' ', slash) + 1, slash);
						OmahaInstallLogger.debug("Found Line: " + lineRead);
					}
				}
			}
		} catch (Exception e) {
			// Any read or parse error ends the scan; the method then returns whatever value was
			// set last, which may be null.
			OmahaInstallLogger.debug("Error: " + e);
		}

		return readPcns;
	}

	/**
	 * Reads the init script initFile and returns the value taken from the last uncommented line
	 * containing INSTALLPATH=, or null.
	 */
	static String getPCNSHomeDirUnix(String initFile) {
		File pcnsFile = new File(initFile);
		String filename2Read = "INSTALLPATH=";
		String readPcns = null;
		try (FileInputStream fis =
				new FileInputStream(pcnsFile)) {
			BufferedReader dis =
				new BufferedReader(new InputStreamReader(fis));
			String lineRead;

			while ((lineRead = dis.readLine()) != null) {
				if (lineRead.toUpperCase().indexOf(filename2Read) != -1) {
					lineRead = lineRead.trim();
					char[] charBuf = lineRead.toCharArray();
					if(charBuf[0] != '#' && charBuf[0] != ';') {
						readPcns = lineRead.toString();
						// Keeps the text from the first double quote up to, but not including, the
						// last one, so INSTALLPATH="/opt/pcns" gives "/opt/pcns with its leading
						// quote; a line without a quote throws and is logged below.
						readPcns = readPcns.substring(readPcns.indexOf("\""),readPcns.lastIndexOf("\""));
						OmahaInstallLogger.debug("Found pcns Home: " + readPcns);
					}
				}
			}
		} catch (Exception e) {
			OmahaInstallLogger.debug("Error: " + e);
		}

		return readPcns;
	}

    /**
     * Both navigation buttons stay disabled, so only setActive moves the wizard on.
     */
    public boolean isNextButtonEnabled() {
        return false;
    }

    public boolean isPreviousButtonEnabled() {
        return false;
    }

	private boolean isRunCmdUtilAvailable(String cmdUtil) {
		boolean isAvailable = false;
		// An empty path counts as not available; otherwise the path must name an existing regular
		// file.
		if (cmdUtil.length() != 0) {
			File file = new File(cmdUtil);
			if (file.isFile()) {
				isAvailable = true;
			}
		}
		return (isAvailable);
	}
	
	static void removeAllPCNSEntries() {
		File pcnsFile = new File("SYS:\\System\\autoexec.ncf");
		String filename2Read = "APCPCNS";
		try (FileInputStream fis =
				new FileInputStream(pcnsFile)) {
			BufferedReader dis =
				new BufferedReader(new InputStreamReader(fis));
			String lineRead;

			while ((lineRead = dis.readLine()) != null) {
				if (lineRead.toUpperCase().indexOf(filename2Read) != -1) {
					lineRead = lineRead.trim();
					char[] charBuf = lineRead.toCharArray();
					// Only lines that mention APCPCNS and are not already comments get the #
					// prefix.
					if(charBuf[0] != '#' && charBuf[0] != ';') {
						lineRead = "#" + lineRead;
					}
				}
			}
		} catch (Exception e) {
			OmahaInstallLogger.debug("Error: " + e);
		}
	}

    public void setActive(boolean active) {
        if (active) {
			// Windows and Unix are checked independently; NetWare is used only when neither one
			// matches.
			if(isWindows()) {
				winOS = new WindowsOS();
					cleanWindows();
			}
			if(isUnix()) {
				cleanUnix();
			}
			if(!isUnix() && !isWindows()) {
				cleanNetWare();
			}
			// Only reached when no check aborted or exited.
			showNextPanel();
		} else {
			// On deactivation the labels switch to the retry message.
			hint1.setText(OmahaResources.RetryMsg01);
	        hint2.setText(OmahaResources.RetryMsg02);
		}
    }
    
}
