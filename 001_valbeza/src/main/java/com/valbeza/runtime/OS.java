package com.valbeza.runtime;

/**
 * Tells which operating system the program runs on, from the system properties
 * (os.name, os.version, file.separator) of the running Java VM.
 */
public class OS {

    static String name() {
        return System.getProperty("os.name", "");
    }

    static boolean nameStarts(String prefix) {
        // Case-insensitive prefix test, so "Windows XP" counts as Windows. When os.name is unset,
        // every test is false.
        return name().regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** Major and minor numbers of os.version, so "4.10" gives 4 and 10. */
    static int versionPart(int index) {
        String version = System.getProperty("os.version", "");
        int start = 0;
        for (int i = 0; i < index; i++) {
            // Skips index dots. When a needed dot is missing, indexOf gives -1, start becomes 0
            // and the part is 0. For "4.10", part 1 starts at offset 2 and reads 10.
            start = version.indexOf('.', start) + 1;
            if (start == 0)
                return 0;
        }
        int end = start;
        // Only leading digits count: "2.6.32-smp" gives 6 for part 1. A part that starts with a
        // non-digit gives 0.
        while (end < version.length() && Character.isDigit(version.charAt(end)))
            end++;
        return end > start ? Integer.parseInt(version.substring(start, end)) : 0;
    }

    /** Every Windows version. */
    public static boolean isWindows() {
        return nameStarts("Windows");
    }

    /** Windows 95; Windows 98 reported itself as "Windows 95" with version 4.10 on old VMs. */
    public static boolean isWindows95() {
        // A "Windows 95" name with version 4.10 or later is Windows 98, so it is excluded here.
        return name().equalsIgnoreCase("Windows 95") && !isWindows98();
    }

    public static boolean isWindows98() {
        if (name().equalsIgnoreCase("Windows 98"))
            return true;
        return name().equalsIgnoreCase("Windows 95") && versionPart(0) == 4 && versionPart(1) >= 10;
    }

    /** Windows NT before version 5. */
    public static boolean isWindowsNT() {
        return name().equalsIgnoreCase("Windows NT") && versionPart(0) < 5;
    }

    /** Windows 2000, which older VMs report as "Windows NT" version 5. */
    public static boolean isWindows2000() {
        if (name().equalsIgnoreCase("Windows 2000"))
            return true;
        return name().equalsIgnoreCase("Windows NT") && versionPart(0) >= 5;
    }

    /** Any system with '/' as its file separator except NetWare, Mac OS X included. */
    public static boolean isUnix() {
        // An unset file.separator makes this false.
        return "/".equals(System.getProperty("file.separator")) && !isNetware();
    }

    public static boolean isLinux() {
        return nameStarts("Linux");
    }

    public static boolean isSolaris() {
        return nameStarts("Solaris") || nameStarts("SunOS");
    }

    public static boolean isAix() {
        return nameStarts("AIX");
    }

    public static boolean isHpUnix() {
        return nameStarts("HP-UX");
    }

    public static boolean isMpeUnix() {
        return nameStarts("MPE");
    }

    public static boolean isMac() {
        return nameStarts("Mac");
    }

    public static boolean isOs2() {
        return nameStarts("OS/2");
    }

    public static boolean isNetware() {
        return nameStarts("NetWare");
    }

    /** Waits the given milliseconds; an interrupt only ends the wait early. */
    public static void sleep(long millis) {
        try {
            // Catching the interrupt clears the thread's interrupted status, and it is not set
            // again.
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
        }
    }

    public static void sleep(int millis) {
        sleep((long)millis);
    }
}
