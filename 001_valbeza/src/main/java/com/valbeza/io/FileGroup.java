/*
 * Holds a named, described group of elements inside a PropertyList under three fixed keys, so the
 * group can be saved and restored wherever a PropertyList is used. A static TextDisplayable lets
 * any code route a status message to one shared display.
 */
package com.valbeza.io;

import com.valbeza.ui.TextDisplayable;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.util.Vector;

public class FileGroup {
	/**
	 * Keys inside the backing PropertyList; the getters return "" when a key is absent.
	 */
	final String Name = "name";
	final String Description = "description";
	final String Elements = "elements";

	PropertyList properties;

	public void setName(String name) {properties.setProperty(Name, name);}
	public String getName() {return properties.getProperty(Name, "");}

	public void setDescription(String description) {properties.setProperty(Description, description);}
	public String getDescription() {return properties.getProperty(Description, "");}

	/**
	 * The Vector is stored as one string through StringConversions, and getElements converts it
	 * back on every call, so changing the returned Vector does not update the group.
	 */
	public void setElements(Vector elements) {properties.setProperty(Elements, StringConversions.fromVector(elements));}
	public Vector getElements() {return StringConversions.toVector(properties.getProperty(Elements, ""));}

	public void setProperties(PropertyList properties) {this.properties = properties;}
	public PropertyList getProperties() {return properties;}

	public String toString() {
		return getName();
	}

	/**
	 * Static, so a single display is shared by every FileGroup; displayText does nothing until one
	 * is set.
	 */
	static TextDisplayable displayer;

	public static void setTextDisplay(TextDisplayable td) {
		displayer = td;
	}

	public static void displayText(String text) {
		if (displayer != null) {
			displayer.displayText(text);
		}
	}

	public FileGroup() {
		this(new PropertyList());
	}

	public FileGroup(PropertyList props) {
		properties = props;
	}

	public FileGroup(String name, String description, Vector elements) {
		properties = new PropertyList();

		setName(name);
		setDescription(description);
		setElements(elements);
	}
}
