/*
 * Downloads a list of files, relative to a base URL, into a directory on a background thread and
 * skips files whose server last-modified value has not changed. The list comes from setUrl,
 * setUrlVector or a remote text file. run resolves the base URL, passes the list to getFiles, and
 * then retries failed names through redoDownloads. Last-modified values are kept per URL in
 * install.lm inside the directory. Text files are rewritten with platform line endings. Progress
 * goes to an optional DownloaderStatus, and messages go to two static logs shared by all
 * instances.
 */
package com.valbeza.net;

import com.valbeza.io.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Downloader implements Runnable {

	/**
	 * Static, so one error log serves every Downloader.
	 */
	public static void setErrorLog(Log log) {
		errorLog = log;
	}

	public void setUrlVector(Vector urls) {
		urlList = urls;
	}

	/**
	 * The URL also becomes the default base, and resolving an absolute URL against itself gives
	 * the same URL.
	 */
	public void setUrl(String urlName) {		// must be a complete url
		urlList = new Vector();
		urlList.addElement(urlName);
		defaultBaseUrl = urlName;
	}

	public void setUrlVectorFromUrl (String urlVectorUrl) {
		if (downloaderStatus != null) {
			downloaderStatus.setFilename(urlVectorUrl);
			downloaderStatus.setTotalFileCount(0);
			downloaderStatus.setFileIndex(0);
		}
		urlList = getUrlAsVectorOfStrings(urlVectorUrl);
		defaultBaseUrl = urlVectorUrl;
	}

	public void setDownloaderStatus(DownloaderStatus s) {
		downloaderStatus = s;
	}

	public void setBaseUrl(URL baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Returns at once; callers poll isDownloading or watch the DownloaderStatus, and can stop the
	 * work with userCanceled.
	 */
	public void startDownload() {
		new Thread(this).start();
	}

	/**
	 * Needs directory and urlList set first. If the default base URL is bad, baseUrl stays null
	 * and getFiles then needs each name to be a full URL.
	 */
	public void run() {
		downloading = true;
		if (directory != null) {
			if (urlList != null) {
				if (baseUrl == null) {
					try {
						baseUrl = new URL(defaultBaseUrl);
					} catch (Exception ex) {
						logError("Bad url: " + defaultBaseUrl);
					}
				}
				getFiles(directory, urlList);
				redoDownloads();
			} else {
				logError("No files to download");
			}
		} else {
			logError("No destination directory for download");
		}
		downloading = false;
	}

	/**
	 * A failure on one entry is logged and the loop moves on; last-modified values load before the
	 * loop and are saved after it, even if the run is canceled.
	 */
	void getFiles(File dir, Vector list) {
		if (downloaderStatus != null) {
			downloaderStatus.setTotalFileCount(list.size());
		}

		dir.mkdirs();

		Enumeration e = list.elements();
		Hashtable lmTable = getLastModifiedTable(dir);
		int fileIndex = 0;
		// Cancellation is checked only between files, so a file already in progress finishes.
		while (e.hasMoreElements() && !userCanceled) {
			String filename = (String) e.nextElement();

			try {
				int bufferSize = 50000;

				URL url;
				if (baseUrl != null) {
					url = new URL(baseUrl, filename);
				} else {
					url = new URL(filename);
				}
				File toFile = new File(dir, filename.replace('/', File.separatorChar));
				// Names containing ".." that would escape dir are rejected through the per-entry
				// catch.
				if (!isWithinDirectory(dir, toFile)) {
					throw new IOException("File is outside download directory: " + filename);
				}
				if (toFile.getParent() != null) {
					new File(toFile.getParent()).mkdirs();
				}
				// The index counts skipped entries too, so it stays in step with the total set
				// above.
				fileIndex++;
				// The list may name install.lm itself; downloading it would overwrite the table
				// that is about to be saved.
				if (!LastModifiedFilename.equalsIgnoreCase(toFile.getName())) {
					if (downloaderStatus != null) {
						downloaderStatus.setFilename(toFile.getName());
						downloaderStatus.setFileIndex(fileIndex);
					}
					getFile(url, toFile, lmTable, filename);
				} else {
					if (downloaderStatus != null) {
						downloaderStatus.setFilename("Skipped " + toFile.getName());
						downloaderStatus.setFileIndex(fileIndex);
					}
				}
			} catch (Exception ex) {
				log(ex);
			}
		}

		if (downloaderStatus != null) {
			downloaderStatus.setDone(true);
		}
		// After the file loop ends, the whole table is written back, including entries carried
		// over from earlier runs.
		setLastModifiedTable(dir, lmTable);
	}

	/**
	 * Same containment rule as in FileDownloader, but dir must not be null here.
	 */
	private static boolean isWithinDirectory(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	final String LastModifiedFilename = "install.lm";

	/**
	 * The file alternates lines, a URL and then its last-modified value; a trailing URL with no
	 * value line is ignored.
	 */
	Hashtable getLastModifiedTable(File dir) {
		Hashtable lmTable = new Hashtable();

		try {
			File lmFile = new File(dir, LastModifiedFilename);
			if (lmFile.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(lmFile));
				String url = reader.readLine();
				String lm = reader.readLine();
				while (url != null && lm != null) {
					lmTable.put(url, lm);
					url = reader.readLine();
					lm = reader.readLine();
				}
				reader.close();
			}
		} catch (Exception ex) {
			log(ex);
		}

		return lmTable;
	}

	/**
	 * Rewrites the whole file. Hashtable key order is unspecified, so the line order can change
	 * between runs.
	 */
	void setLastModifiedTable(File dir, Hashtable table) {
		try {
			File lmFile = new File(dir, LastModifiedFilename);
			PrintWriter writer = new PrintWriter(new FileWriter(lmFile));
			for (Enumeration e = table.keys(); e.hasMoreElements();) {
				String url = (String) e.nextElement();
				writer.println(url);
				writer.println((String)table.get(url));
			}
			writer.close();
		} catch (Exception ex) {
			log(ex);
		}
	}

	/**
	 * The header request comes first, and the body is fetched only when the last-modified string
	 * differs from the stored one or none is stored. A failed fetch or header request queues the
	 * original name, not the URL, so the retry resolves it against the base again.
	 */
	void getFile(URL fileUrl, File toFile, Hashtable lmTable, String filename) {
		WebFile f = new WebFile();

		f.getHeader(fileUrl.toString());

		if (f.isOk()) {
			boolean upToDate = false;

			String currentLastModified = (String) lmTable.get(fileUrl.toString());
			if (currentLastModified != null && f.getLastModified().equals(currentLastModified)) {
				upToDate = true;
			}

			if (!upToDate) {
				log("Getting " + toFile.getName() + " from " + fileUrl.toString());
				f.getFile(fileUrl.toString(), toFile);
				if (f.isOk()) {
					try {
						if (isText(toFile)) {
							convertText(toFile);
						}
						// The table is updated only after a successful save, so a failed write is
						// tried again on the next run.
						lmTable.put(fileUrl.toString(), f.getLastModified());
						logSaved(fileUrl, toFile.getPath());
					} catch (IOException ioe) {
						logError("Unable to write to disk: " + fileUrl.toString());
					}
				} else {
					reDownloads.addElement(filename);
					log(fileUrl.toString() + ": Unable to get file. Rescheduled.");
				}
			} else {
				log(toFile.getPath() + " is up to date");
			}
		} else if (f.isTimedOut()) {
			reDownloads.addElement(filename);
			log(fileUrl.toString() + ": Timed out. Rescheduled.");
		} else {
			reDownloads.addElement(filename);
			log(fileUrl.toString() + ": Unable to get page. Rescheduled.");
		}
	}

	Vector reDownloads = new Vector();

	/**
	 * attempts starts at 5 and is pre-decremented, giving passes at 4, 3, 2, 1 and 0: at most
	 * five. Swapping in a new Vector lets getFiles queue fresh failures while the old list is
	 * being walked.
	 */
	void redoDownloads() {
		int attempts = 5;
		while (!userCanceled && --attempts >= 0 && !reDownloads.isEmpty()) {
			Vector list = reDownloads;
			reDownloads = new Vector();
			getFiles(directory, list);
		}

		if (!reDownloads.isEmpty()) {
			logError("After many retries still unable to complete download.");
		}
	}

	/**
	 * Any byte with its high bit set reads as negative in Java and marks the file as binary. The
	 * unread part of the buffer stays zero and passes, so a short file is judged only on the bytes
	 * it has.
	 */
	boolean isText(File target) {
		int sampleSize = 2000;
		int ascii = 127;
		byte[] data = new byte[sampleSize];
		boolean text = false;
		try {
			FileInputStream fis = new FileInputStream(target);
			fis.read(data, 0, sampleSize);
			fis.close();
			int n = 0;
			text = true;
			while (text && n < sampleSize && n < data.length) {
				if (data[n] < 0 || data[n] > ascii) {
					text = false;
				}
				n++;
			}
		} catch (Exception ex) {
			logError("Unable to test file for text " + target.getPath() + ": " + ex);
			text = false;
		}
		return text;
	}

	/**
	 * Moves the file to a temporary name in the same directory and then copies it back, dropping
	 * every CR and writing each LF as the platform line separator: "a\r\nb" becomes "a",
	 * separator, "b". A failed rename throws, and getFile reports that as a write failure.
	 */
	void convertText(File target) throws IOException {
		final String TempFilename = "qzsaveqz";
		final int CarriageReturn = 13;
		final int LineFeed = 10;

		String targetPath = target.getPath();
		String targetParent = target.getParent();

		File oldFile;
		if (targetParent == null) {
			oldFile = new File(TempFilename);
		} else {
			oldFile = new File(targetParent, TempFilename);
		}

		if (!target.renameTo(oldFile)) {
			throw new IOException("Unable to rename " + targetPath + " to " + oldFile.getPath());
		}

		File newFile = new File(targetPath);
		InputStreamReader in =  new FileReader(oldFile);
		FileWriter out = new FileWriter(newFile);
		int n = in.read();
		while (n >= 0) {
			if (n != CarriageReturn) {
				if (n == LineFeed) {
					out.write(System.getProperty("line.separator"));
				} else {
					out.write(n);
				}
			}
			n = in.read();
		}

		out.close();
		in.close();
		oldFile.delete();
	}

	/**
	 * StringTokenizer treats CR and LF as delimiters and skips runs of them, so blank lines
	 * vanish. On failure, an empty Vector is returned.
	 */
	public static Vector getUrlAsVectorOfStrings(String url) {
		Vector vos = new Vector();

		String s = getUrlAsString(url);
		if (s != null) {
			StringTokenizer st = new StringTokenizer(s, "\r\n");
			while (st.hasMoreTokens()) {
				vos.addElement(new String(st.nextToken()));
			}
		} else {
			logError("Unable to load " + url);
		}
		return vos;
	}

	/**
	 * Reads exactly the announced content length and decodes it as ISO-8859-1. An unknown host or
	 * missing file returns null without logging; other errors are logged and also give null.
	 */
	public static String getUrlAsString(String url) {
		String s = null;
		try {
			URL theUrl = new URL(url);
			URLConnection urlConnection = theUrl.openConnection();
			InputStream in = urlConnection.getInputStream();

			int length = urlConnection.getContentLength();
			byte[] data = new byte[length];
			int nread = 0;

			int count = in.read(data, nread, length);
			// read can return fewer bytes than asked, so the loop continues until all bytes are
			// read or the stream ends.
			while (count >= 0 && length > 0) {
				nread += count;
				length -= count;
				if (length > 0) {
					count = in.read(data, nread, length);
				}
			}

			s = new String(data, "8859_1");
			in.close();
		} catch (UnknownHostException e) {
			// not an error
			s = null;
		} catch (FileNotFoundException e) {
			// not an error
			s = null;
		} catch (Exception ex) {
			logError(ex);
		}
		return s;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void userCanceled() {
		userCanceled = true;
	}

	static Log errorLog;
	static Log log;

	URL baseUrl;
	File directory;
	Vector urlList;
	DownloaderStatus downloaderStatus;
	String defaultBaseUrl;

	boolean downloading;
	boolean userCanceled;

	/**
	 * Error text also goes to the regular log and the console, while log(Exception) also writes to
	 * the error log.
	 */
	static void logError(String s) {
		if (errorLog != null) {
			errorLog.write(s);
		}
		log(s);
		System.out.println(s);
	}
	static void logError(Exception e) {
		if (errorLog != null) {
			errorLog.write(e);
		}
		System.out.println(e);
		e.printStackTrace();
	}
	static void logError(String s, Exception e) {
		logError(s);
		logError(e);
	}

	static void log(String s) {
		if (log != null) {
			log.write(s);
		}
		System.out.println(s);
	}
	static void log(Exception e) {
		logError(e);
		if (log != null) {
			log.write(e);
		}
		System.out.println(e);
		e.printStackTrace();
	}
	static void log(String s, Exception e) {
		logError(s, e);
		log(s);
		log(e);
	}
	void logSaved(URL url, String savedTo) {
		log(url.toString() + ": Saved as " + savedTo);
	}

	/**
	 * log is static, so each new Downloader replaces the log used by all instances.
	 */
	public Downloader(File toDirectory) {
		directory = toDirectory;
		log = new Log("downloader");
	}
}
