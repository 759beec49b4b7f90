package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Shows the dialog from the item alone, with every looked-up field empty. The scroll position is reset
 * before the fields are set.
 */
final class ShowTrackInfoRunnable implements Runnable {
	final AudioItem item;
	final Audio249585 owner;

	ShowTrackInfoRunnable(Audio249585 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.trackInfoTask = null; owner.pendingItem = null;
		owner.trackInfoScrollY = 0;
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

}
