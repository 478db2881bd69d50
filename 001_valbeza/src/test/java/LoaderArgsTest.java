import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Argument handling and start of load and JExpressLoader; their main methods run in a new VM. */
public class LoaderArgsTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test public void installerArgsKeepOrderAndEachListAsOneArgument() {
        // A directory or parameter list containing spaces stays one argument; with both flags off
        // and empty strings only the URL is passed.
        assertEquals(Arrays.asList("-a", "u", "-q", "/opt/my app", "-p", "x=1 y=2"),
            Arrays.asList(load.getInstallerArgs("u", true, true, "/opt/my app", "x=1 y=2")));
        assertEquals(Arrays.asList("u"), Arrays.asList(load.getInstallerArgs("u", false, false, "", "")));
    }

    @Test public void loadParsesListsUpToTheNextFlagAndTheLastUrlWins() throws Exception {
        // Words after -p or -q up to the next flag are joined with single spaces, and the -a URL
        // replaces the one given first. The output order is -a, -q, -p whatever the input order.
        assertEquals("-a\nlast\n-q\n/opt/my app\n-p\nx=1 y=2", run("JExpressLoader",
            "load", "first", "-p", "x=1", "y=2", "-q", "/opt/my", "app", "-a", "last"));
    }

    @Test public void loaderPassesWhatLoadGivesItToTheInstaller() throws Exception {
        // load hands the installer the URL first, then -q and -p, each list joined into one
        // argument.
        assertEquals("u\n-q\n/opt/my app\n-p\nx=1 y=2", run("com.valbeza.JExpress.Installer.JExpressInstaller",
            "load", "u", "-q", "/opt/my", "app", "-p", "x=1", "y=2"));
        // started directly, with the parameters before the directory
        assertEquals("u\n-q\n/opt/my app\n-p\nx=1 y=2", run("com.valbeza.JExpress.Installer.JExpressInstaller",
            "JExpressLoader", "u", "-p", "x=1", "y=2", "-q", "/opt/my", "app"));
    }

    @Test public void loadEndsWithAnErrorWhenTheLoaderClassCannotBeLoaded() throws Exception {
        assertTrue(new File(temp.getRoot(), "JExpressLoader.class").mkdir());  // a folder in the class file's place
        start("-Djava.awt.headless=true", "load", "u");
        // The error log must name the class that failed to load, in quotes.
        assertTrue(Files.readString(new File(temp.getRoot(), "errors.log").toPath()).contains("\"JExpressLoader\""));
    }

    /**
     * Runs a main class in a new VM whose class path puts first a stand-in for stubClass, which
     * writes the arguments it gets, one a line, to args.txt and ends the VM. Returns that text.
     */
    String run(String stubClass, String... mainAndArgs) throws Exception {
        File dir = temp.getRoot();
        int dot = stubClass.lastIndexOf('.');
        File source = new File(dir, stubClass.substring(dot + 1) + ".java");
        // The stub goes in the package of the class it replaces, so it shadows that class on the
        // class path.
        Files.writeString(source.toPath(), (dot < 0 ? "" : "package " + stubClass.substring(0, dot) + ";")
            + " public class " + stubClass.substring(dot + 1) + " { public static void main(String[] a) throws Exception {"
            + " java.nio.file.Files.writeString(java.nio.file.Path.of(\"args.txt\"), String.join(\"\\n\", a)); System.exit(0); } }");
        // Status 0 from the compiler means the stub compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), source.getPath()));
        start(mainAndArgs);
        // args.txt is written in the child's working directory, the temporary folder.
        return Files.readString(new File(dir, "args.txt").toPath());
    }

    /** Runs a main class in a new VM in the temporary folder, which comes first on its class path. */
    void start(String... mainAndArgs) throws Exception {
        File dir = temp.getRoot();
        // The java of this VM, with the temporary folder ahead of the test class path so compiled
        // stubs come first.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-cp", dir + File.pathSeparator + System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(mainAndArgs));
        // Output and errors go to out.txt rather than a pipe, so the child never blocks on output
        // nobody reads.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "out.txt")).start();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        // A child still running after 60 seconds is ended before the assertion fails.
        process.destroy();
        assertTrue("still running", ended);
    }
}
