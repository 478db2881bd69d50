package com.valbeza.net;

/**
 * One item of a page in the order WebFile scanned it: a tag, a text or a comment. Exactly one of
 * the three is set.
 */
public class HtmlElement {
	HtmlTag tag;
	HtmlText text;
	HtmlComment comment;

	public String toString() {
		if (tag != null)
			return tag.toString();
		if (text != null)
			return text.toString();
		// Each constructor sets exactly one field, so when neither tag nor text is set, the
		// element is a comment.
		return comment.toString();
	}

	public HtmlElement(HtmlTag tag) {
		this.tag = tag;
	}

	public HtmlElement(HtmlText text) {
		this.text = text;
	}

	public HtmlElement(HtmlComment comment) {
		this.comment = comment;
	}
}
