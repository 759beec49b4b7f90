/*
 * Runs every shared job in ScreenJobs against Audio249587, with Audio249587/playlist_3 as the
 * playlist id and asset folder.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the third screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio249587Test extends ScreenJobs {
	@Override
	protected Class<? extends Activity> screen() {
		return Audio249587.class;
	}

	@Override
	protected String playlistId() {
		return "Audio249587/playlist_3";
	}
}
