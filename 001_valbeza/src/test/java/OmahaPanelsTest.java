import static org.junit.Assert.*;

import com.meldevo.m11.components.StdPowerSource.StandInCard;
import com.sun.net.httpserver.HttpServer;
import com.valbeza.io.Log;
import com.valbeza.ui.Wizard;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;
import com.valbeza.util.PropertyListTest;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.*;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;

import javax.swing.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * The product's install steps, created from the sample product's control file the way the install
 * wizard creates custom panels, on a wizard that records where the panels move instead of moving;
 * message boxes are recorded and closed. Cards are stand-in cards on loopback addresses.
 */
public class OmahaPanelsTest {
	/**
	 * A fresh folder per test; installed() and the silent-install tests create their directories
	 * in it.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Resolved against the basedir system property, falling back to ".." when it is unset;
	 * OmahaInstallTest uses it too.
	 */
	static final File PRODUCT = new File(System.getProperty("basedir", ".."), "sample-product");
	static final String PHRASE = "phrase of the test card";
	static PropertyList props = new PropertyList();
	/**
	 * A Vector because the recording wizard may be called off the test thread. It holds "next" for
	 * showNext and the panel name for showPanel.
	 */
	static List<String> moves = new Vector<>();
	/**
	 * Filled by the closer thread from the event thread while tests read it, hence a synchronized
	 * Vector.
	 */
	static List<Object> said = new Vector<>();
	static Wizard wizard;

