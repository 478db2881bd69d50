package com.valbeza.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads a text file with its line endings ("\r\n", "\r" or "\n") turned into this system's line
 * separator. Other streams pass through unchanged.
 */
public class LineEndingInputFilter extends FilterInputStream {
	/**
	 * Until setTextExtensions is called, only ".txt" files are converted.
	 */
	static Vector textExtensions = parseExtensions("txt");

	/**
	 * This is "\r\n" on Windows and "\n" elsewhere, encoded in the platform's default charset.
	 */
	static final byte[] lineSeparator = System.getProperty("line.separator", "\n").getBytes();

	boolean convert;
	byte[] pending = new byte[0];
	int pendingIndex;
	/**
	 * -2 means no byte is held. -1 is a real held value, end of stream, and must be returned next.
	 */
	int lookahead = -2;

	/**
	 * Sets which files are text: extensions separated by spaces, commas or semicolons, with or
	 * without a leading "*." or ".".
	 */
	public static void setTextExtensions(String extensions) {
		textExtensions = parseExtensions(extensions);
	}

	static Vector parseExtensions(String extensions) {
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(extensions, " ,;\t");
		while (st.hasMoreTokens()) {
			String ext = st.nextToken();
			// Keeps what follows the last dot: "*.TXT" gives "txt" and ".cfg" gives "cfg". A bare
			// "*" is dropped.
			ext = ext.substring(ext.lastIndexOf('.') + 1).toLowerCase();
			if (ext.length() > 0 && !ext.equals("*")) {
				v.addElement(ext);
			}
		}
		return v;
	}

	static boolean isTextFile(String filename) {
		int dot = filename.lastIndexOf('.');
		// A name with no dot, such as "README", is never converted.
		return dot >= 0 && textExtensions.contains(filename.substring(dot + 1).toLowerCase());
	}

	public int read() throws IOException {
		if (pendingIndex < pending.length) {
			return pending[pendingIndex++] & 0xff;
		}
		int c = nextByte();
		if (!convert || (c != '\r' && c != '\n')) {
			return c;
		}
		if (c == '\r') {
			// A byte other than '\n' after '\r', including end of stream, is held for the next
			// read. So "\r\n" gives one separator and "\r\r" gives two.
			int next = nextByte();
			if (next != '\n') {
				lookahead = next;
			}
		}
		// The first separator byte is returned now and the rest are served from pending on later
		// calls.
		pending = lineSeparator;
		pendingIndex = 1;
		return pending[0] & 0xff;
	}

	int nextByte() throws IOException {
		int c = lookahead;
		if (c == -2) {
			return in.read();
		}
		lookahead = -2;
		return c;
	}

	/** Returns at least one byte, then what is ready without blocking. */
	public int read(byte[] b, int off, int len) throws IOException {
		if (!convert) {
			return in.read(b, off, len);
		}
		if (len == 0) {
			return 0;
		}
		int n = 0;
		do {
			int c = read();
			if (c < 0) {
				break;
			}
			b[off + n++] = (byte)c;
		} while (n < len && (pendingIndex < pending.length || lookahead >= 0 || in.available() > 0));
		// Returns -1 only when the end is reached before any byte.
		return n == 0 ? -1 : n;
	}

	public long skip(long n) throws IOException {
		long skipped = 0;
		// Counts converted bytes, not source bytes.
		while (skipped < n && read() >= 0) {
			skipped++;
		}
		return skipped;
	}

	public boolean markSupported() {
		// pending and lookahead can't be rewound, so mark is not offered.
		return false;
	}

	/** Converts when the file name has one of the text extensions. */
	public LineEndingInputFilter(String filename, InputStream in) {
		this(in, isTextFile(filename));
	}

	/** @param isText whether to convert line endings */
	public LineEndingInputFilter(InputStream in, boolean isText) {
		super(in);
		convert = isText;
	}
}
