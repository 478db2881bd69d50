/*
 * Holds the name, text and href of an HTML anchor, each starting as "". Its three fields can be
 * copied into and out of a PropertyList under the keys declared here.
 */
package com.valbeza.net;

import com.valbeza.util.PropertyList;

public class HtmlAnchor {
	public final String Name = "name";
	public final String Text = "text";
	public final String HRef = "href";

	String name = "";
	String text = "";
	String href = "";

	public void setName(String anchorName) {
		name = anchorName;
	}
	public String getName() {
		return name;
	}

	public void setText(String anchorText) {	// anchor text
		text = anchorText;
	}
	public String getText() {
		return text;
	}

	public void setHref(String anchorHref) {
		href = anchorHref;
	}
	public String getHref() {
		return href;
	}

	/**
	 * Shows the anchor text, or the href when the text is empty.
	 */
	public String toString() {
		String s;
		if (text.length() > 0) {
			s = text;
		} else {
			s = href;
		}
		return s;
	}

	/**
	 * Builds a new PropertyList on each call, using the same keys that fromPropertyList reads.
	 */
	public PropertyList toPropertyList() {
		PropertyList pl = new PropertyList();
		pl.setProperty(Name, name);
		pl.setProperty(Text, text);
		pl.setProperty(HRef, href);
		return pl;
	}

	public void fromPropertyList(PropertyList pl) {
		name = pl.getProperty(Name);
		text = pl.getProperty(Text);
		href = pl.getProperty(HRef);
	}
}
