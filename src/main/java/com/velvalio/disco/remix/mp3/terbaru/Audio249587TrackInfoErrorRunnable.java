/*
 * Runnable for a failed track-info lookup on Audio249587. Unlike the other track-info paths, it
 * leaves trackInfoTask, pendingTrackInfoItem and the stored track fields unchanged.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.widget.Toast;

final class Audio249587TrackInfoErrorRunnable implements Runnable {
	Audio249587TrackInfoErrorRunnable(Audio249587 activity) {
		this.activity = activity;
	}
	private final Audio249587 activity;

	@Override
	public void run() {
		// Removes dialog 3 and shows a long toast in place of the track-info dialog.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
