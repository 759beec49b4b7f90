/*
 * Formats track positions for display.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import java.util.Locale;

/**
 * Track times as the controls show them.
 */
public class TimeFormat {
	/** "m:ss", e.g. 75000 ms gives "1:15". */
	public static String format(int millis) {
		// Negative times show as 0:00 and part seconds are dropped, e.g. 59999 gives 0:59; minutes
		// never roll into hours, so 3600000 gives 60:00.
		int seconds = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
