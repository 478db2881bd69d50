/*
 * Shows a status screen while the install settings are saved, then moves on by itself with Next
 * and Previous disabled. When the wizard activates it, setActive copies wizard properties into
 * OmahaResources static fields (unless config-file values are in use) and has OmahaResources read
 * m11.cfg. It then deletes jar files under applicationDirectory to pick the aggregate or normal
 * layout, asks OmahaResources to write the configuration, and calls showNextPanel. Settings pass
 * from the wizard to the written configuration through OmahaResources statics, so those fields
 * must be set before writeConfigFile runs.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class OmahaSaveConfigPanel extends WizardPanel implements JExpressConstants {

	String errorMsg			= OmahaResources.FillInAllFieldsMsg;
	String errorMsg2		= "";

	JLabel hint1, hint2, hint3, hint4;

	public OmahaSaveConfigPanel(PropertyList propertyList, Log log) {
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

		hint1 = new JLabel(OmahaResources.SaveConfigPanelMsg);
		hint1.setFont(message1Font);
		gbc.addCentered(hint1);

		gbc.addVerticalSpace();

		hint2 = new JLabel(OmahaResources.SaveConfigPanelPleaseWaitMsg);
		hint2.setFont(message1Font);
		gbc.addCentered(hint2);

		gbc.addVerticalSpace();

		// hint3 and hint4 hold runs of spaces rather than empty text, so the labels still take up
		// width in the layout.
		hint3 = new JLabel("                                                            ");
		hint3.setFont(message1Font);
		gbc.addCentered(hint3);

		gbc.addVerticalSpace();

		hint4 = new JLabel("                                                             ");
		hint4.setFont(message1Font);
		gbc.addCentered(hint4);

		gbc.addVerticalSpace();

		add(panel);
	}

	//***************************************
	//** WizardPanel Methods
	//***************************************
	public String getName() {
		return "OmahaSaveConfigPanel";
	}


	/**
	 * Both navigation buttons stay off because setActive does the work and calls showNextPanel
	 * itself.
	 */
	public boolean isNextButtonEnabled() {
		return false;
	}


	public boolean isPreviousButtonEnabled() {
		return false;
	}


	/**
	 * Removes comp/StdPowerSource.jar under pcDir, e.g. /opt/app/comp/StdPowerSource.jar on Unix;
	 * the false result of File.delete is ignored, so a missing file is not an error.
	 */
	private void makeAggregateInstall(String pcDir) {
		String FileNameToRemove = pcDir+File.separator+"comp"+File.separator+"StdPowerSource.jar";
		File removefile = new File(FileNameToRemove);
		removefile.delete();
	}

	/**
	 * Removes comp/PSAggregator.jar, then comp/ps/StdPowerSource.jar, then the comp/ps directory;
	 * the jar goes before its directory because File.delete only removes empty directories, and
	 * any other file left in ps keeps the directory in place.
	 */
	private void makeNormalInstall(String pcDir) {
		String FileNameToRemove = pcDir+File.separator+"comp"+File.separator+"PSAggregator.jar";
		File removefile = new File(FileNameToRemove);
		removefile.delete();
		FileNameToRemove = pcDir+File.separator+"comp"+File.separator+"ps"+File.separator+"StdPowerSource.jar";
		removefile = new File(FileNameToRemove);
		removefile.delete();
		FileNameToRemove = pcDir+File.separator+"comp"+File.separator+"ps";
		removefile = new File(FileNameToRemove);
		removefile.delete();
	}

	public void setActive(boolean state) {
		if (state) {

			hint1.setText(OmahaResources.SaveConfigPanelMsg);
			hint2.setText(OmahaResources.SaveConfigPanelPleaseWaitMsg);

			// With no applicationDirectory the default is empty, so every path built from it
			// starts at File.separator.
			String PowerChuteDir = getPropertyList().getProperty(
				"applicationDirectory", "");

			if ( !OmahaResources.useConfigFileValues ) {
			   setInstallData() ;

			   // update the m11.cfg file
			   String inputfile = PowerChuteDir + File.separator + "m11.cfg";
			   OmahaResources.ReadFlexEvents(inputfile);

			}

			// compareTo returning 0 means an exact, case-sensitive match; a missing property reads
			// as empty and so, like "Yes", selects the normal layout.
			if ("yes".compareTo(getPropertyList().getProperty("redundantSilcons","")) == 0) {
				// for multiple cards - use aggregate installation
				// remove StdPowerSource.jar
				makeAggregateInstall(PowerChuteDir);
			}
			else {
				// otherwise - use normal installation
				makeNormalInstall(PowerChuteDir);
			}

			// A failed write is only logged; the panel still advances to the next one.
			try {
				OmahaResources.writeConfigFile(PowerChuteDir);
			}
			catch ( Exception e) {
				OmahaInstallLogger.debug("SaveConfig Error in creating Omaha.cfg");
				OmahaInstallLogger.debug("ERROR: "+ e);
			}

			showNextPanel();

		}
	}  //setActive

	// install variable data
	void setInstallData() {
		// Each missing property becomes an empty string, replacing whatever value the
		// OmahaResources field held before.
		OmahaResources.CardIPFieldValue = getPropertyList().getProperty("cardIP","") ;
		OmahaResources.MultipleIPs = getPropertyList().getProperty("multipleCardIPs","") ;
		OmahaResources.CardIPFieldValue = getPropertyList().getProperty("cardIP","") ;
		OmahaResources.CardPortNumDefaultValue = getPropertyList().getProperty("cardPort","") ;
		OmahaResources.PowerChutePortNumDefaultValue = getPropertyList().getProperty("httpPort","") ;
		OmahaResources.SecurityPhraseFieldDefault = getPropertyList().getProperty("MD5phrase","") ;
		OmahaResources.UserNameFieldDefault = getPropertyList().getProperty("username","") ;
		OmahaResources.PasswordFieldDefault = getPropertyList().getProperty("password","") ;
		OmahaResources.WebServerLocation = getPropertyList().getProperty("webServerLocation","") ;
	}

}
