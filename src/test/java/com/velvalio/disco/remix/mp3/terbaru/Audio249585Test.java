package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the second screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio249585Test extends ScreenJobs {
	@Override
	protected Class<? extends Activity> screen() {
		return Audio249585.class;
	}

	@Override
	protected String playlistId() {
		return "Audio249585/playlist_2";
	}

	/** This screen's info dialog shows an asset's own title and description; its artist, album and year stay empty. */
	@Override
	protected boolean showsAssetTags() {
		return false;
	}
}
