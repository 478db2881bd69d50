/*
 * Holds the installer's shared state as public static fields: localized panel strings, the values
 * shown as field defaults, and the raw configuration table. LoadResourceFile fills the strings
 * from the locale resource. ReadConfigFile or ReadFlexEvents loads a serialized Hashtable from
 * disk into theStorageEntries, and ReadConfigFile also copies the host, port and credential
 * entries into the field defaults. writeConfigFile puts the edited defaults and the derived
 * install paths back into that same table and serializes it to m11.cfg, so entries the installer
 * never edits pass from the file read to the file written. Call LoadResourceFile before
 * ReadConfigFile, because it assigns several of the same default fields.
 */
import com.meldevo.m11.util.Base64;
import com.valbeza.ui.LocaleTranslator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OmahaResources
{
	/**
	 * Configuration table shared by the read and write methods. It starts empty, is replaced whole
	 * by ReadConfigFile or ReadFlexEvents, and is then edited in place by writeConfigFile, so any
	 * key that method does not set keeps whatever the last read loaded.
	 */
	static Hashtable theStorageEntries = new Hashtable();
	
	
	// Postinstallation panel resource Strings
	public static String ReinstallPanelMsg;
	public static String ReinstallPanelPleaseWaitMsg;
	public static String StopPowerChuteFirstMsg01;
	public static String StopPowerChuteFirstMsg02;
	public static String PreviousVersionDetectedMsg;
	public static String PreviousVersionDetectedTitle;
	public static String ReinstallAbortlabel;
	public static String ReinstallContinueLabel;

	
	// Resource Strings for the RedundantSilconInstall Panel
	public static String WebServerLocation = "None Installed";
	public static String RedundantSilconPanelTitle;
	public static String RedundantSilconSupportExplanation;
	public static String NormalInstallLabel;
	public static String RedundantSilconSupportLabel;
	public static String RedundantSilconHelp;
	public static String NormalInstallHelp;
	
	//Resource Strings for the MultipleWebCard Panel
	public static String MultipleWebCardPanelTitle;
	public static String AddButtonLabel;
	public static String RemoveButtonLabel;
	public static String NoMoreThan9;
	public static String MustEnterIP;
	public static String MustSelectIP;
	/**
	 * Comma-separated card addresses rebuilt by ReadConfigFile for a redundant setup; it starts
	 * empty so the string concatenation there never begins from null.
	 */
	public static String RedundantIPList = "";
	public static String AddFieldLabel;
	
	//Resource Strings for the DefaultInstall Panel
	public static String DefaultPanelTitle;
	public static String CardIPFieldLabel;
	/**
	 * Set only by the single-card branch of ReadConfigFile and resolved with InetAddress.getByName
	 * by the single-card branch of writeConfigFile, so it must hold a resolvable host before that
	 * write.
	 */
	public static String CardIPFieldValue;
	public static String CardIPFieldHelp;
	public static String CardPortNumFieldLabel;
	/**
	 * Kept as text for the panels; writeConfigFile turns it into an Integer, so a non-numeric
	 * value makes the write fail with NumberFormatException.
	 */
	public static String CardPortNumDefaultValue;
	public static String CardPortNumFieldHelp;
	public static String PowerChutePortNumFieldLabel;
	public static String PowerChutePortNumDefaultValue;
	public static String PowerChutePortNumFieldHelp;
	
	//Resource Strings for the CheckConfiguration Panel
	public static String CheckPanelMsg;
	public static String PleaseWaitMsg;
	public static String EmptyFieldErrorMsg;
	
	public static String RetryMsg01;
	public static String RetryMsg02;
	
	public static String InvalidIPMsg01;
	public static String InvalidIPMsg02;
	public static String InvalidPortMsg01;
	public static String InvalidPortMsg02;
	
	public static String PhraseTooShortMsg;
	public static String PhraseTooLongMsg;
	public static String PhraseInvalidMsg;
	
	
	//Resource Strings for the Security Panel
	public static String SecurityPanelTitle;
	public static String UserNameFieldLabel;
	public static String UserNameFieldDefault;
	public static String UserNameFieldHelp;
	public static String PasswordFieldLabel;
	public static String PasswordFieldDefault;
	public static String PasswordFieldHelp;
	public static String SecurityPhraseFieldLabel;
	public static String SecurityPhraseFieldDefault;
	public static String SecurityPhraseFieldHelp;
	public static String SecurityDescriptionMsg01;
	public static String SecurityDescriptionMsg02;
	
	//Resource Strings for the Register Adapter panel
	public static String RegisterAdapterPanelMsg;
	public static String RegisterAdapterPleaseWaitMsg;

	public static String ChangeIPMsg01;

	public static String ChangeSecurityInfoMsg;

	public static String ChangeIPMsg02;

	public static String ChangeIPMsg03;

	public static String CanNotRegisterMsg01;

	public static String CanNotRegisterMsg02;

	public static String CheckCardMsg;

	public static String AlreadyRegisteredMsg;

	public static String VerifyMsg;

	public static String NoCommMsg;
  public static String AuthenticationFailedMsg;

	public static String CommErrorMsg;

	public static String IPListIsFullMsg01;

	public static String IPListIsFullMsg02;

	public static String IPListIsFullMsg03;

	public static String InstallationAbortedMsg;

	public static String OldFirmwareVersionMsg01;

	public static String OldFirmwareVersionMsg02;

	public static String OldFirmwareVersionMsg03;

	public static String OldFirmwareVersionMsg04;

	public static String AbortLabel;

	public static String ContinueLabel;

	public static String RegisteringWithCards;

	public static String GatheringAddresses;

	public static String ConnectingToCards;

	public static String SendingRegistration;

	public static String VerifyingCommunication;

	public static String RegistrationResults;

	public static String RegCommunicatedSuccesfully;

	public static String RegInvalidHost;

	public static String RegUnableToConnect;

	public static String RegUnableToRegister;

	public static String RegBadSecurity;

	public static String RegNotListed;

	public static String RegNotParallel;

	public static String VerifiedCommunication;

	public static String NotParallelSilcon;

	public static String CheckParallelSilcon1;

	public static String CheckParallelSilcon2;

	public static String ClickToContinue;

	//Resource Strings for the Save Configuration Panel
	
	public static String SaveConfigPanelMsg;
	public static String SaveConfigPanelPleaseWaitMsg;
	public static String FillInAllFieldsMsg;
	/**
	 * writeConfigFile picks the redundant layout only when this equals exactly "yes". It must not
	 * be null there, because compareTo with a null argument throws NullPointerException.
	 */
	public static String RedundantSilcons;
	/**
	 * writeConfigFile splits this list into numbered StdPowerSource host entries; ReadConfigFile
	 * copies RedundantIPList here, so a read followed by a write keeps the same hosts.
	 */
	public static String MultipleIPs;
	
	//Resource Strings for the WinNT Panel
	public static String WinNTPanelMsg;
	public static String WinNTInstallingServiceMsg;
	public static String WinNTReadNotesNowMsg;
	public static String WinNTReadNotesTitle;
	public static String WinNTYesLabel;
	public static String WinNTNoLabel;
	
	//Resource Strings for the NetWare Panel
	public static String ConfiguringNetWareMsg;
	public static String InstallPCNSNetWareMsg;
	public static String OverwritePrompt;
	public static String BackupAutoexecMsg;
	public static String StoreAutoexecChangesMsg;
	public static String NetWareYesLabel;
	public static String NetWareNoLabel;
	
	//Resource Strings for the Unix Panel
	public static String UnixPanelMsg;
	public static String UnixInstallingDaemonMsg;
	
	//Other static values
	public static boolean useConfigFileValues=false;
	/**
	 * Set by ReadConfigFile from the stored instance count: true when the count is above zero,
	 * false when it is zero or absent.
	 */
	public static boolean RedundantSilconInstall=false;
	
	
	/**
	 * Fills each resource field from the ".res" locale translator, in every case but one using the
	 * key of the same name. It also assigns CardPortNumDefaultValue, PowerChutePortNumDefaultValue
	 * and the three credential defaults, so calling it after ReadConfigFile would replace the
	 * values read from the file with resource defaults. CardIPFieldValue, RedundantIPList,
	 * MultipleIPs, RedundantSilcons and WebServerLocation are not set here.
	 */
	public static void LoadResourceFile()
	{
		LocaleTranslator t1 = new LocaleTranslator(".res");
		
		ReinstallPanelMsg = t1.getString("ReinstallPanelMsg");
		ReinstallPanelPleaseWaitMsg = t1.getString("ReinstallPanelPleaseWaitMsg");
		StopPowerChuteFirstMsg01=t1.getString("StopPowerChuteFirstMsg01");
		StopPowerChuteFirstMsg02=t1.getString("StopPowerChuteFirstMsg02");
		FillInAllFieldsMsg = t1.getString("FillInAllFieldsMsg");
		PreviousVersionDetectedMsg     = t1.getString("PreviousVersionDetectedMsg");
		PreviousVersionDetectedTitle = t1.getString("PreviousVersionDetectedTitle");
		ReinstallAbortlabel = t1.getString("ReinstallAbortlabel");
		ReinstallContinueLabel = t1.getString("ReinstallContinueLabel");

		//get the strings for the Save Config Panel 
		SaveConfigPanelMsg = t1.getString("SaveConfigPanelMsg");
		// Takes the CheckConfiguration panel's PleaseWaitMsg key instead of a key of its own.
		SaveConfigPanelPleaseWaitMsg =t1.getString("PleaseWaitMsg");
		FillInAllFieldsMsg  = t1.getString("FillInAllFieldsMsg");	
		
		//get the strings for the RedundantSilconPanel
		RedundantSilconPanelTitle =t1.getString("RedundantSilconPanelTitle");		
		RedundantSilconSupportExplanation =t1.getString("RedundantSilconSupportExplanation");		
		NormalInstallLabel =t1.getString("NormalInstallLabel");	   
	  RedundantSilconSupportLabel =t1.getString("RedundantSilconSupportLabel");		
	  RedundantSilconHelp=t1.getString("RedundantSilconHelp");		
	  NormalInstallHelp=t1.getString("NormalInstallHelp");		
		
		
		//get the strings for the MultipleWebCardPanel
	  MultipleWebCardPanelTitle=t1.getString("MultipleWebCardPanelTitle");
	  AddFieldLabel=t1.getString("AddFieldLabel"); 
	  AddButtonLabel=t1.getString("AddButtonLabel");
	  RemoveButtonLabel=t1.getString("RemoveButtonLabel");
	  NoMoreThan9 = (t1.getString("NoMoreThan9"));
	  MustEnterIP = (t1.getString("MustEnterIP"));
	  MustSelectIP = (t1.getString("MustSelectIP"));
		
		//get the strings for the DefaultPanel     
	  DefaultPanelTitle = (t1.getString("DefaultPanelTitle"));	
	  CardIPFieldLabel  = (t1.getString("CardIPFieldLabel"));		
	  CardIPFieldHelp = (t1.getString("CardIPFieldHelp"));		
	  CardPortNumFieldLabel = (t1.getString("CardPortNumFieldLabel"));	
	  CardPortNumDefaultValue = (t1.getString("CardPortNumDefaultValue"));		 
	  CardPortNumFieldHelp = (t1.getString("CardPortNumFieldHelp"));	
				
    PowerChutePortNumFieldLabel = (t1.getString("PowerChutePortNumFieldLabel"));	
	  PowerChutePortNumDefaultValue = (t1.getString("PowerChutePortNumDefaultValue"));		 
	  PowerChutePortNumFieldHelp = (t1.getString("PowerChutePortNumFieldHelp"));			
	  
	  //get the strings for the CheckConfiguration Panel
	  CheckPanelMsg = (t1.getString("CheckPanelMsg"));	
	  PleaseWaitMsg = (t1.getString("PleaseWaitMsg"));	
	  EmptyFieldErrorMsg = (t1.getString("EmptyFieldErrorMsg"));	  
	  
	  RetryMsg01 = (t1.getString("RetryMsg01"));		
	  RetryMsg02 = (t1.getString("RetryMsg02"));	
		
	  
	  InvalidIPMsg01 = (t1.getString("InvalidIPMsg01"));	
	  InvalidIPMsg02 = (t1.getString("InvalidIPMsg02"));	
	  
	  InvalidPortMsg01 = (t1.getString("InvalidPortMsg01"));	
	  InvalidPortMsg02 = (t1.getString("InvalidPortMsg02"));
	  
	  PhraseTooLongMsg=(t1.getString("PhraseTooLongMsg"));	
    PhraseTooShortMsg=(t1.getString("PhraseTooShortMsg"));	
    PhraseInvalidMsg=(t1.getString("PhraseInvalidMsg"));	
	  
	  
	  //get the strings for the Security Information Panel
	  SecurityPanelTitle=(t1.getString("SecurityPanelTitle"));	
	  UserNameFieldLabel=(t1.getString("UserNameFieldLabel"));	
	  UserNameFieldDefault=(t1.getString("UserNameFieldDefault"));	
	  UserNameFieldHelp=(t1.getString("UserNameFieldHelp"));	
	  PasswordFieldLabel=(t1.getString("PasswordFieldLabel"));	
	  PasswordFieldDefault=(t1.getString("PasswordFieldDefault"));	
	  PasswordFieldHelp=(t1.getString("PasswordFieldHelp"));	
	  
	  SecurityPhraseFieldLabel=(t1.getString("SecurityPhraseFieldLabel"));	
	  SecurityPhraseFieldDefault=(t1.getString("SecurityPhraseFieldDefault"));	
	  SecurityPhraseFieldHelp=(t1.getString("SecurityPhraseFieldHelp"));	
	  
	  SecurityDescriptionMsg01=(t1.getString("SecurityDescriptionMsg01"));	
	  SecurityDescriptionMsg02=(t1.getString("SecurityDescriptionMsg02"));	
	  
	  //get the strings for the Register Adapter Panel
	  RegisterAdapterPanelMsg=(t1.getString("RegisterAdapterPanelMsg"));	
	  RegisterAdapterPleaseWaitMsg=(t1.getString("RegisterAdapterPleaseWaitMsg"));	
	  ChangeIPMsg01=(t1.getString("ChangeIPMsg01"));	
	  ChangeSecurityInfoMsg=(t1.getString("ChangeSecurityInfoMsg"));		
	  ChangeIPMsg02=(t1.getString("ChangeIPMsg02"));	
	  ChangeIPMsg03=(t1.getString("ChangeIPMsg03"));	
	  AuthenticationFailedMsg=(t1.getString("AuthenticationFailedMsg"));	
	  CanNotRegisterMsg01=(t1.getString("CanNotRegisterMsg01"));	
	  CanNotRegisterMsg02=(t1.getString("CanNotRegisterMsg02"));	
	  CheckCardMsg=(t1.getString("CheckCardMsg"));	
	  AlreadyRegisteredMsg=(t1.getString("AlreadyRegisteredMsg"));	
	  VerifyMsg=(t1.getString("VerifyMsg"));	
	  NoCommMsg=(t1.getString("NoCommMsg"));	
	  CommErrorMsg=(t1.getString("CommErrorMsg"));	
	  IPListIsFullMsg01=(t1.getString("IPListIsFullMsg01"));	
	  IPListIsFullMsg02=(t1.getString("IPListIsFullMsg02"));
	  IPListIsFullMsg03=(t1.getString("IPListIsFullMsg03"));
	  InstallationAbortedMsg=(t1.getString("InstallationAbortedMsg"));
	  OldFirmwareVersionMsg01=(t1.getString("OldFirmwareVersionMsg01"));
	  OldFirmwareVersionMsg02=(t1.getString("OldFirmwareVersionMsg02"));
	  OldFirmwareVersionMsg03=(t1.getString("OldFirmwareVersionMsg03"));
	  OldFirmwareVersionMsg04=(t1.getString("OldFirmwareVersionMsg04"));
	  AbortLabel=(t1.getString("AbortLabel"));
	  ContinueLabel=(t1.getString("ContinueLabel"));
	  RegisteringWithCards=(t1.getString("RegisteringWithCards"));
	  GatheringAddresses=(t1.getString("GatheringAddresses"));
	  ConnectingToCards=(t1.getString("ConnectingToCards"));
	  SendingRegistration=(t1.getString("SendingRegistration"));
	  VerifyingCommunication=(t1.getString("VerifyingCommunication"));
	  RegistrationResults=(t1.getString("RegistrationResults"));
	  RegCommunicatedSuccesfully=(t1.getString("RegCommunicatedSuccesfully"));  	
	  RegInvalidHost=(t1.getString("RegInvalidHost"));	
	  RegUnableToConnect=(t1.getString("RegUnableToConnect"));	
	  RegUnableToRegister=(t1.getString("RegUnableToRegister"));		
	  RegBadSecurity=(t1.getString("RegBadSecurity"));	
	  RegNotListed=(t1.getString("RegNotListed"));	
	  RegNotParallel=(t1.getString("RegNotParallel"));	
    VerifiedCommunication=(t1.getString("VerifiedCommunication"));    	
	  NotParallelSilcon=(t1.getString("NotParallelSilcon"));	
	  CheckParallelSilcon1=(t1.getString("CheckParallelSilcon1"));	
	  CheckParallelSilcon2=(t1.getString("CheckParallelSilcon2"));					
	  ClickToContinue=(t1.getString("ClickToContinue"));				
	  
	  //get the strings for the WinNT Panel
	  WinNTPanelMsg=(t1.getString("WinNTPanelMsg"));
		WinNTInstallingServiceMsg=(t1.getString("WinNTInstallingServiceMsg"));
		WinNTReadNotesNowMsg=(t1.getString("WinNTReadNotesNowMsg"));
	  WinNTReadNotesTitle=(t1.getString("WinNTReadNotesTitle"));
		WinNTYesLabel=(t1.getString("WinNTYesLabel"));
		WinNTNoLabel=(t1.getString("WinNTNoLabel"));
		
		//get the strings for the NetWare Panel	  		
		ConfiguringNetWareMsg=(t1.getString("ConfiguringNetWareMsg"));
		InstallPCNSNetWareMsg=(t1.getString("InstallPCNSNetWareMsg"));
		OverwritePrompt=(t1.getString("OverwritePrompt"));
		BackupAutoexecMsg=(t1.getString("BackupAutoexecMsg"));
		StoreAutoexecChangesMsg=(t1.getString("StoreAutoexecChangesMsg"));
		NetWareYesLabel=(t1.getString("NetWareYesLabel"));
		NetWareNoLabel=(t1.getString("NetWareNoLabel"));
		
	  //get the strings for the UnixPanel
	  UnixPanelMsg=(t1.getString("UnixPanelMsg"));
	  UnixInstallingDaemonMsg=(t1.getString("UnixInstallingDaemonMsg"));
	  	
	}
	
	/**
	 * Replaces theStorageEntries with the Hashtable serialized at the given path and copies the
	 * card hosts, ports and the three credential entries into the panel defaults. The finally
	 * block closes the stream even when readObject fails. Any read, cast or missing-key failure
	 * propagates to the caller, and a failure after the table is assigned leaves the new table in
	 * place with useConfigFileValues unchanged.
	 */
	public static void ReadConfigFile(String theFileLocation)throws Exception
	{
		//Open the configuration file and read it. Then set the appropiate
		//values in the panels
		ObjectInputStream is = new ObjectInputStream(new FileInputStream(theFileLocation));
		Object storedObject;
		try
		{
			storedObject= is.readObject();
		}
		finally
		{
			is.close();
		}
		Base64 Decoder = new Base64();
		 
		int NumberOfPowerSourceInstances=0;
		// The stored object must be a Hashtable, or the cast throws ClassCastException; from here
		// on the file's table is the shared one.
		theStorageEntries = (Hashtable)storedObject;
		Integer NumPS = (Integer) theStorageEntries.get("PSAggregator.NumberOfPowerSourceInstances");
		
		// An absent count leaves the total at zero, which selects the single-card branch below.
		if(NumPS!=null)
		{
			NumberOfPowerSourceInstances = NumPS.intValue();
		}
		
		if(NumberOfPowerSourceInstances>0)
		{
			RedundantSilconInstall=true;
			RedundantIPList = new String();
			// Indexes start at 1 to match the numbered keys writeConfigFile creates. Each index up
			// to the count must hold an InetAddress, because a missing one yields null and
			// getHostAddress then throws NullPointerException.
			for(int i=1;i<=NumberOfPowerSourceInstances;i++)
			{
				String theTempKey = "StdPowerSource."+i+".PowerSourceHostAddress";
				InetAddress theCardIP = (InetAddress)theStorageEntries.get(theTempKey);
				RedundantIPList=RedundantIPList+theCardIP.getHostAddress()+",";
			}
			// With two instances whose hosts print as a and b, the loop builds "a,b,"; cutting the
			// last character leaves "a,b". The count is at least one in this branch, so there is
			// always a trailing comma to drop.
			RedundantIPList = RedundantIPList.substring(0,RedundantIPList.length()-1);
			MultipleIPs = RedundantIPList;	// writeConfigFile reads the list under this name
			
			// In the redundant layout the card port is one shared, unnumbered entry. This key and
			// the httpcomp key must both exist, since toString on a missing entry throws
			// NullPointerException.
			String thePortNumber =theStorageEntries.get("StdPowerSource.PowerSourcePortNumber").toString();			
			CardPortNumDefaultValue = thePortNumber;
			String tPort =theStorageEntries.get("httpcomp.PortNumber").toString();			
			PowerChutePortNumDefaultValue = tPort;									
			
		}
		else
		{
			//The silcon is not a redundant silcon so set up different key values
			RedundantSilconInstall=false;
			
			// The single-card layout keeps the host under the unnumbered key that
			// writeConfigFile's single-card branch writes.
			InetAddress theCardIP = (InetAddress)theStorageEntries.get("StdPowerSource.PowerSourceHostAddress");
			String theIP=theCardIP.getHostAddress();
				
			CardIPFieldValue = theIP;
			String theTempPort=	theStorageEntries.get("StdPowerSource.PowerSourcePortNumber").toString();
			CardPortNumDefaultValue = theTempPort;
			
			String tPort =theStorageEntries.get("httpcomp.PortNumber").toString();			
			PowerChutePortNumDefaultValue = tPort;
		}
		
		// The user name, password and phrase defaults are stored Base64-encoded under the
		// UPSTurnOffPoint, PowerSourceUPSSerialNumber and PowerSourceUPSId keys. Each is decoded
		// into text here, and writeConfigFile encodes them back under the same keys.
		String theTempDefaultUserName = theStorageEntries.get("StdPowerSource.UPSTurnOffPoint").toString();
		UserNameFieldDefault = new String(Decoder.decode(theTempDefaultUserName.toCharArray())); 
		String theTempPassword = theStorageEntries.get("StdPowerSource.PowerSourceUPSSerialNumber").toString();
		PasswordFieldDefault = new String(Decoder.decode(theTempPassword.toCharArray())); 
		String theTempSecPhrase = theStorageEntries.get("StdPowerSource.PowerSourceUPSId").toString();
    SecurityPhraseFieldDefault = new String(Decoder.decode(theTempSecPhrase.toCharArray())); 
		
		  //Now Remove the password phrase 
		  theStorageEntries.remove("StdPowerSource.PowerSourcePasswordPhrase");
		  // writeConfigFile removes these same three keys again just before saving.
		  theStorageEntries.remove("StdPowerSource.PowerSourcePassword");
		  theStorageEntries.remove("StdPowerSource.PowerSourceUsername");
		    
		  
		// Set last, so it becomes true only when every step above has succeeded.
		useConfigFileValues = true;
	}
	
	/**
	 * Loads the serialized Hashtable at the given path into theStorageEntries without copying
	 * anything into the panel fields, then clears useConfigFileValues. Try-with-resources closes
	 * the stream. Any failure, including a stored object that is not a Hashtable, is logged and
	 * swallowed; because the assignment runs only after readObject and the cast succeed, the
	 * previous table is kept in that case.
	 */
	public static void ReadFlexEvents(String theFileLocation)
	{
		//Open the configuration file and read its entries
		try(ObjectInputStream is = new ObjectInputStream(new FileInputStream(theFileLocation)))
		{
		  theStorageEntries = (Hashtable)is.readObject();
		  
		  useConfigFileValues = false;
		}
		catch(Exception e)
		{
			OmahaInstallLogger.debug("ReadFlexEvents:Can't open config file" + theFileLocation);
			OmahaInstallLogger.debug("Error:"+e);
		}
	}
	/**
	 * Debug dump of the values ReadConfigFile fills. CardIPFieldValue is set only by the
	 * single-card branch, so after a redundant read it keeps its earlier value, which is null if
	 * nothing has set it.
	 */
	public static void printConfigFileValues()
	{
		OmahaInstallLogger.debug(CardIPFieldValue);
		OmahaInstallLogger.debug(CardPortNumDefaultValue);
		OmahaInstallLogger.debug(PowerChutePortNumDefaultValue);
		
		
		OmahaInstallLogger.debug(UserNameFieldDefault);
		//Secrets are masked in the log
		OmahaInstallLogger.debug("********");
		OmahaInstallLogger.debug("********");
	}
	
	/**
	 * Writes the panel values and install paths into theStorageEntries and serializes the whole
	 * table to m11.cfg in the install directory. Because it edits the table in place, a prior
	 * ReadConfigFile or ReadFlexEvents supplies every entry this method does not set. Ports are
	 * parsed with new Integer and hosts resolved with InetAddress.getByName, so a non-numeric port
	 * or an unresolvable host throws before the file is opened.
	 */
	public static void writeConfigFile(String theInstallLocation) throws Exception
	{
		String theStartCmd="";
		
		// NetWare is detected when the os.name property contains NETWARE in any case. The location
		// returned by OmahaInstallUtilities.getTargetDir is then used for every derived path and
		// for the output file.
		if(System.getProperty("os.name").toUpperCase().indexOf("NETWARE") >-1)
		{
		  theInstallLocation =OmahaInstallUtilities.getTargetDir(theInstallLocation);

		  theStartCmd="LOAD ";
		}
		
		Base64 Encoder = new Base64();
		
		// With install location D and separator /, these give D/bin, D/COMP, D/bin/notifier (LOAD
		// D/bin/notifier on NetWare), D/bin/shutdown, D/bin/syslogger,
		// D/COMP/systemlogger/EventMappings.ini and D/EventLog. Only the notifier takes the LOAD
		// prefix.
		String theBinLoc = theInstallLocation+File.separator+"bin";
		String theCompLoc = theInstallLocation+File.separator+"COMP";
		String theNotifierLocation = theStartCmd+theBinLoc+File.separator+"notifier";
		String theShutdownHelperLocation = theBinLoc +File.separator+"shutdown";
		String theSysLoggerLocation = theBinLoc +File.separator+"syslogger";
		String theLoggerLocation=theCompLoc+File.separator+"systemlogger"+File.separator+"EventMappings.ini";
		String theEventLogLocation = theInstallLocation +File.separator+ "EventLog";
		
		if("yes".compareTo(RedundantSilcons)==0)
		{
			int counter=0;
			// StringTokenizer skips empty tokens, so "a,,b" yields two hosts and a counter of 2,
			// while an empty list creates no entries and stores a count of zero.
			StringTokenizer theTokens = new StringTokenizer(MultipleIPs,",");
			while(theTokens.hasMoreElements())
			{
				counter++;
				String theHostAddress = (String)theTokens.nextElement();
				
				// The counter starts each key at 1, matching the indexes ReadConfigFile's loop
				// reads back.
				String theHostAddressKey="StdPowerSource."+counter+".PowerSourceHostAddress";
				String theReceiverPortKey="StdPowerSource."+counter+".EventReceiverPort";
				
				theStorageEntries.put(theHostAddressKey,InetAddress.getByName(theHostAddress));				

				// Each numbered source gets an event receiver port of -1, while the aggregate
				// event port below takes the PowerChute port.
				theStorageEntries.put(theReceiverPortKey,new Integer(-1));
			}
			// The unnumbered host key belongs to the single-card layout, so it is dropped to leave
			// only the numbered entries.
			theStorageEntries.remove("StdPowerSource.PowerSourceHostAddress");
			theStorageEntries.put("PSAggregator.NumberOfPowerSourceInstances",new Integer(counter));
			theStorageEntries.put("PSAggregator.AggregateEventPort",new Integer(PowerChutePortNumDefaultValue));
			String thePowerSourceComponent = theInstallLocation+File.separator+"COMP"+File.separator+"ps";
			theStorageEntries.put("PSAggregator.PowerSourceComponentDirectory",thePowerSourceComponent);
			theStorageEntries.put("StdPowerSource.PowerSourcePortNumber",new Integer(CardPortNumDefaultValue));
		}
		else
		{
			// In the single-card layout the card's event receiver port is the same PowerChute port
			// that is stored under httpcomp.PortNumber below.
			theStorageEntries.put("StdPowerSource.EventReceiverPort",new Integer(PowerChutePortNumDefaultValue));
			theStorageEntries.put("StdPowerSource.PowerSourceHostAddress",InetAddress.getByName(CardIPFieldValue));
			theStorageEntries.put("StdPowerSource.PowerSourcePortNumber",new Integer(CardPortNumDefaultValue));
		}
		
        
		// Credentials go back Base64-encoded under the same keys ReadConfigFile decodes; getBytes
		// uses the platform default charset.
		theStorageEntries.put("StdPowerSource.UPSTurnOffPoint",new String(Encoder.encode(UserNameFieldDefault.getBytes())));
		theStorageEntries.put("StdPowerSource.PowerSourceUPSSerialNumber",new String(Encoder.encode(PasswordFieldDefault.getBytes())));
		theStorageEntries.put("httpcomp.PortNumber",new Integer(PowerChutePortNumDefaultValue));
		theStorageEntries.put("host.ApplicationDirectory",theInstallLocation);
		
		//Set the location of the shutdown helper program
		theStorageEntries.put("OSshutdownerlet.ShutdownExe",theShutdownHelperLocation);
		//Set the location of the notifier program
		theStorageEntries.put("Notifier.NotifierExe",theNotifierLocation);
        //set the location of the system logger program
        theStorageEntries.put("SystemLogger.SystemLoggerExe",theSysLoggerLocation);
        //Set the location of the eventmappings.ini information
        theStorageEntries.put("SystemLogger.EventMappingsFile",theLoggerLocation);
        //set the size of the event log to 1000 as default
        theStorageEntries.put("EventLogger.SizeOfEventLog", new Integer(1000));
        //set the location of the eventlogger event log location properly
        theStorageEntries.put("EventLogger.LocationOfEventLog", theEventLogLocation);
		
        
		// The security phrase is encoded the same way as the user name and password above.
		theStorageEntries.put("StdPowerSource.PowerSourceUPSId",new String(Encoder.encode(SecurityPhraseFieldDefault.getBytes())));
		theStorageEntries.put("AdapterProxyComponent.HtmlDirectoryLocation",WebServerLocation);
		
		//Now Remove the password phrase 
        theStorageEntries.remove("StdPowerSource.PowerSourcePasswordPhrase");
        // Removing these right before saving keeps any copy put into the table since the read out
        // of m11.cfg.
        theStorageEntries.remove("StdPowerSource.PowerSourcePassword");
        theStorageEntries.remove("StdPowerSource.PowerSourceUsername");
        
		// FileOutputStream replaces any existing m11.cfg, and the finally block closes the stream
		// even when writeObject throws.
		ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(theInstallLocation+File.separator+"m11.cfg"));
		try
		{
			os.writeObject(theStorageEntries);
		}
		finally
		{
			os.close();
		}

	}

}
