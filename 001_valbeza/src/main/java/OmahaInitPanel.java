/*
 * Entry step of the wizard: it loads the resource strings when it is built and, once active, moves
 * straight to the next page with both navigation buttons off. For a silent install it first reads
 * the m11.cfg settings file from the start directory. If that read fails, it ends the whole
 * process with status 1.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.io.FileNotFoundException;

public class OmahaInitPanel extends WizardPanel implements JExpressConstants
{
    static String applicationDirectory;

	com.valbeza.runtime.WindowsOS winOS ;

    public OmahaInitPanel(com.valbeza.util.PropertyList propertyList, Log log)
    {
        super(propertyList, log);

		OmahaResources.LoadResourceFile();
    }


    public boolean isNextButtonEnabled()
    {
        return false;
    }

    public boolean isPreviousButtonEnabled()
    {
        return false;
    }

    public void setActive(boolean active)
    {

        if (active) {

			// Kept in a static field, so the last value read is shared by every instance of this
			// panel.
			applicationDirectory=getPropertyList().getProperty("applicationDirectory", "");

			if(OmahaInstallUtilities.isSilentInstall(getPropertyList()))
			{
				silentInstall();
				showNextPanel();
			}
			else {
				showNextPanel();
			}
		}
	}

	void silentInstall()
	{
		String startDir=getPropertyList().getProperty("startDirectory", "");
		// The file is looked for directly in startDirectory; a start directory of /setup gives
		// /setup/m11.cfg.
		String silentDataFile=startDir+File.separator+ "m11.cfg";
		try
		{File dataFile=new File(silentDataFile);
		OmahaResources.ReadConfigFile(silentDataFile);
		OmahaInstallLogger.debug("Using data from "+silentDataFile);
		}
		catch (FileNotFoundException e)
		{
			OmahaInstallLogger.debug("Can't find "+silentDataFile);			System.out.println("Can't find "+silentDataFile);
			OmahaInstallLogger.debug(e.toString());			System.out.println(e.toString());
			// A failed status, so that a silent caller can tell this from success.
			System.exit(1);
		}
		catch (Exception  e)
		{			OmahaInstallLogger.debug("Silent Install ERROR: "+e);			System.out.println("Silent Install ERROR: "+e);			System.exit(1);
		}
	}
}
