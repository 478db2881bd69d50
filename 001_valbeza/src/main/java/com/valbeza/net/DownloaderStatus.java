package com.valbeza.net;

/**
 * Listener that Downloader tells which file of how many it is getting.
 */
public interface DownloaderStatus {
	public void setFilename(String filename);

	/**
	 * The index set by setFileIndex runs from 1 up to this count.
	 */
	public void setTotalFileCount(int totalFileCount);

	/** One-based index of the file being fetched; 0 before the first. */
	public void setFileIndex(int fileIndex);

	public void setDone(boolean done);
}
