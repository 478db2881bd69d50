package com.valbeza.JExpress;

import com.valbeza.io.Log;

/**
 * Writes one line to the installer's status log ("status.log").
 */
public class JExpressStatusLog implements JExpressConstants {
	static Log statusLog;

	public JExpressStatusLog(String line) {
		// Locking on the class guards the lazily created shared log and keeps lines from different
		// threads whole.
		synchronized (JExpressStatusLog.class) {
			if (statusLog == null) {
				statusLog = new Log("status");
			}
			statusLog.write(line);
			statusLog.flush();
		}
	}
}
