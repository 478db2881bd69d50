package com.valbeza.net;

/**
 * One attribute of a tag (or one HTTP header line): its name, its value (null when the attribute
 * has none) and whether the value was quoted.
 */
public class HtmlAvPair {
	String attribute;
	String value;
	boolean quoted;

	public String getValue() {
		return value;
	}

	public String toString() {
		// Three forms: "checked", "width=10" and "alt=\"a b\"". The value is written as stored,
		// without escaping.
		if (value == null)
			return attribute;
		if (quoted)
			return attribute + "=\"" + value + "\"";
		return attribute + "=" + value;
	}

	public HtmlAvPair(String attribute, String value, boolean quoted) {
		this.attribute = attribute;
		this.value = value;
		this.quoted = quoted;
	}
}
