/*
 * Dismisses the owner's dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audio249585 owner;

	TrackInfoErrorRunnable(Audio249585 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
