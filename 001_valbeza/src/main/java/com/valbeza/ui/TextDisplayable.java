package com.valbeza.ui;

/**
 * Anything that can show a line of progress text (the file being unpacked, a status).
 */
public interface TextDisplayable {
	/**
	 * Each call gives the latest line of progress text.
	 */
	public void displayText(String text);
}
