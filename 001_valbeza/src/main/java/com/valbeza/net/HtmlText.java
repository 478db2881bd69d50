package com.valbeza.net;

/**
 * Text found between tags.
 */
public class HtmlText {
	String text;

	public String toString() {
		// Returned as stored, without escaping.
		return text;
	}

	public HtmlText(String text) {
		this.text = text;
	}
}
