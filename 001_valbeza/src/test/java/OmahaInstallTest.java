import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import com.meldevo.m11.components.StdPowerSource.SecureHttpTransportAdapter;

import java.io.*;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.*;

import com.valbeza.JExpress.Installer.InstallerRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installs the sample product package (as the build makes it) in its own JVM, as a user starts
 * the installer, with a stand-in card listening and /etc overlaid by a scratch directory in a
 * private mount namespace, so this machine's /etc stays as it is (needs root and unshare; the
 * test is skipped without them).
 */
public class OmahaInstallTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The module directory when basedir is set; otherwise the parent of the working directory.
	 */
	static final File BUILT = new File(System.getProperty("basedir", ".."), "target/sample-product");

	/** The command run with /etc overlaid by etc/up, by the package's scratch-etc.sh. */
	static List<String> withScratchEtc(File etc, String... command) {
		// The script takes the scratch directory first, then the command to run.
		List<String> cmd = new ArrayList<>(Arrays.asList("sh", new File(OmahaPanelsTest.PRODUCT, "scratch-etc.sh").getPath(), etc.getPath()));
		cmd.addAll(Arrays.asList(command));
		return cmd;
	}

	/** Runs the installer in the package folder with a scratch /etc; returns its output. */
	String install(File pkg, File etc, String... args) throws Exception {
		// The package folder as a file: URL; the trailing slash makes it resolve as a directory.
		List<String> installerArgs = new ArrayList<>(Arrays.asList("file:" + pkg + "/"));
		installerArgs.addAll(Arrays.asList(args));
		return InstallerRun.inNewJvm(pkg, withScratchEtc(etc), Collections.emptyList(), installerArgs.toArray(new String[0]));
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** The file's text once it holds the text looked for, or what it holds after 20 seconds. */
	static String waitFor(File f, String text) throws Exception {
		// 100 tries of 200 ms give the 20 seconds; a missing file counts as not written yet.
		for (int i = 0; i < 100 && !(f.exists() && read(f).contains(text)); i++) {
			Thread.sleep(200);
		}
		// An empty string if the file never appeared.
		return f.exists() ? read(f) : "";
	}

	@Test
	public void silentInstallRegistersSavesTheConfigurationAndStartsTheAgentAsAService() throws Exception {
		// A trial run of true decides whether root and unshare are there; otherwise the test is
		// skipped.
		assumeTrue(new ProcessBuilder(withScratchEtc(tmp.newFolder(), "true")).start().waitFor() == 0);
		assumeTrue(new File(BUILT, "ShutdownAgentJex.jar").exists());
		OmahaResources.LoadResourceFile();
		int port = OmahaPanelsTest.freePort(), events = OmahaPanelsTest.freeUdpPort();
		OmahaPanelsTest.card("127.0.0.1", port, events);
		File pkg = tmp.newFolder("pkg"), etc = tmp.newFolder("etc"), app = new File(tmp.getRoot(), "agent");
		for (String name : new String[] {"jex.control", "ShutdownAgentJex.jar"}) {
			Files.copy(new File(BUILT, name).toPath(), new File(pkg, name).toPath());
		}
		// Starts the storage entries empty before the sample configuration is written.
		OmahaResources.theStorageEntries = new Hashtable();
		OmahaSampleConfig.main(new String[] {pkg.getPath(), "127.0.0.1", "" + port, "" + events, "admin", "pw", OmahaPanelsTest.PHRASE});
		try {
			install(pkg, etc, "-q", app.getPath());

			Hashtable card = new SecureHttpTransportAdapter(InetAddress.getByName("127.0.0.1"), port, "admin", OmahaPanelsTest.PHRASE).getControlSet();
			// Registration put this host's address into the card's first client entry.
			assertEquals(InetAddress.getLocalHost().getHostAddress() + ",FFFF", card.get("client_1"));
			Hashtable cfg;
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app, "m11.cfg")))) {
				cfg = (Hashtable) in.readObject();
			}
			assertEquals(port, cfg.get("StdPowerSource.PowerSourcePortNumber"));
			assertEquals(app + "/bin/notifier", cfg.get("Notifier.NotifierExe"));
			// Only the notifier without .sh is kept, and it is executable.
			assertTrue(new File(app, "bin/notifier").canExecute() && !new File(app, "bin/notifier.sh").exists());
			// A single card keeps StdPowerSource.jar and drops the aggregator jar.
			assertTrue(new File(app, "comp/StdPowerSource.jar").exists() && !new File(app, "comp/PSAggregator.jar").exists());

			File service = new File(etc, "up/rc.d/init.d/PowerChute");
			assertTrue(service.canExecute() && read(service).contains("\nINSTALLPATH=\"" + app + "\"\n"));
			// Every run level from 0 to 6 links to the script by its /etc path, not by a path into
			// the scratch directory.
			for (int level = 0; level <= 6; level++) {
				assertEquals("/etc/rc.d/init.d/PowerChute", Files.readSymbolicLink(new File(etc, "up/rc.d/rc" + level + ".d/S99PowerChute").toPath()).toString());
			}
			// The uninstall list removes the service script and m11.cfg.
			assertTrue(read(new File(app, "JExpress/uninstall")).contains("delfile\t/etc/rc.d/init.d/PowerChute\ndelfile\t" + app + "/m11.cfg\n"));
			assertTrue(read(new File(app, "silentInstall.ini")).contains("\napplicationDirectory=" + app + "\n"));
			String start = read(new File(app, "powerchute.sh"));
			assertTrue(start, start.contains("\nJAVA=/") && start.contains("\nINSTALLPATH=\"" + app + "\"\n"));

			// the agent runs the Notifier on the installed m11.cfg, which names the installed notifier
			assertTrue(waitFor(new File(app, "agent.log"), "started").contains("started"));
			// Registers the address for OnBattery, then makes that event active, so the notifier
			// has one line to write.
			Files.write(new File(app, "agent.in").toPath(), "register OnBattery admin@example.com\nactive OnBattery on battery\n".getBytes());
			assertEquals("[on battery] [Agent] [SPECIFIC] [admin@example.com] \n", waitFor(new File(app, "notify.log"), "\n"));

			// installing again finds the service script and stops with its message; silently, with a failure status
			String said = install(pkg, etc);
			assertTrue(said, said.contains("dialog: " + OmahaResources.StopPowerChuteFirstMsg02));
			// The silent install fails with status 1 and creates nothing at the new directory.
			AssertionError stopped = assertThrows(AssertionError.class, () -> install(pkg, etc, "-q", app + "2"));
			assertTrue(stopped.getMessage(), stopped.getMessage().endsWith("expected:<0> but was:<1>") && !new File(app + "2").exists());
		} finally {
			// Stops the agent even after a failed assertion, so it does not outlive the test.
			if (new File(app, "PowerChute").exists()) {
				new ProcessBuilder("sh", app + "/PowerChute", "stop").start().waitFor();
			}
		}
	}
}
