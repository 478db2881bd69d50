/*
 * Each test builds a small jar in a temporary folder and has JarInstaller fetch and unpack it,
 * once through a file: URL and once from an HttpServer bound to a loopback port. checkUnpacked
 * holds the checks that both paths share. The entry contents must be written out, and META-INF
 * must not be extracted. A JExpress/manifest file must list the unpacked names in entry order, and
 * the unpacked files must be recorded in TempFiles. Every installer has its dialog turned off
 * before the fetch and is disposed afterwards.
 */
package com.valbeza.io;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Fetching a jar and unpacking it through JarInstaller, from a file: URL and from a local server. */
public class JarInstallerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A jar with a manifest, a file and a file in a folder. */
	static File makeJar(File file, String... namesAndTexts) throws IOException {
		JarOutputStream out = new JarOutputStream(new FileOutputStream(file), new Manifest());
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new JarEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return file;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	void checkUnpacked(File dir) throws IOException {
		assertEquals("a=1\n", read(new File(dir, "app.properties")));
		assertEquals("hello\n", read(new File(dir, "docs/readme.txt")));
		assertFalse(new File(dir, "META-INF").exists());
		assertEquals(Arrays.asList("app.properties", "docs/readme.txt"),
			Files.readAllLines(new File(dir, "JExpress/manifest").toPath()));
		// TempFiles.files is static, so it also holds files recorded by earlier tests in the same
		// JVM; the check only needs this unpacked file to be among them.
		assertTrue(TempFiles.files.contains(new File(dir, "docs/readme.txt")));
	}

	@Test public void fetchesAndUnpacksFromFileUrl() throws Exception {
		File src = tmp.newFolder("src");
		makeJar(new File(src, "pkg.jar"), "app.properties", "a=1\n", "docs/readme.txt", "hello\n");
		File dir = new File(tmp.getRoot(), "install");

		JarInstaller installer = new JarInstaller();
		installer.setDialogEnabled(false);
		// The name is given as "pkg" without ".jar", yet pkg.jar is expected in the install
		// directory, while the server test passes "pkg.jar" in full.
		assertTrue(installer.getFile("pkg", src.toURI().toString(), dir));
		installer.dispose();

		assertTrue(new File(dir, "pkg.jar").exists());
		checkUnpacked(dir);

		// The jar already in the install directory is used; the base URL no longer has it.
		assertTrue(new File(src, "pkg.jar").delete());
		JarInstaller again = new JarInstaller();
		again.setDialogEnabled(false);
		// With the source jar deleted, only the copy already in dir can satisfy downloadFile,
		// which returns that local File.
		assertEquals(new File(dir, "pkg.jar"), again.downloadFile("pkg", src.toURI().toString(), dir));
		again.dispose();
	}

	@Test public void fetchesAndUnpacksFromLocalServer() throws Exception {
		final byte[] jar = Files.readAllBytes(makeJar(tmp.newFile("served.jar"),
			"app.properties", "a=1\n", "docs/readme.txt", "hello\n").toPath());
		// Port 0 lets the system choose a free port, which is read back through getAddress when
		// the base URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Only the exact path /files/pkg.jar gets 200 and the jar bytes; every other path
				// gets 404 with a short body, which the none.jar case relies on.
				boolean found = ex.getRequestURI().getPath().equals("/files/pkg.jar");
				byte[] body = found ? jar : "missing".getBytes();
				ex.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
			File dir = new File(tmp.getRoot(), "install");

			JarInstaller installer = new JarInstaller();
			installer.setDialogEnabled(false);
			assertTrue(installer.getFile("pkg.jar", base, dir));
			installer.dispose();
			checkUnpacked(dir);

			JarInstaller missing = new JarInstaller();
			missing.setDialogEnabled(false);
			// A separate install directory keeps this failed fetch from finding the pkg.jar
			// unpacked just before.
			assertFalse(missing.getFile("none.jar", base, new File(tmp.getRoot(), "other")));
			missing.dispose();
		}
		finally {
			// Stopping in finally frees the port and the server thread even when an assertion
			// fails.
			server.stop(0);
		}
	}
}
