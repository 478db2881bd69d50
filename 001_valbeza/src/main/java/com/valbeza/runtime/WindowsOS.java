package com.valbeza.runtime;

import com.valbeza.io.TempFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * Windows jobs (registry, Programs menu items, short path names) done by the WinCmds.exe
 * helper that the installer extracts into its temporary directory. Each job writes a spec file
 * and runs
 * <pre>
 *     WinCmds.exe verb specfile
 * </pre>
 * as the uninstall command file does. The verbs and their spec files:
 * <pre>
 *   registry      one line, fields separated by tabs:
 *                   add      key name type value   sets a value the key does not have yet
 *                   replace  key name type value   sets a value
 *                   query    key name              prints the value
 *                   delete   key subkey            (written by the uninstall panel)
 *                 key starts with its root (HKEY_LOCAL_MACHINE\...), type is REG_SZ or
 *                 REG_DWORD (a decimal number), the empty name is the key's default value
 *   programsMenu  one field a line:
 *                   addProgramsMenu, folder, item name, working directory, executable,
 *                   arguments, command line type, icon file
 *                   deleteProgramsMenu, folder, item name   (written by the uninstall panel)
 *   shortPath     one line, a path: prints its short (8.3) form
 * </pre>
 * The helper prints its answer and exits with 0, or exits with another code after printing
 * why it failed; getLastError() then returns that.
 */
public class WindowsOS {

    /**
     * Static, so all instances share it. A job that succeeds leaves it unchanged, so call
     * clearError before a sequence of jobs to tell whether any of them failed.
     */
    static String lastError = "";

    /** Why the last job failed, or "" when none failed since clearError(). */
    public static String getLastError() {
        return lastError;
    }

    public static void clearError() {
        lastError = "";
    }

    public boolean addWindowsRegistry(String key, String name, String value) {
        // Fields are separated by tabs and the record is one line, so key, name and value must
        // hold no tab or line end.
        return run("registry", new String[] {"add\t" + key + "\t" + name + "\tREG_SZ\t" + value}) != null;
    }

    public boolean addWindowsRegistry(String key, String name, Integer value) {
        // The Integer is written in decimal, as REG_DWORD expects. For example, 1 is written as
        // "1".
        return run("registry", new String[] {"add\t" + key + "\t" + name + "\tREG_DWORD\t" + value}) != null;
    }

    public boolean replaceWindowsRegistry(String key, String name, String value) {
        return run("registry", new String[] {"replace\t" + key + "\t" + name + "\tREG_SZ\t" + value}) != null;
    }

    public boolean replaceWindowsRegistry(String key, String name, Integer value) {
        return run("registry", new String[] {"replace\t" + key + "\t" + name + "\tREG_DWORD\t" + value}) != null;
    }

    /** The value, or null when the key has no such value or the helper failed. */
    public String queryWindowsRegistry(String key, String name) {
        return run("registry", new String[] {"query\t" + key + "\t" + name});
    }

    /** The directory programs are installed in (Program Files), or null if unknown. */
    public String programManagerDirectory() {
        return queryWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion", "ProgramFilesDir");
    }

    /** The short (8.3) form of path, or path itself when there is none. */
    public String getAncientShortPath(String path) {
        String shortPath = run("shortPath", new String[] {path});
        // An empty answer from the helper also falls back to path.
        if (shortPath == null || shortPath.length() == 0)
            return path;
        return shortPath;
    }

    /**
     * Adds an item to the folder of the Programs menu that runs executable with the arguments
     * in workingDirectory; a relative executable is taken from workingDirectory.
     */
    public boolean addMenuItem(String folder, String name, String workingDirectory, String executable, String arguments, String commandLineType, String iconFile) {
        // A relative executable is resolved only when a working directory is given.
        if (!new File(executable).isAbsolute() && workingDirectory.length() > 0)
            executable = new File(workingDirectory, executable).getPath();
        // The field order is fixed by the programsMenu spec. Each field goes on its own line, so
        // no field may contain a line break.
        String[] record = {"addProgramsMenu", folder, name, workingDirectory, executable, arguments, commandLineType, iconFile};
        return run("programsMenu", record) != null;
    }

    /** Adds an item that runs a program or, with useJava, a class through the command prefix. */
    public boolean addMenuItem(String folder, String name, String startDirectory, boolean useJava, boolean useJavaConsole, boolean useSwing, String commandPrefix, String executableFile, String arguments, String commandLineType, String iconFile) {
        String executable = getExecutable(startDirectory, useJava, useJavaConsole, useSwing, commandPrefix, executableFile);
        String programArguments = getArguments(startDirectory, useJava, useJavaConsole, useSwing, commandPrefix, executableFile, arguments);
        return addMenuItem(folder, name, startDirectory, executable, programArguments, commandLineType, iconFile);
    }

