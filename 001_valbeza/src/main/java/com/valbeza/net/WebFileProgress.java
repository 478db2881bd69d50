package com.valbeza.net;

import java.net.URL;

/**
 * Listener that WebFile tells how a transfer is going.
 */
public interface WebFileProgress {
	/** The url being fetched. */
	public void setUrl(URL url);

	/** The size the server announced, or the final count once received. */
	public void setTotalBytes(long total);

	/** Bytes received so far. */
	public void setBytesReceived(long bytes);

	public void setDone(boolean done);
}
