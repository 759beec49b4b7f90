/*
 * Runs every shared job in ScreenJobs against Audio249594, with Audio249594/playlist_6 as the
 * playlist id and asset folder.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the screen Audio249594. */
@RunWith(RobolectricTestRunner.class)
public class Audio249594Test extends ScreenJobs {
	@Override
	protected Class<? extends Activity> screen() {
		return Audio249594.class;
	}

	@Override
	protected String playlistId() {
		return "Audio249594/playlist_6";
	}
}
