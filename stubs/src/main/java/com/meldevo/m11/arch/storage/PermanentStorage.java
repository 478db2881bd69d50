package com.meldevo.m11.arch.storage;

import com.meldevo.m11.arch.component.ComponentID;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * Stand-in for the host framework's PermanentStorage over the agent's
 * configuration file m11.cfg: a serialized Hashtable whose keys are
 * "component id.key", the layout the installer writes. Every read loads the
 * file and every write stores the whole table back.
 */
public class PermanentStorage implements IPermanentStorage {
    private String theFileName;

    /** @param theFileName the configuration file, created by the first write if missing */
    public PermanentStorage(String theFileName) {
        this.theFileName = theFileName;
    }

    public synchronized Object readData(ComponentID theComponentID, String theKey) throws IOException {
        String theName = theComponentID + "." + theKey;
        Object theValue = read_table().get(theName);
        if (theValue == null) {
            throw new IOException("no value for " + theName + " in " + theFileName);
        }
        return theValue;
    }

    public synchronized void writeData(ComponentID theComponentID, String theKey, Object theValue) throws IOException {
        Hashtable theTable;
        try {
            theTable = read_table();
        }
        catch (FileNotFoundException x) {
            theTable = new Hashtable();
        }
        theTable.put(theComponentID + "." + theKey, theValue);
        // serialized first, so a value that cannot be written leaves the file as it was
        ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
        ObjectOutputStream theOut = new ObjectOutputStream(theBytes);
        theOut.writeObject(theTable);
        theOut.close();
        FileOutputStream theFile = new FileOutputStream(theFileName);
        try {
            theFile.write(theBytes.toByteArray());
        }
        finally {
            theFile.close();
        }
    }

    private Hashtable read_table() throws IOException {
        ObjectInputStream theIn = new ObjectInputStream(new FileInputStream(theFileName));
        try {
            return (Hashtable) theIn.readObject();
        }
        catch (ClassNotFoundException x) {
            throw new IOException(x.toString());
        }
        finally {
            theIn.close();
        }
    }
}
