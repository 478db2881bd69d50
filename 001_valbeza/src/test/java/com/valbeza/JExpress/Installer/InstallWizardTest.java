/*
 * Runs whole installs end to end. pack builds a package folder from the sample's control file,
 * read-me and a jar of two sample files. install starts the installer through InstallerRun in a
 * separate JVM in that folder, and each test then checks the files, scripts and message-box text
 * left behind. The web tests serve the package folder from a local HttpServer and point the child
 * JVM's HTTP proxy at it, so requests, the licence check included, reach that server. jvmOptions
 * and failOnce are instance fields, so JUnit's new instance per test starts them empty.
 */
package com.valbeza.JExpress.Installer;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.valbeza.io.FileGroup;
import com.valbeza.security.SecurityUtilities;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.ListEditor;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installs the sample package the way a user starts the installer, in its own JVM, and checks
 * what the panels leave behind; the panels' rules are checked on an installer built here.
 */
public class InstallWizardTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Resolved against the basedir property, or against .. when it is unset, giving ../sample.
	 */
	static final File SAMPLE = new File(System.getProperty("basedir", ".."), "sample");

	/** A package folder: the sample's control file with the lines given, read-me and package jar. */
	File pack(String... lines) throws IOException {
		File dir = tmp.newFolder();
		// The extra lines are appended after the sample's own control text, so a key given here
		// comes later in the file than the sample's.
		String control = new String(Files.readAllBytes(new File(SAMPLE, "jex.control").toPath())) + String.join("\n", lines) + "\n";
		Files.write(new File(dir, "jex.control").toPath(), control.getBytes());
		Files.copy(new File(SAMPLE, "readme.txt").toPath(), new File(dir, "readme.txt").toPath());
		// The jar holds hello.sh and doc/notes.txt under the same relative names they have in
		// sample/files.
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "SampleJex.jar")))) {
			for (String name : new String[] {"hello.sh", "doc/notes.txt"}) {
				jar.putNextEntry(new ZipEntry(name));
				jar.write(Files.readAllBytes(new File(SAMPLE, "files/" + name).toPath()));
			}
		}
		return dir;
	}

	/** Runs the installer in the package folder; returns what its message boxes said. */
	String install(File dir, String... args) throws Exception {
		// inNewJvm fails the test unless the child exits with 0 within 120 seconds, and returns
		// its combined output, where each closed message box shows as a "dialog: " line.
		return InstallerRun.inNewJvm(dir, Collections.emptyList(), jvmOptions, args);
	}

	/**
	 * Filled with proxy settings by serve before install runs; empty otherwise.
	 */
	List<String> jvmOptions = new ArrayList<>();

	String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void silentInstallWritesFilesLaunchScriptsUpdaterAndUninstaller() throws Exception {
		// The test expects these keys to add the updater jar, an update script and update.control
		// to the install.
		File dir = pack("autoupdateNever=false", "autoupdateOnDemand=true", "downloadUrl=http://127.0.0.1/");
		File target = new File(tmp.getRoot(), "app");
		// -q with a directory argument installs silently into that directory.
		install(dir, "file:" + dir + "/", "-q", target.getPath());

		assertTrue(new File(target, "doc/notes.txt").exists());
		// The launch script changes to the install directory, then runs the entry's script,
		// passing its arguments on.
		assertEquals("cd " + target + "\nsh " + target + "/hello.sh $*\n", read(new File(target, "hello")));
		assertTrue(new File(target, "hello").canExecute());
		assertTrue(new File(target, "JExpress/JExpressUpdater.jar").exists());
		assertTrue(read(new File(target, "update")).contains("com.valbeza.JExpress.Updater.JUpdate " + target + " \"http://127.0.0.1/updates\" $*"));
		assertTrue(read(new File(target, "JExpress/update.control")).contains("packageName=Sample"));
		String uninstall = read(new File(target, "JExpress/uninstall"));
		// The uninstall file opens with the title Sample 1.0, the install directory and then the
		// two generated scripts, in that order.
		assertTrue(uninstall, uninstall.startsWith("title\tSample 1.0\ninstalldir\t" + target + "\ndelfile\t" + target + "/hello\ndelfile\t" + target + "/update\n"));
		assertTrue(uninstall, uninstall.contains("delmanifest\t" + target));
		assertTrue(read(new File(target, "JExpress/manifest")).contains("hello.sh"));
		assertTrue(read(new File(target, "uninstallSample")).contains("JExpressUninstaller.jar\" com.valbeza.JExpress.Uninstaller.JUninstall \"" + target + "/JExpress/uninstall\" &"));
		// The package jar is handled as a temporary file, so it must not remain in the target.
		assertFalse("package jar is a temporary file", new File(target, "SampleJex.jar").exists());
	}

	@Test
	public void launchScriptOfAnEntryWithoutArgumentsStartsInADirectoryWithASpace() throws Exception {
		PropertyList entry = new PropertyList();
		entry.setProperty("shortName", "hello");
		entry.setProperty("executableFile", "hello.sh");
		PropertyList menus = new PropertyList();
		// The entry's property list is written as text into a single menus control line under key
		// 1.
		menus.setPropertyListProperty("1", entry);
		File dir = pack("menus=" + menus);
		// A space in the install path makes the script's cd line quote the path.
		File target = new File(tmp.getRoot(), "my app");
		install(dir, "file:" + dir + "/", "-q", target.getPath());

		File script = new File(target, "hello");
		assertTrue(read(script), read(script).startsWith("cd \"" + target + "\"\n"));
		assertTrue(script.canExecute());
	}

	/** Control lines for two file groups: Full has both folders, Minimal only the program. */
	static String[] fileGroups(String... more) {
		// Install types map to folder groups, and folder groups map to set names; each editor's
		// text form becomes one control line.
		FileGroupsListEditor types = new FileGroupsListEditor(new ListEditor());
		types.setItems(new Vector<>(Arrays.asList(new FileGroup("Full", "", new Vector<>(Arrays.asList("App", "Docs"))),
		  new FileGroup("Minimal", "", new Vector<>(Arrays.asList("App"))))));
		FileGroupsListEditor folders = new FileGroupsListEditor(new ListEditor());
		folders.setItems(new Vector<>(Arrays.asList(new FileGroup("App", "", new Vector<>(Arrays.asList("appSet"))),
		  new FileGroup("Docs", "", new Vector<>(Arrays.asList("docSet"))))));
		// relativeFileMap ties each set name to the jar paths it installs, so Minimal reaches only
		// hello.sh through App and appSet.
		Hashtable<String, Vector<String>> map = new Hashtable<>();
		map.put("appSet", new Vector<>(Arrays.asList("hello.sh")));
		map.put("docSet", new Vector<>(Arrays.asList("doc/notes.txt")));
		List<String> lines = new ArrayList<>(Arrays.asList("fileGroupsTypes=" + types, "fileGroupsFolders=" + folders,
		  "relativeFileMap=" + StringConversions.fromHashtable(map)));
		lines.addAll(Arrays.asList(more));
		return lines.toArray(new String[0]);
	}

	@Test
	public void silentPropertiesFileChoosesDirectoryAndInstallType() throws Exception {
		File dir = pack(fileGroups("multipleFileGroups=true"));
		File target = new File(tmp.getRoot(), "app");
		File props = new File(tmp.getRoot(), "silent.properties");
		// A properties file given in place of a directory supplies applicationDirectory and
		// installType for the silent install.
		Files.write(props.toPath(), ("applicationDirectory=" + target + "\ninstallType=Minimal\n").getBytes());
		install(dir, "file:" + dir + "/", "-q", props.getPath());

		assertTrue(new File(target, "hello.sh").exists());
		assertFalse(new File(target, "doc/notes.txt").exists());
		// filelist.txt names only the files of the chosen type.
		assertEquals("hello.sh\n", read(new File(target, "JExpress/filelist.txt")));
	}

	@Test
	public void servletInstallsEachGroupIntoItsOwnDirectory() throws Exception {
		File base = new File(tmp.getRoot(), "servlet");
		// With isServlet, each install type goes under base into a folder of its own name: Full
		// with both files, Minimal with hello.sh only.
		File dir = pack(fileGroups("isServlet=true", "defaultApplicationDirectory=" + base));
		install(dir, "file:" + dir + "/", "-q", base.getPath());

		assertTrue(new File(base, "Full/hello.sh").exists());
		assertTrue(new File(base, "Full/doc/notes.txt").exists());
		assertTrue(new File(base, "Minimal/hello.sh").exists());
		assertFalse(new File(base, "Minimal/doc").exists());
	}

	/** Paths whose next request the server answers with 503. */
	Set<String> failOnce = Collections.synchronizedSet(new HashSet<>());

	/** Serves the package folder; the licence list, asked for through the proxy setting, holds the given hosts. */
	HttpServer serve(File dir, String refusedHosts, List<String> asked) throws IOException {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			asked.add(path);
			// remove succeeds only while the path is listed, so a listed path fails once with 503
			// and is then served normally.
			if (failOnce.remove(path)) {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			File file = new File(dir, path);
			// /license gets the refused-host list whatever the folder holds; other paths get the
			// file, or 404 when it is missing.
			byte[] body = path.equals("/license") ? refusedHosts.getBytes() : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			// A length of -1 sends the headers with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		// The child JVM uses this server as its HTTP proxy, so the server sees requests for any
		// host.
		jvmOptions.add("-Dhttp.proxyHost=127.0.0.1");
		jvmOptions.add("-Dhttp.proxyPort=" + server.getAddress().getPort());
		return server;
	}

	@Test
	public void webInstallFetchesThePackageJarFromTheControlUrlTryingAgainAfterAFailure() throws Exception {
		File dir = pack();
		File target = new File(tmp.getRoot(), "app");
		List<String> asked = Collections.synchronizedList(new ArrayList<>());
		HttpServer server = serve(dir, "", asked);
		// The first control-file request fails, so the install can only succeed by asking again.
		failOnce.add("/jex.control");
		try {
			install(dir, "-a", "http://127.0.0.1:" + server.getAddress().getPort() + "/", "-q", target.getPath());
		} finally {
			server.stop(0);
		}
		// The licence list, the control file and the package jar were all requested, in any order.
		assertTrue(asked.toString(), asked.containsAll(Arrays.asList("/license", "/jex.control", "/SampleJex.jar")));
		assertTrue(new File(target, "doc/notes.txt").exists());
		assertTrue(new File(target, "hello").exists());
	}

	@Test
	public void refusedLicenceEndsTheInstallerWithItsMessage() throws Exception {
		File dir = pack();
		File target = new File(tmp.getRoot(), "app");
		HttpServer server = serve(dir, "example.org\n127.0.0.1\n", new ArrayList<>());
		String said;
		try {
			said = install(dir, "-a", "http://127.0.0.1:" + server.getAddress().getPort() + "/", "-q", target.getPath());
		} finally {
			server.stop(0);
		}
		assertTrue(said, said.contains("dialog: This installer is not licensed for this site."));
		// The refusal comes before anything is written to the target.
		assertFalse(target.exists());
	}

	@Test
	public void missingControlFileIsReportedAndMissingPackageJarEndsASilentInstall() throws Exception {
		File dir = tmp.newFolder();
		String said = install(dir, "file:" + dir + "/", "-q", new File(dir, "app").getPath());
		// An empty folder has no jex.control; the installer reports it and still exits with 0, as
		// inNewJvm requires.
		assertTrue(said, said.contains("dialog: Unable to load properties for installer. Try resarting installer"));
		assertFalse(new File(dir, "app").exists());

		// without the package jar a silent install ends too
		dir = pack();
		// With the jar deleted, the folder keeps only the control file and read-me.
		new File(dir, "SampleJex.jar").delete();
		install(dir, "file:" + dir + "/", "-q", new File(dir, "app").getPath());
		assertFalse(new File(dir, "app/hello.sh").exists());
	}
}
