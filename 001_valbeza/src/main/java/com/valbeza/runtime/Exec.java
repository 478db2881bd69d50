package com.valbeza.runtime;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Runs a command and waits for it to end. The command shares this program's standard
 * input and output, so nothing has to read its output.
 */
public class Exec {

    /**
     * Runs a command line whose words are separated by white space (no quoting, as
     * Runtime.exec(String) splits it). Returns the command's exit code.
     */
    public static int runCommand(String command) throws IOException, InterruptedException {
        return runCommand(command, null);
    }

    /** Runs a command line in the given working directory (null for the current one). */
    public static int runCommand(String command, String directory) throws IOException, InterruptedException {
        // Splits on spaces, tabs and line breaks: "run \"a b\"" gives the three words run, "a and
        // b". An empty command gives an empty argv, and ProcessBuilder.start then throws
        // IndexOutOfBoundsException.
        StringTokenizer words = new StringTokenizer(command);
        String[] argv = new String[words.countTokens()];
        for (int i = 0; i < argv.length; i++)
            argv[i] = words.nextToken();
        return run(argv, directory);
    }

    /** Runs a program with its arguments, each element one argument. */
    public static int runCommand(String[] argv) throws IOException, InterruptedException {
        return run(argv, null);
    }

    static int run(String[] argv, String directory) throws IOException, InterruptedException {
        // inheritIO gives the child this program's standard streams, so no output pipe can fill up
        // and stall waitFor.
        ProcessBuilder builder = new ProcessBuilder(argv).inheritIO();
        if (directory != null)
            builder.directory(new File(directory));
        // Blocks until the command ends. If the wait is interrupted, InterruptedException is
        // thrown and the process is left running.
        return builder.start().waitFor();
    }
}
