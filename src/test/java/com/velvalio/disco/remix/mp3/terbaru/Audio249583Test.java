/*
 * Runs every shared job in ScreenJobs against Audio249583. Its playlist id,
 * Audio249583/playlist_1, also names the asset folder that the jobs open.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the first screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio249583Test extends ScreenJobs {
	@Override
	protected Class<? extends Activity> screen() {
		return Audio249583.class;
	}

	@Override
	protected String playlistId() {
		return "Audio249583/playlist_1";
	}
}
