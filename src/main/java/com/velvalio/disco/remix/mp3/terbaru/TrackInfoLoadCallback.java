/*
 * Shows looked-up track info for one item in the owner's dialog 2 after dismissing dialog 3. It
 * clears the pending task and item, fills artist, album and year from the result or blanks them
 * when the result is null, and resets the scroll position.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class TrackInfoLoadCallback implements TrackInfoListener {
	final AudioItem item;
	final Audio249585 owner;

	TrackInfoLoadCallback(Audio249585 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.trackInfoTask = null; owner.pendingItem = null;
		owner.trackInfoTitle = item.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.showingTrackInfo = true;
		owner.trackInfoScrollY = 0;
		owner.showDialog(2);
	}
}
