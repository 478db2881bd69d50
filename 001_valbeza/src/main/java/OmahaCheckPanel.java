/*
 * Checks the connection settings that earlier wizard pages stored in the shared property list,
 * then either moves on by itself or stops with an error. On activation, setActive loads the stored
 * values with getDefaultFields and tests that each needed value is non-blank. It then runs
 * validIP, validPort and validPhrase. The first failing check leaves its text in errorMsg and
 * errorMsg2, which appear in the four hint labels with retry hints. Coming back from
 * OmahaRegisterAdapterPanel skips all of this.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class OmahaCheckPanel extends WizardPanel implements JExpressConstants
{

	/**
	 * These start as property keys; getDefaultFields replaces them with the stored values.
	 */
	String CardIP = "cardIP";	String CardPort = "cardPort";	String UserName = "username";	String PassWord = "password";	String MD5Phrase = "MD5phrase";	String HTTPport = "httpPort";
	/**
	 * Stays as the empty-field text when allFieldsFilledIn fails, because then no validator runs
	 * to overwrite it.
	 */
	String errorMsg=OmahaResources.EmptyFieldErrorMsg;
	String errorMsg2="";
	JLabel hint1,hint2,hint3,hint4;

    public OmahaCheckPanel(com.valbeza.util.PropertyList propertyList, Log log)
    {
        super(propertyList, log);

		int em = 20;                int e = em;                int ex = em;                int ey = em;
		EmptyBorder border = new EmptyBorder(ex, ey, ey, e);
		Font bold=new Font("Bold",Font.BOLD,12);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(border);

		JLabel c1=null;
		GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;
		GridBagConstraints labelConstraints = GridBagControl.getDefaultConstraints();
		labelConstraints.weightx = 1.0;
		labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;

		JPanel p = new JPanel();
		GridBagControl gbc = new GridBagControl(p);


		gbc.addVerticalSpace();

		hint1=new JLabel(OmahaResources.CheckPanelMsg);
		c1=hint1;		gbc.add(c1);
		gbc.addVerticalSpace();
		hint2=new JLabel(OmahaResources.PleaseWaitMsg);
		c1=hint2;		gbc.add(c1);
		gbc.addVerticalSpace();
		// Hint 3 and hint 4 start as runs of spaces, the same text setActive restores, so they
		// show blank until a failed check puts the retry hints in them.
		hint3=new JLabel("                                                            ");
		c1=hint3;		gbc.add(c1);
		gbc.addVerticalSpace();

		hint4=new JLabel("                                                             ");
		c1=hint4;		gbc.add(c1);
		gbc.addVerticalSpace();

        add(p);
    }

	void addProperty(PropertyList newList, String fieldName)
	{
		newList.setProperty(fieldName, getPropertyList().getProperty(fieldName,""));
	}

	boolean allFieldsFilledIn()
	{
		// When redundantSilcons is "yes", the comma-separated multipleCardIPs replaces cardIP as
		// the required address. fieldFilledIn trims first, so a value of only spaces counts as
		// empty.
		if ("yes".compareTo(getPropertyList().getProperty("redundantSilcons","")) == 0)
			return fieldFilledIn("multipleCardIPs") && fieldFilledIn("cardPort") && fieldFilledIn("httpPort")
				&& fieldFilledIn("username") && fieldFilledIn("password")  && fieldFilledIn("MD5phrase");
		return fieldFilledIn("cardIP") && fieldFilledIn("cardPort") && fieldFilledIn("httpPort")
			&& fieldFilledIn("username") && fieldFilledIn("password")  && fieldFilledIn("MD5phrase");
	}

	boolean fieldFilledIn(String fieldName)
	{
		return getPropertyList().getProperty(fieldName,"").trim().length() > 0;
	}

	void getDefaultFields()
	{
		// validateDefaultFields reads these fields rather than the property list, so setActive
		// must call this first; otherwise the fields still hold the key names.
		CardIP = getPropertyList().getProperty("cardIP","");
		CardPort = getPropertyList().getProperty("cardPort","");
		HTTPport = getPropertyList().getProperty("httpPort","");
		MD5Phrase = getPropertyList().getProperty("MD5phrase",""); 	UserName = getPropertyList().getProperty("username","");
		PassWord = getPropertyList().getProperty("password","");
	}

	public String getName()
	{
		return "OmahaCheckPanel";
	}

	public boolean isNextButtonEnabled()
	{
		return false;
	}

	public boolean isPreviousButtonEnabled()
	{
		return false;
	}

	void saveRegistration()
	{
		String appDirPath = getPropertyList().getProperty("applicationDirectory", "");
		if (appDirPath != null) {

			PropertyList rl = new PropertyList();

			addProperty(rl, "cardIP");			addProperty(rl, "cardPort");			addProperty(rl, "username");
			addProperty(rl, "password");			addProperty(rl, "MD5phrase");			addProperty(rl, "httpPort");


			}
	}

	public void setActive(boolean active)
	{
		// Coming back from OmahaRegisterAdapterPanel skips every check and goes straight to
		// OmahaSecurityPanel, still recording this page as lastPanel.
		if ("OmahaRegisterAdapterPanel".compareTo(getPropertyList().getProperty("lastPanel","")) == 0)
			{
			getPropertyList().setProperty("lastPanel","OmahaCheckPanel");	showPanel("OmahaSecurityPanel");
			}
		else
		{		getPropertyList().setProperty("lastPanel","OmahaCheckPanel");

			if (active)
				{

				hint1.setText(OmahaResources.CheckPanelMsg);
				hint2.setText(OmahaResources.PleaseWaitMsg);
				hint3.setText("                                                            ");
				hint4.setText("                                                            ");

				errorMsg=OmahaResources.EmptyFieldErrorMsg;	errorMsg2="";	// no message of an earlier check
				getDefaultFields();
				// Because && stops early, validation runs only after every field is filled in;
				// otherwise errorMsg keeps the empty-field text.
				if (allFieldsFilledIn() && validateDefaultFields())
					{	//show next panel.
						showNextPanel();
					}
				else
					{
					// Previous is switched on here by hand, since isPreviousButtonEnabled returns
					// false; this lets the user go back and change the values.
					getPreviousButton().setEnabled(true);
					hint1.setText(errorMsg);
					hint2.setText(errorMsg2);
					hint3.setText(OmahaResources.RetryMsg01);
					hint4.setText(OmahaResources.RetryMsg02);
					}
			}
		}


		// This runs after either branch, so leaving the page always puts the labels back to the
		// waiting text for the next visit.
		if (!active) {
			hint1.setText(OmahaResources.CheckPanelMsg);
			hint2.setText(OmahaResources.PleaseWaitMsg);
			hint3.setText("                                                            ");
			hint4.setText("                                                            ");
			}
	}

	boolean validIP(String inIP)
	{
		boolean valid = true;

		try {
			InetAddress addr = InetAddress.getByName(inIP);
		}
		catch (UnknownHostException ex) {
			errorMsg=inIP+" "+OmahaResources.InvalidIPMsg01;	errorMsg2=OmahaResources.InvalidIPMsg02;
			OmahaInstallLogger.debug(errorMsg);
			valid = false;
		}

		return valid;
	}

	boolean validPhrase(String phrase)
	{
		boolean valid = true;

		// Allowed lengths are 15 to 32 characters inclusive. A length of 14 sets the too-short
		// text, 33 sets the too-long text, and 15 or 32 pass.
		if (phrase.length() < 15) { errorMsg2=OmahaResources.PhraseTooShortMsg; valid = false; }

		if (phrase.length() >32) { errorMsg2=OmahaResources.PhraseTooLongMsg; valid = false;}
		if (!valid)
		{
			errorMsg=OmahaResources.PhraseInvalidMsg;			OmahaInstallLogger.debug(errorMsg);
			// This overwrites the lastPanel value set earlier in setActive, and OmahaDefaultPanel
			// tests for this value when it is shown.
			getPropertyList().setProperty("lastPanel","OmahaSecurityPanel");
		}

		return valid;
	}

	boolean validPort(String inPort)
	{
		boolean valid = true;
		int port=1024;

		try {
			// parseInt does not trim, so " 80" and "80a" both throw and fail, as do 0 and 65536,
			// while "8080" passes. A failure sets errorMsg to the input followed by the
			// invalid-port text.
			port = Integer.parseInt(inPort);
			if (port<1 || port>65535) valid=false;
		}
		catch (NumberFormatException ne)
		{
			valid=false;
		}
		if (!valid)
			{
			errorMsg=inPort+" "+OmahaResources.InvalidPortMsg01;			errorMsg2=OmahaResources.InvalidPortMsg02;			OmahaInstallLogger.debug(errorMsg);
			}

		return valid;
	}

	boolean validateDefaultFields()
	{	if("yes".compareTo(getPropertyList().getProperty("redundantSilcons",""))==0)
		{
		boolean validateAllIP=true;
		String allCardIP=getPropertyList().getProperty("multipleCardIPs","");

		StringTokenizer st=new StringTokenizer(allCardIP,",");
		while(st.hasMoreElements())
			{	String nextIP=(String)st.nextElement();
				// Once one address fails, && skips validIP for the rest, so the message names the
				// first bad address. Empty pieces, as in "a,,b", are skipped by the tokenizer.
				validateAllIP= validateAllIP && validIP(nextIP);	}
		// The checks run in this order and stop at the first failure, so a bad card port hides a
		// short phrase. Username and password are only tested for being filled in.
		return validateAllIP && validPort(CardPort) && validPhrase(MD5Phrase) && validPort(HTTPport) ;
		}

		return validIP(CardIP) && validPort(CardPort) && validPhrase(MD5Phrase) && validPort(HTTPport) ;
	}


}
