/*
 * Ends a failed track-info lookup on the activity by showing a long toast with the
 * unable-to-get-track-info message.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable
    implements Runnable
{

	final Audio249593 audio;

	UnableToGetTrackInfoRunnable(Audio249593 activity)
	{
		audio = activity;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		// Dismisses dialog 3 first.
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
