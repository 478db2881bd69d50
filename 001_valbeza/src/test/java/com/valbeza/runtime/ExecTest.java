/*
 * On Unix only, checks that Exec.runCommand runs a command string in the given working directory,
 * so touch creates the file there, and that an argument array's exit status, here 3, is returned
 * unchanged.
 */
package com.valbeza.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void runCommandRunsInDirectoryAndReturnsExitCode() throws Exception {
        Assume.assumeTrue(OS.isUnix());
        assertEquals(0, Exec.runCommand("touch made", temp.getRoot().getPath()));
        assertTrue(new File(temp.getRoot(), "made").exists());
        assertEquals(3, Exec.runCommand(new String[] {"sh", "-c", "exit 3"}));
    }
}
