/*
 * Checks the install wizard's panels on one installer, built once per class from a control file in
 * a temporary folder that sets an install password and names four after-install panels. Every test
 * shares the static installer, wizard and application folder. A test that points
 * applicationDirectory or os.name elsewhere therefore puts it back in a finally block. Message
 * boxes are closed by InstallerRun's answering thread, and lastSaid reads what the latest one
 * showed, which is how refusals and questions are checked.
 */
package com.valbeza.JExpress.Installer;

import static org.junit.Assert.*;

import com.valbeza.security.SecurityUtilities;
import com.valbeza.ui.FileProgressUI;
import com.valbeza.ui.Wizard;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the panels, on an installer built from a control file that asks for a password
 * and names the custom panels; message boxes are answered by closing them.
 */
public class InstallPanelsTest {
	/**
	 * As a ClassRule, one temporary folder serves the whole class and is deleted after the last
	 * test, so the package and app folders outlive each test.
	 */
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	static JExpressInstaller installer;
	static Wizard wizard;
	static File app;

	@BeforeClass
	public static void createInstaller() throws Exception {
		File dir = tmp.newFolder("pkg");
		// The digest comes from the same SecurityUtilities call the password panel is checked
		// against. The panel list mixes ", " and "," separators and ends with a name that is no
		// class, which panelsComeInInstallOrder expects to add no panel.
		Files.write(new File(dir, "jex.control").toPath(), ("packageName=Sample\nsafePackageName=Sample\n"
		  + "installPasswordDigest=" + SecurityUtilities.toDigestString("secret") + "\n"
		  + "customAfterInstallWizardPanelClass=com.valbeza.JExpress.Installer.CustomerUpdatePanel, com.valbeza.JExpress.Installer.RequestBrowserName,"
		  + "com.valbeza.JExpress.Installer.CopyClassFiles,NoSuchPanel\n").getBytes());
		installer = new JExpressInstaller("file:" + dir + "/", false, false, "", "");
		new JFrame().getContentPane().add(installer);
		wizard = installer.installWizard;
		app = tmp.newFolder("app");
		// Tests that write into the application folder rely on this starting value and restore it
		// after changing it.
		installer.getPropertyList().setProperty("applicationDirectory", app.getPath());
		// Started once, the answering thread keeps closing message boxes every 200 ms for the rest
		// of the JVM.
		InstallerRun.answerDialogs();
	}

	<T> T panel(Class<T> type) {
		// Scans from index 0 and returns the first panel of the type; the loop has no end test of
		// its own, so the type must be among the wizard's panels.
		for (int i = 0; ; i++) {
			if (type.isInstance(wizard.getPanel(i))) {
				return type.cast(wizard.getPanel(i));
			}
		}
	}

	String lastSaid() {
		// The latest entry in InstallerRun.said, which closeDialogs appends to as it closes each
		// box.
		return InstallerRun.said.get(InstallerRun.said.size() - 1);
	}

