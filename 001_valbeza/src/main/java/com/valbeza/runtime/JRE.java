package com.valbeza.runtime;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Java runtime: where it lives, how its launcher is named, the class path a java
 * command line needs, and starting a new Java VM.
 */
public class JRE {

    /**
     * Null until setSwingPath is called; getSwingPath then falls back to swingall.jar in the Java
     * home's lib directory.
     */
    static String swingPath;

    /** Home directory of the running Java VM (java.home) ending with a separator; "" if unknown. */
    public static String getActiveJavaHome() {
        String home = System.getProperty("java.home", "");
        // Callers append "lib" or "bin" straight onto the home, so it must end with the separator.
        // An unknown home stays "", which makes those paths relative.
        if (home.length() > 0 && !home.endsWith(File.separator))
            home += File.separator;
        return home;
    }

    /**
     * Home directory, ending with a separator, of the Java runtime that installed programs and
     * new VMs are started with: the running one.
     */
    public static String getJavaHome() {
        return getActiveJavaHome();
    }

    /** Where the Swing jar of a 1.1 VM is; by default swingall.jar in the Java home's lib directory. */
    public static String getSwingPath() {
        if (swingPath == null)
            return getJavaHome() + "lib" + File.separator + "swingall.jar";
        return swingPath;
    }

    /** Records where the installer put the Swing jar. */
    public static void setSwingPath(String path) {
        swingPath = path;
    }

    /** The windowless launcher named jvmCommandName; see getNativeExecutable(String,boolean). */
    public static String getNativeExecutable(String jvmCommandName) {
        return getNativeExecutable(jvmCommandName, false);
    }

    /**
     * Full path of a Java launcher. An empty name means "java"; an absolute name is kept and a
     * relative one is taken from the Java home's bin directory. On Windows "java" and "jre"
     * become their windowless forms (javaw, jrew) unless a console is wanted, and a name
     * without an extension gets ".exe".
     */
    public static String getNativeExecutable(String jvmCommandName, boolean useConsole) {
        String name = jvmCommandName == null ? "" : jvmCommandName.trim();
        if (name.length() == 0)
            name = "java";
        // An absolute name is returned as given, without the Windows javaw or ".exe" changes.
        if (new File(name).isAbsolute())
            return name;
        if (OS.isWindows()) {
            // For example, "java" becomes "javaw.exe" and "jre" becomes "jrew.exe". "java.exe"
            // matches neither name, so it keeps the console launcher.
            if (!useConsole && (name.equalsIgnoreCase("java") || name.equalsIgnoreCase("jre")))
                name += "w";
            // Any dot counts as an extension, so "java.exe" is left as it is.
            if (name.indexOf('.') < 0)
                name += ".exe";
        }
        return getJavaHome() + "bin" + File.separator + name;
    }

    /**
     * Rewrites the quoted class path (-cp "...") of a java command line: entries relative to
     * startDirectory are made absolute when one is given, then the Swing jar (useSwing) and the
     * runtime's own classes (useJavaLib: classes.zip or rt.jar, which a 1.1 VM's -cp replaces)
     * are appended when they exist. A command without a quoted class path comes back unchanged.
     */
    public static String adjustJreClasspath(String command, String startDirectory, boolean useJavaLib, boolean useSwing) {
        String option = "-cp \"";
        int start = command.indexOf(option);
        if (start < 0)
            return command;
        // Only the first -cp "..." is rewritten. start and end bound the text between the quotes,
        // so both quotes stay in the result.
        start += option.length();
        int end = command.indexOf('"', start);
        // An unclosed quote leaves the command unchanged.
        if (end < 0)
            return command;

        boolean resolve = startDirectory != null && startDirectory.length() > 0;
        StringBuffer classpath = new StringBuffer();
        // The local path separator is used: ';' on Windows, ':' elsewhere. StringTokenizer skips
        // empty entries, so "a;;b" gives two entries.
        StringTokenizer entries = new StringTokenizer(command.substring(start, end), File.pathSeparator);
        while (entries.hasMoreTokens()) {
            String entry = entries.nextToken();
            if (resolve && !new File(entry).isAbsolute())
                entry = entry.equals(".") ? startDirectory : new File(startDirectory, entry).getPath();
            append(classpath, entry);
        }
        if (useSwing && new File(getSwingPath()).exists())
            append(classpath, getSwingPath());
        if (useJavaLib) {
            File lib = new File(getJavaHome() + "lib");
            // classes.zip is preferred over rt.jar. If neither exists, nothing is appended.
            File classes = new File(lib, "classes.zip");
            if (!classes.exists())
                classes = new File(lib, "rt.jar");
            if (classes.exists())
                append(classpath, classes.getPath());
        }
        // For example, java -cp "a.jar" Main with startDirectory C:\App gives java -cp
        // "C:\App\a.jar" Main.
        return command.substring(0, start) + classpath + command.substring(end);
    }

    /**
     * Puts a separator only between entries, never before the first one.
     */
    static void append(StringBuffer classpath, String entry) {
        if (classpath.length() > 0)
            classpath.append(File.pathSeparator);
        classpath.append(entry);
    }

    /**
     * Starts a new Java VM in directory dir with the given class path. mainClassAndArgs is the
     * main class and its arguments separated by white space; an argument in double quotes may
     * hold spaces. The VM shares this program's console. Returns the started process.
     */
    public static Process launchCommand(String mainClassAndArgs, String classpath, File dir) throws IOException {
        Vector argv = new Vector();
        // "" selects the default launcher, which on Windows is javaw.exe.
        argv.addElement(getNativeExecutable(""));
        argv.addElement("-cp");
        argv.addElement(classpath);
        splitArguments(mainClassAndArgs, argv);

        String[] command = new String[argv.size()];
        argv.copyInto(command);
        // Each argument is passed as its own array element, so no shell parses or re-splits it.
        // inheritIO shares this VM's stdin, stdout and stderr.
        return new ProcessBuilder(command).directory(dir).inheritIO().start();
    }

    /** Adds the words of line to argv; double quotes group words and are dropped. */
    static void splitArguments(String line, Vector argv) {
        StringBuffer word = new StringBuffer();
        boolean inWord = false;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A quote toggles quoting and marks a word as begun, so "" on its own yields an empty
            // argument.
            if (c == '"') {
                quoted = !quoted;
                inWord = true;
            }
            else if (Character.isWhitespace(c) && !quoted) {
                if (inWord)
                    argv.addElement(word.toString());
                word.setLength(0);
                inWord = false;
            }
            else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord)
            argv.addElement(word.toString());
    }
}
