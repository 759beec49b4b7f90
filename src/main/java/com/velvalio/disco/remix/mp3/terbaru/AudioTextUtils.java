/*
 * Static helpers for the share texts: the theme's accent colour through ThemeUtils, and the app
 * label as the fallback share name.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.content.Context;

/**
 * Texts the screens share a track with.
 */
public class AudioTextUtils {
	/** The theme's accent colour, kept by a screen for its share texts. */
	public static int getAccentColor(Context context) {
		return ThemeUtils.resolveColor(context, R.attr.colorAccent);
	}

	/** The name shared when there is no track to name: the app's. */
	public static String getShareName(Context context, int accentColor) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
