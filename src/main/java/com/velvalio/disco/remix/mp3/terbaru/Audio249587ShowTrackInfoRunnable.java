/*
 * Runnable that moves an Audio249587 screen from dialog 3 to the track-info dialog 2 for one item.
 * It first clears the pending task and item, then sets every track-info field from the item alone.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249587ShowTrackInfoRunnable implements Runnable {
	private final Audio249587 activity;
	private final AudioItem item;

	Audio249587ShowTrackInfoRunnable(Audio249587 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		// Fills the same fields a null TrackInfo does in Audio249587TrackInfoListener: the item's title and
		// description, with the rest empty.
		activity.removeDialog(3);
		activity.trackInfoTask = null; activity.pendingTrackInfoItem = null;
		activity.trackInfoScrollY = 0;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// Set after all the text fields and just before showDialog(2), so the flag is already true
		// when the dialog is built.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
