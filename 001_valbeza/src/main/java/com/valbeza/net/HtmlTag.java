package com.valbeza.net;

import java.util.Vector;

/**
 * A tag as scanned: its name ("a", "/a", "img", ...) and its attributes. WebFile also keeps the
 * HTTP response header as a tag named "httpHeader". Names compare without regard to case.
 */
public class HtmlTag {
	String name;
	Vector avPairs; // of HtmlAvPair; null when the tag has no attributes

	public boolean nameIs(String tagName) {
		return name.equalsIgnoreCase(tagName);
	}

	/**
	 * The first attribute with this name, or null.
	 */
	public HtmlAvPair getAvPair(String attribute) {
		// A null list means the tag has no attributes, and the lookup returns null.
		if (avPairs != null) {
			for (int i = 0; i < avPairs.size(); i++) {
				HtmlAvPair pair = (HtmlAvPair) avPairs.elementAt(i);
				// Attribute names match without regard to case. With duplicate names, the first
				// one wins.
				if (pair.attribute.equalsIgnoreCase(attribute))
					return pair;
			}
		}
		return null;
	}

	public String toString() {
		StringBuffer s = new StringBuffer("<");
		// Rebuilt with single spaces between attributes: "img" with src "a.gif" gives "<img
		// src=\"a.gif\">". The original spacing is not kept.
		s.append(name);
		if (avPairs != null) {
			for (int i = 0; i < avPairs.size(); i++) {
				s.append(' ');
				s.append(avPairs.elementAt(i));
			}
		}
		s.append('>');
		return s.toString();
	}

	public HtmlTag(String name, Vector avPairs) {
		this.name = name;
		this.avPairs = avPairs;
	}
}
