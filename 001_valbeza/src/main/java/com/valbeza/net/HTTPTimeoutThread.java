/*
 * Watchdog thread that starts itself in its constructor, sleeps in one-second steps until the
 * clock passes the deadline, then sets timedOut and closes the socket so that blocked I/O on it
 * fails. The loop ends only at the deadline, so the thread runs that long even after the request
 * has finished.
 */
package com.valbeza.net;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

class HTTPTimeoutThread extends Thread {
	final long OneSecond = 1000;

	public void run() {
		boolean timeOut = false;
		long now = new Date().getTime();
		while (!timeOut) {
			try {Thread.sleep(OneSecond);} catch (InterruptedException ex) {}
			timeOut = (new Date().getTime() > timeOutTime);
			Thread.yield();
		}
		if (timeOut) {
			timedOut = true;
			try {
				socket.close();
			} catch (IOException ex) {
			}
		}
	}

	Socket socket;
	long timeOutTime;
	boolean timedOut;

	public boolean isTimedOut() {
		return timedOut;
	}

	/**
	 * theTimeOutTime is an absolute time in milliseconds since the epoch, compared against
	 * Date.getTime.
	 */
	HTTPTimeoutThread(Socket theSocket, long theTimeOutTime) {
		socket = theSocket;
		timeOutTime = theTimeOutTime;
		start();
	}
}
