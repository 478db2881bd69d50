package com.valbeza.net;

/**
 * Thrown by WebFile when a request has taken longer than its maximum wait.
 */
public class HTTPTimeoutException extends Exception {
	/**
	 * Checked, so callers of WebFile must handle or declare it.
	 */
	public HTTPTimeoutException(String message) {
		super(message);
	}
}
