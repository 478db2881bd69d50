package com.valbeza.net;

/**
 * The inside of a "<!...>" comment or doctype, without the "<!" and ">".
 */
public class HtmlComment {
	String text;

	public String toString() {
		// Puts the delimiters back: the text "-- x --" gives "<!-- x -->".
		return "<!" + text + ">";
	}

	public HtmlComment(String text) {
		this.text = text;
	}
}
