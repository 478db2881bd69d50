/*
 * Checks a URL's host against a list of disallowed hosts downloaded from a fixed address, sending
 * download errors to the given log.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.net.Downloader;

import java.net.URL;

public class Dlc {
	final String LicenseViolators = "http://vendor.example/license";

	/**
	 * Returns false when the lowercased host is an exact entry in the list.
	 */
	public boolean ok(URL url) {

		Downloader.setErrorLog(errorLog);

		// the url content is a list of violating hosts
		return !Downloader.getUrlAsVectorOfStrings(LicenseViolators).contains(url.getHost().toLowerCase());
	}


	Dlc(Log errorLog) {
		this.errorLog = errorLog;
	}

	void logError(String text) {
		errorLog.write(text);
	}

	void logError(Exception e) {
		errorLog.write(e);
	}

	void logError(Throwable t) {
		errorLog.write(t.toString());
	}

	void logError(String prefix, Exception e) {
		errorLog.write(prefix);
		errorLog.write(e);
	}

	Log errorLog;

}