	@Test
	public void panelsComeInInstallOrder() {
		String[] names = {"WelcomePanel", "PasswordPanel", "DirectoryPanel", "InstallFilesPanel", "MenusPanel", "UninstallPanel"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], wizard.getPanel(i).getName());
		}
		// From index 6 on come the after-install panels in control-file order; with FinalPanel
		// expected at 9, the unknown name takes no slot.
		assertTrue(wizard.getPanel(6) instanceof CustomerUpdatePanel);
		assertTrue(wizard.getPanel(8) instanceof CopyClassFiles);
		assertEquals("FinalPanel", wizard.getPanel(9).getName());
	}

	@Test
	public void passwordIsCheckedAgainstTheDigest() {
		PasswordPanel password = panel(PasswordPanel.class);
		password.password.setText("wrong");
		assertFalse(password.isOk());
		// A wrong password is refused with this message box, which the answering thread closes.
		assertEquals("The password is not correct.", lastSaid());
		password.password.setText("secret");
		assertTrue(password.isOk());
	}

	@Test
	public void directoryRules() throws Exception {
		DirectoryPanel directory = panel(DirectoryPanel.class);
		File fresh = new File(tmp.getRoot(), "fresh/app");
		directory.dirname.setText(fresh.getPath());
		// A path that does not exist yet is accepted, created as a directory and stored as
		// applicationDirectory.
		assertTrue(directory.isOk());
		assertTrue(fresh.isDirectory());
		assertEquals(fresh.getPath(), installer.getProperty("applicationDirectory"));

		// an existing directory is a question; closing it answers no
		assertFalse(directory.isOk());
		// The second isOk sees the directory the first one made and asks; the closed box counts as
		// no, so isOk is false.
		assertEquals(fresh.getPath() + " already exists. Install into it anyway?", lastSaid());

		// a drive letter is dropped off Windows
		assertEquals("/opt/app", directory.getDirPath("C:/opt/app"));

		// os.name is JVM-wide, so it is saved and restored in finally; applicationDirectory is
		// reset as well because isOk stores the path it checks.
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 2000");
		try {
			// Under a Windows os.name, the path that was accepted above is refused with an
			// invalid-name message.
			assertFalse(directory.isOk());
			assertTrue(lastSaid(), lastSaid().startsWith("The directory name is not valid."));
		} finally {
			System.setProperty("os.name", osName);
			installer.getPropertyList().setProperty("applicationDirectory", app.getPath());
		}

		// a servlet panel proposes again the directory it saved
		installer.getPropertyList().setProperty("isServlet", "true");
		installer.getPropertyList().setProperty("defaultApplicationDirectory", new File(tmp.getRoot(), "servlet").getPath());
		try {
			// A separate servlet panel named Docs, wired to the shared property list and wizard
			// but not added to the wizard.
			DirectoryPanel docs = new DirectoryPanel(installer.getPropertyList(), null, "Docs", "");
			docs.setWizard(wizard);
			// invokeAndWait returns only once setActive has run on the event thread, so dirname
			// can be read right after.
			SwingUtilities.invokeAndWait(() -> docs.setActive(true));
			String proposed = docs.dirname.getText();
			// The proposal is defaultApplicationDirectory with the panel's name appended:
			// tmp/servlet and Docs give tmp/servlet/Docs.
			assertEquals(new File(tmp.getRoot(), "servlet/Docs").getPath(), proposed);
			assertTrue(docs.isOk());
			SwingUtilities.invokeAndWait(() -> docs.setActive(true));
			assertEquals(proposed, docs.dirname.getText());
		} finally {
			// isServlet is removed so later tests see a non-servlet installer again.
			installer.getPropertyList().remove("isServlet");
			installer.getPropertyList().setProperty("applicationDirectory", app.getPath());
		}
	}

	@Test
	public void customerUpdatePanelWritesTheUpdateControlFile() throws Exception {
		File control = new File(app, "JExpress/update.control");
		control.getParentFile().mkdirs();
		// The panel rewrites an existing update.control, so one is made first with a key that must
		// survive.
		Files.write(control.toPath(), "packageName=Sample\n".getBytes());
		CustomerUpdatePanel update = panel(CustomerUpdatePanel.class);
		update.userName.setText("Pat Doe");
		update.userId.setText("pat");
		update.serialNumber.setText("123");
		// A three-digit serial number is refused; the eight-digit one below passes.
		assertFalse(update.isOk());
		update.serialNumber.setText("12345678");
		// Deactivating the panel writes the file: userId is saved as userName and serialNumber as
		// password, next to the kept packageName.
		update.setActive(false);

		PropertyList saved = new PropertyList();
		assertTrue(saved.load(control));
		assertEquals("Sample", saved.getProperty("packageName"));
		assertEquals("Pat Doe", saved.getProperty("licenseeName"));
		assertEquals("pat", saved.getProperty("userName"));
		assertEquals("12345678", saved.getProperty("password"));
	}

	@Test
	public void requestBrowserNameSavesTheBrowser() throws Exception {
		RequestBrowserName browser = panel(RequestBrowserName.class);
		browser.browserFilename.setText("/bin/sh");
		// isOk stores the chosen path under the browser key of jex.developer in the application
		// folder.
		assertTrue(browser.isOk());
		PropertyList saved = new PropertyList();
		assertTrue(saved.load(new File(app, "jex.developer")));
		assertEquals("/bin/sh", saved.getProperty("browser"));
	}

	@Test
	public void copyClassFilesMovesClassesAndExtendsTheUninstallFile() throws Exception {
		File uninstall = new File(app, "JExpress/uninstall");
		uninstall.getParentFile().mkdirs();
		// An uninstall file holding only a title line, which the panel extends.
		Files.write(uninstall.toPath(), "title\tSample\n".getBytes());
		// A class file at the top of the application folder, which the panel moves into
		// com/valbeza/JExpress/Build.
		Files.write(new File(app, "Tool.class").toPath(), new byte[] {1, 2});
		panel(CopyClassFiles.class).setActive(true);

		File copied = new File(app, "com/valbeza/JExpress/Build/Tool.class");
		assertTrue(copied.exists());
		assertFalse(new File(app, "Tool.class").exists());
		String lines = new String(Files.readAllBytes(uninstall.toPath()));
		// The moved file's delfile line goes right after the existing title line, and a deltree of
		// the new com folder is appended at the end.
		assertTrue(lines, lines.startsWith("title\tSample\ndelfile\t" + copied + "\n"));
		assertTrue(lines, lines.endsWith("deltree\t" + app + "/com\n"));

		// a class that cannot be copied, here since com is a file, stays where it was
		File other = tmp.newFolder("other");
		new File(other, "JExpress").mkdir();
		// A plain file named com blocks the package directories, so the copy cannot happen.
		Files.write(new File(other, "com").toPath(), new byte[0]);
		Files.write(new File(other, "Kept.class").toPath(), new byte[] {1, 2});
		installer.getPropertyList().setProperty("applicationDirectory", other.getPath());
		try {
			panel(CopyClassFiles.class).setActive(true);
		} finally {
			installer.getPropertyList().setProperty("applicationDirectory", app.getPath());
		}
		// A failed copy leaves the class where it was instead of deleting it.
		assertTrue(new File(other, "Kept.class").exists());
	}

	/** Starts the wait in a thread of its own; true once it has ended within the seconds given. */
	static boolean ends(Runnable wait, int seconds) throws InterruptedException {
		Thread thread = new Thread(wait);
		// As a daemon, a wait that never ends cannot keep the test JVM from exiting.
		thread.setDaemon(true);
		thread.start();
		// The long multiply keeps large second counts from overflowing int; 5 seconds gives 5000
		// ms.
		thread.join(seconds * 1000L);
		// A thread still alive after the timeout means the wait hung.
		return !thread.isAlive();
	}

	@Test
	public void waitsEndOnceTheirWorkHasEnded() throws Exception {
		// a read-me that cannot be loaded
		TextPanel text = new TextPanel(installer.getPropertyList(), null);
		text.setWizard(wizard);
		text.setTextFilename("missing.txt");
		assertTrue("text panel shown", ends(() -> text.setActive(true), 5));

		// the worker is done before anyone waits
		FileProgressUI progress = new FileProgressUI() { { notifyDone(); } };
		assertTrue("done waited for", ends(progress::waitUntilDone, 5));
		progress.dispose();

		// a silent wizard past its last panel
		AtomicInteger finished = new AtomicInteger();
		// finish is overridden to count its calls; the test expects exactly one.
		Wizard silent = new Wizard(new JPanel()) {
			public void finish() { finished.incrementAndGet(); }
		};
		silent.createPanel();
		silent.addPanel(new WizardPanel());
		new JFrame().getContentPane().add(silent);
		// In silent mode a one-panel wizard, run as a Runnable by ends, must go past its last
		// panel and finish by itself.
		silent.setSilent(true);
		assertTrue("silent wizard ended", ends(silent, 5));
		assertEquals(1, finished.get());
	}
}
