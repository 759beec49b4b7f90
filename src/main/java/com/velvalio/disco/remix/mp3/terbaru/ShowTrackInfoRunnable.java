package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Shows the dialog from the item alone, with every looked-up field empty. showPopupDialogs runs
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
		owner.removeUpdateTrackInfoAndDescriptionRunnable();
		owner.showPopupDialogs();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.handleShowTrackInfoPress();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

}
