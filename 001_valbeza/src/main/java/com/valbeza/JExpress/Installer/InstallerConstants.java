package com.valbeza.JExpress.Installer;

/**
 * Marks the classes of the installer; the constants are written out where they are used.
 */
public interface InstallerConstants {
}
