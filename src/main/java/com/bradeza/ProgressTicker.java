package com.bradeza;

import android.os.Handler;

/**
 * Runs a blink step every interval while running; Audio44801 starts and stops it.
 */
final class ProgressTicker {
	final Handler handler = new Handler();
	final long interval = 500L;
	boolean running;
	final Runnable runnable;

	ProgressTicker(final Runnable blink) {
		runnable = new Runnable() {
			@Override
			public void run() {
				blink.run();
				if (running) {
					handler.postDelayed(this, interval);
				}
			}
		};
	}
}
