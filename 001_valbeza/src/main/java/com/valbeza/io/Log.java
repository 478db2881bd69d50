package com.valbeza.io;

import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A named log file: Log("errors") writes "errors.log", appending to what is already there.
 * The file is opened on the first line written, so a log that is never written leaves no file.
 */
public class Log {
	/**
	 * Both settings are static and apply to every log.
	 */
	static boolean alwaysFlush = true;
	/**
	 * Read only in the constructor, so logs created earlier keep their place.
	 */
	static boolean useTempDirectory = false;

	File file;
	PrintWriter writer;
	boolean logging = true;
	TextDisplayable statusDisplay;

	/** When true, every line is flushed to disk as it is written. */
	public static void setAlwaysFlush(boolean flush) {
		alwaysFlush = flush;
	}

	/** When true, logs created afterwards go in TempFiles' default directory. */
	public static void setUseTempDirectory(boolean use) {
		useTempDirectory = use;
	}

	/** Switches writing on or off. Switching off closes the file; switching on reopens it for appending. */
	public synchronized void setLogging(boolean on) {
		if (!on) {
			// The next write after logging is switched back on reopens the file in append mode.
			close();
		}
		logging = on;
	}

	/** Closes the file and stops writing. */
	public synchronized void stopLogging() {
		setLogging(false);
	}

	/** Each line written is also shown on the display. */
	public synchronized void setStatusDisplay(TextDisplayable display) {
		statusDisplay = display;
	}

	public synchronized void write(String message) {
		// The display gets every line, even while logging is off or the file can't be opened.
		if (statusDisplay != null) {
			statusDisplay.displayText(message);
		}
		if (logging && open()) {
			writer.println(message);
			if (alwaysFlush) {
				writer.flush();
			}
		}
	}

	/** Writes the exception and its stack trace. */
	public synchronized void write(Throwable e) {
		if (statusDisplay != null) {
			statusDisplay.displayText(e.toString());
		}
		if (logging && open()) {
			e.printStackTrace(writer);
			if (alwaysFlush) {
				writer.flush();
			}
		}
	}

	public synchronized void flush() {
		if (writer != null) {
			writer.flush();
		}
	}

	boolean open() {
		if (writer == null) {
			try {
				// Append mode keeps the lines of earlier runs. A failed open leaves writer null,
				// and the open is tried again on the next write.
				writer = new PrintWriter(new FileWriter(file.getPath(), true));
			}
			catch (IOException e) {
				// Nowhere to write: the line is dropped.
			}
		}
		return writer != null;
	}

	void close() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	public Log(String name) {
		String filename = name + ".log";
		if (useTempDirectory) {
			// With no default directory set, this resolves against the working directory.
			file = TempFiles.getFile(filename);
		}
		else {
			file = new File(filename);
		}
	}
}
