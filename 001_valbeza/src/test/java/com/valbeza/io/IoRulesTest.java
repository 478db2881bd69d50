/*
 * Checks the io package's rules one at a time on files in a per-test temporary folder: JarFile
 * unpacking and its manifest, TempFiles cleanup, LineEndingInputFilter, StringOverwriter, Log, and
 * FileSystem copying and removal. Several of these keep static settings, such as the text display,
 * the text extensions, the temp directory and the temp file list. Tests therefore set them for
 * their own use and reset some of them for later tests.
 */
package com.valbeza.io;

import static org.junit.Assert.*;

import com.valbeza.ui.TextDisplayable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the unpacking, temporary files, logs and text conversion rest on. */
public class IoRulesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void manifestGrowsWithEachUnpackAndTempFilesEmptyTheDirectory() throws Exception {
		File dir = tmp.newFolder("t");
		final Vector shown = new Vector();
		// Each unpacked entry name is passed to the display, which collects the names in shown.
		JarFile.setTextDisplay(new TextDisplayable() {
			public void displayText(String text) { shown.addElement(text); }
		});
		JarFile first = new JarFile(JarInstallerTest.makeJar(tmp.newFile("a.jar"), "a/b/one.txt", "1", "two.txt", "2"));
		first.setUnarchivingText("");
		first.unarchive(dir);
		// unarchiveManifest writes the names unpacked so far to JExpress/manifest under dir.
		first.unarchiveManifest(dir);
		first.close();
		assertEquals(Arrays.asList("a/b/one.txt", "two.txt"), shown);
		JarInstallerTest.makeJar(tmp.newFile("b.jar"), "three.txt", "3", "x.txt", "x");
		JarFile second = new JarFile(tmp.getRoot(), "b.jar");
		// Only three.txt is unpacked from the second jar, and its manifest call appends that name
		// to the first list instead of replacing it.
		second.unarchiveFileToDirectory("three.txt", dir);
		second.unarchiveManifest(dir);
		second.close();
		JarFile.setTextDisplay(null);
		assertEquals(Arrays.asList("a/b/one.txt", "two.txt", "three.txt"),
			Files.readAllLines(new File(dir, "JExpress/manifest").toPath()));
		assertFalse(new File(dir, "x.txt").exists());

		// TempFiles.files is static, so it is cleared first to hold only this test's entries.
		TempFiles.files.removeAllElements();
		JarFile.addUnarchiveToTempFiles(dir.getPath());
		TempFiles.setCleanupEnabled(false);
		// With cleanup off, delete keeps the files.
		TempFiles.delete();
		assertTrue(new File(dir, "a/b/one.txt").exists());
		TempFiles.setCleanupEnabled(true);
		TempFiles.delete();
		// With cleanup on, everything under dir is removed but dir itself remains, now with zero
		// entries.
		assertEquals(0, dir.list().length);
	}

	@Test public void jarFileRefusesMissingEntries() throws Exception {
		File dir = tmp.newFolder("t");
		JarFile jar = new JarFile(JarInstallerTest.makeJar(tmp.newFile("a.jar"), "a.txt", "x"));
		try {
			// A name not in the jar throws FileNotFoundException; reaching fail means it did not.
			jar.unarchiveFileToDirectory("nope.txt", dir);
			fail();
		} catch (FileNotFoundException e) {
		}
		jar.close();
	}

	static String filter(String filename, String text) throws IOException {
		InputStream in = new LineEndingInputFilter(filename, new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
		// A 3-byte buffer splits line endings across reads: for a\n\r\nb the first read ends after
		// the CR and its LF comes in the next, yet the pair must still give one separator.
		byte[] buf = new byte[3];
		StringBuffer out = new StringBuffer();
		int n;
		while ((n = in.read(buf)) > 0) {
			out.append(new String(buf, 0, n, "ISO-8859-1"));
		}
		return out.toString();
	}

	@Test public void lineEndingsBecomeTheSystemSeparatorInTextFilesOnly() throws Exception {
		String nl = System.getProperty("line.separator");
		// The list accepts *.txt, a leading dot and a different case, split on semicolons with
		// spaces, so both x.cfg and notes.TXT match.
		LineEndingInputFilter.setTextExtensions("*.txt; .CFG");
		try {
			assertEquals("a" + nl + "b" + nl + "c" + nl + "d" + nl, filter("x.cfg", "a\r\nb\rc\nd\r"));
			// A bare LF and a CRLF each give one separator, so a\n\r\nb becomes a, two separators,
			// then b.
			assertEquals("a" + nl + nl + "b", filter("notes.TXT", "a\n\r\nb"));
			assertEquals("a\r\nb\r", filter("x.bin", "a\r\nb\r"));
		} finally {
			// Set back to txt because the extension list is static.
			LineEndingInputFilter.setTextExtensions("txt");
		}
	}

	@Test public void stringOverwriterPadsInPlaceAndRefusesLongerText() throws Exception {
		File f = tmp.newFile("start.exe");
		// 20 characters: PLACEHOLDER and nine spaces.
		String placeholder = "PLACEHOLDER         ";
		Files.write(f.toPath(), ("head" + placeholder + "tail").getBytes("ISO-8859-1"));
		StringOverwriter patcher = new StringOverwriter();
		patcher.setFilename(f.getPath());
		patcher.setFromString(placeholder);
		patcher.setToString(placeholder + "!");
		// A 21-character replacement is longer than the placeholder and is refused.
		assertFalse(patcher.change());
		patcher.setToString("/a/b");
		assertTrue(patcher.change());
		// /a/b is padded with 16 spaces to the placeholder's 20, so the bytes around it keep their
		// offsets.
		assertEquals("head/a/b                tail", new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
		// The placeholder is gone after the first change, so a second change finds nothing and
		// returns false.
		assertFalse(patcher.change());
	}

	@Test public void logAppendsInTheTempDirectoryUntilStopped() throws Exception {
		TempFiles.setDefaultDirectory(tmp.getRoot().getPath());
		Log.setUseTempDirectory(true);
		// A Log that never writes leaves no file.
		new Log("unused");
		Log log = new Log("errors");
		log.write("one");
		log.stopLogging();
		// After stopLogging, this instance drops further writes.
		log.write("dropped");
		// A new Log of the same name appends, and an exception is written as its toString.
		new Log("errors").write(new IOException("two"));
		assertFalse(new File(tmp.getRoot(), "unused.log").exists());
		java.util.List lines = Files.readAllLines(new File(tmp.getRoot(), "errors.log").toPath());
		assertEquals("one", lines.get(0));
		assertEquals("java.io.IOException: two", lines.get(1));
		assertFalse(lines.contains("dropped"));
	}

	@Test public void copyIntoDirectoryAndRemoveTree() throws Exception {
		File src = tmp.newFile("data.bin");
		Files.write(src.toPath(), new byte[] {1, 2, 3});
		File dir = tmp.newFolder("d", "sub");
		// Copying into a directory keeps the file name.
		FileSystem.copyFile(src.getPath(), dir);
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "data.bin").toPath()));
		File top = dir.getParentFile();
		// removeDirectory deletes d together with sub and the copied file.
		assertTrue(FileSystem.removeDirectory(top));
		assertFalse(top.exists());
		// Removing a file that does not exist still returns true.
		assertTrue(FileSystem.removeFile(new File(tmp.getRoot(), "never").getPath()));
	}
}
