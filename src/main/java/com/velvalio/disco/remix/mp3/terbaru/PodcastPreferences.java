/*
 * Always answers PlayerType.STREAM; the context is never read.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.content.Context;

/**
 * The user's player preferences.
 */
public class PodcastPreferences {
	public static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
