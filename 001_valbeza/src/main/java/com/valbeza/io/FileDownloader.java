/*
 * Downloads one file, named relative to a base URL, into a local directory while showing progress
 * in the inherited FileProgressUI window. getFile resolves the URL, opens the connection, checks
 * that the target stays inside the directory, and then streams the file in 50000-byte chunks while
 * updating the bar and status text. Failures are never thrown to the caller; they are stored with
 * setError, and unknown-host or no-route failures also set firewallError. JarInstaller later reads
 * these through isOk, getError and isFirewallError.
 */
package com.valbeza.io;

import com.valbeza.ui.FileProgressUI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class FileDownloader extends FileProgressUI {
	/**
	 * Hides the window and clears the inherited ok flag, so a caller checking isOk afterwards sees
	 * a failure.
	 */
	protected void userCanceled() {
		if (thread != null) {
			thread.stop();
		}
		this.setVisible(false);
		ok = false;
	}

	boolean dialogEnabled;

	public void setDialogEnabled(boolean is) {
		dialogEnabled = is;
	}
	public boolean isDialogEnabled() {
		return dialogEnabled;
	}

	Thread thread;

	String filename;
	String baseUrlName;
	File dir;

	public void getFile(String file, String url, File directory) {

		filename = file;
		baseUrlName = url;
		dir = directory;

		File destfile = null;
		InputStream remoteFile = null;
		FileOutputStream destFile = null;

		try {
			int bufferSize = 50000;
			int K = 1024;

			URL baseUrl = new URL(baseUrlName);
			URL fileUrl = new URL(baseUrl, filename);

            if (dialogEnabled) {
                // The dialog is shown only for non-file URLs and only if it is not already
                // visible, so local copies run without a window.
                if (!this.isVisible() && !"file".equals(fileUrl.getProtocol())) {
                    this.setVisible(true);
                }
			}

			// The URL path uses '/', so it is converted to the local separator to build the
			// destination path.
			String fname = filename.replace('/', File.separatorChar);

			setStatus("Connecting to " + fileUrl.getHost());

			URLConnection urlConnection = fileUrl.openConnection();

			urlConnection.connect();

			remoteFile = urlConnection.getInputStream();

			destfile = new File(dir, fname);
			// Canonical paths resolve "..", so an entry such as "../x" that would land outside dir
			// is rejected before anything is written.
			if (!isWithinDirectory(dir, destfile)) {
				remoteFile.close();
				throw new IOException("File is outside download directory: " + fname);
			}

			String destdirname = destfile.getParent();
			if (destdirname != null) {
				new File(destdirname).mkdirs();
			}

			destFile = new FileOutputStream(destfile);

			// The content length is -1 when the server does not send it; the loop then reports
			// only kilobytes, with no percentage.
			int fileLength = urlConnection.getContentLength();

			byte[] bytes = new byte[bufferSize];
			int totalBytesRead = 0;
			int percentDone = 0;

			int bytesRead = remoteFile.read(bytes);
			while (bytesRead > 0) {
				totalBytesRead += bytesRead;
				if (fileLength > 0) {
					// The float division avoids integer truncation: 25000 of 100000 bytes gives
					// 25, where int division would give 0.
					percentDone = (int) (((float)totalBytesRead / (float)fileLength) * 100);
					if (percentDone < 0) {
						percentDone = 1;
					}
					setProgressBar(percentDone);
					setStatus(fname + ": " +
								String.valueOf(totalBytesRead/K) + "K bytes: "
								+ String.valueOf(percentDone) + "%");
				} else {
					setStatus(fname + ": " + String.valueOf(totalBytesRead/K) + "K bytes");
				}
				destFile.write(bytes, 0, bytesRead);
				bytesRead = remoteFile.read(bytes);

				Thread.yield();
			}

			// Closing here covers the normal path; the finally block closes whatever an exception
			// left open.
			destFile.close();
			remoteFile.close();

			setProgressBar(100);
			setStatus(fname + ": " + "100%");

            if (dialogEnabled) {
                if (this.isVisible()) {
                    this.setVisible(false);
                }
			}
		}
		catch (FileNotFoundException ex) {
			setError(ex);
		}
		catch (UnknownHostException e) {
			setError(e);
			firewallError = true;
		}
		catch (NoRouteToHostException e) {
			setError(e);
			firewallError = true;
		}
		catch (Exception e) {
			setError(e);
		}
		finally {
			try {
				if (destFile != null) {
					destFile.close();
				}
				if (remoteFile != null) {
					remoteFile.close();
				}
			}
			catch (IOException e) {
			}
		}
	}

	public Thread getThread() {
		return thread;
	}

	/**
	 * A null dir means the current directory. The trailing separator in prefix stops base "/a/b"
	 * from accepting "/a/bc/f".
	 */
	private static boolean isWithinDirectory(File dir, File f) throws IOException {
		String base = (dir != null ? dir : new File("")).getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Starts in the ok state with the dialog enabled, so the progress window can appear.
	 */
	public FileDownloader() {
		ok = true;
		dialogEnabled = true;
		setTitle("Downloading...");
	}
}