	/**
	 * Runs once per class, so the panels keep their field values between tests; reset has to undo
	 * whatever one test leaves behind.
	 */
	@BeforeClass
	public static void createPanels() throws Exception {
		// Class setup fails here if load reports false, before any panel is built.
		assertTrue(props.load(new File(PRODUCT, "jex.control")));
		// Overriding both move methods turns every move a panel asks for into one string in moves.
		wizard = new Wizard(new JPanel()) {
			public void showNext() { moves.add("next"); }
			public void showPanel(String name) { moves.add(name); }
		};
		wizard.createPanel();
		// Before-install classes come first, then after-install ones, each key holding
		// comma-separated class names; getPanel indices follow this order, as
		// panelsComeFromTheControlFileInOrder checks.
		for (String key : new String[] {"customBeforeInstallWizardPanelClass", "customAfterInstallWizardPanelClass"}) {
			for (String name : props.getProperty(key).split(",")) {
				// Each panel class needs a public (PropertyList, Log) constructor. All of them
				// share the one props, so a value stored when one panel is left is what a later
				// panel reads.
				wizard.addPanel((WizardPanel) Class.forName(name).getConstructor(PropertyList.class, Log.class).newInstance(props, new Log("omaha")));
			}
		}
		// Every 100 ms it scans the windows on the event thread, records the message of each
		// showing dialog, and disposes the dialog, so a modal message box cannot block a test. It
		// expects a JOptionPane as the dialog content pane's first component. Because the catch
		// lies outside the loop, any exception stops the scanning for the rest of the run.
		Thread closer = new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							if (w instanceof JDialog && w.isShowing()) {
								said.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
								w.dispose();
							}
						}
					});
				}
			} catch (Exception e) { }
		});
		// A daemon thread, so its endless loop does not keep the JVM alive once the tests finish.
		closer.setDaemon(true);
		closer.start();
	}

	/**
	 * Clears the silent-config and redundant flags and the storage entries, empties both records,
	 * and puts back the settings listed below. The panels and the OmahaResources statics outlive
	 * each test, so without this one test's choices would steer the next.
	 */
	@Before
	public void reset() {
		OmahaResources.useConfigFileValues = false;
		OmahaResources.RedundantSilconInstall = false;
		OmahaResources.theStorageEntries = new Hashtable();
		panel(OmahaRegisterAdapterPanel.class).skipRegistration = false;
		moves.clear();
		said.clear();
		for (String[] p : new String[][] {{"redundantSilcons", "no"}, {"cardIP", "127.0.0.1"}, {"cardPort", "80"}, {"httpPort", "3052"},
		  {"username", "admin"}, {"password", "secret"}, {"MD5phrase", PHRASE}, {"lastPanel", ""}, {"multipleCardIPs", ""}}) {
			props.setProperty(p[0], p[1]);
		}
	}

	/**
	 * Scans from index 0 and returns the first panel that is an instance of type. The loop ends
	 * only by returning.
	 */
	static <T> T panel(Class<T> type) {
		for (int i = 0; ; i++) {
			if (type.isInstance(wizard.getPanel(i))) {
				return type.cast(wizard.getPanel(i));
			}
		}
	}

	@Test
	public void panelsComeFromTheControlFileInOrder() {
		Class[] order = {OmahaInitPanel.class, OmahaReinstallPanel.class, OmahaRedundantSilconPanel.class, OmahaMultipleWebCardPanel.class,
		  OmahaDefaultPanel.class, OmahaSecurityPanel.class, OmahaCheckPanel.class, OmahaRegisterAdapterPanel.class, OmahaSaveConfigPanel.class, OmahaUnixPanel.class};
		for (int i = 0; i < order.length; i++) {
			assertSame(order[i], wizard.getPanel(i).getClass());
		}
		assertEquals(OmahaResources.NormalInstallLabel, panel(OmahaRedundantSilconPanel.class).normalInstall.getText());
		assertNotNull(OmahaResources.NormalInstallLabel);
	}

	@Test
	public void normalChoiceStoresTheEnteredSettingsAndPassesTheCheck() {
		panel(OmahaRedundantSilconPanel.class).normalInstall.setSelected(true);
		// Leaving the choice panel publishes the choice in OmahaResources.RedundantSilcons.
		panel(OmahaRedundantSilconPanel.class).setActive(false);
		assertEquals("no", OmahaResources.RedundantSilcons);
		// With the normal choice, activating the multiple-card page sends the wizard by name
		// straight to the single-card page.
		panel(OmahaMultipleWebCardPanel.class).setActive(true);
		assertEquals(Arrays.asList("OmahaDefaultPanel"), moves);

		OmahaDefaultPanel card = panel(OmahaDefaultPanel.class);
		card.cardIP.setText("127.0.0.5");
		card.cardPort.setText("8000");
		card.httpPort.setText("3053");
		// Leaving each page copies its text fields into props; the assertion below reads them
		// back.
		card.setActive(false);
		OmahaSecurityPanel security = panel(OmahaSecurityPanel.class);
		security.username.setText("cardadmin");
		security.password.setText("pw");
		security.MD5phrase.setText(PHRASE);
		security.setActive(false);
		assertEquals("127.0.0.5 8000 3053 cardadmin pw " + PHRASE, String.join(" ", props.getProperty("cardIP"), props.getProperty("cardPort"),
		  props.getProperty("httpPort"), props.getProperty("username"), props.getProperty("password"), props.getProperty("MD5phrase")));

		// moves is not cleared here, so the passing check appears as a second entry after the
		// earlier jump.
		panel(OmahaCheckPanel.class).setActive(true);
		assertEquals(Arrays.asList("OmahaDefaultPanel", "next"), moves);
	}

	/** The check panel's two message lines for the settings with one value changed; "next" if it passed. */
	String check(String key, String value) {
		props.setProperty(key, value);
		// Cleared so that a "next" from an earlier call cannot count as a pass.
		moves.clear();
		OmahaCheckPanel check = panel(OmahaCheckPanel.class);
		check.setActive(true);
		return moves.contains("next") ? "next" : check.hint1.getText() + " | " + check.hint2.getText();
	}

	@Test
	public void fieldChecksRefuseEachBadEntryWithItsMessage() {
		String badPort = OmahaResources.InvalidPortMsg01 + " | " + OmahaResources.InvalidPortMsg02;
		assertEquals("70000 " + badPort, check("cardPort", "70000"));
		assertEquals("0 " + badPort, check("cardPort", "0"));
		assertEquals("x " + badPort, check("cardPort", "x"));
		assertEquals("next", check("cardPort", "65535"));
		assertEquals("65536 " + badPort, check("httpPort", "65536"));
		assertEquals("next", check("httpPort", "1"));
		// the empty field's message, not the one of the check before
		assertEquals(OmahaResources.EmptyFieldErrorMsg + " | ", check("cardIP", " "));
		assertEquals("[none] " + OmahaResources.InvalidIPMsg01 + " | " + OmahaResources.InvalidIPMsg02, check("cardIP", "[none]"));
		// check() leaves each value it sets in props, so a valid address is put back before the
		// phrase tests.
		check("cardIP", "127.0.0.1");
		String badPhrase = OmahaResources.PhraseInvalidMsg + " | ";
		// Phrase lengths: "fourteen chars" is 14 characters and is refused, "fifteen chars.." at
		// 15 and the 32-character text pass, and 33 characters is too long.
		assertEquals(badPhrase + OmahaResources.PhraseTooShortMsg, check("MD5phrase", "fourteen chars"));
		assertEquals("next", check("MD5phrase", "fifteen chars.."));
		assertEquals("next", check("MD5phrase", "thirty-two characters long......"));
		assertEquals(badPhrase + OmahaResources.PhraseTooLongMsg, check("MD5phrase", "thirty-three characters long....."));
		assertEquals(OmahaResources.EmptyFieldErrorMsg + " | ", check("username", ""));
	}

	/**
	 * Sets the address field, then hands the button name to actionPerformed as the action command,
	 * with no click.
	 */
	void press(OmahaMultipleWebCardPanel cards, String button, String address) {
		cards.cardIP.setText(address);
		cards.actionPerformed(new ActionEvent(cards, 0, button));
	}

	@Test
	public void redundantChoiceTakesAtMostNineCheckedAddresses() {
		panel(OmahaRedundantSilconPanel.class).parallelSilcons.setSelected(true);
		panel(OmahaRedundantSilconPanel.class).setActive(false);
		assertEquals("yes", OmahaResources.RedundantSilcons);

		OmahaMultipleWebCardPanel cards = panel(OmahaMultipleWebCardPanel.class);
		// Emptied so addresses left from an earlier test do not count toward the limit.
		cards.ipListVector.clear();
		press(cards, "Add", "");
		press(cards, "Remove", "");
		press(cards, "Add", "127.0.0.1");
		for (int i = 1; i <= 10; i++) {
			press(cards, "Add", "127.0.0." + i);
		}
		assertEquals(Arrays.asList(OmahaResources.MustEnterIP, OmahaResources.MustSelectIP, OmahaResources.NoMoreThan9), said);
		cards.ipList.setSelectedIndex(8);
		press(cards, "Remove", "");
		cards.cardPort.setText("8001");
		cards.httpPort.setText("3054");
		cards.setActive(false);
		assertEquals("127.0.0.1,127.0.0.2,127.0.0.3,127.0.0.4,127.0.0.5,127.0.0.6,127.0.0.7,127.0.0.8", props.getProperty("multipleCardIPs"));

		// the single-card page is skipped and keeps its own fields to itself
		props.setProperty("lastPanel", "OmahaMultipleWebCardPanel");
		panel(OmahaDefaultPanel.class).setActive(true);
		panel(OmahaDefaultPanel.class).setActive(false);
		assertEquals(Arrays.asList("OmahaSecurityPanel"), moves);
		assertEquals("8001 3054", props.getProperty("cardPort") + " " + props.getProperty("httpPort"));

		// The check panel validates every address in the list, and a bad entry's message starts
		// with that entry.
		assertEquals("next", check("multipleCardIPs", "127.0.0.1,127.0.0.2"));
		assertTrue(check("multipleCardIPs", "127.0.0.1,[none]").startsWith("[none] " + OmahaResources.InvalidIPMsg01));
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	static int freeUdpPort() throws IOException {
		// An unused UDP port, used as a card's event port.
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Starts a StandInCard in this JVM through its main, with user admin and PHRASE. Extra flags
	 * such as "-parallel", "1" go at the end. The tests carry on after the call, so main returns.
	 */
	static void card(String address, int port, int eventPort, String... more) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList("-address", address, "-port", "" + port, "-user", "admin", "-phrase", PHRASE, "-eventport", "" + eventPort));
		args.addAll(Arrays.asList(more));
		StandInCard.main(args.toArray(new String[0]));
	}

	/**
	 * Takes key and value pairs, so an odd count fails with an array index error. Leaving the
	 * panel takes the settings in, and run() performs the registration on this thread; the log is
	 * the text area's content.
	 */
	String register(String... settings) {
		for (int i = 0; i < settings.length; i += 2) {
			props.setProperty(settings[i], settings[i + 1]);
		}
		OmahaRegisterAdapterPanel register = panel(OmahaRegisterAdapterPanel.class);
		register.setActive(false);
		register.run();
		return register.theTextArea.getText();
	}

	@Test
	public void registrationWithEachCardAndTheParallelCheck() throws Exception {
		int port = freePort(), events = freeUdpPort();
		card("127.0.0.1", port, events);
		String ok = register("cardPort", "" + port, "httpPort", "" + events);
		assertTrue(ok, ok.contains(OmahaResources.VerifiedCommunication + " 127.0.0.1\n"));
		assertTrue(ok, ok.contains("127.0.0.1 " + OmahaResources.RegCommunicatedSuccesfully));

		String refused = register("MD5phrase", "another phrase of the card");
		assertTrue(refused, refused.contains(OmahaResources.RegBadSecurity + " 127.0.0.1\n"));
		// MD5phrase is set back to PHRASE, since props still holds the wrong phrase from the call
		// before.
		String none = register("MD5phrase", PHRASE, "cardPort", "" + freePort());
		assertTrue(none, none.contains(OmahaResources.RegUnableToConnect + " 127.0.0.1\n"));

		int both = freePort();
		// Both cards share one port and event port on different loopback addresses, and only the
		// first is started with the parallel flag. The second is reported as not parallel, both
		// when checked and when registered.
		card("127.0.0.1", both, events, "-parallel", "1");
		card("127.0.0.2", both, events);
		String redundant = register("redundantSilcons", "yes", "multipleCardIPs", "127.0.0.1,127.0.0.2", "cardPort", "" + both);
		assertTrue(redundant, redundant.contains(OmahaResources.VerifiedCommunication + " 127.0.0.1\n"));
		assertTrue(redundant, redundant.contains(OmahaResources.NotParallelSilcon + " 127.0.0.2\n"));
		assertTrue(redundant, redundant.contains("127.0.0.1 " + OmahaResources.RegCommunicatedSuccesfully));
		assertTrue(redundant, redundant.contains(OmahaResources.RegNotParallel + " 127.0.0.2\n"));
	}

	/**
	 * Picks the first declared method with the given name, with no overload matching, and opens
	 * private ones with setAccessible. A char[] argument is not an Object[], so varargs wraps it
	 * as one argument.
	 */
	static Object call(String method, Object... args) throws Exception {
		for (Method m : OmahaRegisterAdapterPanel.class.getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return m.invoke(panel(OmahaRegisterAdapterPanel.class), args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	@Test
	public void registrationDigestAndStatusPackets() throws Exception {
		BlockingQueue<String> forms = new LinkedBlockingQueue<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Queues each posted body for the test thread and answers 200 with no body.
		server.createContext("/Forms/macontrol1", exchange -> {
			forms.add(new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		OmahaRegisterAdapterPanel register = panel(OmahaRegisterAdapterPanel.class);
		register.theUsername = "admin";
		register.theMD5Phrase = PHRASE;
		try {
			// The arguments are address, port, field name, value and a third string. true is the
			// reported result of the post.
			assertEquals(true, call("sendRequestToAdapter", "127.0.0.1", server.getAddress().getPort(), "macontrol1_config_client_1=", "10.0.0.7,FFFF", "c0ffee"));
			// The digest covers the field, the value and the third string joined by commas,
			// followed by the username and the phrase. In the posted form the third string is
			// replaced by that digest, and "_" and "," are sent as %5f and %2C.
			String signed = "macontrol1_config_client_1=10.0.0.7,FFFF,c0ffee" + "admin" + PHRASE;
			// %032x with a positive BigInteger gives 32 lower-case hex digits, keeping any leading
			// zeros.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes())));
			// Waits up to 10 s; if nothing was posted, null fails the equality.
			assertEquals("macontrol1%5fconfig%5fclient%5f1=10.0.0.7%2CFFFF%2C" + md5, forms.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}

		// A status packet starts with MASTATUS. The "PC=" line names the sender and the "08=" line
		// holds the value the parallel test reads: "2:3" counts as parallel, "3" does not, and a
		// missing line yields "".
		char[] status = "MASTATUS\nPC=10.0.0.5\n08=2:3\n".toCharArray();
		assertEquals(true, call("isStatusPacket", status));
		assertEquals(false, call("isStatusPacket", "EVENT\nPC=10.0.0.5\n".toCharArray()));
		assertEquals("10.0.0.5", call("getPacketSource", status));
		assertEquals("2:3", call("getCtrlH", status));
		assertEquals(true, call("isParallelSilcon", "2:3"));
		assertEquals(false, call("isParallelSilcon", "3"));
		assertEquals("", call("getCtrlH", "MASTATUS\n".toCharArray()));
	}

	Hashtable saved(File app) throws Exception {
		// m11.cfg is a serialized Hashtable; try-with-resources closes the stream.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app, "m11.cfg")))) {
			return (Hashtable) in.readObject();
		}
	}

	/** An install directory with the component jars of the package. */
	File installed() throws IOException {
		// Holds empty jars for both layouts, and applicationDirectory points the save step at this
		// folder.
		File app = tmp.newFolder();
		new File(app, "comp/ps").mkdirs();
		for (String jar : new String[] {"comp/StdPowerSource.jar", "comp/PSAggregator.jar", "comp/ps/StdPowerSource.jar"}) {
			new File(app, jar).createNewFile();
		}
		props.setProperty("applicationDirectory", app.getPath());
		return app;
	}

	static String base64(String s) {
		// java.util.Base64 from the wildcard import, since com.valbeza.util.Base64 is not
		// imported. It encodes the string's bytes in the platform charset.
		return Base64.getEncoder().encodeToString(s.getBytes());
	}

	@Test
	public void configurationIsSavedAndReadBackInBothLayouts() throws Exception {
		File app = installed();
		OmahaResources.RedundantSilcons = "no";
		panel(OmahaSaveConfigPanel.class).setActive(true);
		assertEquals(Arrays.asList("next"), moves);
		assertFalse(PropertyListTest.heldOpen(new File(app, "m11.cfg")));
		Hashtable cfg = saved(app);
		assertEquals(InetAddress.getByName("127.0.0.1"), cfg.get("StdPowerSource.PowerSourceHostAddress"));
		assertEquals(80, cfg.get("StdPowerSource.PowerSourcePortNumber"));
		assertEquals(3052, cfg.get("StdPowerSource.EventReceiverPort"));
		// The username, password and phrase are each stored Base64-encoded, under these three
		// StdPowerSource keys in that order.
		assertEquals(base64("admin") + base64("secret") + base64(PHRASE), "" + cfg.get("StdPowerSource.UPSTurnOffPoint")
		  + cfg.get("StdPowerSource.PowerSourceUPSSerialNumber") + cfg.get("StdPowerSource.PowerSourceUPSId"));
		assertEquals(app + "/bin/notifier", cfg.get("Notifier.NotifierExe"));
		assertEquals(app + "/bin/shutdown", cfg.get("OSshutdownerlet.ShutdownExe"));
		assertEquals(app + "/COMP/systemlogger/EventMappings.ini", cfg.get("SystemLogger.EventMappingsFile"));
		assertTrue(new File(app, "comp/StdPowerSource.jar").exists());
		// The single-card layout keeps comp/StdPowerSource.jar and deletes the aggregator jar and
		// the comp/ps folder.
		assertFalse(new File(app, "comp/PSAggregator.jar").exists() || new File(app, "comp/ps").exists());

		// Reading the saved file loads the card settings back into the OmahaResources defaults.
		OmahaResources.ReadConfigFile(app + "/m11.cfg");
		assertFalse(OmahaResources.RedundantSilconInstall);
		assertEquals("127.0.0.1 80 3052 admin secret " + PHRASE, String.join(" ", OmahaResources.CardIPFieldValue, OmahaResources.CardPortNumDefaultValue,
		  OmahaResources.PowerChutePortNumDefaultValue, OmahaResources.UserNameFieldDefault, OmahaResources.PasswordFieldDefault, OmahaResources.SecurityPhraseFieldDefault));

		app = installed();
		OmahaResources.useConfigFileValues = false;
		OmahaResources.theStorageEntries = new Hashtable();
		OmahaResources.RedundantSilcons = "yes";
		props.setProperty("redundantSilcons", "yes");
		props.setProperty("multipleCardIPs", "127.0.0.1,127.0.0.2");
		panel(OmahaSaveConfigPanel.class).setActive(true);
		cfg = saved(app);
		// The redundant layout stores numbered instance keys and an aggregate event port instead
		// of the unnumbered host key, and it swaps which jars remain.
		assertEquals(2, cfg.get("PSAggregator.NumberOfPowerSourceInstances"));
		assertEquals(InetAddress.getByName("127.0.0.2"), cfg.get("StdPowerSource.2.PowerSourceHostAddress"));
		assertEquals(3052, cfg.get("PSAggregator.AggregateEventPort"));
		assertNull(cfg.get("StdPowerSource.PowerSourceHostAddress"));
		assertFalse(new File(app, "comp/StdPowerSource.jar").exists());
		assertTrue(new File(app, "comp/PSAggregator.jar").exists() && new File(app, "comp/ps/StdPowerSource.jar").exists());

		// read back, then saved again from what was read, as a silent install does
		OmahaResources.MultipleIPs = null;
		OmahaResources.ReadConfigFile(app + "/m11.cfg");
		assertTrue(OmahaResources.RedundantSilconInstall);
		assertEquals("127.0.0.1,127.0.0.2", OmahaResources.RedundantIPList);
		new File(app, "m11.cfg").delete();
		// Writing again from the values just read must reproduce the same Hashtable.
		OmahaResources.writeConfigFile(app.getPath());
		assertEquals(cfg, saved(app));
	}

	/** The exit status of main run in a JVM of its own. */
	static int silentSteps(String startDirectory, String settings) throws Exception {
		// Headless, on the same class path, running this class's main; output is discarded, and
		// the test fails if the JVM runs longer than 60 s.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
		  OmahaPanelsTest.class.getName(), startDirectory, settings).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	/** A silent install's reading of m11.cfg in the start directory, then of the settings file. */
	public static void main(String[] args) {
		// main never calls exit itself, and a normal return gives status 0, so the status 1 the
		// tests expect comes from these steps not finishing normally.
		props.setProperty("silentInstall", "true");
		props.setProperty("startDirectory", args[0]);
		props.setProperty("silentConfigFilename", args[1]);
		new OmahaInitPanel(props, new Log("omaha")).silentInstall();
		new OmahaRegisterAdapterPanel(props, new Log("omaha")).readPropertiesFile();
	}

	@Test
	public void silentInstallTakesTheStartDirectoryConfigAndTheProperties() throws Exception {
		File start = tmp.newFolder();
		// Writes m11.cfg into the start folder with this card, ports, user and phrase; the fields
		// are cleared next so the values can only come from that file.
		OmahaSampleConfig.main(new String[] {start.getPath(), "127.0.0.3", "8003", "3055", "root", "pw", PHRASE});
		OmahaResources.theStorageEntries = new Hashtable();
		props.setProperty("silentInstall", "true");
		props.setProperty("startDirectory", start.getPath());
		for (String key : new String[] {"cardIP", "cardPort", "username", "MD5phrase"}) {
			props.setProperty(key, "");
		}
		try {
			// Activating the init step in a silent install reads the start folder's m11.cfg and
			// switches to its values.
			panel(OmahaInitPanel.class).setActive(true);
			assertTrue(OmahaResources.useConfigFileValues);
			panel(OmahaRedundantSilconPanel.class).setActive(false);
			assertEquals("no", props.getProperty("redundantSilcons"));
			// Each page is entered and left, so it copies the file's values into props; httpPort
			// becomes 3055, the event port given above.
			for (WizardPanel step : new WizardPanel[] {panel(OmahaDefaultPanel.class), panel(OmahaSecurityPanel.class)}) {
				step.setActive(true);
				step.setActive(false);
			}
			assertEquals("127.0.0.3 8003 3055 root " + PHRASE, String.join(" ", props.getProperty("cardIP"), props.getProperty("cardPort"),
			  props.getProperty("httpPort"), props.getProperty("username"), props.getProperty("MD5phrase")));
			panel(OmahaCheckPanel.class).setActive(true);

			File ini = new File(start, "silentInstall.ini");
			// With registration turned off, only the ini file's card address is taken; the silent
			// run records three plain moves and no jump by name.
			Files.write(ini.toPath(), "RegisterWithAdapter=no\nadapterIPAddress=127.0.0.4\n".getBytes());
			props.setProperty("silentConfigFilename", ini.getPath());
			panel(OmahaRegisterAdapterPanel.class).run();
			assertEquals(Arrays.asList("next", "next", "next"), moves);
			assertEquals("127.0.0.4", OmahaResources.CardIPFieldValue);

			// a silent install that cannot go on ends with a failed status: no m11.cfg, or no such card address
			assertEquals(1, silentSteps(tmp.newFolder().getPath(), ini.getPath()));
			Files.write(ini.toPath(), "adapterIPAddress=[none]\n".getBytes());
			assertEquals(1, silentSteps(start.getPath(), ini.getPath()));
		} finally {
			// reset does not restore these two keys, so they are put back here for later tests.
			props.setProperty("silentInstall", "false");
			props.setProperty("silentConfigFilename", "");
		}
	}

	@Test
	public void anInstalledServiceScriptIsAPreviousVersion() throws Exception {
		File script = tmp.newFile();
		Files.write(script.toPath(), new String(Files.readAllBytes(new File(PRODUCT, "files/startup.sh").toPath()))
		  .replace("GSUB_INSTALL_PATH", "\"/opt/agent\"").getBytes());
		// With the install path put in quoted, the returned path keeps the opening quote and drops
		// the closing one; a line commented out with # yields null.
		assertEquals("\"/opt/agent", OmahaReinstallPanel.getPCNSHomeDirUnix(script.getPath()));
		Files.write(script.toPath(), "#INSTALLPATH=\"/opt/agent\"\n".getBytes());
		assertNull(OmahaReinstallPanel.getPCNSHomeDirUnix(script.getPath()));
	}
}
