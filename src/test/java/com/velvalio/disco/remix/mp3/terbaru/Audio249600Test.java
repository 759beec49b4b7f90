/*
 * Runs the shared ScreenJobs against Audio249600, using Audio249600/playlist_7. It turns off the
 * tag check, so asset info shows resource title and description.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the screen Audio249600. */
@RunWith(RobolectricTestRunner.class)
public class Audio249600Test extends ScreenJobs {
	@Override
	protected Class<? extends Activity> screen() {
		return Audio249600.class;
	}

	@Override
	protected String playlistId() {
		return "Audio249600/playlist_7";
	}

	/** Files and assets show only the item's title and description. */
	@Override
	protected boolean showsAssetTags() {
		return false;
	}
}