    /**
     * The program a menu item starts: with useJava the launcher that begins commandPrefix (its
     * quotes dropped; the prefix already names the console or windowless launcher), otherwise
     * executableFile, taken from startDirectory when relative.
     */
    public String getExecutable(String startDirectory, boolean useJava, boolean useJavaConsole, boolean useSwing, String commandPrefix, String executableFile) {
        if (useJava) {
            String prefix = commandPrefix.trim();
            // For example, "C:\jdk\bin\javaw.exe" -cp "a.jar" gives C:\jdk\bin\javaw.exe. Without
            // quotes, the launcher runs up to the first space.
            String launcher = prefix.substring(0, launcherEnd(prefix));
            if (launcher.startsWith("\"") && launcher.endsWith("\"") && launcher.length() > 1)
                launcher = launcher.substring(1, launcher.length() - 1);
            return launcher;
        }
        if (startDirectory.length() > 0 && !new File(executableFile).isAbsolute())
            return new File(startDirectory, executableFile).getPath();
        return executableFile;
    }

    /**
     * The arguments for getExecutable's program: with useJava the rest of commandPrefix (its
     * class path adjusted for startDirectory and Swing), the class and then arguments;
     * otherwise arguments alone.
     */
    public String getArguments(String startDirectory, boolean useJava, boolean useJavaConsole, boolean useSwing, String commandPrefix, String executableFile, String arguments) {
        if (!useJava)
            return arguments;
        String prefix = commandPrefix.trim();
        // useJavaLib is false here, so the runtime's classes are never added to a menu item's
        // class path.
        String options = JRE.adjustJreClasspath(prefix.substring(launcherEnd(prefix)).trim(), startDirectory, false, useSwing);
        // For example, this gives -cp "C:\App\a.jar" Main arg. A prefix that is only the launcher
        // gives just the class name.
        String result = options.length() > 0 ? options + " " + executableFile : executableFile;
        if (arguments != null && arguments.length() > 0)
            result += " " + arguments;
        return result;
    }

    /** End of the first word of prefix, which may be in quotes. */
    static int launcherEnd(String prefix) {
        int end;
        // indexOf + 1 points just past the closing quote. An unclosed quote gives 0, which falls
        // back to the whole prefix.
        if (prefix.startsWith("\""))
            end = prefix.indexOf('"', 1) + 1;
        else
            end = prefix.indexOf(' ');
        // Likewise, no space gives -1, so the whole prefix is the launcher.
        return end <= 0 ? prefix.length() : end;
    }

    /**
     * Writes the spec lines to a file beside WinCmds.exe, runs the helper with the verb and
     * returns what it printed (without the last line end), or null with lastError set.
     */
    String run(String verb, String[] spec) {
        // Absolute so that getParentFile below is never null and the spec file goes beside the
        // helper.
        File exe = TempFiles.getFile("WinCmds.exe").getAbsoluteFile();
        if (!exe.exists()) {
            lastError = "WinCmds.exe not found: " + exe.getPath();
            return null;
        }
        File specFile = null;
        try {
            // A unique name for each job, so concurrent jobs never share a spec file.
            specFile = File.createTempFile("wincmds", ".spec", exe.getParentFile());
            // Written in the platform's default charset.
            PrintWriter writer = new PrintWriter(new FileOutputStream(specFile));
            for (int i = 0; i < spec.length; i++)
                writer.println(spec[i]);
            writer.close();

            // stderr is merged, so the reason the helper prints on failure ends up in output.
            Process process = new ProcessBuilder(exe.getPath(), verb, specFile.getPath()).redirectErrorStream(true).start();
            // Closing stdin means the helper never waits for input.
            process.getOutputStream().close();
            StringBuffer output = new StringBuffer();
            Reader reader = new InputStreamReader(process.getInputStream());
            int c;
            // Output is read to its end before waitFor, so a helper that prints a lot cannot block
            // on a full pipe.
            while ((c = reader.read()) != -1)
                output.append((char)c);
            reader.close();
            int length = output.length();
            // Strips trailing CR and LF. For example, "C:\PROGRA~1\r\n" becomes "C:\PROGRA~1".
            while (length > 0 && (output.charAt(length - 1) == '\n' || output.charAt(length - 1) == '\r'))
                length--;
            output.setLength(length);

            if (process.waitFor() != 0) {
                lastError = "WinCmds.exe " + verb + " failed: " + output;
                return null;
            }
            return output.toString();
        }
        catch (Exception e) {
            // Any exception, including an interrupted waitFor, becomes lastError and a null
            // result.
            lastError = "WinCmds.exe " + verb + ": " + e;
            return null;
        }
        finally {
            // The spec file is removed whatever the outcome.
            if (specFile != null)
                specFile.delete();
        }
    }
}
