package com.valbeza.ui;

import javax.swing.JProgressBar;

/**
 * Keeps a progress bar moving while work of unknown length goes on: between start() and stop()
 * a thread of its own steps the bar from its minimum to its maximum and round again.
 */
public class AutoProgressBar implements Runnable {
	static final int Steps = 20;
	static final long Delay = 100; // milliseconds between steps

	JProgressBar bar;
	Thread thread;
	volatile boolean running;

	public void run() {
		int min = bar.getMinimum();
		int range = bar.getMaximum() - min;
		// The step is at least 1, so a range smaller than Steps still moves. A range of 100 moves
		// in steps of 5.
		int step = Math.max(1, range / Steps);
		int value = 0;
		while (running) {
			// Queued onto the event thread, since this runs on the bar's own thread.
			UiUtilities.update(bar, min + value);
			// Wrapping at range + 1 lets the maximum itself be shown. After it the value wraps:
			// with range 100 and step 5, 100 is followed by 4.
			value = (value + step) % (range + 1);
			try {
				Thread.sleep(Delay);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Starts the animation; does nothing if it is already running.
	 */
	public synchronized void start() {
		if (thread == null) {
			running = true;
			thread = new Thread(this, "AutoProgressBar");
			// A daemon thread never keeps the VM alive.
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Stops the animation and waits for its thread, so a value set afterwards is not overwritten.
	 */
	public synchronized void stop() {
		if (thread != null) {
			running = false;
			// The interrupt cuts the sleep short, so stop waits for at most one update rather than
			// a full Delay.
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			thread = null;
		}
	}

	public AutoProgressBar(JProgressBar bar) {
		this.bar = bar;
	}
}
