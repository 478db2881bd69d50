package com.valbeza.net;

/**
 * An image tag's source.
 */
public class HtmlImage {
	/**
	 * Empty until setSrc is called, so an unset image prints as an empty string.
	 */
	String src = "";

	public void setSrc(String imageSrc) {
		src = imageSrc;
	}

	public String toString() {
		return src;
	}
}
