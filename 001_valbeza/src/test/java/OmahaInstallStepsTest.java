import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file edits of the product-specific install steps: filling in a script, and finding an old
 * NetWare install from its startup file (named as the steps name it, in the working directory).
 */
public class OmahaInstallStepsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The timeout catches a replacement that keeps finding JAVA_HOME in its own new text.
	 */
	@Test(timeout = 20000)
	public void aReplacementMayContainTheTextItReplaces() throws Exception {
		File script = tmp.newFile("powerchute.sh");
		Files.write(script.toPath(), "JAVA=JAVA_HOME\n".getBytes());
		// Only the original occurrence is counted and replaced.
		assertEquals(1, OmahaInstallUtilities.replaceString(script.getPath(), "JAVA_HOME", "/opt/JAVA_HOME/bin/java"));
		assertEquals("JAVA=/opt/JAVA_HOME/bin/java\n", new String(Files.readAllBytes(script.toPath())));
	}

	@Test
	public void theOldNetWareInstallIsThePathTheStartupLineLoads() throws Exception {
		// A relative name, so the file is created in the working directory and deleted afterwards.
		File ncf = new File("SYS:\\System\\autoexec.ncf");
		Files.write(ncf.toPath(), "LOAD SYS:\\PCNS\\APCPCNS.NLM\n".getBytes());
		try {
			// The directory of the loaded module, without its file name.
			assertEquals("SYS:\\PCNS", OmahaReinstallPanel.getPCNSHomeDir());
		} finally {
			ncf.delete();
		}
	}
}
