/*
 * One test compiles a tiny Echo class into the temp folder with the system compiler and starts it
 * through JRE.launchCommand; the other checks how adjustJreClasspath rewrites the -cp entries of a
 * command line.
 */
package com.valbeza.runtime;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JRETest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void launchCommandStartsVmInDirectoryWithQuotedArguments() throws Exception {
        File dir = temp.getRoot();
        File source = new File(dir, "Echo.java");
        Files.writeString(source.toPath(), "public class Echo { public static void main(String[] a) throws Exception {"
            + " java.nio.file.Files.writeString(java.nio.file.Path.of(\"args.txt\"), String.join(\"|\", a)); } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));

        // "a b" stays one argument, the doubled space adds nothing, and "" gives an empty last
        // argument, so Echo writes "a b|c|". Because args.txt is a relative path, finding it in
        // dir shows the VM ran with dir as its working directory.
        Process process = JRE.launchCommand("Echo \"a b\" c  \"\"", ".", dir);
        assertEquals(0, process.waitFor());
        assertEquals("a b|c|", Files.readString(new File(dir, "args.txt").toPath()));
    }

    @Test
    public void adjustJreClasspathResolvesRelativeEntriesAndKeepsOtherCommands() {
        String sep = File.pathSeparator;
        String start = new File(temp.getRoot(), "app").getPath();
        String absolute = new File(temp.getRoot(), "lib.jar").getAbsolutePath();
        // "." becomes the start directory itself, a.jar becomes start/a.jar, and the absolute
        // entry is kept as it is.
        assertEquals("java -cp \"" + start + sep + new File(start, "a.jar").getPath() + sep + absolute + "\" Main",
            JRE.adjustJreClasspath("java -cp \"." + sep + "a.jar" + sep + absolute + "\" Main", start, false, false));
        // With an empty start directory the classpath stays unchanged, and a command with no -cp
        // comes back as it was whatever the two flags are.
        assertEquals("java -cp \".\" Main", JRE.adjustJreClasspath("java -cp \".\" Main", "", false, false));
        assertEquals("java Main", JRE.adjustJreClasspath("java Main", start, true, true));
    }
}
