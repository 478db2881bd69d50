package com.valbeza.JExpress.Installer;

/**
 * Marks the classes that read the installer's properties; the property names are written out
 * where they are read.
 */
public interface InstallPropertyNames {
}
