/*
 * Runs the shared ScreenJobs against Audio249593, using Audio249593/playlist_5. It turns off the
 * tag check, so track info must show the item's resource texts.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the screen Audio249593. */
@RunWith(RobolectricTestRunner.class)
public class Audio249593Test extends ScreenJobs {
	@Override
	protected Class<? extends Activity> screen() {
		return Audio249593.class;
	}

	@Override
	protected String playlistId() {
		return "Audio249593/playlist_5";
	}

	/** Its track info always clears artist, album and year and shows the item's own texts. */
	@Override
	protected boolean showsAssetTags() {
		return false;
	}
}
