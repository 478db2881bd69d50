/*
 * Registers the local machine with one or more management cards and then checks that each card
 * answers, running on its own thread each time the page is shown. run collects card addresses,
 * ports and credentials, either from the property list or from OmahaResources plus a
 * silent-install file. It then resolves each address, opens a secure transport to get a challenge
 * string, and posts a digest-signed registration form. listenForResponses waits up to 90 seconds
 * for status datagrams on the event port, matching each packet's source to a card and, in
 * redundant mode, checking its 08= field. Per-card outcomes are kept in theRegistrationResults,
 * indexed like theCardIPAddresses, theAdapters and theChallengeStrings, and they set the summary
 * text and whether Previous is re-enabled.
 */
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.StdPowerSource.HttpFormPoster;
import com.meldevo.m11.components.StdPowerSource.SecureHttpTransportAdapter;
import com.meldevo.m11.components.StdPowerSource.TransportCommException;
import com.meldevo.m11.util.MD5;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class OmahaRegisterAdapterPanel extends WizardPanel implements JExpressConstants, Runnable
{

    /**
     * Comma-separated list of card addresses, split into theCardIPAddresses at the start of the
     * registration pass.
     */
    String theCardIPList;
    /**
     * Starts as the tokens of theCardIPList; each entry is then replaced by its resolved numeric
     * address, so it can be compared with the source field of incoming packets.
     */
    Vector theCardIPAddresses;

    String theRegistrationPortStr;
    Integer theRegistrationPort;

    String theUsername;
    String thePassword;
    String theMD5Phrase;

    String theEventPortStr;
    Integer theEventPort;

    /**
     * One kReg code per card, at the same index as theCardIPAddresses.
     */
    int[] theRegistrationResults;
    SecureHttpTransportAdapter[] theAdapters;
    String[] theChallengeStrings;

    String theLocalHost;
    String theRegistrationMessage;
    /**
     * Counts posted registrations after the send loop; listenForResponses then reuses it as the
     * number of cards no longer awaited.
     */
    int theSuccessfulRegistrationCount;
    JTextArea theTextArea;

    /**
     * Per-card outcome codes stored in theRegistrationResults and turned into messages by the
     * summary switch in run.
     */
    final static int kRegOK = 0;
    final static int kBadHostname = 1;
    final static int kCantConnect = 2;
    final static int kCantRegister = 3;
    final static int kBadSecurity = 4;
    final static int kNotInList = 5;
    final static int kRegNotParallel = 6;

    /**
     * Set only by readPropertiesFile, when the silent-install file says RegisterWithAdapter=no.
     */
    boolean skipRegistration = false;

    private static final String kHttpProtocolId = "http";
    /**
     * Size of the receive buffer for one datagram; longer packets are cut to this length by the
     * socket.
     */
    private static final int kMaximumPacketSize = 1200;

    private static final String kBroadcastMaskForAllSegments = "255.255.255.255";

    public OmahaRegisterAdapterPanel(PropertyList theProperties, Log theLog) {
        super(theProperties, theLog);

        int panelBorderSize = 20;
        EmptyBorder commonBorder =
           new EmptyBorder(panelBorderSize, panelBorderSize, panelBorderSize, panelBorderSize);

        Font defaultFont = new Font("Bold", Font.BOLD, 12);

        // Stack the panel contents vertically.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setBorder(commonBorder);

         // Here we will setup a default GridBagConstraints.
        GridBagConstraints constraints, labelConstraints, editorConstraints;

        constraints = GridBagControl.getDefaultConstraints();
        constraints.anchor = GridBagConstraints.CENTER;

        labelConstraints = GridBagControl.getDefaultConstraints();
        labelConstraints.weightx = 1.0;
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;

        editorConstraints = GridBagControl.getDefaultConstraints();
        editorConstraints.fill = GridBagConstraints.HORIZONTAL;

        // The progress text area is laid out with a GridBagControl.
        JPanel theCorePanel = new JPanel();
        GridBagControl theGridBag = new GridBagControl(theCorePanel);

        theGridBag.addVerticalSpace();

        // Starts with the introductory text, 8 rows by 76 columns; run appends progress lines
        // here.
        theTextArea = new JTextArea(OmahaResources.RegisteringWithCards, 8, 76);

        JScrollPane jsp = new JScrollPane(theTextArea);
        theGridBag.addCentered(jsp);

        add(theCorePanel);
    } // End Constructor

     static String bigEndianHexVal(String address) {
        long octet;

        StringTokenizer st = new StringTokenizer(address, ".");
        StringBuffer output = new StringBuffer();

        while (st.hasMoreTokens()) {
          octet = Long.parseLong(st.nextToken());
          // Pads values below 16 to two digits, so 0 becomes "00", not "0".
          if (octet < 16) {
            output.append("0");
          }

          output.append(Long.toHexString(octet));
        }

        return(output.toString().toUpperCase());

    } // End Method

    /**
     * Returns the text after "08=" on the first line that contains it, or an empty string when no
     * line matches or reading fails. For example, the line "08=a:b" yields "a:b".
     */
    private String getCtrlH(char[] UDPBuffer) {
        String ctrlH = new String();
        BufferedReader bufferedReader = new BufferedReader(new CharArrayReader(UDPBuffer));

        try {
            String theCurrentLine;

            while ((theCurrentLine = bufferedReader.readLine()) != null) {
                int theStartOfCtrl08Field = theCurrentLine.toUpperCase().indexOf("08=");

                if (theStartOfCtrl08Field != -1) {
                    theCurrentLine = theCurrentLine.substring(theCurrentLine.indexOf("08=") + 3);
                    ctrlH = theCurrentLine;
                    break;
                }
            }

        } catch (Exception excp) {
            // Just fall through
        }

        return ctrlH;

    } // End Method

    /**
     * Used for an interactive install: reads ports, credentials and the card list from the
     * property list, with an empty string for anything not set.
     */
    void getDefaultFields() {
        theRegistrationPortStr = getPropertyList().getProperty("cardPort", "");
        theEventPortStr = getPropertyList().getProperty("httpPort", "");

        theUsername = getPropertyList().getProperty("username", "");
        thePassword = getPropertyList().getProperty("password", "");
        theMD5Phrase = getPropertyList().getProperty("MD5phrase", "");

        // In redundant mode the card list is the multi-address property; otherwise it is the
        // single card address.
        if ("yes".compareTo(getPropertyList().getProperty("redundantSilcons", "")) == 0) {
            theCardIPList = getPropertyList().getProperty("multipleCardIPs", "");
        } else {
            theCardIPList = getPropertyList().getProperty("cardIP", "");
        }

    } // End Method

    public String getName() {
        return("OmahaRegisterAdapterPanel");
    } // End Method

    /**
     * Returns the text that starts three characters after the first "PC" on the first line
     * containing "PC" in any case, or an empty string. The result is compared with the stored card
     * addresses in listenForResponses.
     */
    private String getPacketSource(char[] UDPBuffer) {
        String packetSource = new String();
        BufferedReader bufferedReader = new BufferedReader(new CharArrayReader(UDPBuffer));

        try {
            String theCurrentLine;

            while ((theCurrentLine = bufferedReader.readLine()) != null) {
                int theStartOfPCField = theCurrentLine.toUpperCase().indexOf("PC");

                if (theStartOfPCField != -1) {
                    theCurrentLine = theCurrentLine.substring(theCurrentLine.indexOf("PC") + 3);
                    packetSource = theCurrentLine;
                    break;
                }
            }

        } catch (Exception excp) {
        // Just fall through
        }

        return packetSource;
    } // End Method

    /**
     * Next stays disabled until run enables it at the end of its pass.
     */
    public boolean isNextButtonEnabled() {
        return (false);
    } // End Method

    /**
     * A card counts as parallel when the identifier from its 08= field contains a colon; null and
     * empty values give false.
     */
    private boolean isParallelSilcon(String theIdentifier) {
        boolean retVal = false;
        if ((theIdentifier != null) && (theIdentifier.indexOf(":") != -1)) {
            retVal = true;
        } else{
            retVal = false;
        }

        return retVal;

    } // End Method

    public boolean isPreviousButtonEnabled() {
        return (false);
    } // End Method

    /**
     * True as soon as any line contains "MASTATUS" in any case; other packets on the event port
     * are ignored.
     */
    private boolean isStatusPacket(char[] UDPBuffer) {
        BufferedReader bufferedReader = new BufferedReader(new CharArrayReader(UDPBuffer));
        boolean status = false;

        try {
            // any time we see MASTATUS in the packet, it's a status packet
            String theCurrentLine;

            while ((theCurrentLine = bufferedReader.readLine()) != null) {
                int theStartOfStatusField = theCurrentLine.toUpperCase().indexOf("MASTATUS");

                if (theStartOfStatusField != -1) {
                    status = true;  // Some "status" data exist in the packet
                    break;
                }
            }

        } catch (Exception excp) {
            // Just fall through
        }

        return status;
    } // End Method

    /**
     * Waits for one status packet from each card that was sent a registration, with a total budget
     * of 90,000 ms shared by all receives. Any exception, including a failure to open the socket,
     * ends the wait and leaves the results as they are. Cards that never answer keep the result
     * they had before.
     */
    private void listenForResponses() {
        int listeningTimeout = 90000;
        DatagramPacket packet;
        DatagramSocket clientSocket;
        Date currentTime;
        boolean[] waitingForThisAdapter;
        // The character buffer is larger than the 1200-byte packet buffer, so a single read can
        // hold the whole decoded packet.
        int adapterIndex, bufferSize = 8192;
        String cardIP;

        byte message[] = new byte[kMaximumPacketSize];

        // Initialize all the waiting booleans.
        waitingForThisAdapter = new boolean[theCardIPAddresses.size()];
        for (int i = 0; i < theCardIPAddresses.size(); i++) {
            // Only cards whose registration post went out are awaited; failed cards already hold
            // their error code.
            if (theRegistrationResults[i] == kRegOK) {
                waitingForThisAdapter[i] = true;
            } else {
                waitingForThisAdapter[i] = false;
            }
        }
        // The cards that failed are done; the loop below waits for the registered ones.
        theSuccessfulRegistrationCount = theCardIPAddresses.size() - theSuccessfulRegistrationCount;

        try {
            clientSocket = new DatagramSocket(theEventPort.intValue());

            try {
                while ((theSuccessfulRegistrationCount < theCardIPAddresses.size()) && (listeningTimeout > 0) ) {
                    packet = new DatagramPacket(message, kMaximumPacketSize);
                    currentTime = new Date();

                    // Don't wait past the end of the timeout.
                    if (listeningTimeout > 0) {
                        // Each receive may block only for the time still left, so several slow
                        // packets cannot stretch the total wait past 90 seconds.
                        clientSocket.setSoTimeout(listeningTimeout);
                    } else {
                        break;
                    }

                    // Wait for a receive or until the port has timed out.
                    try {
                        // A receive timeout raises SocketTimeoutException, an
                        // InterruptedIOException, which ends the whole wait.
                        clientSocket.receive(packet);
                    } catch (InterruptedIOException ex) {
                        // Timed out waiting for a response.
                        break;
                    }

                    // Update the listeningTimeout
                    listeningTimeout = listeningTimeout - (int) (new Date().getTime() - currentTime.getTime());

                    // For easy access to the received message

                    byte[] receivedMessage = packet.getData();

                    // Decode the received bytes into a fresh character buffer.
                    char[] UDPBuffer = new char[bufferSize];
                    // Decodes only the received length, so leftover bytes from an earlier, longer
                    // packet in the shared buffer are not read.
                    ByteArrayInputStream UDPStream = new ByteArrayInputStream(receivedMessage, 0, packet.getLength());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(UDPStream));
                    int numRead = bufferedReader.read(UDPBuffer, 0, bufferSize);

                    if (numRead > 0) {
                        if (isStatusPacket(UDPBuffer)) {
                            cardIP = getPacketSource(UDPBuffer);

                            // Only process response if we are not already finished with this card
                            // Find matching IP in Vector
                            for (adapterIndex = 0; adapterIndex < theCardIPAddresses.size(); adapterIndex++) {
                                if (cardIP.equals(theCardIPAddresses.elementAt(adapterIndex))) {
                                    break;
                                }
                            }

                            // Packets from unknown addresses, and repeats from a card already
                            // counted, are ignored and do not advance the count.
                            if ((adapterIndex < theCardIPAddresses.size()) && waitingForThisAdapter[adapterIndex]) {
                                waitingForThisAdapter[adapterIndex] = false;
                                theSuccessfulRegistrationCount++;

                                // In redundant mode a card that answers is accepted only if its
                                // 08= field has a colon; otherwise it is marked kRegNotParallel
                                // and the user gets hints to check it.
                                if ("yes".compareTo(getPropertyList().getProperty("redundantSilcons", "")) == 0) {

                                    if (isParallelSilcon(getCtrlH(UDPBuffer))) {
                                        theTextArea.append("   " + OmahaResources.VerifiedCommunication + " " + cardIP + "\n");
                                        theRegistrationResults[adapterIndex] = kRegOK;
                                    } else {
                                        theTextArea.append("   " + OmahaResources.NotParallelSilcon + " " + cardIP + "\n");
                                        theTextArea.append("   " + OmahaResources.CheckParallelSilcon1 + "\n");
                                        theTextArea.append("   " + OmahaResources.CheckParallelSilcon2 + "\n");
                                        theRegistrationResults[adapterIndex] = kRegNotParallel;
                                    }
                                } else {
                                    theTextArea.append("   " + OmahaResources.VerifiedCommunication + " " + cardIP + "\n");
                                    theRegistrationResults[adapterIndex] = kRegOK;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } // End Try

            // Clears the timeout before closing the socket, so the event port is released for the
            // next pass.
            clientSocket.setSoTimeout(0);
            clientSocket.disconnect();
            clientSocket.close();
        } catch (Exception ex) {
        } // End Try
    } // End Method

    /**
     * Reads the silent-install file named by the silentConfigFilename property. If the file cannot
     * be loaded, this is only logged, and the lookups below then return their defaults. Any
     * exception, or an adapterIPAddress that cannot be resolved, ends the whole process with exit
     * status 1.
     */
    void readPropertiesFile() {
        String iniFilename = getPropertyList().getProperty("silentConfigFilename", "");

        PropertyList properties = new PropertyList();

        try {
            // Load properties from config file specified by iniFilename
            if (properties.load(iniFilename)) {
                OmahaInstallLogger.debug("Using silent install parameters from " + iniFilename);
            } else {
                OmahaInstallLogger.debug("Can't find silentInstall parameters file:" + iniFilename);
            }

            // Any case of "no" skips registration; any other value, including a missing one,
            // registers.
            if ((properties.getProperty("RegisterWithAdapter", "")).equalsIgnoreCase("no")) {
                skipRegistration = true;
                OmahaInstallLogger.debug("silentInstall.ini: Do NOT register with Management Card.");
            } else {
                OmahaInstallLogger.debug("silentInstall.ini: Registering with Management Card.");
            }

            // The single-address override applies only to a non-redundant install; a redundant
            // install keeps the list chosen in setInstallData.
            if (!OmahaResources.RedundantSilconInstall) {

                String fieldValue = properties.getProperty("adapterIPAddress", "");
                if (!fieldValue.equalsIgnoreCase("")) {

                    // validIP accepts anything InetAddress can resolve, so a hostname passes as
                    // well as a dotted address.
                    if (validIP(fieldValue)) {  // check the IP field content
                        OmahaInstallLogger.debug("silentInstall.ini: Overriding Adapter IP: " + fieldValue);

                        theCardIPList = fieldValue;
                        OmahaResources.CardIPFieldValue = fieldValue;
                        OmahaInstallLogger.debug("silentInstall.ini: using Adapter IP: " + fieldValue);

                    } else {  // IP field value is not valid so exit
                        OmahaInstallLogger.debug(OmahaResources.InstallationAbortedMsg);
                        System.exit(1);
                    }
                }
            }

        } catch (Exception ex) {
            OmahaInstallLogger.debug("Silent Install ERROR: " + ex);
            System.out.println("Silent Install ERROR: " + ex);
            System.exit(1);
        }

    } // End Method readPropertiesFile()

    /**
     * Runs the full pass on a background thread: gather settings, resolve and contact each card,
     * post registrations, listen for replies, then write a per-card summary and enable Next. Each
     * failure is recorded per card rather than stopping the pass.
     */
    public void run() {

        theTextArea.append(OmahaResources.RegisterAdapterPleaseWaitMsg);
        theTextArea.append(OmahaResources.GatheringAddresses);

        if (!OmahaResources.useConfigFileValues) {              // For normal, non-config file-based install
            getDefaultFields();
        } else {                                                // For config file-based install
            // setInstallData must run before readPropertiesFile, so that the file's
            // adapterIPAddress can replace the card list it sets.
            setInstallData();                                   // Get needed data
            readPropertiesFile();                               // Look for parallel silcon instructions
        }

        if (skipRegistration) {
            // Moves straight to the next page without contacting any card or touching the result
            // arrays.
            showNextPanel();
            return;               // If we don't want to register, get out of here
        }

        theCardIPAddresses = new Vector<Object>();
        StringTokenizer tokens = new StringTokenizer(theCardIPList, ",");
        while (tokens.hasMoreElements()) {
                 String ipAddress = (String) tokens.nextElement();
                 theCardIPAddresses.add(ipAddress);
        }

        // These three arrays are sized to the card count, so every later index i refers to the
        // same card in all of them.
        theRegistrationResults = new int[theCardIPAddresses.size()];
        theAdapters = new SecureHttpTransportAdapter[theCardIPAddresses.size()];
        theChallengeStrings = new String[theCardIPAddresses.size()];

        int intVal;

        try {
            // The registration port is parsed first. If it fails, the event port is not parsed
            // either, and both stay as they were.
            intVal = (new Integer(theRegistrationPortStr).intValue());
            theRegistrationPort = new Integer(intVal);
            intVal = (new Integer(theEventPortStr).intValue());
            theEventPort = new Integer(intVal);
        } catch (NumberFormatException ex) {
            // Ports that can't be parsed are left unset
        }

        InetAddress localHostAddr;
        try {
            localHostAddr = InetAddress.getLocalHost();

            theLocalHost = localHostAddr.getHostAddress();

            // The registration payload is the local numeric address followed by ",FFFF".
            theRegistrationMessage = theLocalHost + ",FFFF";

        } catch (UnknownHostException ex) {
            // The local address stays unset
        }

        theTextArea.append(OmahaResources.ConnectingToCards);

        for (int i = 0; i < theCardIPAddresses.size(); i++) {
            try {
                InetAddress adapterIPAddress = InetAddress.getByName((String) theCardIPAddresses.elementAt(i));
                //IPAddress is the IPV4 string IP address not a hostname
                String cardIP = adapterIPAddress.getHostAddress();
                // Stores the numeric form so that packet sources, which carry addresses, match
                // this entry in listenForResponses.
                theCardIPAddresses.setElementAt(cardIP, i);

                // check to see if the SPMA is addressable and secure

                theAdapters[i] =
                     new SecureHttpTransportAdapter(adapterIPAddress,theRegistrationPort,theUsername,theMD5Phrase);

                // Pull the challenge string from the control_set
                Hashtable controlSet = theAdapters[i].getControlSet();
                // The challenge string under key "CS" in the card's control set is later mixed
                // into the registration digest.
                theChallengeStrings[i] = ((String) controlSet.get("CS"));

                // Set the current registration result to be valid
                theRegistrationResults[i] = kRegOK;

            } catch (UnknownHostException ex) {
                theRegistrationResults[i] = kBadHostname;
            } catch (TransportCommException ex) {
                // java can't talk with it.
                // or maybe it wasn't found
                theRegistrationResults[i] = kCantConnect;
            } catch (SecurityException ex) {
                // Java can talk to it but we're not allowed
                theRegistrationResults[i] = kBadSecurity;
            }
        }

        theTextArea.append(OmahaResources.SendingRegistration);

        // Counts only cards whose post was started in the loop below; listenForResponses relies on
        // this count.
        theSuccessfulRegistrationCount = 0;

        // Now register with each card
        for (int i = 0; i < theCardIPAddresses.size(); i++) {
            if (theRegistrationResults[i] == kRegOK) {
                // no errors so far, send the registration request

                if (sendRequestToAdapter((String) theCardIPAddresses.elementAt(i), theRegistrationPort,
                 "macontrol1_config_client_1=",theRegistrationMessage,theChallengeStrings[i])) {
                    // Success here means the post thread was started, not that the card accepted
                    // it; acceptance is judged by the status packet.
                    theRegistrationResults[i] = kRegOK;
                    theSuccessfulRegistrationCount++;
                 } else {
                    theRegistrationResults[i] = kCantRegister;
                }
            }
        }

        // Listening is skipped when nothing was posted, so the event port is never opened in that
        // case.
        if (theSuccessfulRegistrationCount > 0) {
            theTextArea.append(OmahaResources.VerifyingCommunication);
            listenForResponses();
            // theRegistrationResults has been updated at this point.
        }

        // Stays true only if every card ends as kRegOK; any other code clears it and re-enables
        // Previous.
        boolean installSlipstreamCards = true;

        theTextArea.append(OmahaResources.RegistrationResults);

        for (int i = 0; i < theCardIPAddresses.size(); i++) {
            switch(theRegistrationResults[i]) {

                case kRegOK:
                    theTextArea.append("   " + theCardIPAddresses.elementAt(i) + " " +
                     OmahaResources.RegCommunicatedSuccesfully);
                    break;

                case kBadHostname:
                    theTextArea.append("   " + theCardIPAddresses.elementAt(i) + " " +
                     OmahaResources.RegInvalidHost);
                    installSlipstreamCards = false;
                    break;

                case kCantConnect:
                    theTextArea.append("   " + OmahaResources.RegUnableToConnect + " " +
                     theCardIPAddresses.elementAt(i) + "\n");
                    installSlipstreamCards = false;
                    break;

                case kCantRegister:
                    theTextArea.append("   " + OmahaResources.RegUnableToRegister + " " +
                     theCardIPAddresses.elementAt(i) + "\n");
                    installSlipstreamCards = false;
                    break;

                case kBadSecurity:
                    theTextArea.append("   " + OmahaResources.RegBadSecurity + " " +
                     theCardIPAddresses.elementAt(i) + "\n");
                    installSlipstreamCards = false;
                    break;

                case kNotInList:
                    theTextArea.append("   " + OmahaResources.RegNotListed + " " +
                     theCardIPAddresses.elementAt(i) + "\n");
                    installSlipstreamCards = false;
                    break;

                case kRegNotParallel:
                    theTextArea.append("   " + OmahaResources.RegNotParallel + " " +
                     theCardIPAddresses.elementAt(i) + "\n");
                    installSlipstreamCards = false;
                    break;

            }
        }

        // If any card failed, allow going back to the previous panel.
        if (!installSlipstreamCards) {
            getPreviousButton().setEnabled(true);
        }

        theTextArea.append(OmahaResources.ClickToContinue);
        // Next is enabled whatever the results were; only Previous depends on failures.
        getNextButton().setEnabled(true);
    } // End Method

    private boolean sendRequestToAdapter(String ip, Integer port, String assignment, String message, String authDigest) {

        boolean retVal=true;
        URL msgURL=null;
        int intValue = port.intValue();
            // make msgURL
            try {
                msgURL = new URL(kHttpProtocolId,ip, intValue, "/Forms/macontrol1");

                String post = assignment+message+",";
                String clientID = message+",";

                    // digest over the message, the challenge and the credentials
                    MD5 messageDigest = new MD5();
                    messageDigest.Init();
                    // The digest covers the plain, unencoded body, so a card can check it after
                    // decoding the form.
                    String pre = post+authDigest+theUsername+theMD5Phrase;
                    messageDigest.Update(pre);
                    if (assignment.equals("macontrol1_config_client_1=")) {
                        // The identifier is sent URL-encoded.
                        post="macontrol1%5fconfig%5fclient%5f1=" + URLEncoder.encode(clientID);
                    }
                    post = post + messageDigest.asHex();

                    SetResult result = new SetResult();
                    // post the message on its own thread; don't wait
                    // for the reply

                    Thread send_thread = new HttpFormPoster(msgURL,post,result);
                    send_thread.start();
            } catch (Exception ex) {
                System.out.println("Can not communicate with card " + ex.toString());
                OmahaInstallLogger.debug("Can not communicate with card " + ex.toString());
                retVal=false;
            }

       return retVal;

    } // End Method

    /**
     * Each activation starts a new registration thread. Deactivation only resets the text, so
     * coming back runs the whole pass again with fresh arrays.
     */
    public void setActive(boolean active) {
        getPropertyList().setProperty("lastPanel", "OmahaRegisterAdapterPanel");

        if (active) {
            new Thread(this).start();
        } else {
            theTextArea.setText(OmahaResources.RegisteringWithCards);
        }

    } // End Method

    /**
     * Used for a config-file install: takes every setting from the shared resource values instead
     * of the property list.
     */
    void setInstallData() {
        if ("yes".compareTo(getPropertyList().getProperty("redundantSilcons", "")) == 0) { // this only executes in a config file based install
            theCardIPList = OmahaResources.RedundantIPList;                 // Get silcons ips
        } else {
            theCardIPList = OmahaResources.CardIPFieldValue;                             // Get slipstream card ip
        }

        theRegistrationPortStr = OmahaResources.CardPortNumDefaultValue;
        theEventPortStr = OmahaResources.PowerChutePortNumDefaultValue;

        theMD5Phrase = OmahaResources.SecurityPhraseFieldDefault;
        theUsername = OmahaResources.UserNameFieldDefault;
        thePassword = OmahaResources.PasswordFieldDefault;

    } // End Method

    /**
     * True when InetAddress can resolve the string, whether it is a literal address or a hostname;
     * false only on UnknownHostException.
     */
    boolean validIP(String ip) {
        boolean status = true;

        try {
            InetAddress adapterIPAddress = InetAddress.getByName(ip);
        } catch (UnknownHostException ex) {
            status = false;
        }

        return status;
    }
} // End Class OmahaRegisterAdapterPanel
