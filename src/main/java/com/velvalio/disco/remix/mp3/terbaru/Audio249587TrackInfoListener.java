/*
 * Turns the TrackInfo delivered for one AudioItem into Audio249587's track-info state. It closes
 * dialog 3 and clears the pending task and item. Title and description come from the item, artist,
 * album and year from the result, and then dialog 2 is shown.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249587TrackInfoListener implements TrackInfoListener {
	private final Audio249587 activity;
	private final AudioItem item;

	Audio249587TrackInfoListener(Audio249587 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.trackInfoTask = null; activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.title;
		// A null TrackInfo leaves artist, album and year empty. Unlike Audio249587ShowTrackInfoRunnable,
		// the scroll position here is reset after the fields are set.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Shoutcast text is never filled on this path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.showingTrackInfo = true;
		activity.trackInfoScrollY = 0;
		activity.showDialog(2);
	}
}
