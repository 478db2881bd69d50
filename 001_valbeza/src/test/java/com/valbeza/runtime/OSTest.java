/*
 * Fakes os.name and os.version as system properties and checks how OS classifies old Windows
 * releases by version; the JVM's own values are put back after every test because system
 * properties are shared by the whole JVM.
 */
package com.valbeza.runtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class OSTest {

    final String name = System.getProperty("os.name");
    final String version = System.getProperty("os.version");

    @After
    public void restore() {
        System.setProperty("os.name", name);
        System.setProperty("os.version", version);
    }

    void system(String osName, String osVersion) {
        System.setProperty("os.name", osName);
        System.setProperty("os.version", osVersion);
    }

    @Test
    public void oldWindowsNamesAreToldApartByVersion() {
        // "Windows 95" with version 4.10 counts as 98 and 4.0 counts as 95; "Windows NT" with 5.0
        // counts as 2000 and not NT, while 4.0 is NT and also Windows.
        system("Windows 95", "4.10");
        assertTrue(OS.isWindows98());
        assertFalse(OS.isWindows95());
        system("Windows 95", "4.0");
        assertTrue(OS.isWindows95());
        system("Windows NT", "5.0");
        assertTrue(OS.isWindows2000());
        assertFalse(OS.isWindowsNT());
        system("Windows NT", "4.0");
        assertTrue(OS.isWindowsNT() && OS.isWindows());
    }
}
