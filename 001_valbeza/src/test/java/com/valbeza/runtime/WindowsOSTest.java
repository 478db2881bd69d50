/*
 * Tests write a shell script named WinCmds.exe into the temp folder and make that folder
 * TempFiles' default directory, then restore the old default after each test. The script appends
 * its first argument and the contents of the file named by its second argument to "calls". It
 * prints a fixed path for a ProgramFilesDir query and fails any other query with exit 1. Tests
 * compare the recorded job names and spec lines, and check what WindowsOS returns and which error
 * it records.
 */
package com.valbeza.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valbeza.io.TempFiles;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Follows the WinCmds.exe jobs through a helper script that records its command lines. */
public class WindowsOSTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    String oldDirectory;
    WindowsOS windowsOS = new WindowsOS();

    @Before
    public void helper() throws Exception {
        // The old directory is saved before the Assume, because JUnit still runs @After when an
        // assumption fails in @Before, and restore needs a value to put back.
        oldDirectory = TempFiles.getDefaultDirectory();
        Assume.assumeTrue(OS.isUnix());
        TempFiles.setDefaultDirectory(temp.getRoot().getPath());
        File exe = temp.newFile("WinCmds.exe");
        // The case patterns are tried in order, so a spec ending in ProgramFilesDir is answered
        // first, only other queries reach query* and exit 1, and a replace job matches neither and
        // exits 0.
        Files.writeString(exe.toPath(), "#!/bin/sh\n{ echo \"$1\"; cat \"$2\"; } >> \"$(dirname \"$0\")/calls\"\n"
            + "case $(cat \"$2\") in *ProgramFilesDir) echo 'C:\\Program Files' ;; query*) echo no such value; exit 1 ;; esac\n");
        exe.setExecutable(true);
    }

    @After
    public void restore() {
        TempFiles.setDefaultDirectory(oldDirectory);
    }

    String calls() throws Exception {
        return Files.readString(new File(temp.getRoot(), "calls").toPath());
    }

    @Test
    public void registryJobsWriteOneSpecLineAndReadTheAnswer() throws Exception {
        // The Integer 0x110 is written as a REG_DWORD whose value appears in decimal, 272, on the
        // spec line.
        assertTrue(windowsOS.replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\S", "Type", Integer.valueOf(0x110)));
        assertEquals("C:\\Program Files", windowsOS.programManagerDirectory());
        // The error is cleared so that the later getLastError reflects this query alone.
        WindowsOS.clearError();
        assertNull(windowsOS.queryWindowsRegistry("HKEY_LOCAL_MACHINE\\S", "Missing"));
        assertTrue(WindowsOS.getLastError().endsWith("no such value"));
        assertEquals("registry\nreplace\tHKEY_LOCAL_MACHINE\\S\tType\tREG_DWORD\t272\n"
            + "registry\nquery\tHKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\tProgramFilesDir\n"
            + "registry\nquery\tHKEY_LOCAL_MACHINE\\S\tMissing\n", calls());
        // No spec files remain in the folder after the jobs.
        assertEquals(0, temp.getRoot().list((d, n) -> n.endsWith(".spec")).length);
    }

    @Test
    public void javaMenuItemSplitsThePrefixIntoLauncherAndArguments() throws Exception {
        // In the expected output, the quoted program in the prefix becomes the launcher. The rest
        // of the prefix follows as the argument line, with app.jar resolved against /apps/x, then
        // the main class and "-v", and the icon path comes last.
        assertTrue(windowsOS.addMenuItem("Pkg", "My App", "/apps/x", true, false, false,
            "\"/jre/bin/javaw\" -Xmx64m -cp \"app.jar\" ", "Main", "-v", "", "/apps/x/a.ico"));
        // The shorter overload puts Run.exe under the directory and leaves the remaining three
        // lines empty.
        assertTrue(windowsOS.addMenuItem("Pkg", "Run", "/apps/x", "Run.exe", "", "", ""));
        assertEquals("programsMenu\naddProgramsMenu\nPkg\nMy App\n/apps/x\n/jre/bin/javaw\n"
            + "-Xmx64m -cp \"/apps/x/app.jar\" Main -v\n\n/apps/x/a.ico\n"
            + "programsMenu\naddProgramsMenu\nPkg\nRun\n/apps/x\n/apps/x/Run.exe\n\n\n\n", calls());
    }

    @Test
    public void shortPathFallsBackToThePathWithoutAnAnswer() {
        // The script prints nothing for this job, so the path comes back unchanged; after the
        // script is deleted the same path is returned, and the error names the missing
        // WinCmds.exe.
        assertEquals("/apps/My App", windowsOS.getAncientShortPath("/apps/My App"));
        new File(temp.getRoot(), "WinCmds.exe").delete();
        assertEquals("/apps/My App", windowsOS.getAncientShortPath("/apps/My App"));
        assertTrue(WindowsOS.getLastError().startsWith("WinCmds.exe not found"));
    }
}
