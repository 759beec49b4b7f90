/*
 * Repeats a given Runnable on the main thread every 500 ms between start and stop, through a
 * self-reposting loop on a main-looper Handler.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the UI thread twice a second until stopped; the screens blink their time label
 * with it while paused.
 */
public class BlinkController {
	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	/**
	 * Reposts itself after each tick, so the tick keeps running until stop removes it.
	 */
	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			BlinkController.this.tick.run();
			BlinkController.this.handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	public BlinkController(Runnable tick) {
		this.tick = tick;
	}

	public void start() {
		// Removing first means a second start restarts the one loop instead of running two.
		this.handler.removeCallbacks(this.loop);
		this.handler.post(this.loop);
	}

	public void stop() {
		this.handler.removeCallbacks(this.loop);
	}
}
