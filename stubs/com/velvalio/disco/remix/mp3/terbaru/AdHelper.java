package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * STAND-IN for the ad service, which is not rebuilt here: the screens call it as they would call
 * the ad service, and no ad is shown.
 */
public class AdHelper {
	/** Would load the content ad into the layout; shows none. */
	public static void loadAd(Activity activity, LinearLayout layout) {
	}

	/** Would refresh the ads when a screen restarts. */
	public static void refresh() {
	}
}
