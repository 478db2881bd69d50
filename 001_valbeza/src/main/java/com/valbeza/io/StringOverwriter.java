package com.valbeza.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Patches a string in place inside a file, such as a placeholder in an executable. The new text
 * is padded with spaces to the placeholder's length, so the file keeps its size.
 */
public class StringOverwriter {
	String filename;
	String fromString;
	String toString;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFromString(String from) {
		fromString = from;
	}

	public void setToString(String to) {
		toString = to;
	}

	/**
	 * Overwrites every occurrence of the from string.
	 * @return false if the file can't be changed, the from string isn't found or the to string is
	 * longer than it.
	 */
	public boolean change() {
		// ISO-8859-1 gives one byte per character, so the byte lengths equal the string lengths.
		// Characters outside it become '?'.
		byte[] from = fromString.getBytes(StandardCharsets.ISO_8859_1);
		byte[] to = toString.getBytes(StandardCharsets.ISO_8859_1);
		// An empty from string is refused because it would match at every offset.
		if (to.length > from.length || from.length == 0) {
			return false;
		}
		byte[] patch = new byte[from.length];
		for (int i = 0; i < patch.length; i++) {
			// Example: from "XXXXX" and to "abc" give the patch "abc  ".
			patch[i] = i < to.length ? to[i] : (byte)' ';
		}
		boolean changed = false;
		try {
			File file = new File(filename);
			// The whole file is read into memory, with its length cast to int.
			byte[] content = new byte[(int)file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			while (read < content.length) {
				int n = in.read(content, read, content.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();

			RandomAccessFile out = new RandomAccessFile(file, "rw");
			// Matching runs on the bytes read before patching, so written bytes never start a new
			// match.
			for (int i = 0; i + from.length <= read; i++) {
				if (matches(content, i, from)) {
					out.seek(i);
					out.write(patch);
					changed = true;
					// Skips past the match, so "aaaa" with from "aa" is patched at offsets 0 and 2
					// only.
					i += from.length - 1;
				}
			}
			out.close();
		}
		catch (IOException e) {
			// Returns false on an I/O failure, even if some occurrences were already written.
			changed = false;
		}
		return changed;
	}

	static boolean matches(byte[] content, int offset, byte[] from) {
		for (int j = 0; j < from.length; j++) {
			if (content[offset + j] != from[j]) {
				return false;
			}
		}
		return true;
	}
}
